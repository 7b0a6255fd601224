// Stand-in for the Ximalaya open SDK (com.ximalaya.ting.android.opensdk, not served by any registry):
// one audio track. Durations are in seconds, sizes in bytes.
package com.ximalaya.ting.android.opensdk.model.track;

import com.ximalaya.ting.android.opensdk.model.album.Announcer;

public class Track {

    private final long dataId;
    private final String trackTitle;
    private final String trackIntro;
    private final String coverUrlSmall;
    private final Announcer announcer;
    private final int duration;
    private final long playCount;
    private final long favoriteCount;
    private final long commentCount;
    private final long downloadCount;
    private final String playUrl32;
    private final String playUrl64;
    private final long playSize32;
    private final long playSize64;

    public Track(long dataId, String trackTitle, String trackIntro, String coverUrlSmall, Announcer announcer,
            int duration, long playCount, long favoriteCount, long commentCount, long downloadCount,
            String playUrl32, String playUrl64) {
        this.dataId = dataId;
        this.trackTitle = trackTitle;
        this.trackIntro = trackIntro;
        this.coverUrlSmall = coverUrlSmall;
        this.announcer = announcer;
        this.duration = duration;
        this.playCount = playCount;
        this.favoriteCount = favoriteCount;
        this.commentCount = commentCount;
        this.downloadCount = downloadCount;
        this.playUrl32 = playUrl32;
        this.playUrl64 = playUrl64;
        // 32 and 64 kbit/s streams
        this.playSize32 = duration * 4000L;
        this.playSize64 = duration * 8000L;
    }

    public long getDataId() {
        return dataId;
    }

    public String getTrackTitle() {
        return trackTitle;
    }

    public String getTrackIntro() {
        return trackIntro;
    }

    public String getCoverUrlSmall() {
        return coverUrlSmall;
    }

    public Announcer getAnnouncer() {
        return announcer;
    }

    public int getDuration() {
        return duration;
    }

    public long getPlayCount() {
        return playCount;
    }

    public long getFavoriteCount() {
        return favoriteCount;
    }

    public long getCommentCount() {
        return commentCount;
    }

    public long getDownloadCount() {
        return downloadCount;
    }

    public String getPlayUrl32() {
        return playUrl32;
    }

    public String getPlayUrl64() {
        return playUrl64;
    }

    /**
     * Unlike the SDK, whose size comes with the track's data from the server, this stub derives it
     * from the duration at 4000 bytes a second: a 60 s track gives 240000 here and 480000 from
     * getPlaySize64.
     */
    public long getPlaySize32() {
        return playSize32;
    }

    public long getPlaySize64() {
        return playSize64;
    }
}
