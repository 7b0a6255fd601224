package com.callator.smart360.assistant.music.search;

import android.content.Intent;

/**
 * The search in progress, shared by the search pages: the keyword typed or tapped (set by the
 * callers) and the song, artist and album terms the box answered with (see saveKeyword), which
 * the "load more" requests repeat.
 */
public class SearchKeyword {

    private static final SearchKeyword instance = new SearchKeyword();

    public String mKeyword;
    public String mSongName;
    public String mArtist;
    public String mAlbum;

    private SearchKeyword() {
    }

    public static SearchKeyword getInstance() {
        return instance;
    }

    /** Keeps the terms of a search reply (extras "songName", "artist", "album"). */
    public synchronized void saveKeyword(Intent intent) {
        if (intent == null) {
            return;
        }
        mSongName = intent.getStringExtra("songName");
        mArtist = intent.getStringExtra("artist");
        mAlbum = intent.getStringExtra("album");
    }
}
