/*
 * Holds the name of an appliance plugged into a socket, passing it between components as a
 * Parcelable.
 */
package com.callator.smart360.assistant.smarthome;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 插在插座上的电器。
 */
public class SBPlugInfo implements Parcelable {
	/** 电器名称 */
	public String mName = "";

	public SBPlugInfo() {
	}

	private SBPlugInfo(Parcel in) {
		mName = in.readString();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(mName);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public static final Parcelable.Creator<SBPlugInfo> CREATOR = new Parcelable.Creator<SBPlugInfo>() {
		@Override
		public SBPlugInfo createFromParcel(Parcel in) {
			return new SBPlugInfo(in);
		}

		@Override
		public SBPlugInfo[] newArray(int size) {
			return new SBPlugInfo[size];
		}
	};

	@Override
	public String toString() {
		// Returns the name alone, so wherever the object is shown as text it reads as its name,
		// which may be null after unparcelling.
		return mName;
	}
}
