package com.callator.smart360.assistant.model.smartboxengine.media;

import java.io.Serializable;

/**
 * Play state of the box's player. Times are in milliseconds.
 */
public class SBMusicPlayState implements Serializable {

    private static final long serialVersionUID = 1L;

    /** Play modes in the order the mode button cycles through them. */
    private static final String[] PLAY_MODES = {"sequence", "listLoop", "singleLoop", "random"};

    /** "singleLoop", "sequence", "listLoop" or "random". */
    public String mPlayMode = "listLoop";
    /** "playing" or "pause". */
    public String mPlayState = "pause";
    public String mUniqueId = "";
    public int mPostion;
    public int mSongCacheSize;
    public int mDuration;
    public String mSongName = "";
    public String mArtist = "";
    /** "Dlna", "AirPlay", "Remote", "Local", "Bluetooth", "AuxIn" or "". */
    public String mPlayPipe = "";

    public SBMusicPlayState() {
    }

    /**
     * The mode that follows the given one; an unknown or null mode starts the cycle again.
     */
    public static String getNextMode(String mode) {
        for (int i = 0; i < PLAY_MODES.length; i++) {
            if (PLAY_MODES[i].equalsIgnoreCase(mode)) {
                return PLAY_MODES[(i + 1) % PLAY_MODES.length];
            }
        }
        return PLAY_MODES[0];
    }

    @Override
    public String toString() {
        return "SBMusicPlayState{" + mPlayState + ", " + mPlayMode + ", " + mUniqueId + ", " + mSongName
                + ", " + mArtist + ", " + mPostion + "/" + mDuration + ", " + mPlayPipe + "}";
    }
}
