/*
 * Holds one scene: name, type, start and end times, execution days and three flags. It flattens
 * into a Parcel so scenes can pass between components.
 */
package com.callator.smart360.assistant.smarthome;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 情景模式：名称、类型、生效时段（"HH:mm"）、执行的日子（"1#@2#@…"，1 为周一）和触发条件。
 */
public class SBSceneInfo implements Parcelable {

	public String mSceneName = "";
	public String mSceneType = "";
	public String mStartTime = "";
	public String mEndTime = "";
	public String mExecuteDays = "";
	/** 是否启用 */
	public boolean mExecute;
	/** 是否检测手机 Wi-Fi */
	public boolean mCheckWifi;
	/** 是否检测传感器 */
	public boolean mDetectionSensor;

	public SBSceneInfo() {
	}

	/**
	 * Reads five strings, then three flag bytes, in exactly the order writeToParcel writes them.
	 * Adding a field means changing both methods at the same position, or every later field is
	 * read shifted.
	 */
	private SBSceneInfo(Parcel in) {
		mSceneName = in.readString();
		mSceneType = in.readString();
		mStartTime = in.readString();
		mEndTime = in.readString();
		mExecuteDays = in.readString();
		mExecute = in.readByte() != 0;
		mCheckWifi = in.readByte() != 0;
		mDetectionSensor = in.readByte() != 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(mSceneName);
		dest.writeString(mSceneType);
		dest.writeString(mStartTime);
		dest.writeString(mEndTime);
		dest.writeString(mExecuteDays);
		// Each flag is one byte, 1 or 0; the reader takes any non-zero byte as true.
		dest.writeByte((byte) (mExecute ? 1 : 0));
		dest.writeByte((byte) (mCheckWifi ? 1 : 0));
		dest.writeByte((byte) (mDetectionSensor ? 1 : 0));
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public static final Parcelable.Creator<SBSceneInfo> CREATOR = new Parcelable.Creator<SBSceneInfo>() {
		@Override
		public SBSceneInfo createFromParcel(Parcel in) {
			return new SBSceneInfo(in);
		}

		@Override
		public SBSceneInfo[] newArray(int size) {
			return new SBSceneInfo[size];
		}
	};
}
