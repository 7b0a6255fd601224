// Stand-in for the Ximalaya open SDK (com.ximalaya.ting.android.opensdk, not served by any registry):
// an album of a category.
package com.ximalaya.ting.android.opensdk.model.album;

public class Album {

    private final long id;
    private final String albumTitle;
    private final String albumIntro;
    private final String coverUrlLarge;
    private final long playCount;
    private final long includeTrackCount;
    private final long favoriteCount;
    private final Announcer announcer;

    public Album(long id, String albumTitle, String albumIntro, String coverUrlLarge, long playCount,
            long includeTrackCount, long favoriteCount, Announcer announcer) {
        this.id = id;
        this.albumTitle = albumTitle;
        this.albumIntro = albumIntro;
        this.coverUrlLarge = coverUrlLarge;
        this.playCount = playCount;
        this.includeTrackCount = includeTrackCount;
        this.favoriteCount = favoriteCount;
        this.announcer = announcer;
    }

    public long getId() {
        return id;
    }

    public String getAlbumTitle() {
        return albumTitle;
    }

    public String getAlbumIntro() {
        return albumIntro;
    }

    public String getCoverUrlLarge() {
        return coverUrlLarge;
    }

    public long getPlayCount() {
        return playCount;
    }

    public long getIncludeTrackCount() {
        return includeTrackCount;
    }

    public long getFavoriteCount() {
        return favoriteCount;
    }

    public Announcer getAnnouncer() {
        return announcer;
    }
}
