/*
 * Process-wide singleton that holds the default box's music data for the screens: play state, the
 * three final song lists, three temporary lists, a pending-delete id list, an album image index
 * and a count listener. Every accessor synchronizes on the single instance, but lists are stored
 * and returned by reference. Edits made to a returned list are therefore outside that lock.
 */
package com.callator.smart360.assistant.model.smartboxengine.media;

import java.util.ArrayList;

/**
 * Music data of the default box kept for the screens: the play state, the three song lists
 * (playing, favourite, history), the lists being assembled from chunks, the ids queued for
 * deletion and the album picture index.
 */
public class MusicParamStore {

    /** Told when the song count of a list changed (2 favourite, 3 history). */
    public interface MusicCountListener {
        void onCountListener(int listType);
    }

    /**
     * The instance is built eagerly at class load, so getInstance needs no locking.
     */
    private static final MusicParamStore instance = new MusicParamStore();

    /**
     * Every reference field starts as null, and getters return null until the matching setter
     * runs.
     */
    private SBMusicPlayState mMusicPlayState = null;
    private ArrayList<SBSongInfo> mPlayingList = null;
    private ArrayList<SBSongInfo> mFavouriteList = null;
    private ArrayList<SBSongInfo> mHistoryList = null;
    /**
     * These three temporary lists sit next to the final ones and are reset by the same clear call.
     */
    private ArrayList<SBSongInfo> mTempPlayingList = null;
    private ArrayList<SBSongInfo> mTempFavouriteList = null;
    private ArrayList<SBSongInfo> mTempHistoryList = null;
    private ArrayList<String> mDelMusicUniqueIdList = null;
    private int mImageIndex = -1;
    private MusicCountListener mMusicCountListener = null;

    private MusicParamStore() {
    }

    public static MusicParamStore getInstance() {
        return instance;
    }

    public synchronized SBMusicPlayState getMusicPlayState() {
        return mMusicPlayState;
    }

    public synchronized void setMusicPlayState(SBMusicPlayState musicPlayState) {
        mMusicPlayState = musicPlayState;
    }

    public synchronized ArrayList<SBSongInfo> getPlayingList() {
        return mPlayingList;
    }

    public synchronized void setPlayingList(ArrayList<SBSongInfo> playingList) {
        mPlayingList = playingList;
    }

    public synchronized ArrayList<SBSongInfo> getFavouriteList() {
        return mFavouriteList;
    }

    public synchronized void setFavouriteList(ArrayList<SBSongInfo> favouriteList) {
        mFavouriteList = favouriteList;
    }

    public synchronized ArrayList<SBSongInfo> getHistoryList() {
        return mHistoryList;
    }

    public synchronized void setHistoryList(ArrayList<SBSongInfo> historyList) {
        mHistoryList = historyList;
    }

    public synchronized ArrayList<SBSongInfo> getTempPlayingList() {
        return mTempPlayingList;
    }

    public synchronized void setTempPlayingList(ArrayList<SBSongInfo> tempPlayingList) {
        mTempPlayingList = tempPlayingList;
    }

    public synchronized ArrayList<SBSongInfo> getTempFavouriteList() {
        return mTempFavouriteList;
    }

    public synchronized void setTempFavouriteList(ArrayList<SBSongInfo> tempFavouriteList) {
        mTempFavouriteList = tempFavouriteList;
    }

    public synchronized ArrayList<SBSongInfo> getTempHistoryList() {
        return mTempHistoryList;
    }

    public synchronized void setTempHistoryList(ArrayList<SBSongInfo> tempHistoryList) {
        mTempHistoryList = tempHistoryList;
    }

    /** Clears the three song lists (and the chunks being assembled). */
    public synchronized void clearMusicList() {
        // Only the six song lists are reset; play state, the delete queue, the image index and the
        // listener keep their values.
        mPlayingList = null;
        mFavouriteList = null;
        mHistoryList = null;
        mTempPlayingList = null;
        mTempFavouriteList = null;
        mTempHistoryList = null;
    }

    public synchronized ArrayList<String> getDelMusicUniqueIdList() {
        return mDelMusicUniqueIdList;
    }

    public synchronized void setDelMusicUniqueIdList(ArrayList<String> delMusicUniqueIdList) {
        mDelMusicUniqueIdList = delMusicUniqueIdList;
    }

    /** Queues a single song for deletion: the delete list becomes [uniqueId]. */
    public synchronized void setDelMusicUniqueId(String uniqueId) {
        // Each call replaces the queue with a fresh one-element list, so an earlier queue, whether
        // set by this method or the list setter, is dropped.
        mDelMusicUniqueIdList = new ArrayList<String>();
        mDelMusicUniqueIdList.add(uniqueId);
    }

    /** Album picture index, -1 when none was chosen yet. */
    public synchronized int getImageIndex() {
        return mImageIndex;
    }

    /**
     * Any int is accepted, and -1 keeps its meaning of no picture chosen.
     */
    public synchronized void setImageIndex(int imageIndex) {
        mImageIndex = imageIndex;
    }

    public synchronized MusicCountListener getMusicCountListener() {
        return mMusicCountListener;
    }

    /**
     * Only one listener is held, and setting a new one replaces the previous one.
     */
    public synchronized void setMusicCountListener(MusicCountListener musicCountListener) {
        mMusicCountListener = musicCountListener;
    }
}
