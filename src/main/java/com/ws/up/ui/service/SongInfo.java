package com.ws.up.ui.service;

/**
 * A song found on the device.
 */
public class SongInfo {
    public String title;
    public String artist;
    public String path;
    /** Set on the song being played. */
    public boolean playing;

    public SongInfo(String title, String artist, String path) {
        this.title = title;
        this.artist = artist;
        this.path = path;
    }
}
