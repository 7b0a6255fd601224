/*
 * Describes a device registered on a box, passed between Android components as a Parcelable. The
 * parcel constructor reads its fields in the same order writeToParcel writes them. compareTo sorts
 * devices by room ID, then by device id treated as a number string, and null room IDs or a null
 * mDevInfo compare as "".
 */
package com.callator.smart360.assistant.devicemanager;

import android.os.Parcel;
import android.os.Parcelable;

import com.callator.smart360.assistant.smarthome.SBChannel;
import com.callator.smart360.assistant.smarthome.SBPlugInfo;

import java.util.ArrayList;

/**
 * 盒子上登记的智能家居设备：平台设备信息加上所在房间、别名、插在它上面的电器、常用频道和控制它的
 * 遥控器（mProId）。按房间、再按设备登记顺序排序。
 */
public class SBDevice implements Parcelable, Comparable<SBDevice> {
	/** 所在房间 ID */
	public String mRoomID = "";
	/** 平台设备信息 */
	public SBDeviceInfo mDevInfo;
	/** 设备图片资源 */
	public int mDevImg;
	/** 设备别名 */
	public String mDevAlias = "";
	/** 插在这个设备（插座）上的电器 */
	public ArrayList<SBPlugInfo> mBelongs = new ArrayList<SBPlugInfo>();
	/** 常用频道 */
	public ArrayList<SBChannel> mChannels = new ArrayList<SBChannel>();
	/** 控制这个设备的遥控器编号 */
	public String mProId = "";

	public SBDevice() {
	}

	/**
	 * Any field added here must be read at the same position writeToParcel writes it, or every
	 * later field is read wrongly.
	 */
	private SBDevice(Parcel in) {
		mRoomID = in.readString();
		mDevInfo = in.readParcelable(SBDeviceInfo.class.getClassLoader());
		mDevImg = in.readInt();
		mDevAlias = in.readString();
		// The lists are rebuilt through the item classes' CREATORs, so the unparcelled object
		// holds new list instances.
		mBelongs = in.createTypedArrayList(SBPlugInfo.CREATOR);
		mChannels = in.createTypedArrayList(SBChannel.CREATOR);
		mProId = in.readString();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(mRoomID);
		dest.writeParcelable(mDevInfo, flags);
		dest.writeInt(mDevImg);
		dest.writeString(mDevAlias);
		dest.writeTypedList(mBelongs);
		dest.writeTypedList(mChannels);
		dest.writeString(mProId);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Android uses this Creator to rebuild SBDevice objects and arrays from a Parcel.
	 */
	public static final Parcelable.Creator<SBDevice> CREATOR = new Parcelable.Creator<SBDevice>() {
		@Override
		public SBDevice createFromParcel(Parcel in) {
			return new SBDevice(in);
		}

		@Override
		public SBDevice[] newArray(int size) {
			return new SBDevice[size];
		}
	};

	@Override
	public int compareTo(SBDevice another) {
		// Room comes first, so devices group by room, and a null room ID sorts with "" ahead of
		// any other room.
		int byRoom = text(mRoomID).compareTo(text(another.mRoomID));
		if (byRoom != 0) {
			return byRoom;
		}
		// A missing mDevInfo gives id "", which sorts before any real id within the same room.
		String id = mDevInfo == null ? "" : text(mDevInfo.mId);
		String otherId = another.mDevInfo == null ? "" : text(another.mDevInfo.mId);
		// Ids are numbers given out in order, so a shorter id is an older one.
		if (id.length() != otherId.length()) {
			// Comparing by length first orders digit strings numerically; "9" against "10" gives 1
			// − 2 = −1, so "9" comes first, where a plain string compare would put "10" first.
			return id.length() - otherId.length();
		}
		// For two digit strings of equal length, comparing them character by character gives the
		// same order as comparing their numeric values.
		return id.compareTo(otherId);
	}

	private static String text(String s) {
		return s == null ? "" : s;
	}
}
