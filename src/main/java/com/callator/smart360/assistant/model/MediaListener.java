/*
 * Receives result and push callbacks from the smart box music engine through a single shared
 * listener, and passes each one on to observers. Most callbacks first update the cached state in
 * MusicParamStore: play mode, play state, and the playing, favourite and history song lists. Each
 * callback then sends its event through notifyWithType, which publishes a [type, errCode, payload]
 * array on ObserverFactory's object subject, keyed by the action type. Song lists arrive in
 * chunks. Each chunk is appended to a temp list in the store, and only the call flagged isFinished
 * moves that list into the main list, notifies observers and clears the temp list.
 */
package com.callator.smart360.assistant.model;

import android.content.Intent;

import com.callator.smart360.assistant.common.AssiContacts;
import com.callator.smart360.assistant.common.MusicUtil;
import com.callator.smart360.assistant.model.observer.ObserverFactory;
import com.callator.smart360.assistant.model.smartboxengine.ISBMusicCallback;
import com.callator.smart360.assistant.model.smartboxengine.SmartBoxConstantDef;
import com.callator.smart360.assistant.model.smartboxengine.media.MusicParamStore;
import com.callator.smart360.assistant.model.smartboxengine.media.SBAlbumInfo;
import com.callator.smart360.assistant.model.smartboxengine.media.SBMusicPlayState;
import com.callator.smart360.assistant.model.smartboxengine.media.SBSongInfo;
import com.callator.smart360.util.LogMgr;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * Engine-facing callback sink; it holds no state of its own, and everything it updates lives in
 * the MusicParamStore singleton.
 */
public class MediaListener implements ISBMusicCallback {

    /**
     * Created eagerly when the class loads; with the private constructor this is the only
     * instance, and getInstance hands it out for registration with the engine.
     */
    private static ISBMusicCallback instance = new MediaListener();
    /**
     * Used only by notifyWithType; the other log calls pass the class name as a literal.
     */
    private final static String TAG = "MediaListener";

    public static ISBMusicCallback getInstance() {
        return instance;
    }

    private MediaListener() {
    }

    @Override
    public int onPlayDone(long errCode) {
        // Forwards the engine code unchanged with no payload; like the other simple completion
        // callbacks, it always returns 0 whatever errCode is.
        notifyWithType(errCode, AssiContacts.MediaAction.RET_ASK_PLAY_MUSIC, null);
        return 0;
    }

    @Override
    public int onPauseDone(long errCode) {
        notifyWithType(errCode, AssiContacts.MediaAction.RET_ASK_PAUSE_MUSIC, null);
        return 0;
    }

    @Override
    public int onStopDone(long errCode) {
        notifyWithType(errCode, AssiContacts.MediaAction.RET_ASK_STOP_MUSIC, null);
        return 0;
    }

    @Override
    public int onPrevSongDone(long errCode) {
        notifyWithType(errCode, AssiContacts.MediaAction.RET_ASK_PREV_MUSIC, null);
        return 0;
    }

    @Override
    public int onNextSongDone(long errCode) {
        notifyWithType(errCode, AssiContacts.MediaAction.RET_ASK_NEXT_MUSIC, null);
        return 0;
    }

    @Override
    public int onSingleLoopDone(long errCode) {
        // The cached play mode changes only on success. If no play state has been fetched yet,
        // there is nothing to update, but observers are still told the result.
        if (errCode == 0) {
            SBMusicPlayState playstate = MusicParamStore.getInstance().getMusicPlayState();
            if (playstate != null) {
                // Play mode.
                playstate.mPlayMode = "singleLoop";
            }
        }
        notifyWithType(errCode, AssiContacts.MediaAction.RET_ASK_SINGLE_LOOP, null);
        return 0;
    }

    @Override
    public int onSequenceDone(long errCode) {
        // Same pattern as single loop: on success the cached mode becomes "sequence", and
        // observers are notified either way.
        if (errCode == 0) {
            SBMusicPlayState playstate = MusicParamStore.getInstance().getMusicPlayState();
            if (playstate != null) {
                // Play mode.
                playstate.mPlayMode = "sequence";
            }
        }
        notifyWithType(errCode, AssiContacts.MediaAction.RET_ASK_SEQUENCE, null);
        return 0;
    }

