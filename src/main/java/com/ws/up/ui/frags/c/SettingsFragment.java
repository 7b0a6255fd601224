/*
 * Builds the settings screen from the x_light_sett section of its layout and wires three groups of
 * controls. The entry boards are handled by one SettingsClickListener, the seven on/off switches
 * share one SwitchChangeListener, and the LE test views go to one LeTestClickListener bound to the
 * message EditText. Switch states come from CoreData settings and SysConfig flags, applied by a
 * task posted to the root view rather than set directly. Each switch carries its row view as a
 * tag, which SwitchChangeListener reads to tell the switches apart.
 */
package com.ws.up.ui.frags.c;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.ws.up.R;
import com.ws.up.config.SysConfig;
import com.ws.up.frame.CoreData;
import com.ws.up.ui.config.UIConfig;
import com.ws.up.ui.frags.BaseFragment2;
import com.ws.up.ui.view.SimpleSwitch;

/**
 * Settings fragment, contains the entry boards, the toggle switches and the LE test controls.
 */
public class SettingsFragment extends BaseFragment2 {
    static final String TAG = SettingsFragment.class.getSimpleName();


    /**
     * Update all switches according to current config.
     */
    static void applySwitchStates(SimpleSwitch screen_on_off, SimpleSwitch keep_online_bg_on_off,
                                  SimpleSwitch should_enable_sms_check, SimpleSwitch should_enable_call_check,
                                  SimpleSwitch should_enable_auto_disable_ble_when_unstable, SimpleSwitch should_gradian_lighting, SimpleSwitch should_do_not_disturb) {
        // Each switch is set ON or OFF from one flag. Keep-online is inverted because its stored
        // flag, noBackgroundOnline, has the opposite sense: true shows OFF.
        screen_on_off.setMode(CoreData.getInstance().settings.enableDesktopWidget ? SimpleSwitch.ON : SimpleSwitch.OFF);
        keep_online_bg_on_off.setMode(!SysConfig.noBackgroundOnline ? SimpleSwitch.ON : SimpleSwitch.OFF);
        should_enable_sms_check.setMode(CoreData.getInstance().settings.enableSmsDetect ? SimpleSwitch.ON : SimpleSwitch.OFF);
        should_enable_call_check.setMode(CoreData.getInstance().settings.enableCallDetect ? SimpleSwitch.ON : SimpleSwitch.OFF);
        should_enable_auto_disable_ble_when_unstable.setMode(SysConfig.autoDisableBleWhenUnstable ? SimpleSwitch.ON : SimpleSwitch.OFF);
        should_gradian_lighting.setMode(SysConfig.gradientLighting ? SimpleSwitch.ON : SimpleSwitch.OFF);
        should_do_not_disturb.setMode(SysConfig.doNotDisturb ? SimpleSwitch.ON : SimpleSwitch.OFF);
    }

    @SuppressLint("InflateParams")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null parent, so the root element's layout params are not resolved
        // against a container; the lint warning for this is suppressed above.
        final View rootView = inflater.inflate(R.layout.frag_settings, null);
        final View xLightSettings = rootView.findViewById(R.id.x_light_sett);
        // The x_light_sett section is made visible here whatever its default visibility in the
        // layout.
        xLightSettings.setVisibility(View.VISIBLE);

        xLightSettings.setVisibility(View.VISIBLE);

        ImageView header_logo = xLightSettings.findViewById(R.id.header_logo);
        header_logo.setScaleType(ImageView.ScaleType.FIT_CENTER);
        header_logo.setImageResource(R.mipmap.ic_launcher);

        final View online_store_entry_board = xLightSettings.findViewById(R.id.online_store_entry_board);
        final View we_smart_web_entry = xLightSettings.findViewById(R.id.we_smart_web_entry);
        final View user_guide = xLightSettings.findViewById(R.id.user_guide);
        final View check_update = xLightSettings.findViewById(R.id.check_update);
        final View faq_board = xLightSettings.findViewById(R.id.faq_board);
        final View share_app_board = xLightSettings.findViewById(R.id.share_app_board);
        TextView feedback = xLightSettings.findViewById(R.id.feedback);
        TextView copyright_txt = xLightSettings.findViewById(R.id.copyright_text);
        if (UIConfig.updateFlag == 1) {
            header_logo.setScaleType(ImageView.ScaleType.FIT_CENTER);
            header_logo.setImageResource(R.mipmap.ic_launcher);

            online_store_entry_board.setVisibility(View.GONE);
            we_smart_web_entry.setVisibility(View.GONE);
            feedback.setText(UIConfig.shareMessage);
            copyright_txt.setText(UIConfig.shareMessage);
        }
        // The store board ends up hidden whatever updateFlag is, though it still receives the
        // click listener below.
        online_store_entry_board.setVisibility(View.GONE);
        // One listener serves all six boards and tells them apart by view id.
        SettingsClickListener l = new SettingsClickListener(this);

