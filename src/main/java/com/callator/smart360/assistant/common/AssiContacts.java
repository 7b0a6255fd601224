/*
 * Holds the action names used by the assistant module's notifications, grouped by feature into
 * nested classes, plus fixed lists for the UI in KeyList. Each action is PREFIX, then the nested
 * class name, then the constant's own name, so the text shows which group it belongs to. The
 * action strings are compile-time constants and are copied into the code that uses them. KeyList
 * holds arrays that are built when KeyList is first used, with the hour and minute lists generated
 * by twoDigits.
 */
package com.callator.smart360.assistant.common;

import com.briroto.R;

/**
 * 助手（米奇）模块的常量：观察者通知的 action 名（每个都不相同）和界面用到的固定列表。
 */
public class AssiContacts {

	/**
	 * Shared front part of every action: changing it changes all action values at once, and any
	 * receiver comparing against the old full text would stop matching.
	 */
	private static final String PREFIX = "com.callator.smart360.assistant.";

	/** 盒子（设备管理）的通知 */
	public static final class BoxAction {
		/**
		 * Resolves to com.callator.smart360.assistant.BoxAction.RET_ASK_BIND_BOX; the group name
		 * inside the value keeps it apart from a constant of the same name in another group.
		 */
		public static final String RET_ASK_BIND_BOX = PREFIX + "BoxAction.RET_ASK_BIND_BOX";
		/**
		 * The quoted text is what gets matched, not the Java name: renaming a constant leaves its
		 * value unchanged, while editing the quoted part changes it.
		 */
		public static final String RET_ASK_UNBIND_BOX = PREFIX + "BoxAction.RET_ASK_UNBIND_BOX";
		public static final String RET_ASK_GET_BOX_LIST = PREFIX + "BoxAction.RET_ASK_GET_BOX_LIST";
		public static final String RET_ASK_BOX_ON_OFF_LINE = PREFIX + "BoxAction.RET_ASK_BOX_ON_OFF_LINE";
		public static final String RET_ASK_SELF_UNBUNDED = PREFIX + "BoxAction.RET_ASK_SELF_UNBUNDED";
		public static final String RET_ASK_DEF_BOX_ONOFF_LINE = PREFIX + "BoxAction.RET_ASK_DEF_BOX_ONOFF_LINE";
		public static final String RET_ASK_SET_DEFAULT_BOX = PREFIX + "BoxAction.RET_ASK_SET_DEFAULT_BOX";
		public static final String RET_ASK_SWITCH_DEFAULT_BOX = PREFIX + "BoxAction.RET_ASK_SWITCH_DEFAULT_BOX";
		public static final String RET_ASK_BOX_SET_PARAM = PREFIX + "BoxAction.RET_ASK_BOX_SET_PARAM";
		public static final String RET_ASK_BOX_AROUND_SSID = PREFIX + "BoxAction.RET_ASK_BOX_AROUND_SSID";
		public static final String RET_ASK_SET_BOX_WLAN = PREFIX + "BoxAction.RET_ASK_SET_BOX_WLAN";
		public static final String RET_ASK_GET_REMIND_LIST = PREFIX + "BoxAction.RET_ASK_GET_REMIND_LIST";
		public static final String RET_ASK_UPDATE_REMIND = PREFIX + "BoxAction.RET_ASK_UPDATE_REMIND";
		/**
		 * A new box action should follow the same pattern with a suffix no other BoxAction uses;
		 * otherwise two notifications would share one value.
		 */
		public static final String RET_ASK_DELETE_REMIND = PREFIX + "BoxAction.RET_ASK_DELETE_REMIND";
	}

