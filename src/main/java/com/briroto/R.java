package com.briroto;

public final class R {
    public static final class styleable {
        public static final int[] AutoLayout_Layout = new int[] {
            0x7f010000, 0x7f010001
        };

        public static final int[] CircleImageView = new int[] {
            0x7f010002, 0x7f010003, 0x7f010004, 0x7f010005
        };

        public static final int[] CustomSeekBar = new int[] {
            0x7f010006, 0x7f010007, 0x7f010008
        };

        public static final int[] CustomSwitch = new int[] {
            0x7f010009, 0x7f01000a, 0x7f01000b, 0x7f01000c, 0x7f01000d
        };

        public static final int[] SlidingMenu = new int[] {
            0x7f01000e, 0x7f01000f, 0x7f010010, 0x7f010011, 0x7f010012, 0x7f010013, 0x7f010014, 0x7f010015,
            0x7f010016, 0x7f010017, 0x7f010018, 0x7f010019, 0x7f01001a, 0x7f01001b
        };

        public static final int AutoLayout_Layout_layout_auto_baseheight = 0x00000001;

        public static final int AutoLayout_Layout_layout_auto_basewidth = 0x00000000;

        public static final int CircleImageView_border2_color = 0x00000003;

        public static final int CircleImageView_border2_width = 0x00000002;

        public static final int CircleImageView_border_color = 0x00000001;

        public static final int CircleImageView_border_width = 0x00000000;

        public static final int CustomSeekBar_csBackground = 0x00000000;

        public static final int CustomSeekBar_csMultiplexer = 0x00000001;

        public static final int CustomSeekBar_csThumbStartColor = 0x00000002;

        public static final int CustomSwitch_cs_bgRes = 0x00000000;

        public static final int CustomSwitch_cs_offColor = 0x00000002;

        public static final int CustomSwitch_cs_onColor = 0x00000003;

        public static final int CustomSwitch_cs_thumbRes = 0x00000001;

        public static final int CustomSwitch_cs_twoState = 0x00000004;

        public static final int SlidingMenu_behindOffset = 0x00000003;

        public static final int SlidingMenu_behindScrollScale = 0x00000005;

        public static final int SlidingMenu_behindWidth = 0x00000004;

        public static final int SlidingMenu_fadeDegree = 0x0000000b;

        public static final int SlidingMenu_fadeEnabled = 0x0000000a;

        public static final int SlidingMenu_mode = 0x00000000;

        public static final int SlidingMenu_selectorDrawable = 0x0000000d;

        public static final int SlidingMenu_selectorEnabled = 0x0000000c;

        public static final int SlidingMenu_shadowDrawable = 0x00000008;

        public static final int SlidingMenu_shadowWidth = 0x00000009;

        public static final int SlidingMenu_touchModeAbove = 0x00000006;

        public static final int SlidingMenu_touchModeBehind = 0x00000007;

        public static final int SlidingMenu_viewAbove = 0x00000001;

        public static final int SlidingMenu_viewBehind = 0x00000002;
    }

    public static final class xml {
        public static final int xlight_appwidget_provider = 0x7f060000;
    }

    public static final class style {
        public static final int ActivityNoAnimationStyle = 0x7f090001;

        public static final int ActivityNoAnimationTheme = 0x7f090002;

        public static final int ActivityTurnStyle = 0x7f090003;

        public static final int AddressDialog = 0x7f090004;

        public static final int Animation_Out_From_Bottom = 0x7f090005;

        public static final int AppBaseTheme = 0x7f090000;

        public static final int AppTheme = 0x7f090006;

        public static final int MyDialog = 0x7f090007;

        public static final int MyDialogAtts = 0x7f090008;

        public static final int NoWhiteTheme = 0x7f090009;

        public static final int NotificationContent = 0x7f09000a;

        public static final int NotificationTitle = 0x7f09000b;

        public static final int bottom_menu_animstyle = 0x7f09000c;

        public static final int content_tv_style = 0x7f09000d;

        public static final int devExpandedIconStyle = 0x7f09000e;

        public static final int devExpandedItemBoardStyle = 0x7f09000f;

        public static final int devExpandedTextStyle = 0x7f090010;

        public static final int dialog_normal = 0x7f090011;

        public static final int image_float_style = 0x7f090012;

        public static final int load_style = 0x7f090013;

        public static final int myDialogTheme = 0x7f090014;

