/*
 * Holds one remote-control key: its name, the learned code and whether it has been learned. It
 * flattens into a Parcel so keys can pass between components.
 */
package com.callator.smart360.assistant.smarthome;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 遥控器学习的一个按键：名称、学到的码，以及是否已学习。
 */
public class SBProFunction implements Parcelable {
	public String mFunctionName = "";
	public String mFunctionCode = "";
	public boolean mIsStudy;

	public SBProFunction() {
	}

	private SBProFunction(Parcel in) {
		mFunctionName = in.readString();
		mFunctionCode = in.readString();
		// The flag travels as a byte written as 1 or 0. Any non-zero byte reads back as true.
		mIsStudy = in.readByte() != 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(mFunctionName);
		dest.writeString(mFunctionCode);
		dest.writeByte((byte) (mIsStudy ? 1 : 0));
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public static final Parcelable.Creator<SBProFunction> CREATOR = new Parcelable.Creator<SBProFunction>() {
		@Override
		public SBProFunction createFromParcel(Parcel in) {
			return new SBProFunction(in);
		}

		@Override
		public SBProFunction[] newArray(int size) {
			return new SBProFunction[size];
		}
	};
}