	/** 智能家居的通知；NOTIRY_WHETHER_OF_BOX 同时是广播 action */
	public static final class AppAction {
		/**
		 * As a compile-time constant it can serve as a case label in a switch on the action, and
		 * as a broadcast action it must equal the receiving IntentFilter's action character for
		 * character.
		 */
		public static final String NOTIRY_WHETHER_OF_BOX = PREFIX + "AppAction.NOTIRY_WHETHER_OF_BOX";
		public static final String REFRESH_SMART_ROOM = PREFIX + "AppAction.REFRESH_SMART_ROOM";
		public static final String REPLACE_SCENE_CONDITION = PREFIX + "AppAction.REPLACE_SCENE_CONDITION";
		public static final String REPLACE_SCENE_LIST = PREFIX + "AppAction.REPLACE_SCENE_LIST";
		public static final String REPLACE_SCENE_TASK = PREFIX + "AppAction.REPLACE_SCENE_TASK";
		/**
		 * RET_ASK_ADD_INFRARED_DEV is the leading part of RET_ASK_ADD_INFRARED_DEV_SUCC, so
		 * actions must be compared by whole-string equality; a startsWith check on the shorter one
		 * would also catch the success notice.
		 */
		public static final String RET_ASK_ADD_INFRARED_DEV = PREFIX + "AppAction.RET_ASK_ADD_INFRARED_DEV";
		public static final String RET_ASK_ADD_INFRARED_DEV_SUCC = PREFIX + "AppAction.RET_ASK_ADD_INFRARED_DEV_SUCC";
		public static final String RET_ASK_ADD_RED_STAR = PREFIX + "AppAction.RET_ASK_ADD_RED_STAR";
		public static final String RET_ASK_ADD_RF_DEVICE = PREFIX + "AppAction.RET_ASK_ADD_RF_DEVICE";
		public static final String RET_ASK_ADD_SCENE_MODEL = PREFIX + "AppAction.RET_ASK_ADD_SCENE_MODEL";
		/**
		 * Same overlap: RET_ASK_ADD_SMART_DEVICE is the start of RET_ASK_ADD_SMART_DEVICE_SUCC.
		 */
		public static final String RET_ASK_ADD_SMART_DEVICE = PREFIX + "AppAction.RET_ASK_ADD_SMART_DEVICE";
		public static final String RET_ASK_ADD_SMART_DEVICE_SUCC = PREFIX + "AppAction.RET_ASK_ADD_SMART_DEVICE_SUCC";
		public static final String RET_ASK_ADD_SMART_ROOM = PREFIX + "AppAction.RET_ASK_ADD_SMART_ROOM";
		public static final String RET_ASK_CONFIG_STUDY_RESULT = PREFIX + "AppAction.RET_ASK_CONFIG_STUDY_RESULT";
		public static final String RET_ASK_CONFIRM_INFRAREM_MODEL = PREFIX + "AppAction.RET_ASK_CONFIRM_INFRAREM_MODEL";
		public static final String RET_ASK_CONFIRM_RED_STALLITE = PREFIX + "AppAction.RET_ASK_CONFIRM_RED_STALLITE";
		public static final String RET_ASK_DEL_SMART_ROOM = PREFIX + "AppAction.RET_ASK_DEL_SMART_ROOM";
		public static final String RET_ASK_DOWNLOAD_REST = PREFIX + "AppAction.RET_ASK_DOWNLOAD_REST";
		/**
		 * RET_ASK_EXACT_MATCH also begins RET_ASK_EXACT_MATCH_RESULT, and
		 * RET_ASK_START_EXACT_MATCH is a third, separate value.
		 */
		public static final String RET_ASK_EXACT_MATCH = PREFIX + "AppAction.RET_ASK_EXACT_MATCH";
		public static final String RET_ASK_EXACT_MATCH_RESULT = PREFIX + "AppAction.RET_ASK_EXACT_MATCH_RESULT";
		public static final String RET_ASK_GET_DEVICE_LIST = PREFIX + "AppAction.RET_ASK_GET_DEVICE_LIST";
		public static final String RET_ASK_GET_DEV_CTRL_CMD = PREFIX + "AppAction.RET_ASK_GET_DEV_CTRL_CMD";
		public static final String RET_ASK_GET_INFRARED_DEV_BRAND = PREFIX + "AppAction.RET_ASK_GET_INFRARED_DEV_BRAND";
		public static final String RET_ASK_GET_REG_BRAND_INFO = PREFIX + "AppAction.RET_ASK_GET_REG_BRAND_INFO";
		public static final String RET_ASK_GET_SMART_ROOM_LIST = PREFIX + "AppAction.RET_ASK_GET_SMART_ROOM_LIST";
		public static final String RET_ASK_GET_STUDY_RESULT = PREFIX + "AppAction.RET_ASK_GET_STUDY_RESULT";
		public static final String RET_ASK_GET_UNREG_DEVICE = PREFIX + "AppAction.RET_ASK_GET_UNREG_DEVICE";
		public static final String RET_ASK_KEY_STUDY_RESULT = PREFIX + "AppAction.RET_ASK_KEY_STUDY_RESULT";
		public static final String RET_ASK_MODIFY_DEVICE_PLUG = PREFIX + "AppAction.RET_ASK_MODIFY_DEVICE_PLUG";
		public static final String RET_ASK_MODIFY_DEVICE_ROOM = PREFIX + "AppAction.RET_ASK_MODIFY_DEVICE_ROOM";
		public static final String RET_ASK_MODIFY_ROOM_NAME = PREFIX + "AppAction.RET_ASK_MODIFY_ROOM_NAME";
		public static final String RET_ASK_QUERY_SCENE_MODEL = PREFIX + "AppAction.RET_ASK_QUERY_SCENE_MODEL";
		public static final String RET_ASK_QUERY_SMART_ROOM = PREFIX + "AppAction.RET_ASK_QUERY_SMART_ROOM";
		public static final String RET_ASK_REMOVE_DEVICE = PREFIX + "AppAction.RET_ASK_REMOVE_DEVICE";
		public static final String RET_ASK_SEARCH_INFRARED_MODEL = PREFIX + "AppAction.RET_ASK_SEARCH_INFRARED_MODEL";
		public static final String RET_ASK_SET_BRAND_INFO = PREFIX + "AppAction.RET_ASK_SET_BRAND_INFO";
		public static final String RET_ASK_SET_NORMAL_CHANNEL = PREFIX + "AppAction.RET_ASK_SET_NORMAL_CHANNEL";
		public static final String RET_ASK_START_EXACT_MATCH = PREFIX + "AppAction.RET_ASK_START_EXACT_MATCH";
		public static final String RET_ASK_UPDATE_DEVICE = PREFIX + "AppAction.RET_ASK_UPDATE_DEVICE";
		public static final String RET_ASK_UPDATE_ROOM = PREFIX + "AppAction.RET_ASK_UPDATE_ROOM";
	}