        public static final int one_btn_style = 0x7f090015;

        public static final int settingItemGapLineStyle = 0x7f090016;

        public static final int settingItemRightArrowStyle = 0x7f090017;

        public static final int settingLabelStyle = 0x7f090018;

        public static final int settingSwitchStyle = 0x7f090019;

        public static final int talk_activity_style = 0x7f09001a;

        public static final int titleTextStyle = 0x7f09001b;

        public static final int transparentFrameWindowStyle = 0x7f09001c;

        public static final int week_day_textview = 0x7f09001d;

        public static final int week_day_textview_small = 0x7f09001e;

        public static final int widget_detail_style = 0x7f09001f;
    }

    public static final class string {
        public static final int LANG = 0x7f0c0000;

        public static final int PB_hit_tip = 0x7f0c0001;

        public static final int PB_rest_time_tip = 0x7f0c0002;

        public static final int SSID = 0x7f0c0003;

        public static final int UMAppUpdate = 0x7f0c00f2;

        public static final int UMBreak_Network = 0x7f0c00f3;

        public static final int UMDialog_InstallAPK = 0x7f0c00f4;

        public static final int UMGprsCondition = 0x7f0c00f5;

        public static final int UMIgnore = 0x7f0c00f6;

        public static final int UMNewVersion = 0x7f0c00f7;

        public static final int UMNotNow = 0x7f0c00f8;

        public static final int UMTargetSize = 0x7f0c00f9;

        public static final int UMToast_IsUpdating = 0x7f0c00fa;

        public static final int UMUpdateContent = 0x7f0c00fb;

        public static final int UMUpdateNow = 0x7f0c00fc;

        public static final int UMUpdateSize = 0x7f0c00fd;

        public static final int UMUpdateTitle = 0x7f0c00fe;

        public static final int accept = 0x7f0c0004;

        public static final int action_settings = 0x7f0c00ff;

        public static final int add = 0x7f0c0005;

        public static final int add_alarm = 0x7f0c0006;

        public static final int add_bulbs = 0x7f0c0007;

        public static final int add_countdown = 0x7f0c0008;

        public static final int add_red_satellite_hint_step1 = 0x7f0c0100;

        public static final int add_red_satellite_hint_step1_text = 0x7f0c0101;

        public static final int add_red_satellite_hint_step2 = 0x7f0c0102;

        public static final int add_red_satellite_hint_step2_text = 0x7f0c0103;

        public static final int advanced = 0x7f0c0009;

        public static final int afternoon = 0x7f0c000a;

        public static final int alarm = 0x7f0c000b;

        public static final int alarm_time = 0x7f0c000c;

        public static final int alert_add_timer_task_failed = 0x7f0c000d;

        public static final int alert_delete_failed = 0x7f0c000e;

        public static final int alert_delete_success = 0x7f0c000f;

        public static final int alert_device_not_connected = 0x7f0c0010;

        public static final int alert_no_device_connected = 0x7f0c0011;

        public static final int alert_please_input_taskname = 0x7f0c0012;

        public static final int alert_please_select_a_device = 0x7f0c0013;

        public static final int alert_please_turn_off = 0x7f0c0014;

        public static final int alert_time_is_zero = 0x7f0c0015;

        public static final int alert_timer_id_full = 0x7f0c0016;

        public static final int alert_update_failed = 0x7f0c0017;

        public static final int alert_update_success = 0x7f0c0018;

        public static final int alt_text = 0x7f0c0104;

        public static final int amazingBox = 0x7f0c0105;

        public static final int app_name = 0x7f0c0106;

        public static final int assistantTest = 0x7f0c0107;

        public static final int back = 0x7f0c0108;

        public static final int back_tip = 0x7f0c0019;

        public static final int bg_color = 0x7f0c001a;

        public static final int ble_failed_req_reset = 0x7f0c001b;

        public static final int ble_not_supportted = 0x7f0c001c;

        public static final int blue_brightness = 0x7f0c001d;

        public static final int bolian = 0x7f0c0109;

        public static final int boxTest = 0x7f0c010a;

        public static final int box_area_hint = 0x7f0c010b;

        public static final int box_scan_QRCode_hint_box = 0x7f0c010c;

        public static final int box_scan_QRCode_hint_satellite = 0x7f0c010d;

        public static final int breath_alarm = 0x7f0c001e;

