/*
 * Holds the account a smart-home brand needs, keyed by brand id, and flattens it into a Parcel so
 * it can travel in Intents and Bundles.
 */
package com.callator.smart360.assistant.smarthome;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 智能家居品牌的账号（部分品牌需要账号才能发现设备）。
 */
public class SBBrandAccountInfo implements Parcelable {
	public int mBrandId;
	public String mUserName = "";
	public String mPassword = "";

	public SBBrandAccountInfo() {
	}

	/**
	 * Reads in the same order writeToParcel writes (int, then two strings). A null string written
	 * there comes back as null, not as the "" default.
	 */
	private SBBrandAccountInfo(Parcel in) {
		mBrandId = in.readInt();
		mUserName = in.readString();
		mPassword = in.readString();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(mBrandId);
		dest.writeString(mUserName);
		dest.writeString(mPassword);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public static final Parcelable.Creator<SBBrandAccountInfo> CREATOR = new Parcelable.Creator<SBBrandAccountInfo>() {
		@Override
		public SBBrandAccountInfo createFromParcel(Parcel in) {
			return new SBBrandAccountInfo(in);
		}

		@Override
		public SBBrandAccountInfo[] newArray(int size) {
			return new SBBrandAccountInfo[size];
		}
	};
}