        online_store_entry_board.setOnClickListener(l);
        we_smart_web_entry.setOnClickListener(l);
        user_guide.setOnClickListener(l);
        check_update.setOnClickListener(l);
        faq_board.setOnClickListener(l);
        share_app_board.setOnClickListener(l);

        TextView version_txt = xLightSettings.findViewById(R.id.version_txt);
        // The version label is the localized prefix plus the name from SysConfig.version, joined
        // by a space.
        version_txt.setText(getString(R.string.settings_version) + " " + SysConfig.version.getName());
        final View should_show_widget = xLightSettings.findViewById(R.id.should_show_widget);
        final View should_keep_online_bg = xLightSettings.findViewById(R.id.should_keep_online_bg);
        final View should_enable_sms_check = xLightSettings.findViewById(R.id.should_enable_sms_check);
        final View should_enable_call_check = xLightSettings.findViewById(R.id.should_enable_call_check);
        final View should_enable_auto_disable_ble_when_unstable = xLightSettings.findViewById(R.id.should_enable_auto_disable_ble_when_unstable);
        final View should_gradian_lighting = xLightSettings.findViewById(R.id.should_gradian_lighting);
        final View should_do_not_disturb = xLightSettings.findViewById(R.id.should_do_not_disturb);

        // Every row holds a SimpleSwitch with the same id, on_off, so each lookup must start from
        // its row rather than from the root to reach the right switch.
        final SimpleSwitch should_show_widget_on_off = should_show_widget.findViewById(R.id.on_off);
        final SimpleSwitch should_keep_online_bg_on_off = should_keep_online_bg.findViewById(R.id.on_off);
        final SimpleSwitch should_enable_sms_check_on_off = should_enable_sms_check.findViewById(R.id.on_off);
        final SimpleSwitch should_enable_call_check_on_off = should_enable_call_check.findViewById(R.id.on_off);
        final SimpleSwitch should_enable_auto_disable_ble_when_unstable_on_off = should_enable_auto_disable_ble_when_unstable.findViewById(R.id.on_off);
        final SimpleSwitch should_gradian_lighting_on_off = should_gradian_lighting.findViewById(R.id.on_off);
        final SimpleSwitch should_do_not_disturb_on_off = should_do_not_disturb.findViewById(R.id.on_off);

        // The row view stored as the tag is how SwitchChangeListener recovers which setting a
        // switch controls; its id selects the case there.
        should_show_widget_on_off.setTag(should_show_widget);
        should_keep_online_bg_on_off.setTag(should_keep_online_bg);
        should_enable_sms_check_on_off.setTag(should_enable_sms_check);
        should_enable_call_check_on_off.setTag(should_enable_call_check);
        should_enable_auto_disable_ble_when_unstable_on_off.setTag(should_enable_auto_disable_ble_when_unstable);
        should_gradian_lighting_on_off.setTag(should_gradian_lighting);
        should_do_not_disturb_on_off.setTag(should_do_not_disturb);

        // Posting to the root view defers applying the stored states to a later run of the UI
        // thread's message queue, after this method has returned the view.
        rootView.post(SwitchStatesUpdater.create(should_show_widget_on_off, should_keep_online_bg_on_off, should_enable_sms_check_on_off, should_enable_call_check_on_off, should_enable_auto_disable_ble_when_unstable_on_off, should_gradian_lighting_on_off, should_do_not_disturb_on_off));

        // Besides the switch that fires, the listener gets direct references to four switches; it
        // uses the keep-online one to turn it back on when another setting needs background
        // operation.
        SwitchChangeListener l2 = new SwitchChangeListener(this, should_keep_online_bg_on_off, should_enable_call_check_on_off, should_enable_auto_disable_ble_when_unstable_on_off, should_show_widget_on_off);
        // The same listener instance is added to all seven switches.
        should_show_widget_on_off.stateListeners.add(l2);
        should_keep_online_bg_on_off.stateListeners.add(l2);
        should_enable_sms_check_on_off.stateListeners.add(l2);
        should_enable_call_check_on_off.stateListeners.add(l2);
        should_enable_auto_disable_ble_when_unstable_on_off.stateListeners.add(l2);
        should_gradian_lighting_on_off.stateListeners.add(l2);
        should_do_not_disturb_on_off.stateListeners.add(l2);

        final View set_spec_view = xLightSettings.findViewById(R.id.set_spec);
        final View set_last_view = xLightSettings.findViewById(R.id.set_last);
        final View read_spec_last_view = xLightSettings.findViewById(R.id.read_spec_last);
        final EditText le_send_text = xLightSettings.findViewById(R.id.le_send_text);
        final Button send_le_msg = xLightSettings.findViewById(R.id.send_le_msg);

        // The EditText is handed to the test listener so the send action reads the message at
        // click time, not at setup.
        LeTestClickListener l3 = new LeTestClickListener(this, le_send_text);
        set_spec_view.setOnClickListener(l3);
        set_last_view.setOnClickListener(l3);
        read_spec_last_view.setOnClickListener(l3);
        send_le_msg.setOnClickListener(l3);
        return rootView;
    }

}