    @Override
    public int onRandomDone(long errCode) {
        // On success the cached mode becomes "random"; a failure leaves the previous mode in
        // place.
        if (errCode == 0) {
            SBMusicPlayState playstate = MusicParamStore.getInstance().getMusicPlayState();
            if (playstate != null) {
                // Play mode.
                playstate.mPlayMode = "random";
            }
        }
        notifyWithType(errCode, AssiContacts.MediaAction.RET_ASK_RANDOM, null);
        return 0;
    }

    @Override
    public int onSetVolumeDone(long errCode) {
        LogMgr.getInstance().i("MediaListener", "Set volume. >>> errCode = " + errCode);
        notifyWithType(errCode, AssiContacts.MediaAction.RET_ASK_SET_VOLUME, null);
        return 0;
    }

    @Override
    public int onPuasePlayDone(long errCode) {
        LogMgr.getInstance().i("MediaListener", "Set pause or play. >>> errCode = " + errCode);
        // Toggles the cached state locally rather than asking the engine. "playing" becomes
        // "pause", and any other value, including "pause" or null, becomes "playing".
        if (errCode == 0) {
            SBMusicPlayState playstate = MusicParamStore.getInstance().getMusicPlayState();
            if (playstate != null) {
                // Update play state.
                if ("playing".equals(playstate.mPlayState)) {
                    playstate.mPlayState = "pause";
                } else {
                    playstate.mPlayState = "playing";
                }
            }
        }
        notifyWithType(errCode, AssiContacts.MediaAction.RET_ASK_PAUSE_PLAY_MUSIC, null);
        return 0;
    }

    @Override
    public int onListLoopDone(long errCode) {
        // On success the cached mode becomes "listLoop"; observers are notified either way.
        if (errCode == 0) {
            SBMusicPlayState playstate = MusicParamStore.getInstance().getMusicPlayState();
            if (playstate != null) {
                // Play mode.
                playstate.mPlayMode = "listLoop";
            }
        }
        notifyWithType(errCode, AssiContacts.MediaAction.RET_ASK_LIST_LOOP, null);
        return 0;
    }

    @Override
    public int onSeekDone(long errCode) {
        // Seek results carry no payload and do not update the cached position; progress comes
        // separately through onMusicProgress.
        LogMgr.getInstance().i("MediaListener", "Play music seek >>> " + errCode);
        notifyWithType(errCode, AssiContacts.MediaAction.RET_ASK_SEEK, null);
        return 0;
    }

    @Override
    public int onGetPlayState(long errCode, SBMusicPlayState playState) {
        LogMgr.getInstance().i("MediaListener", "Get play state. >>> " + errCode);
        // The bitmap notification receives the engine's own object before any copy is made, and
        // this happens even when errCode reports failure.
        MusicUtil.getInstance().notifyChangeBitmap(playState);
        if (errCode == 0) {
            // On success the store keeps a serialized deep copy, so the cached state is a separate
            // object from the one the engine passed in. If copying fails, the result is null and
            // the store is cleared.
            playState = copyPlayStateBean(playState);
            MusicParamStore.getInstance().setMusicPlayState(playState);
        } else {
            // A failed query drops the cached state, so the play mode and pause/play toggles above
            // have nothing to update until a new state arrives.
            MusicParamStore.getInstance().setMusicPlayState(null);
        }
        // On success the payload is the same copy that sits in the store. On failure it is the
        // engine's original object, which may be null.
        notifyWithType(errCode, AssiContacts.MediaAction.RET_ASK_MEDIA_STATE, playState);
        return 0;
    }

