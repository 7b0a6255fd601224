/*
 * Parcelable record of one room, so room lists can be carried in a Bundle as with
 * KEY_APP_ROOM_LIST. CREATOR rebuilds each entry through the Parcel constructor.
 */
package com.callator.smart360.assistant.smarthome;

import android.os.Parcel;
import android.os.Parcelable;

@SuppressWarnings("javadoc")
public class SBRoom implements Parcelable {
	public String mRoomId;
	public String mRoomName;
	public String mType;
	public String mRoomAlias;
	public String mRedstarId;
	public int    mInfraredNum;
	public String mProId;
	
	public SBRoom(Parcel source) {
		readFromParcel(source);
	}
	public SBRoom() {
	}
	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeString(mRoomId);
		out.writeString(mRoomName);
		out.writeString(mType);
		out.writeString(mRoomAlias);
		out.writeString(mRedstarId);
		out.writeInt(mInfraredNum);
		out.writeString(mProId);
	}

	public static final Parcelable.Creator<SBRoom> CREATOR = new Parcelable.Creator<SBRoom>() {
		@Override
		public SBRoom[] newArray(int size) {
			return new SBRoom[size];
		}

		@Override
		public SBRoom createFromParcel(Parcel source) {
			return new SBRoom(source);
		}
	};
	
	/**
	 * Must read the same fields in the same order and type as writeToParcel. A field added to one
	 * side only would shift every later read.
	 */
	private void readFromParcel(Parcel in) {
		mRoomId = in.readString();
		mRoomName = in .readString();
		mType = in.readString();
		mRoomAlias = in.readString();
		mRedstarId = in.readString(); 
		mInfraredNum = in .readInt();
		mProId = in.readString();
	}

}