	/** 音乐的通知 */
	public static final class MediaAction {
		/**
		 * After CHANGE_ALBUM_BITMAP the media actions are listed alphabetically; position has no
		 * effect on any value, so new ones can go where they sort.
		 */
		public static final String CHANGE_ALBUM_BITMAP = PREFIX + "MediaAction.CHANGE_ALBUM_BITMAP";
		public static final String RET_ASK_ADD_MUSIC_TO_LIST = PREFIX + "MediaAction.RET_ASK_ADD_MUSIC_TO_LIST";
		public static final String RET_ASK_CLEAR_SEARCH_HISTORY = PREFIX + "MediaAction.RET_ASK_CLEAR_SEARCH_HISTORY";
		public static final String RET_ASK_DELETE_FAVOURITE_ITEM = PREFIX + "MediaAction.RET_ASK_DELETE_FAVOURITE_ITEM";
		public static final String RET_ASK_DELETE_HISTORY_ITEM = PREFIX + "MediaAction.RET_ASK_DELETE_HISTORY_ITEM";
		public static final String RET_ASK_GET_FAVOURITE_LIST = PREFIX + "MediaAction.RET_ASK_GET_FAVOURITE_LIST";
		public static final String RET_ASK_GET_HISTORY_LIST = PREFIX + "MediaAction.RET_ASK_GET_HISTORY_LIST";
		public static final String RET_ASK_GET_PLAYING_LIST = PREFIX + "MediaAction.RET_ASK_GET_PLAYING_LIST";
		public static final String RET_ASK_GET_SEARCH_HISTORY = PREFIX + "MediaAction.RET_ASK_GET_SEARCH_HISTORY";
		public static final String RET_ASK_LIST_LOOP = PREFIX + "MediaAction.RET_ASK_LIST_LOOP";
		/**
		 * RET_ASK_MEDIA_STATE and RET_PUSH_MEDIA_STATE differ only in ASK versus PUSH, which is
		 * enough to make them separate actions.
		 */
		public static final String RET_ASK_MEDIA_STATE = PREFIX + "MediaAction.RET_ASK_MEDIA_STATE";
		public static final String RET_ASK_NEXT_MUSIC = PREFIX + "MediaAction.RET_ASK_NEXT_MUSIC";
		public static final String RET_ASK_PAUSE_MUSIC = PREFIX + "MediaAction.RET_ASK_PAUSE_MUSIC";
		/**
		 * RET_ASK_PAUSE_MUSIC and RET_ASK_PAUSE_PLAY_MUSIC are distinct values despite the shared
		 * start.
		 */
		public static final String RET_ASK_PAUSE_PLAY_MUSIC = PREFIX + "MediaAction.RET_ASK_PAUSE_PLAY_MUSIC";
		public static final String RET_ASK_PLAY_MUSIC = PREFIX + "MediaAction.RET_ASK_PLAY_MUSIC";
		public static final String RET_ASK_PREV_MUSIC = PREFIX + "MediaAction.RET_ASK_PREV_MUSIC";
		public static final String RET_ASK_RANDOM = PREFIX + "MediaAction.RET_ASK_RANDOM";
		public static final String RET_ASK_REPLACE_SONG_LIST = PREFIX + "MediaAction.RET_ASK_REPLACE_SONG_LIST";
		public static final String RET_ASK_SEARCH_ALBUM = PREFIX + "MediaAction.RET_ASK_SEARCH_ALBUM";
		public static final String RET_ASK_SEARCH_SONG = PREFIX + "MediaAction.RET_ASK_SEARCH_SONG";
		public static final String RET_ASK_SEEK = PREFIX + "MediaAction.RET_ASK_SEEK";
		public static final String RET_ASK_SEQUENCE = PREFIX + "MediaAction.RET_ASK_SEQUENCE";
		public static final String RET_ASK_SET_VOLUME = PREFIX + "MediaAction.RET_ASK_SET_VOLUME";
		public static final String RET_ASK_SINGLE_LOOP = PREFIX + "MediaAction.RET_ASK_SINGLE_LOOP";
		public static final String RET_ASK_STOP_MUSIC = PREFIX + "MediaAction.RET_ASK_STOP_MUSIC";
		public static final String RET_PUSH_MEDIA_STATE = PREFIX + "MediaAction.RET_PUSH_MEDIA_STATE";
		public static final String RET_PUSH_MUSIC_PROGRESS = PREFIX + "MediaAction.RET_PUSH_MUSIC_PROGRESS";
	}

