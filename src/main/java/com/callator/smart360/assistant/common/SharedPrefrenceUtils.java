/*
 * Keeps assistant settings in two private SharedPreferences files: Wi-Fi passwords keyed by SSID,
 * and boolean flags keyed by caller-chosen strings. The class is a lazily created singleton that
 * holds no state of its own, so every call reopens the named file through the given Context.
 */
package com.callator.smart360.assistant.common;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 助手模块的本地设置：每个 Wi-Fi 记住的密码，以及各个提示是否已经显示过。
 */
public class SharedPrefrenceUtils {

	private static final String PREF_SSID = "assistant_ssid_data";
	private static final String PREF_ENTRY = "assistant_entry_data";

	private static SharedPrefrenceUtils instance = null;

	private SharedPrefrenceUtils() {
	}

	public static synchronized SharedPrefrenceUtils getInstance() {
		if (instance == null) {
			instance = new SharedPrefrenceUtils();
		}
		return instance;
	}

	/** 保存 Wi-Fi 的密码 */
	public void putSSIDData(Context context, String ssid, String pwd) {
		// A null Context or SSID is ignored silently, and nothing is stored.
		if (context == null || ssid == null) {
			return;
		}
		// apply() updates the in-memory preferences at once and writes to disk in the background,
		// so a following getSSIDData already sees the new password.
		context.getSharedPreferences(PREF_SSID, Context.MODE_PRIVATE).edit().putString(ssid, pwd).apply();
	}

	/** 读取 Wi-Fi 的密码，没有保存过时返回 "" */
	public String getSSIDData(Context context, String ssid) {
		if (context == null || ssid == null) {
			return "";
		}
		return context.getSharedPreferences(PREF_SSID, Context.MODE_PRIVATE).getString(ssid, "");
	}

	/** 读取 key 对应的标记，未保存过时为 false（提示还没有显示过） */
	public boolean getIsFirstEntry(Context context, String key) {
		if (context == null) {
			return false;
		}
		SharedPreferences sp = context.getSharedPreferences(PREF_ENTRY, Context.MODE_PRIVATE);
		// A key that was never stored reads as false; a null Context also gives false.
		return sp.getBoolean(key, false);
	}

	/** 保存 key 对应的标记 */
	public void putIsFirstEntry(Context context, String key, boolean value) {
		if (context == null) {
			return;
		}
		context.getSharedPreferences(PREF_ENTRY, Context.MODE_PRIVATE).edit().putBoolean(key, value).apply();
	}
}