        public static final int breath_flash = 0x7f0c001f;

        public static final int breath_flash_ls = 0x7f0c0020;

        public static final int breath_gradually = 0x7f0c0021;

        public static final int breath_green_feel = 0x7f0c0022;

        public static final int breath_heartbeat = 0x7f0c0023;

        public static final int breath_heartbeat_bs = 0x7f0c0024;

        public static final int breath_heartbeat_gs = 0x7f0c0025;

        public static final int breath_heartbeat_rs = 0x7f0c0026;

        public static final int breath_keep_time_prefix = 0x7f0c0027;

        public static final int breath_purple_love = 0x7f0c0028;

        public static final int breath_rainbow = 0x7f0c0029;

        public static final int breath_rainbow_s = 0x7f0c002a;

        public static final int breath_sunset = 0x7f0c002b;

        public static final int breath_too_few_colors = 0x7f0c002c;

        public static final int breath_too_many_colors = 0x7f0c002d;

        public static final int breath_trans_time_prefix = 0x7f0c002e;

        public static final int brightness = 0x7f0c002f;

        public static final int bubble_mode = 0x7f0c0030;

        public static final int camera = 0x7f0c0031;

        public static final int cancel = 0x7f0c0032;

        public static final int cancle_the_talk = 0x7f0c010e;

        public static final int candle_light = 0x7f0c0033;

        public static final int cannot_search_any_music = 0x7f0c0034;

        public static final int cap_off = 0x7f0c0035;

        public static final int cap_on = 0x7f0c0036;

        public static final int checking_update = 0x7f0c0037;

        public static final int choice_device_text = 0x7f0c010f;

        public static final int citys = 0x7f0c0110;

        public static final int clearlog = 0x7f0c0111;

        public static final int click_to_talk = 0x7f0c0112;

        public static final int closeAp = 0x7f0c0113;

        public static final int closeWifi = 0x7f0c0114;

        public static final int color = 0x7f0c0038;

        public static final int color_light = 0x7f0c0039;

        public static final int common_back = 0x7f0c0115;

        public static final int common_business_phone = 0x7f0c0116;

        public static final int common_button_cancel = 0x7f0c0117;

        public static final int common_button_commit = 0x7f0c0118;

        public static final int common_button_confirm = 0x7f0c0119;

        public static final int common_contact_us_phone = 0x7f0c011a;

        public static final int common_get_data_fail = 0x7f0c011b;

        public static final int common_network_exception = 0x7f0c011c;

        public static final int common_operate_fail = 0x7f0c011d;

        public static final int common_setting_toast = 0x7f0c011e;

        public static final int common_update_data = 0x7f0c011f;

        public static final int common_update_video = 0x7f0c0120;

        public static final int confirm = 0x7f0c003a;

        public static final int conn = 0x7f0c003b;

        public static final int connectWifi = 0x7f0c0121;

        public static final int connect_all = 0x7f0c003c;

        public static final int connect_selected = 0x7f0c003d;

        public static final int connected = 0x7f0c003e;

        public static final int connecting = 0x7f0c003f;

        public static final int connecting_and_retry = 0x7f0c0040;

        public static final int count_down_task = 0x7f0c0041;

        public static final int countdown = 0x7f0c0042;

        public static final int countdown_time = 0x7f0c0043;

        public static final int curr_ver_auto_conn = 0x7f0c0044;

        public static final int day_night_rythme = 0x7f0c0045;

        public static final int default_group_name = 0x7f0c0046;

        public static final int default_share_msg = 0x7f0c0047;

        public static final int delete = 0x7f0c0048;

        public static final int deny = 0x7f0c0049;

        public static final int detect_heart = 0x7f0c004a;

        public static final int detecting = 0x7f0c004b;

        public static final int dev_infor_red_star_hint = 0x7f0c0122;

        public static final int dev_name = 0x7f0c004c;

        public static final int device = 0x7f0c004d;

        public static final int device_list = 0x7f0c004e;

        public static final int device_list_title = 0x7f0c004f;

        public static final int dining = 0x7f0c0050;

        public static final int disconnect_all = 0x7f0c0051;

        public static final int dn_get_up = 0x7f0c0052;

        public static final int dn_go_to_sleep = 0x7f0c0053;

        public static final int dummy = 0x7f0c0123;

        public static final int edit = 0x7f0c0054;

        public static final int emotional = 0x7f0c0055;

