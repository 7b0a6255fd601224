// Stand-in for the Ximalaya open SDK (com.ximalaya.ting.android.opensdk, not served by any registry):
// a column of tracks.
package com.ximalaya.ting.android.opensdk.model.column;

import com.ximalaya.ting.android.opensdk.model.track.Track;

import java.util.List;

public class ColumnDetailTrack extends ColumnDetail {

    private final List<Track> trackList;

    public ColumnDetailTrack(List<Track> trackList) {
        super(2);
        this.trackList = trackList;
    }

    public List<Track> getTrackList() {
        return trackList;
    }
}
