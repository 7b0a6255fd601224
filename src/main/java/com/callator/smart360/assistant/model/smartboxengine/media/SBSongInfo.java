/*
 * Song record that can be sent as a Parcelable or as Java serialization. The parcel constructor
 * reads each field in the exact order and type that writeToParcel writes them. Strings default to
 * "", numbers to 0, and mIsCollected to false.
 */
package com.callator.smart360.assistant.model.smartboxengine.media;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * One song as the box knows it. mDuration is in milliseconds; times are epoch milliseconds.
 */
public class SBSongInfo implements Parcelable, Serializable {

    /**
     * Fixing the serial version keeps the stream tag from changing when fields are added.
     */
    private static final long serialVersionUID = 1L;

    public String mUniqueId = "";
    public int mSongId;
    public String mSourceType = "";
    /** Play URL (or path) the box fetches the song from. */
    public String mSourceAddr = "";
    public String mSongName = "";
    public String mArtist = "";
    public String mFormat = "";
    public int mDuration;
    /**
     * The stream size and the three time fields are longs, and must be written and read with
     * writeLong and readLong to keep the parcel aligned.
     */
    public long mStreamSize;
    public String mBitRateMode = "";
    public int mBitRate;
    public String mChannels = "";
    public int mSamplingRate;
    public String mCompressionMode = "";
    public int mSutableVolume;
    public boolean mIsCollected;
    public String mCollectionListName = "";
    public long mCollectedTime;
    public long mCancleCollectedTime;
    public long mLastPlayTime;

    public SBSongInfo() {
    }

    /**
     * Reads must mirror writeToParcel field for field, including mixing int, long and string; one
     * mismatched type shifts every later field.
     */
    private SBSongInfo(Parcel in) {
        mUniqueId = in.readString();
        mSongId = in.readInt();
        mSourceType = in.readString();
        mSourceAddr = in.readString();
        mSongName = in.readString();
        mArtist = in.readString();
        mFormat = in.readString();
        mDuration = in.readInt();
        mStreamSize = in.readLong();
        mBitRateMode = in.readString();
        mBitRate = in.readInt();
        mChannels = in.readString();
        mSamplingRate = in.readInt();
        mCompressionMode = in.readString();
        mSutableVolume = in.readInt();
        // A single byte carries the collected flag, and any non-zero byte reads back as true.
        mIsCollected = in.readByte() != 0;
        mCollectionListName = in.readString();
        mCollectedTime = in.readLong();
        mCancleCollectedTime = in.readLong();
        mLastPlayTime = in.readLong();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mUniqueId);
        dest.writeInt(mSongId);
        dest.writeString(mSourceType);
        dest.writeString(mSourceAddr);
        dest.writeString(mSongName);
        dest.writeString(mArtist);
        dest.writeString(mFormat);
        dest.writeInt(mDuration);
        dest.writeLong(mStreamSize);
        dest.writeString(mBitRateMode);
        dest.writeInt(mBitRate);
        dest.writeString(mChannels);
        dest.writeInt(mSamplingRate);
        dest.writeString(mCompressionMode);
        dest.writeInt(mSutableVolume);
        // A boolean is written as one byte, 1 for true and 0 for false, to match the read above.
        dest.writeByte((byte) (mIsCollected ? 1 : 0));
        dest.writeString(mCollectionListName);
        dest.writeLong(mCollectedTime);
        dest.writeLong(mCancleCollectedTime);
        dest.writeLong(mLastPlayTime);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android uses this Creator to rebuild SBSongInfo objects and arrays from a Parcel.
     */
    public static final Parcelable.Creator<SBSongInfo> CREATOR = new Parcelable.Creator<SBSongInfo>() {
        @Override
        public SBSongInfo createFromParcel(Parcel in) {
            return new SBSongInfo(in);
        }

        @Override
        public SBSongInfo[] newArray(int size) {
            return new SBSongInfo[size];
        }
    };

    @Override
    public String toString() {
        // Only id, name, artist and source address are printed; the format, size and time fields
        // are left out.
        return "SBSongInfo{" + mUniqueId + ", " + mSongName + ", " + mArtist + ", " + mSourceAddr + "}";
    }
}