        public static final int enable_auto_reset_when_unstable = 0x7f0c0056;

        public static final int enable_desktop_widget = 0x7f0c0057;

        public static final int enable_detect_call = 0x7f0c0058;

        public static final int enable_detect_sms = 0x7f0c0059;

        public static final int enable_do_not_disturb = 0x7f0c005a;

        public static final int enable_gradiant_lighting = 0x7f0c005b;

        public static final int enable_keep_link_bg = 0x7f0c005c;

        public static final int enter = 0x7f0c005d;

        public static final int esp_activity_bottom_item_more_overflow = 0x7f0c0124;

        public static final int esp_browser_configure_connect_failed = 0x7f0c0125;

        public static final int esp_browser_configure_titile = 0x7f0c0126;

        public static final int esp_browser_confiugre_connecting = 0x7f0c0127;

        public static final int esp_browser_confiugre_menu_connect = 0x7f0c0128;

        public static final int esp_configure_activate = 0x7f0c0129;

        public static final int esp_configure_add = 0x7f0c012a;

        public static final int esp_configure_configuring = 0x7f0c012b;

        public static final int esp_configure_direct_connect = 0x7f0c012c;

        public static final int esp_configure_direct_connecting = 0x7f0c012d;

        public static final int esp_configure_direct_result_failed = 0x7f0c012e;

        public static final int esp_configure_direct_result_not_found = 0x7f0c012f;

        public static final int esp_configure_direct_result_not_support = 0x7f0c0130;

        public static final int esp_configure_direct_result_suc = 0x7f0c0131;

        public static final int esp_configure_multiple_devices = 0x7f0c0132;

        public static final int esp_configure_result_failed = 0x7f0c0133;

        public static final int esp_configure_result_success = 0x7f0c0134;

        public static final int esp_configure_start = 0x7f0c0135;

        public static final int esp_configure_title = 0x7f0c0136;

        public static final int esp_configure_wifi_hint = 0x7f0c0137;

        public static final int esp_configure_wifi_password_hint = 0x7f0c0138;

        public static final int esp_configure_wifi_select_hint = 0x7f0c0139;

        public static final int esp_configure_wifi_show_password = 0x7f0c013a;

        public static final int esp_device_chartview_menu_select_date = 0x7f0c013b;

        public static final int esp_device_control_all_mesh_light = 0x7f0c013c;

        public static final int esp_device_control_all_mesh_plug = 0x7f0c013d;

        public static final int esp_device_control_all_mesh_remote = 0x7f0c013e;

        public static final int esp_device_data_network_not_found_message = 0x7f0c013f;

        public static final int esp_device_dialog_upgrade_apk_message = 0x7f0c0140;

        public static final int esp_device_dialog_upgrade_device_local = 0x7f0c0141;

        public static final int esp_device_dialog_upgrade_device_message = 0x7f0c0142;

        public static final int esp_device_dialog_upgrade_device_online = 0x7f0c0143;

        public static final int esp_device_dialog_upgrading_local_message = 0x7f0c0144;

        public static final int esp_device_dialog_upgrading_online_message = 0x7f0c0145;

        public static final int esp_device_flammable = 0x7f0c0146;

        public static final int esp_device_humiture_humidity = 0x7f0c0147;

        public static final int esp_device_humiture_temperature = 0x7f0c0148;

        public static final int esp_device_light_blue = 0x7f0c0149;

        public static final int esp_device_light_brightness = 0x7f0c014a;

        public static final int esp_device_light_color = 0x7f0c014b;

        public static final int esp_device_light_confirm = 0x7f0c014c;

        public static final int esp_device_light_continuous_control_forbidden = 0x7f0c014d;

        public static final int esp_device_light_cwhite = 0x7f0c014e;

        public static final int esp_device_light_disconnect_msg = 0x7f0c014f;

        public static final int esp_device_light_espnow_low_battery = 0x7f0c0150;

        public static final int esp_device_light_freq = 0x7f0c0151;

        public static final int esp_device_light_green = 0x7f0c0152;

        public static final int esp_device_light_menu_espbutton_settings = 0x7f0c0153;

        public static final int esp_device_light_off = 0x7f0c0154;

        public static final int esp_device_light_on = 0x7f0c0155;

        public static final int esp_device_light_red = 0x7f0c0156;

        public static final int esp_device_light_white = 0x7f0c0157;

