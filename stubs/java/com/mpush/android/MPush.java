/*
 * Stand-in for the MPush Android client (com.mpush.android, not served by any registry). There is no MPush
 * server here, so this plain stand-in keeps what the app hands it (client config, started, bound account)
 * and opens no connection; the config itself is the served mpush-client-java ClientConfig.
 */
package com.mpush.android;

import android.content.Context;

import com.mpush.client.ClientConfig;

public enum MPush {
	I;

	private Context mContext;
	private ClientConfig mConfig;
	private boolean mStarted;
	private String mUserId;
	private String mTags;

	public MPush checkInit(Context context) {
		if (mContext == null) {
			mContext = context.getApplicationContext();
		}
		return this;
	}

	public void setClientConfig(ClientConfig config) {
		mConfig = config;
	}

	public void startPush() {
		mStarted = mConfig != null;
	}

	public void bindAccount(String userId, String tags) {
		if (mStarted) {
			mUserId = userId;
			mTags = tags;
		}
	}

	public void unbindAccount() {
		mUserId = null;
		mTags = null;
	}

	/** The configuration the app handed over (server host and port, user id...). */
	public ClientConfig getClientConfig() {
		return mConfig;
	}

	/** The account bound by bindAccount, or null. */
	public String getBoundAccount() {
		return mUserId;
	}
}
