/*
 * Holds one TV channel's name and number as strings, and flattens them into a Parcel so channels
 * can pass between components.
 */
package com.callator.smart360.assistant.smarthome;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 电视的常用频道：名称和频道号。
 */
public class SBChannel implements Parcelable {
	public String mChannelName = "";
	public String mChannelNum = "";

	public SBChannel() {
	}

	/**
	 * Must read the two strings in the order writeToParcel writes them; swapping them would swap
	 * name and number.
	 */
	private SBChannel(Parcel in) {
		mChannelName = in.readString();
		mChannelNum = in.readString();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(mChannelName);
		dest.writeString(mChannelNum);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public static final Parcelable.Creator<SBChannel> CREATOR = new Parcelable.Creator<SBChannel>() {
		@Override
		public SBChannel createFromParcel(Parcel in) {
			return new SBChannel(in);
		}

		@Override
		public SBChannel[] newArray(int size) {
			return new SBChannel[size];
		}
	};
}