    @Override
    public int onMusicPlayState(SBMusicPlayState playState) {
        // Pushed updates have no error code, so they are stored and reported as success (0) in
        // every case.
        LogMgr.getInstance().i("MediaListener", "Push play state.");
        MusicUtil.getInstance().notifyChangeBitmap(playState);
        playState = copyPlayStateBean(playState);
        MusicParamStore.getInstance().setMusicPlayState(playState);
        notifyWithType(0, AssiContacts.MediaAction.RET_PUSH_MEDIA_STATE, playState);
        return 0;
    }

    @Override
    public int onMusicProgress(String uniqueId, int currPos, int duration, int bufferSize) {
        // Builds a fresh object holding only the progress fields; it is not stored, so the cached
        // play state's position is never changed here.
        SBMusicPlayState playState = new SBMusicPlayState();
        playState.mUniqueId = uniqueId;
        playState.mPostion = currPos;
        playState.mSongCacheSize = bufferSize;
        playState.mDuration = duration;
        notifyWithType(0, AssiContacts.MediaAction.RET_PUSH_MUSIC_PROGRESS, playState);
        return 0;
    }

    @Override
    public int onReplaceSongDone(long errCode, int type) {
        // The type argument is not used; only the error code reaches observers.
        LogMgr.getInstance().i("MediaListener", "Replace song list.  >>> errCode = " + errCode);
        notifyWithType(errCode, AssiContacts.MediaAction.RET_ASK_REPLACE_SONG_LIST, null);
        return 0;
    }

