/*
 * Listener for the box music engine, covering playback commands, play state and progress, the
 * three song lists, search and search history. Replies to requests start with an error code.
 * Pushed updates such as onMusicPlayState, onMusicProgress and the list pushes carry no error
 * code.
 */
package com.callator.smart360.assistant.model.smartboxengine;

import com.callator.smart360.assistant.model.smartboxengine.media.SBAlbumInfo;
import com.callator.smart360.assistant.model.smartboxengine.media.SBMusicPlayState;
import com.callator.smart360.assistant.model.smartboxengine.media.SBSongInfo;

import java.util.ArrayList;

/**
 * Results of the music engine. errCode 0 means success. List types: 1 playing, 2 favourite,
 * 3 history. Song lists may come in chunks; the last chunk has isFinished set.
 */
public interface ISBMusicCallback {

    /**
     * Each playback command reports only its error code; the new state arrives separately through
     * onGetPlayState or onMusicPlayState.
     */
    int onPlayDone(long errCode);

    int onPauseDone(long errCode);

    int onStopDone(long errCode);

    int onPrevSongDone(long errCode);

    int onNextSongDone(long errCode);

    int onSingleLoopDone(long errCode);

    int onSequenceDone(long errCode);

    int onRandomDone(long errCode);

    int onSetVolumeDone(long errCode);

    int onPuasePlayDone(long errCode);

    int onListLoopDone(long errCode);

    int onSeekDone(long errCode);

    int onGetPlayState(long errCode, SBMusicPlayState playState);

    /**
     * This push has no error code, unlike the reply onGetPlayState.
     */
    int onMusicPlayState(SBMusicPlayState playState);

    /**
     * A progress push identifies the song by uniqueId and gives position, duration and buffer size
     * as ints.
     */
    int onMusicProgress(String uniqueId, int currPos, int duration, int bufferSize);

    int onReplaceSongDone(long errCode, int type);

    /**
     * A caller must keep collecting chunks until isFinished is true before it has the whole list.
     */
    int onGetPlayingListDone(long error, ArrayList<SBSongInfo> songInfoList, boolean isFinished);

    int onGetFavouriteListDone(long error, ArrayList<SBSongInfo> songInfoList, boolean isFinished);

    int onGetHistoryListDone(long error, ArrayList<SBSongInfo> songInfoList, boolean isFinished);

    /**
     * Deletion replies give song unique ids, while additions return whole SBSongInfo objects.
     */
    int onDeleteSongDone(long errCode, int actionType, ArrayList<String> uniqueIdList);

    int onAddSongDone(long errCode, int actionType, ArrayList<SBSongInfo> songList);

    int onUpdateSongList(int type, ArrayList<SBSongInfo> songList, boolean isFinished);

    int onAddSong(int type, ArrayList<SBSongInfo> pushSongInfo, boolean isFinished);

    /**
     * Besides the deleted ids, this push carries oldSongList and a chunk flag like the other list
     * pushes.
     */
    int onDeleteSong(int type, ArrayList<String> uniqueIdList, ArrayList<String> oldSongList, boolean isFinished);

    /**
     * The search terms come back with the results, so a reply can be tied to the request that
     * produced it.
     */
    int onSearchSongDone(long error, ArrayList<SBSongInfo> songInfoList, String requestSongName,
            String requestArtistsName, String requestAlbumName, boolean isFinished);

    int onSearchAlbumDone(long error, ArrayList<SBAlbumInfo> albumInfoList, String requestSongName,
            String requestArtistsName, String requestAlbumName, boolean isFinished);

    /**
     * Reports old and new URLs as two separate string lists.
     */
    int onUpdateUrl(ArrayList<String> oldUrl, ArrayList<String> newUrl);

    int onGetSearchHistoryDone(long error, ArrayList<String> searchHistoryList);

    int onClearSearchHistoryDone(long error);
}
