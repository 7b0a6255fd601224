// Stand-in for the Ximalaya open SDK (com.ximalaya.ting.android.opensdk, not served by any registry):
// one page of an album's tracks.
package com.ximalaya.ting.android.opensdk.model.track;

import java.util.ArrayList;
import java.util.List;

public class TrackList {

    private List<Track> tracks = new ArrayList<Track>();
    private int totalCount;
    private long albumId;
    private String albumTitle;
    private int categoryId;

    public TrackList() {
    }

    public TrackList(List<Track> tracks, int totalCount, long albumId, String albumTitle, int categoryId) {
        this.tracks = tracks;
        this.totalCount = totalCount;
        this.albumId = albumId;
        this.albumTitle = albumTitle;
        this.categoryId = categoryId;
    }

    public List<Track> getTracks() {
        return tracks;
    }

    /** All tracks of the album, over every page. */
    public int getTotalCount() {
        return totalCount;
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }

    public long getAlbumId() {
        return albumId;
    }

    public String getAlbumTitle() {
        return albumTitle;
    }

    public int getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(int categoryId) {
        this.categoryId = categoryId;
    }
}
