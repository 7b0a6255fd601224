/*
 * Reads and writes int, string and boolean settings by key in a private SharedPreferences file
 * named by PREFERENCES_NAME. Each setter opens a fresh editor and saves with apply(), so the
 * in-memory value changes at once while the disk write is queued.
 */
package com.callator.smart360.base;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 应用配置存储：所有实例共用同一个SharedPreferences文件，与传入的Context无关
 */
public class BasePreferences {
	public static final String PREFERENCES_NAME = "smart360_preferences";

	private final SharedPreferences mPreferences;

	public BasePreferences(Context context) {
		// Falls back to the given context when getApplicationContext() returns null, so the
		// preferences object always comes from some context.
		Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		mPreferences = appContext.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
	}

	public int getPrefInteger(String key, int defValue) {
		return mPreferences.getInt(key, defValue);
	}

	public void setPrefInteger(String key, int value) {
		mPreferences.edit().putInt(key, value).apply();
	}

	public String getPrefString(String key) {
		return getPrefString(key, null);
	}

	public String getPrefString(String key, String defValue) {
		return mPreferences.getString(key, defValue);
	}

	/**
	 * value为null时删除该项
	 */
	public void setPrefString(String key, String value) {
		if (value == null) {
			mPreferences.edit().remove(key).apply();
		} else {
			mPreferences.edit().putString(key, value).apply();
		}
	}

	public boolean getPrefBoolean(String key, boolean defValue) {
		return mPreferences.getBoolean(key, defValue);
	}

	public void setPrefBoolean(String key, boolean value) {
		mPreferences.edit().putBoolean(key, value).apply();
	}
}