        public static final int esp_device_light_wwhite = 0x7f0c0158;

        public static final int esp_device_menu_change_password = 0x7f0c0159;

        public static final int esp_device_menu_espbutton_configure = 0x7f0c015a;

        public static final int esp_device_menu_share = 0x7f0c015b;

        public static final int esp_device_menu_timer = 0x7f0c015c;

        public static final int esp_device_menu_trigger = 0x7f0c015d;

        public static final int esp_device_menu_upgrade_local = 0x7f0c015e;

        public static final int esp_device_menu_upgrade_online = 0x7f0c015f;

        public static final int esp_device_mesh_children_title = 0x7f0c0160;

        public static final int esp_device_plugs = 0x7f0c0161;

        public static final int esp_device_plugs_get_status_failed = 0x7f0c0162;

        public static final int esp_device_remote_address_hint = 0x7f0c0163;

        public static final int esp_device_remote_command_hint = 0x7f0c0164;

        public static final int esp_device_remote_post_failed = 0x7f0c0165;

        public static final int esp_device_remote_post_success = 0x7f0c0166;

        public static final int esp_device_remote_repeat_hint = 0x7f0c0167;

        public static final int esp_device_share_progress_message = 0x7f0c0168;

        public static final int esp_device_share_result_failed = 0x7f0c0169;

        public static final int esp_device_task_dialog_message = 0x7f0c016a;

        public static final int esp_device_timer = 0x7f0c016b;

        public static final int esp_device_timer_delete_result_failed = 0x7f0c016c;

        public static final int esp_device_timer_delete_result_success = 0x7f0c016d;

        public static final int esp_device_timer_enter_time_message = 0x7f0c016e;

        public static final int esp_device_timer_menu_add = 0x7f0c016f;

        public static final int esp_device_timer_menu_save = 0x7f0c0170;

        public static final int esp_device_timer_save_result_failed = 0x7f0c0171;

        public static final int esp_device_timer_save_result_success = 0x7f0c0172;

        public static final int esp_device_timer_week_friday = 0x7f0c0173;

        public static final int esp_device_timer_week_monday = 0x7f0c0174;

        public static final int esp_device_timer_week_saturday = 0x7f0c0175;

        public static final int esp_device_timer_week_sunday = 0x7f0c0176;

        public static final int esp_device_timer_week_thursday = 0x7f0c0177;

        public static final int esp_device_timer_week_tuesday = 0x7f0c0178;

        public static final int esp_device_timer_week_wednesday = 0x7f0c0179;

        public static final int esp_device_trigger = 0x7f0c017a;

        public static final int esp_device_trigger_add = 0x7f0c017b;

        public static final int esp_device_trigger_delete = 0x7f0c017c;

        public static final int esp_device_trigger_dimension = 0x7f0c017d;

        public static final int esp_device_trigger_get_failed = 0x7f0c017e;

        public static final int esp_device_trigger_name = 0x7f0c017f;

        public static final int esp_device_trigger_name_hint = 0x7f0c0180;

        public static final int esp_device_trigger_settings_add_notification = 0x7f0c0181;

        public static final int esp_device_trigger_settings_back_exit = 0x7f0c0182;

        public static final int esp_device_trigger_settings_back_msg = 0x7f0c0183;

        public static final int esp_device_trigger_settings_delete_notification = 0x7f0c0184;

        public static final int esp_device_trigger_settings_save = 0x7f0c0185;

        public static final int esp_device_trigger_settings_save_failed = 0x7f0c0186;

        public static final int esp_device_trigger_settings_save_suc = 0x7f0c0187;

        public static final int esp_device_voltage = 0x7f0c0188;

        public static final int esp_espbutton_configure_button_scan = 0x7f0c0189;

        public static final int esp_espbutton_configure_complete = 0x7f0c018a;

        public static final int esp_espbutton_configure_continue = 0x7f0c018b;

        public static final int esp_espbutton_configure_counter = 0x7f0c018c;

        public static final int esp_espbutton_configure_exit = 0x7f0c018d;

        public static final int esp_espbutton_configure_forbid = 0x7f0c018e;

        public static final int esp_espbutton_configure_pairing = 0x7f0c018f;

        public static final int esp_espbutton_configure_permit = 0x7f0c0190;

        public static final int esp_espbutton_configure_progress = 0x7f0c0191;