    /**
     * Returns null for null input, and also when any exception occurs. For example, serialization
     * fails if SBMusicPlayState or one of its fields is not Serializable. The exception is printed
     * and the caller stores the null.
     */
    private SBMusicPlayState copyPlayStateBean(SBMusicPlayState playState) {
        if (playState == null) {
            return null;
        }
        // Deep copy via serialization.
        SBMusicPlayState result = null;
        // Write out to bytes.
        try {
            // Writing to an in-memory byte array and reading it back gives a full copy of the
            // object graph.
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ObjectOutputStream oos = new ObjectOutputStream(out);
            oos.writeObject(playState);
            oos.flush();
            byte[] data = out.toByteArray();
            // Read object.
            ByteArrayInputStream in = new ByteArrayInputStream(data);
            ObjectInputStream ois = new ObjectInputStream(in);
            result = (SBMusicPlayState) ois.readObject();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * @param errCode
     * @param type    -must be AssiContacts.MediaAction
     * @param _data   object passed to the observers, may be null
     */
    private void notifyWithType(long errCode, String type, Object _data) {
        Object[] data = new Object[]{type, errCode, _data};
        LogMgr.getInstance().i(TAG, "==>MediaListener::" + type + "::errCode:" + errCode
                + ",objData::" + _data);
        ObserverFactory.objectSubject().notifyChanged(data, type);
    }

    @Override
    public int onGetPlayingListDone(long error, ArrayList<SBSongInfo> songInfoList, boolean isFinished) {
        LogMgr.getInstance().i("MediaListener", "Get playing song list.  >>> errCode = " + error);
        if (songInfoList != null) {
            LogMgr.getInstance().i("MediaListener", "Get playing song list.  >>> songList size = " + songInfoList.size() + " >>> isFinished = " + isFinished);
        }
        if (error != 0) {
            notifyWithType(error, AssiContacts.MediaAction.RET_ASK_GET_PLAYING_LIST, songInfoList);
            MusicParamStore.getInstance().setTempPlayingList(null);
        } else {
            ArrayList<SBSongInfo> tempSongList = refreshPlayingList(songInfoList);
            if (isFinished) {
                notifyMusicListByType(error, SmartBoxConstantDef.MUISC_LIST_TYPE_PLAYING, tempSongList);
                return 0;
            }
        }
        // Returned both for intermediate chunks and for errors, so -1 by itself does not mean
        // failure.
        return -1;
    }

    @Override
    public int onGetFavouriteListDone(long error, ArrayList<SBSongInfo> songInfoList, boolean isFinished) {
        LogMgr.getInstance().i("MediaListener", "Get favourite song list.  >>> errCode = " + error);
        if (songInfoList != null) {
            LogMgr.getInstance().i("MediaListener", "Get favourite song list.  >>> songList size = " + songInfoList.size() + " >>> isFinished = " + isFinished);
        }
        if (error != 0) {
            notifyWithType(error, AssiContacts.MediaAction.RET_ASK_GET_FAVOURITE_LIST, songInfoList);
            MusicParamStore.getInstance().setTempFavouriteList(null);
        } else {
            ArrayList<SBSongInfo> tempSongList = refreshFavouriteList(songInfoList);
            if (isFinished) {
                notifyMusicListByType(error, SmartBoxConstantDef.MUISC_LIST_TYPE_FAVOURITE, tempSongList);
                return 0;
            }
        }
        return -1;
    }

    @Override
    public int onGetHistoryListDone(long error, ArrayList<SBSongInfo> songInfoList, boolean isFinished) {
        LogMgr.getInstance().i("MediaListener", "Get history song list.  >>> errCode = " + error);
        if (songInfoList != null) {
            LogMgr.getInstance().i("MediaListener", "Get history song list.  >>> songList size = " + songInfoList.size() + " >>> isFinished = " + isFinished);
        }
        if (error != 0) {
            notifyWithType(error, AssiContacts.MediaAction.RET_ASK_GET_HISTORY_LIST, songInfoList);
            MusicParamStore.getInstance().setTempHistoryList(null);
        } else {
            ArrayList<SBSongInfo> tempSongList = refreshHistoryList(songInfoList);
            if (isFinished) {
                notifyMusicListByType(error, SmartBoxConstantDef.MUISC_LIST_TYPE_HISTORY, tempSongList);
                return 0;
            }
        }
        return -1;
    }

    @Override
    public int onDeleteSongDone(long errCode, int actionType, ArrayList<String> uniqueIdList) {
        LogMgr.getInstance().i("MediaListener", "Delete music by user. >>>" + "errCode = " + errCode + " >>> listType = " + actionType);
        if (errCode != 0) {
            notifyDeleteListByType(errCode, actionType, null);
        } else {
            // Mutates the cached list for actionType and replaces it in the store with the
            // surviving songs.
            ArrayList<SBSongInfo> resultSongInfo = deleteSongByType(actionType);
            // The size test holds for any non-null list, including an empty one, so only a null
            // result takes the else branch.
            if (resultSongInfo != null && resultSongInfo.size() > -1) {
                // Delete song by type.
                notifyDeleteListByType(errCode, actionType, resultSongInfo);
            } else {
                // A null result means the delete id list or the target list was missing, or the
                // type was not one of the three lists. It is reported with a synthetic error code
                // of -1.
                notifyDeleteListByType(-1, actionType, null);
            }
            return 0;
        }
        return -1;
    }

    @Override
    public int onAddSongDone(long errCode, int actionType, ArrayList<SBSongInfo> songList) {
        LogMgr.getInstance().i("MediaListener", "Add music to list. >>>" + "errCode = " + errCode + " >>> listType = " + actionType);
        if (errCode != 0) {
            notifyAddListByType(errCode, actionType, null);
            return -1;
        } else {
            notifyWithType(errCode, AssiContacts.MediaAction.RET_ASK_ADD_MUSIC_TO_LIST, null);
        }
        return 0;
    }

    @Override
    public int onUpdateSongList(int type, ArrayList<SBSongInfo> songList, boolean isFinished) {
        LogMgr.getInstance().i("MediaListener", "Update song list by type. >>>  listType = " + type);
        if (songList != null) {
            LogMgr.getInstance().i("MediaListener", "Update song list by type. >>>  listType = " + type + " >>> isFinished = " + isFinished + " >>> size = " + songList.size());
        }
        ArrayList<SBSongInfo> tempSongList = refreshListByType(type, songList);
        if (isFinished) {
            notifyMusicListByType(0, type, tempSongList);
            return 0;
        }
        return -1;
    }

    /**
     * Handle added song info by type.
     */
    @Override
    public int onAddSong(int type, ArrayList<SBSongInfo> pushSongInfo, boolean isFinished) {
        LogMgr.getInstance().i("MediaListener", "Push added song info to list by type. >>> listType = " + type);
        // A null or empty push is a no-op that returns 0 without notifying anyone.
        if (pushSongInfo == null || pushSongInfo.size() == 0) {
            return 0;
        }
        LogMgr.getInstance().i("MediaListener", "Push added song info to list by type. >>> listType = " + type + " >>> isFinished = " + isFinished + " >>> size = " + pushSongInfo.size());
        ArrayList<SBSongInfo> tempSongList;
        // History inserts at the head and keeps the pushed order. For example, a cached [C] plus a
        // push of [A, B] gives [A, B, C]. The cached list is mutated in place; a new list is
        // created only when none is cached.
        if (type == SmartBoxConstantDef.MUISC_LIST_TYPE_HISTORY) {
            // Add to head position.
            tempSongList = MusicParamStore.getInstance().getHistoryList();
            if (tempSongList == null) {
                tempSongList = new ArrayList<SBSongInfo>();
            }
            tempSongList.addAll(0, pushSongInfo);
        } else if (type == SmartBoxConstantDef.MUISC_LIST_TYPE_FAVOURITE) {
            // Add to last position.
            tempSongList = MusicParamStore.getInstance().getFavouriteList();
            if (tempSongList == null) {
                tempSongList = new ArrayList<SBSongInfo>();
            }
            // Favourites are appended at the tail.
            tempSongList.addAll(pushSongInfo);
        } else {
            // Add to playing list.
            tempSongList = MusicParamStore.getInstance().getPlayingList();
            if (tempSongList == null) {
                tempSongList = new ArrayList<SBSongInfo>();
            }
            tempSongList.addAll(pushSongInfo);
        }
        // Notify to refresh UI in time.
        notifyMusicListByType(0, type, tempSongList);
        return 0;
    }

    /**
     * Push deleted song unique list, and according to refresh list item by type.
     */
    @Override
    public int onDeleteSong(int type, ArrayList<String> uniqueIdList, ArrayList<String> oldSongList, boolean isFinished) {
        LogMgr.getInstance().i("MediaListener", "Push deleted song unique list, and according to refresh list item by type.");
        // An empty id list is a no-op returning 0. The oldSongList and isFinished arguments are
        // not read.
        if (uniqueIdList == null || uniqueIdList.size() == 0) {
            return 0;
        }
        ArrayList<SBSongInfo> songInfoList = null;
        if (SmartBoxConstantDef.MUISC_LIST_TYPE_HISTORY == type) {
            songInfoList = MusicParamStore.getInstance().getHistoryList();
            // For the three known types, a missing or empty cached list returns -1 and notifies no
            // one.
            if (songInfoList == null || songInfoList.size() == 0) {
                return -1;
            }
        } else if (type == SmartBoxConstantDef.MUISC_LIST_TYPE_FAVOURITE) {
            songInfoList = MusicParamStore.getInstance().getFavouriteList();
            if (songInfoList == null || songInfoList.size() == 0) {
                return -1;
            }
        } else if (type == SmartBoxConstantDef.MUISC_LIST_TYPE_PLAYING) {
            songInfoList = MusicParamStore.getInstance().getPlayingList();
            if (songInfoList == null || songInfoList.size() == 0) {
                return -1;
            }
        }
        // Delete song from list.
        final Iterator<SBSongInfo> it = songInfoList.iterator();
        final ArrayList<SBSongInfo> temp = new ArrayList<SBSongInfo>();
        // Matched songs are removed from the cached list, and unmatched ones are copied to temp.
        // Songs with a null id are skipped, so they remain in the cached list but not in temp.
        // Because temp then replaces the stored list, they end up dropped. Example: cached [A,
        // B(null id), C] and ids [A] give temp [C].
        while (it.hasNext()) {
            SBSongInfo info = it.next();
            String uniqueId = info.mUniqueId;
            if (uniqueId == null) {
                continue;
            }
            if (uniqueIdList.contains(uniqueId)) {
                it.remove();
            } else {
                temp.add(info);
            }
        }
        // Notify delete.
        notifyMusicListByType(0, type, temp);
        return 0;
    }

    /**
     * The shared delete id list is read but not cleared here. The target list is picked by type;
     * an unknown type leaves it null and leads to a null return.
     */
    private ArrayList<SBSongInfo> deleteSongByType(int type) {
        final ArrayList<String> tempDelList = MusicParamStore.getInstance().getDelMusicUniqueIdList();
        ArrayList<SBSongInfo> tempSongList = null;
        switch (type) {
            case SmartBoxConstantDef.MUISC_LIST_TYPE_PLAYING:
                tempSongList = MusicParamStore.getInstance().getPlayingList();
                break;
            case SmartBoxConstantDef.MUISC_LIST_TYPE_FAVOURITE:
                tempSongList = MusicParamStore.getInstance().getFavouriteList();
                break;
            case SmartBoxConstantDef.MUISC_LIST_TYPE_HISTORY:
                tempSongList = MusicParamStore.getInstance().getHistoryList();
                break;
            default:
                break;
        }
        final ArrayList<SBSongInfo> temp;
        if (tempDelList != null && tempSongList != null) {
            final Iterator<SBSongInfo> it = tempSongList.iterator();
            temp = new ArrayList<SBSongInfo>();
            // Null entries and entries with a null id are skipped, which leaves them out of temp
            // and therefore out of the list stored below. Matched ids are also removed from the
            // old list in place.
            while (it.hasNext()) {
                SBSongInfo info = it.next();
                if (info == null) {
                    continue;
                }
                if (info.mUniqueId == null) {
                    continue;
                }
                if (tempDelList.contains(info.mUniqueId)) {
                    it.remove();
                } else {
                    temp.add(info);
                }
            }
            // Delete song by type.
            switch (type) {
                case SmartBoxConstantDef.MUISC_LIST_TYPE_PLAYING:
                    MusicParamStore.getInstance().setPlayingList(temp);
                    break;
                case SmartBoxConstantDef.MUISC_LIST_TYPE_FAVOURITE:
                    MusicParamStore.getInstance().setFavouriteList(temp);
                    break;
                case SmartBoxConstantDef.MUISC_LIST_TYPE_HISTORY:
                    MusicParamStore.getInstance().setHistoryList(temp);
                    break;
            }
        } else {
            return null;
        }
        return temp;
    }

    /**
     * Routes a pushed chunk by type: playing and favourite append, and every other type is
     * prepended into the history temp list.
     */
    private ArrayList<SBSongInfo> refreshListByType(int type, ArrayList<SBSongInfo> tempSongList) {
        if (type == SmartBoxConstantDef.MUISC_LIST_TYPE_PLAYING) {
            return refreshPlayingList(tempSongList);
        } else if (type == SmartBoxConstantDef.MUISC_LIST_TYPE_FAVOURITE) {
            return refreshFavouriteList(tempSongList);
        } else {
            return refreshHistoryListAtHead(tempSongList);
        }
    }

    /**
     * Appends a chunk to the playing temp list, creating it if needed. A null chunk still leaves a
     * non-null temp list stored, so a final chunk with no songs still produces an empty list
     * rather than null.
     */
    private ArrayList<SBSongInfo> refreshPlayingList(ArrayList<SBSongInfo> songInfoList) {
        ArrayList<SBSongInfo> tempSongList = MusicParamStore.getInstance().getTempPlayingList();
        if (tempSongList == null) {
            tempSongList = new ArrayList<SBSongInfo>();
        }
        if (songInfoList != null) {
            tempSongList.addAll(songInfoList);
        }
        MusicParamStore.getInstance().setTempPlayingList(tempSongList);
        return tempSongList;
    }

    /**
     * Favourite counterpart of refreshPlayingList, with the same append and null handling.
     */
    private ArrayList<SBSongInfo> refreshFavouriteList(ArrayList<SBSongInfo> songInfoList) {
        ArrayList<SBSongInfo> tempSongList = MusicParamStore.getInstance().getTempFavouriteList();
        if (tempSongList == null) {
            tempSongList = new ArrayList<SBSongInfo>();
        }
        if (songInfoList != null) {
            tempSongList.addAll(songInfoList);
        }
        MusicParamStore.getInstance().setTempFavouriteList(tempSongList);
        return tempSongList;
    }

    /**
     * History counterpart that appends at the tail; it is used by onGetHistoryListDone.
     */
    private ArrayList<SBSongInfo> refreshHistoryList(ArrayList<SBSongInfo> songInfoList) {
        ArrayList<SBSongInfo> tempSongList = MusicParamStore.getInstance().getTempHistoryList();
        if (tempSongList == null) {
            tempSongList = new ArrayList<SBSongInfo>();
        }
        if (songInfoList != null) {
            tempSongList.addAll(songInfoList);
        }
        MusicParamStore.getInstance().setTempHistoryList(tempSongList);
        return tempSongList;
    }

    /**
     * Prepends each chunk as a block, so chunks [A, B] then [C] give [C, A, B]. The order inside
     * each chunk is kept.
     */
    private ArrayList<SBSongInfo> refreshHistoryListAtHead(ArrayList<SBSongInfo> songInfoList) {
        ArrayList<SBSongInfo> tempSongList = MusicParamStore.getInstance().getTempHistoryList();
        if (tempSongList == null) {
            tempSongList = new ArrayList<SBSongInfo>();
        }
        // Add to head.
        if (songInfoList != null) {
            tempSongList.addAll(0, songInfoList);
        }
        MusicParamStore.getInstance().setTempHistoryList(tempSongList);
        return tempSongList;
    }

    /**
     * Stores the main list before notifying and clears the temp list afterwards, so the next
     * chunked load starts empty. Since the list passed in is often the temp list itself, clearing
     * only drops the store's temp reference, and the main list keeps the same object.
     */
    private void notifyMusicListByType(long errCode, int type, ArrayList<SBSongInfo> tempSongList) {
        if (type == SmartBoxConstantDef.MUISC_LIST_TYPE_HISTORY) {
            // History.
            MusicParamStore.getInstance().setHistoryList(tempSongList);
            notifyWithType(errCode, AssiContacts.MediaAction.RET_ASK_GET_HISTORY_LIST, tempSongList);
            MusicParamStore.getInstance().setTempHistoryList(null);
        } else if (type == SmartBoxConstantDef.MUISC_LIST_TYPE_FAVOURITE) {
            // Favourite.
            MusicParamStore.getInstance().setFavouriteList(tempSongList);
            notifyWithType(errCode, AssiContacts.MediaAction.RET_ASK_GET_FAVOURITE_LIST, tempSongList);
            MusicParamStore.getInstance().setTempFavouriteList(null);
        } else {
            // Playing list.
            MusicParamStore.getInstance().setPlayingList(tempSongList);
            notifyWithType(errCode, AssiContacts.MediaAction.RET_ASK_GET_PLAYING_LIST, tempSongList);
            MusicParamStore.getInstance().setTempPlayingList(null);
        }
    }

    /**
     * Deletions from the playing list, and from any unrecognised type, are reported under the
     * get-playing-list action rather than a delete action.
     */
    private void notifyDeleteListByType(long errCode, int type, ArrayList<SBSongInfo> tempSongList) {
        if (type == SmartBoxConstantDef.MUISC_LIST_TYPE_HISTORY) {
            // History.
            notifyWithType(errCode, AssiContacts.MediaAction.RET_ASK_DELETE_HISTORY_ITEM, tempSongList);
        } else if (type == SmartBoxConstantDef.MUISC_LIST_TYPE_FAVOURITE) {
            // Favourite.
            notifyWithType(errCode, AssiContacts.MediaAction.RET_ASK_DELETE_FAVOURITE_ITEM, tempSongList);
        } else {
            // Playing list.
            notifyWithType(errCode, AssiContacts.MediaAction.RET_ASK_GET_PLAYING_LIST, tempSongList);
        }
    }

    /**
     * Only favourite and playing failures are reported; for history or any other type the failure
     * is not sent to observers at all.
     */
    private void notifyAddListByType(long errCode, int type, ArrayList<SBSongInfo> tempSongList) {
        if (type == SmartBoxConstantDef.MUISC_LIST_TYPE_FAVOURITE) {
            // Favourite.
            notifyWithType(errCode, AssiContacts.MediaAction.RET_ASK_GET_FAVOURITE_LIST, tempSongList);
        } else if (type == SmartBoxConstantDef.MUISC_LIST_TYPE_PLAYING) {
            // Playing list.
            notifyWithType(errCode, AssiContacts.MediaAction.RET_ASK_GET_PLAYING_LIST, tempSongList);
        }
    }

    @Override
    public int onSearchSongDone(long error, ArrayList<SBSongInfo> songInfoList, String requestSongName, String requestArtistsName, String requestAlbumName, boolean isFinished) {
        int statu = 0;
        if (error == 0 && songInfoList != null) {
            Intent intent = new Intent();
            intent.putParcelableArrayListExtra("SONG_INFO_LIST", songInfoList);
            intent.putExtra("songName", requestSongName);
            intent.putExtra("artist", requestArtistsName);
            intent.putExtra("album", requestAlbumName);
            intent.putExtra("isFinished", isFinished);
            notifyWithType(error, AssiContacts.MediaAction.RET_ASK_SEARCH_SONG, intent);
        } else {
            statu = 1;
            notifyWithType(statu, AssiContacts.MediaAction.RET_ASK_SEARCH_SONG, null);
        }
        return statu;
    }


    @Override
    public int onSearchAlbumDone(long error, ArrayList<SBAlbumInfo> albumInfoList, String requestSongName, String requestArtistsName, String requestAlbumName, boolean isFinished) {
        int statu = 0;
        if (error == 0 && albumInfoList != null) {
            Intent intent = new Intent();
            intent.putParcelableArrayListExtra("ALBUM_INFO_LIST", albumInfoList);
            intent.putExtra("songName", requestSongName);
            intent.putExtra("artist", requestArtistsName);
            intent.putExtra("album", requestAlbumName);
            intent.putExtra("isFinished", isFinished);
            notifyWithType(error, AssiContacts.MediaAction.RET_ASK_SEARCH_ALBUM, intent);
        } else {
            statu = 1;
            notifyWithType(statu, AssiContacts.MediaAction.RET_ASK_SEARCH_ALBUM, null);
        }
        return statu;
    }

    @Override
    public int onUpdateUrl(ArrayList<String> oldUrl, ArrayList<String> newUrl) {
        return 0;
    }

    @Override
    public int onGetSearchHistoryDone(long error, ArrayList<String> searchHistoryList) {

        // A null history list is treated as a failure even when error is 0, and both cases report
        // status 1 with no payload.
        int statu = 0;
        if (error == 0 && searchHistoryList != null) {
            notifyWithType(error, AssiContacts.MediaAction.RET_ASK_GET_SEARCH_HISTORY, searchHistoryList);
        } else {
            statu = 1;
            notifyWithType(statu, AssiContacts.MediaAction.RET_ASK_GET_SEARCH_HISTORY, null);
        }
        return statu;
    }

    @Override
    public int onClearSearchHistoryDone(long error) {
        // Any non-zero engine code is reported and returned as 1; success passes 0 through.
        int statu = 0;
        if (error != 0) {
            statu = 1;
            notifyWithType(statu, AssiContacts.MediaAction.RET_ASK_CLEAR_SEARCH_HISTORY, null);
        } else {
            notifyWithType(error, AssiContacts.MediaAction.RET_ASK_CLEAR_SEARCH_HISTORY, null);
        }
        return statu;
    }
}