	/** 固定列表 */
	public static final class KeyList {
		/** 可添加的房间名称 */
		public static final String[] SMART_ROOM_NAME_ARRY = {"客厅", "卧室", "主卧", "次卧", "书房",
				"厨房", "餐厅", "卫生间", "阳台", "儿童房"};
		/** 智能家居设备名称 */
		public static final String[] SMART_DEV_NAME_ARRY = {"电视", "空调", "机顶盒", "IPTV", "风扇",
				"灯", "台灯", "插座", "小K插座", "插排", "热水器", "空气净化器", "加湿器", "音响",
				"投影仪", "窗帘", "红卫星"};
		/** 情景时间：小时 "00".."23"，第 n 项即 n 点 */
		public static final String[] SCENE_TIME_HOUR_ARRY = twoDigits(24);
		/** 情景时间：分钟 "00".."59" */
		public static final String[] SCENE_TIME_MINUTE_ARRY = twoDigits(60);
		/** 星期，周 ID 从 1（周一）开始 */
		public static final String[] SCENE_WEEK_ARRAY = {"周一", "周二", "周三", "周四", "周五", "周六", "周日"};
		/** 电视常用频道 */
		public static final String[] NORMAL_CHANNEL_ARRAY = {"CCTV-1", "CCTV-2", "CCTV-3", "CCTV-4",
				"CCTV-5", "CCTV-6", "CCTV-7", "CCTV-8", "CCTV-9", "CCTV-10", "CCTV-11", "CCTV-12",
				"CCTV-13", "CCTV-14", "CCTV-15", "湖南卫视", "浙江卫视", "江苏卫视", "东方卫视", "北京卫视",
				"安徽卫视", "山东卫视", "天津卫视", "深圳卫视", "广东卫视", "湖北卫视", "四川卫视", "辽宁卫视"};
		/** 播放页背景图，随机下标 0..9 */
		public static final int[] BG_IMAGE_ARRAY = {R.drawable.player_bg0, R.drawable.player_bg1,
				R.drawable.player_bg2, R.drawable.player_bg3, R.drawable.player_bg4, R.drawable.player_bg5,
				R.drawable.player_bg6, R.drawable.player_bg7, R.drawable.player_bg8, R.drawable.player_bg9};
		/** 专辑封面图，随机下标 0..9 */
		public static final int[] ALBUM_IMAGE_ARRAY = {R.drawable.player_album_0, R.drawable.player_album_1,
				R.drawable.player_album_2, R.drawable.player_album_3, R.drawable.player_album_4,
				R.drawable.player_album_5, R.drawable.player_album_6, R.drawable.player_album_7,
				R.drawable.player_album_8, R.drawable.player_album_9};

		/**
		 * Called while KeyList's static fields are being set up, which works because it reads no
		 * static field. The other lists are fixed: SCENE_WEEK_ARRAY holds Monday at index 0, so
		 * week ID n reads index n - 1, and each image array holds ten drawable ids for random
		 * indexes 0..9.
		 */
		private static String[] twoDigits(int count) {
			// A negative count fails here with NegativeArraySizeException, and zero gives an empty
			// array.
			String[] values = new String[count];
			for (int i = 0; i < count; i++) {
				// Pads below ten only: with count 24, i = 7 gives "07" and i = 23 gives "23", so
				// index n holds hour n. Values stay two digits only below 100, which holds for the
				// calls with 24 and 60.
				values[i] = (i < 10 ? "0" : "") + i;
			}
			return values;
		}
	}
}
