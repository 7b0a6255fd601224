/*
 * Shows past search terms as tags in a GarbledTag view and lets the user rerun or clear them.
 * Tapping a tag runs the search through the hosting MyMusicSearchActivity, which has to be this
 * fragment's context, and then notifies observers with the key "music_repalce_frag_to_result".
 * Tapping the empty-record text asks AssistantServiceUtils to clear the stored history, while
 * clearSearchRecord only removes the tags on screen.
 */
package com.callator.smart360.assistant.music.search;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.callator.smart360.assistant.model.observer.ObserverFactory;
import com.callator.smart360.assistant.model.service.AssistantServiceUtils;
import com.callator.smart360.assistant.music.MyMusicSearchActivity;
import com.callator.smart360.assistant.view.GarbledTag;
import com.callator.smart360.util.LogMgr;
import com.briroto.R;

import java.util.ArrayList;

public class MusicSearchFrag extends BaseFragment
        implements GarbledTag.OnGarbledItemClickListener {

    private final String TAG = "MusicSearchFrag";

    private GarbledTag mGarbledTag;
    private TextView mEmptyRecord;


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.assi_music_frag_search, container, false);

        initFragView(view);
        return view;
    }

    @Override
    protected void initFragView(View view) {
        mEmptyRecord = (TextView) view.findViewById(R.id.music_search_empty_record);
        // This fragment handles the click itself in onClick.
        mEmptyRecord.setOnClickListener(this);

        mGarbledTag = (GarbledTag) view.findViewById(R.id.music_search_garble);
        mGarbledTag.setOnGarbledItemClickListener(this);
    }

    /**
     * 通知搜索记录条目标签
     * @param record 搜索记录条目
     */
    public void notifySearchRecord(ArrayList<String> record) {

        // A null list is ignored and the existing tags stay as they are.
        if (record != null) {
            mGarbledTag.add(record, true);
        }
    }

    /**
     * 清除搜索记录
     */
    public void clearSearchRecord() {
        // Clears only the displayed tags; stored history is cleared through
        // AssistantServiceUtils.clearSearchHistory in onClick.
        mGarbledTag.clearItemTag();
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.music_search_empty_record) {
            AssistantServiceUtils.clearSearchHistory();
        }
    }

    @Override
    public void onGarbledItemClick(String itemContent) {
        // The search runs before the notification, so when it succeeds the keyword is already
        // stored in SearchKeyword by the time observers react.
        LogMgr.getInstance().i(TAG, itemContent);
        searchSongByKeyword(itemContent);
        Object[] objArray = {"music_repalce_frag_to_result"};
        ObserverFactory.objectSubject().notifyChanged(
                objArray, "music_repalce_frag_to_result");
    }

    private void searchSongByKeyword(String keyword) {
        // The cast throws ClassCastException unless the fragment is attached to
        // MyMusicSearchActivity.
        boolean result = ((MyMusicSearchActivity) getContext()).searchSongList(keyword, true, false);
        if(result) {
            // The keyword is stored only when the search was accepted; MusicResultFrag reads it
            // later to load albums.
            SearchKeyword.getInstance().mKeyword = keyword;
            ( (MyMusicSearchActivity)getContext()).hiddenInputMethod();
            ( (MyMusicSearchActivity)getContext()).showDialog();
            ( (MyMusicSearchActivity)getContext()).notifySearchContent(keyword);
            ( (MyMusicSearchActivity)getContext()).getSearchRecord();
            ( (MyMusicSearchActivity)getContext()).setNormalStatus();
        }
        // Logs the outcome whether or not the search was accepted.
        LogMgr.getInstance().e(TAG, "MusicSearchFrag :: searchSongByKeyword >>> The result of search "
                + keyword + " is " + result);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
