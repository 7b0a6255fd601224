/*
 * Holds one device's identity, brand and type fields and passes them between components as a
 * Parcelable. writeToParcel and readFromParcel must handle the fields in exactly the same order.
 * CREATOR rebuilds an instance through the private Parcel constructor.
 */
package com.callator.smart360.assistant.devicemanager;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Comparator;

/**
 * 平台的设备信息
 *
 */
public class SBDeviceInfo implements Parcelable{
	/** 设备唯一标识 */
	public String mId = "";
	/** 品牌 ID */
	public int mBrandID;
	/** 品牌名 */
	public String mBrandName = "";
	/** 是否需要密码 */
	public boolean mIsNeedPsw;
	/** 设备编码 */
	public String mDevID;
	public String mDevType = "";
	public String mDevName = "";
	/** 类别 */
	public String mType = "";

	/**
	 * The comparator returns 0 for every pair, so it ranks all devices as equal.
	 */
	Comparator<SBDeviceInfo> comp = new Comparator<SBDeviceInfo>() {
		@Override
		public int compare(SBDeviceInfo lhs, SBDeviceInfo rhs) {
			return 0;
		}
	};
	
	public SBDeviceInfo() {

	}

	/**
	 * Used only by CREATOR; the fields are filled from the parcel in write order.
	 */
	private SBDeviceInfo(Parcel in) {
		readFromParcel(in);
	}
	
	public static final Parcelable.Creator<SBDeviceInfo> CREATOR = new Parcelable.Creator<SBDeviceInfo>() {

		@Override
		public SBDeviceInfo[] newArray(int size) {
			return new SBDeviceInfo[size];
		}

		@Override
		public SBDeviceInfo createFromParcel(Parcel in) {
			return new SBDeviceInfo(in);
		}
	};
	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(mId);
		dest.writeInt(mBrandID);
		dest.writeString(mBrandName);
		// The boolean is written as the byte 1 or 0, and readFromParcel turns any nonzero byte
		// back into true.
		dest.writeByte((byte) (mIsNeedPsw ? 1 : 0));
		dest.writeString(mDevID);
		dest.writeString(mDevType);
		dest.writeString(mDevName);
		dest.writeString(mType);
	}
	
	private void readFromParcel(Parcel in){
		mId = in.readString();
		mBrandID = in.readInt();
		mBrandName = in.readString();
		mIsNeedPsw = in.readByte() != 0;
		mDevID = in.readString();
		mDevType = in.readString();
		mDevName = in.readString();
		mType = in.readString();
	}
}
