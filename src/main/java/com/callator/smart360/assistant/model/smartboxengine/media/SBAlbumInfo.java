/*
 * Album search result, holding album and artist strings, that travels between Android components
 * as a Parcelable. The parcel constructor reads the two strings in the order writeToParcel writes
 * them.
 */
package com.callator.smart360.assistant.model.smartboxengine.media;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * An album found by the box's music search.
 */
public class SBAlbumInfo implements Parcelable {

    public String mAlbum = "";
    public String mArtist = "";

    public SBAlbumInfo() {
    }

    /**
     * The album is read first and the artist second, matching the write order below.
     */
    private SBAlbumInfo(Parcel in) {
        mAlbum = in.readString();
        mArtist = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mAlbum);
        dest.writeString(mArtist);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android uses this Creator to rebuild SBAlbumInfo objects and arrays from a Parcel.
     */
    public static final Parcelable.Creator<SBAlbumInfo> CREATOR = new Parcelable.Creator<SBAlbumInfo>() {
        @Override
        public SBAlbumInfo createFromParcel(Parcel in) {
            return new SBAlbumInfo(in);
        }

        @Override
        public SBAlbumInfo[] newArray(int size) {
            return new SBAlbumInfo[size];
        }
    };
}
