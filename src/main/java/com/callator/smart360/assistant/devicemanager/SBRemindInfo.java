/*
 * A reminder entry held as plain fields that can be sent as a Parcelable or as Java serialization.
 * The parcel constructor reads the four strings and then the two flags, in the same order
 * writeToParcel writes them.
 */
package com.callator.smart360.assistant.devicemanager;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * 盒子上的提醒（备忘）。
 * mExecuteTime 为逗号分隔的字段：年,月,日,时,分,秒,星期,间隔*次数，例如 "*,*,*,08,30,00,Mon-Fri,0*1"。
 */
public class SBRemindInfo implements Parcelable, Serializable {

	private static final long serialVersionUID = 1L;

	public String mEventId = "";
	public String mEventType = "";
	public String mEventContent = "";
	public String mExecuteTime = "";
	/** 是否执行（提醒是否开启） */
	public boolean mIsExecute;
	/** 是否已过期 */
	public boolean mIsOverDue;

	public SBRemindInfo() {
	}

	/**
	 * The read order must mirror writeToParcel exactly; a field added to one side must be added at
	 * the same position on the other.
	 */
	private SBRemindInfo(Parcel in) {
		mEventId = in.readString();
		mEventType = in.readString();
		mEventContent = in.readString();
		mExecuteTime = in.readString();
		// A Parcel here carries booleans as one byte each, 1 for true and 0 for false, and any
		// non-zero byte reads back as true.
		mIsExecute = in.readByte() != 0;
		mIsOverDue = in.readByte() != 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(mEventId);
		dest.writeString(mEventType);
		dest.writeString(mEventContent);
		dest.writeString(mExecuteTime);
		dest.writeByte((byte) (mIsExecute ? 1 : 0));
		dest.writeByte((byte) (mIsOverDue ? 1 : 0));
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Android uses this Creator to rebuild SBRemindInfo objects and arrays from a Parcel.
	 */
	public static final Parcelable.Creator<SBRemindInfo> CREATOR = new Parcelable.Creator<SBRemindInfo>() {
		@Override
		public SBRemindInfo createFromParcel(Parcel in) {
			return new SBRemindInfo(in);
		}

		@Override
		public SBRemindInfo[] newArray(int size) {
			return new SBRemindInfo[size];
		}
	};
}
