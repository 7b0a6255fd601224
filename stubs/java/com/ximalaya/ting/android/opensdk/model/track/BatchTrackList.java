// Stand-in for the Ximalaya open SDK (com.ximalaya.ting.android.opensdk, not served by any registry):
// the tracks asked for by id.
package com.ximalaya.ting.android.opensdk.model.track;

import java.util.List;

public class BatchTrackList {

    private final List<Track> tracks;
    private final int categoryId;

    public BatchTrackList(List<Track> tracks, int categoryId) {
        this.tracks = tracks;
        this.categoryId = categoryId;
    }

    public List<Track> getTracks() {
        return tracks;
    }

    public int getTotalCount() {
        return tracks.size();
    }

    public int getCategoryId() {
        return categoryId;
    }
}
