/*
 * Stand-in for the MPush Android client's notification helper (com.mpush.android, not served by any registry):
 * it keeps the context that pushed notifications would be posted with.
 */
package com.mpush.android;

import android.content.Context;

public enum Notifications {
	I;

	private Context mContext;

	public void init(Context context) {
		mContext = context;
	}
}