        public static final int esp_espbutton_configure_request = 0x7f0c0192;

        public static final int esp_espbutton_configure_result = 0x7f0c0193;

        public static final int esp_espbutton_configure_result_failed = 0x7f0c0194;

        public static final int esp_espbutton_configure_result_suc = 0x7f0c0195;

        public static final int esp_espbutton_configure_waiting = 0x7f0c0196;

        public static final int esp_espbutton_custion_timer = 0x7f0c0197;

        public static final int esp_espbutton_custom_brightness_dim = 0x7f0c0198;

        public static final int esp_espbutton_custom_brightness_increase = 0x7f0c0199;

        public static final int esp_espbutton_custom_brightness_percent = 0x7f0c019a;

        public static final int esp_espbutton_custom_brightness_text = 0x7f0c019b;

        public static final int esp_espbutton_custom_broadcast = 0x7f0c019c;

        public static final int esp_espbutton_custom_get_settings = 0x7f0c019d;

        public static final int esp_espbutton_custom_post_settings = 0x7f0c019e;

        public static final int esp_espbutton_custom_select_color = 0x7f0c019f;

        public static final int esp_espbutton_custom_timer_hint = 0x7f0c01a0;

        public static final int esp_espbutton_custom_timer_text = 0x7f0c01a1;

        public static final int esp_espbutton_custom_turnonoff = 0x7f0c01a2;

        public static final int esp_espbutton_custom_turnonoff_reversing = 0x7f0c01a3;

        public static final int esp_espbutton_mac = 0x7f0c01a4;

        public static final int esp_espbutton_permit_all = 0x7f0c01a5;

        public static final int esp_espbutton_qr_dialog_title = 0x7f0c01a6;

        public static final int esp_espbutton_start_configure = 0x7f0c01a7;

        public static final int esp_espbutton_temp_key = 0x7f0c01a8;

        public static final int esp_esptouch = 0x7f0c01a9;

        public static final int esp_esptouch_connect_wifi = 0x7f0c01aa;

        public static final int esp_esptouch_contacting_server = 0x7f0c01ab;

        public static final int esp_esptouch_discovering_devices = 0x7f0c01ac;

        public static final int esp_esptouch_done_text = 0x7f0c01ad;

        public static final int esp_esptouch_hint_msg = 0x7f0c01ae;

        public static final int esp_esptouch_is_hidden = 0x7f0c01af;

        public static final int esp_esptouch_menu_browser_configure = 0x7f0c01b0;

        public static final int esp_esptouch_menu_get_share = 0x7f0c01b1;

        public static final int esp_esptouch_menu_softap_configure = 0x7f0c01b2;

        public static final int esp_esptouch_message_cloud_title = 0x7f0c01b3;

        public static final int esp_esptouch_message_wifi_title = 0x7f0c01b4;

        public static final int esp_esptouch_password = 0x7f0c01b5;

        public static final int esp_esptouch_registering_devices = 0x7f0c01b6;

        public static final int esp_esptouch_result_title = 0x7f0c01b7;

        public static final int esp_esptouch_show_password = 0x7f0c01b8;

        public static final int esp_esptouch_ssid = 0x7f0c01b9;

        public static final int esp_esptouch_version = 0x7f0c01ba;

        public static final int esp_esptouch_wifi_hint = 0x7f0c01bb;

        public static final int esp_group_icon_select = 0x7f0c01bc;

        public static final int esp_group_input_name = 0x7f0c01bd;

        public static final int esp_group_unnamed = 0x7f0c01be;

        public static final int esp_login_account = 0x7f0c01bf;

        public static final int esp_login_auto_login = 0x7f0c01c0;

        public static final int esp_login_email_hint = 0x7f0c01c1;

        public static final int esp_login_forget_password = 0x7f0c01c2;

        public static final int esp_login_login = 0x7f0c01c3;

        public static final int esp_login_password = 0x7f0c01c4;

        public static final int esp_login_password_hint = 0x7f0c01c5;

        public static final int esp_login_progress_message = 0x7f0c01c6;

        public static final int esp_login_quick_usage = 0x7f0c01c7;

        public static final int esp_login_register = 0x7f0c01c8;

        public static final int esp_login_result_failed = 0x7f0c01c9;

        public static final int esp_login_result_network_unaccessible = 0x7f0c01ca;

        public static final int esp_login_result_not_register = 0x7f0c01cb;
    }

}
