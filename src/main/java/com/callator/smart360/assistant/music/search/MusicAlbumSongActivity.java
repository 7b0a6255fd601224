/*
 * Shows the songs of one album from a music search, lets the user play from a tapped song, and
 * lets them pick songs to add to the playing list. onCreate reads the album from the intent,
 * builds the views and adapter, registers the observer and sends the first song search. Replies
 * arrive through the observer's onChanged, and dealSearchResult appends them to mMusicList.
 * mMusicList and mSelectedMap, which is keyed by each song's mSourceAddr, are shared state: every
 * selection method edits them and then passes them to the adapter through changeData. itemStatus
 * switches between normal mode (1) and multi-select mode (2), and every switch clears all
 * selections.
 */
package com.callator.smart360.assistant.music.search;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.callator.smart360.assistant.common.AssiContacts;
import com.callator.smart360.assistant.common.MusicUtil;
import com.callator.smart360.assistant.model.observer.IEngineObserver;
import com.callator.smart360.assistant.model.observer.ObserverFactory;
import com.callator.smart360.assistant.model.service.AssistantServiceUtils;
import com.callator.smart360.assistant.model.smartboxengine.media.SBAlbumInfo;
import com.callator.smart360.assistant.model.smartboxengine.media.SBSongInfo;
import com.callator.smart360.assistant.model.smartboxengine.SmartBoxConstantDef;
import com.callator.smart360.assistant.music.MusicStateBar;
import com.callator.smart360.base.BaseActivity;
import com.callator.smart360.util.LogMgr;
import com.callator.smart360.util.ToastUtils;
import com.callator.smart360.view.customview.XListView;
import com.briroto.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

/**
 * 专辑详细列表界面
 */
public class MusicAlbumSongActivity extends BaseActivity implements MusicAlbumSongAdapter.ClickEventListener,
        XListView.IXListViewListener {
    private final String TAG = MusicAlbumSongActivity.class.getSimpleName();
    private TextView title;
    private LinearLayout back;
    private TextView mRightBtn;

    private XListView mMusicListView;
    private MusicAlbumSongAdapter mMusicAdapter;

    // 1: 普通状态, 2: 多选状态
    private int itemStatus = 1;
    private int listType;
    private MusicStateBar mStateBar = null;

    private LinearLayout mBottomMenuLayout;
    private View mBottomMenuLine;
    private LinearLayout mAddToListBtn;

    /**
     * Songs received so far, in arrival order, with each search page appended, so adapter
     * positions index straight into this list.
     */
    private ArrayList<SBSongInfo> mMusicList;
    private SBAlbumInfo mAlbumInfo;
    /**
     * One flag per song address, added as false when songs arrive and kept across later pages, so
     * songs that share an address share one flag.
     */
    private Map<String, Boolean> mSelectedMap;// <SongSourceAddr, true/false>
    /**
     * Cached result of isFullSelected(). It decides whether the left title button selects all or
     * clears all.
     */
    private boolean isFullSelected = false;
    /**
     * Set from the isFinished extra of the latest search reply. Once true, pull-to-load is off and
     * onLoadMore only shows a toast.
     */
    private boolean isFinished = false;

    // bottom menu diglog
    private Dialog mBottomDialog;
    /**
     * Address of the song whose item menu opened the bottom dialog. The dialog's add button reads
     * it.
     */
    private String mClickMenuTag;

    @Override
    protected void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        setContentView(R.layout.assi_activity_music_album_song);
        // Builds all views and sends the first search through initView and addListeners. A null
        // album finishes the activity instead.
        getIntentData();
        initBottomDialog();
    }

    private void getIntentData() {
        mAlbumInfo = getIntent().getBundleExtra("KEY_BUNDLE").getParcelable("album");
        if (mAlbumInfo == null) {
            finish();
            return;
        }
        // The title joins album and artist with no separator, so album "A" and artist "B" give
        // "AB".
        initView(mAlbumInfo.mAlbum + mAlbumInfo.mArtist);
    }

    private void initView(String title) {
        back = (LinearLayout) findViewById(R.id.title_left_iv);
        back.setOnClickListener(this);
        mMusicListView = (XListView) findViewById(R.id.my_music_all_type_list_view);
        mRightBtn = (TextView) findViewById(R.id.title_right_tv_btn);
        mBottomMenuLayout = (LinearLayout) findViewById(R.id.my_music_list_BottomMenuLayout);
        mBottomMenuLine = findViewById(R.id.my_music_list_BottomMenuline);
        mAddToListBtn = (LinearLayout) findViewById(R.id.my_music_list_add_to_list_btn);

        mStateBar = (MusicStateBar) findViewById(R.id.my_music_music_state_bar);

        mRightBtn.setText("完成");
        // A transparent selector removes the default press highlight from rows.
        mMusicListView.setSelector(new ColorDrawable(0));

        //disable pull to fresh
        mMusicListView.setPullLoadEnable(false);
        mMusicListView.setPullRefreshEnable(false);
        // Pull-to-load stays off until a search reply says more pages exist. dealSearchResult
        // turns it on.
        mMusicListView.setXListViewListener(this);

        // The adapter starts with no list or selection map, and initData supplies both.
        mMusicAdapter = new MusicAlbumSongAdapter(context, null, null, itemStatus, listType
                , getSelectPosition());
        mMusicAdapter.setClickEventListener(this);
        mMusicListView.setAdapter(mMusicAdapter);

        // Applies the normal-mode title and visibility before any data arrives.
        updateViewWithStatus();

        addListeners();
    }

    private void addListeners() {
        mRightBtn.setOnClickListener(this);
        mAddToListBtn.setOnClickListener(this);

        // Registers the observer before the search below is sent, so the reply has a receiver.
        regObsrver();
        // The first search passes the shared keyword, an empty second argument, and the album's
        // artist and album, with no page arguments. Later pages go through loadMoreSongInfo.
        AssistantServiceUtils.MusicSearchSong(SearchKeyword.getInstance().mKeyword
                , ""
                , mAlbumInfo.mArtist
                , mAlbumInfo.mAlbum);
        initData();
    }

    // 初始化数据
    private void initData() {
        // Creates the list and map only while they are still null, so any data already present is
        // kept.
        if (mSelectedMap == null) {
            mSelectedMap = new HashMap<String, Boolean>();
        }
        if (mMusicList == null) {
            mMusicList = new ArrayList<SBSongInfo>();
        }
        initSelectMap();
        mMusicAdapter.changeData(mMusicList, mSelectedMap, itemStatus, getSelectPosition());
    }

    // 初始化选择map
    private void initSelectMap() {
        // Adds a false flag for each song address not already selected and keeps existing true
        // flags, so selections survive new pages. For example, map {a:true} with list [a, b]
        // becomes {a:true, b:false}. Null songs and null addresses are skipped.
        if (mMusicList != null) {
            for (int i = 0, length = mMusicList.size(); i < length; i++) {
                if (mMusicList.get(i) == null || mMusicList.get(i).mSourceAddr == null) {
                    continue;
                }

                try {
                    // For a missing key, unboxing the null value throws NullPointerException. The
                    // catch logs it and falls through to insert false.
                    boolean result = mSelectedMap.get(mMusicList.get(i).mSourceAddr);
                    if (result) {
                        continue;
                    }
                } catch (Exception e) {
                    LogMgr.getInstance().w(TAG, "The select map don't contain that unique id.");
                }

                mSelectedMap.put(mMusicList.get(i).mSourceAddr, false);
            }
        }
    }

    /**
     * Handles clicks from the title bar, the bottom menu and the bottom dialog, whose buttons all
     * use this activity as their listener.
     */
    public void onClick(android.view.View v) {
        int id = v.getId();
        // 返回按钮
        if (id == R.id.title_left_iv || id == R.id.title_left_btn) {
            // In normal mode the left button leaves. In multi-select mode it toggles select-all;
            // fullSelectMap fails only on an empty map, which leaves the flag false.
            if (itemStatus == 1) {
                finish();
            } else {
                //全选
                if (isFullSelected) {
                    disFullSelectMap();
                    isFullSelected = false;
                } else {
                    boolean OperateSuccess = fullSelectMap();
                    if (OperateSuccess) {
                        isFullSelected = true;
                    }
                }

                mMusicAdapter.changeData(mMusicList, mSelectedMap, itemStatus, getSelectPosition());
            }
        } else if (id == R.id.title_right_tv_btn) {
            //完成
            updateItemView(1);
        } else if (id == R.id.my_music_list_add_to_list_btn) {
            // Maps selected addresses back to songs. An empty map yields null and an empty
            // selection yields an empty list, and both show the toast.
            ArrayList<String> selectSongAddressList = getSelectAddress();
            ArrayList<SBSongInfo> songList = getSelectSongInfo(selectSongAddressList);
            if (songList == null || songList.isEmpty()) {
                ToastUtils.show(context, "你没有选择任何项");
            } else {
                //添加到指定歌单
                addMusicToList(SmartBoxConstantDef.MUISC_LIST_TYPE_PLAYING, songList);
            }
        } else if (id == R.id.my_music_list_bottom_dialog_add_to_list_btn) {
            // 弹出menu的监听事件
            if (mBottomDialog != null && !this.isFinishing()) {
                // The isFinishing check avoids dismissing a dialog while the activity is going
                // away.
                mBottomDialog.dismiss();
            }
            // Wraps the menu song's address in a one-element list. A null address gives null and
            // the error toast.
            ArrayList<SBSongInfo> songInfo = getSelectSongInfo(mClickMenuTag);
            if (songInfo == null) {
                ToastUtils.show(context, "您选择的歌曲信息有误!");
            } else {
                addMusicToList(SmartBoxConstantDef.MUISC_LIST_TYPE_PLAYING, songInfo);
            }
        } else if (id == R.id.my_music_list_bottom_dialog_close_btn) {
            if (mBottomDialog != null && !this.isFinishing()) {
                mBottomDialog.dismiss();
            }
        }
    }

    // 添加歌曲到指定歌单
    private void addMusicToList(int listType, ArrayList<SBSongInfo> songList) {
        // Registers the shared observer again through registerObserverOnce, for the add result
        // only, before sending the request.
        List<String> events = new ArrayList<String>();
        events.add(AssiContacts.MediaAction.RET_ASK_ADD_MUSIC_TO_LIST);
        ObserverFactory.objectSubject().registerObserverOnce(observer, events);
        AssistantServiceUtils.MusicAddMusicToList(listType, songList);
    }

    //-----------------------------接口回调----------------------------------------------
    public void onMultiSelectClick() {
        // Switching to multi-select clears every flag through updateItemView before the adapter is
        // refreshed.
        updateItemView(2);
        mMusicAdapter.changeData(mMusicList, mSelectedMap, itemStatus, getSelectPosition());
    }

    public void onPlayModeClick() {
        ToastUtils.show(context, "playmodel");
    }

    public void onItemMenuClick(int position) {
        // The position indexes mMusicList directly, and the address is kept for the dialog's add
        // button.
        mClickMenuTag = mMusicList.get(position).mSourceAddr;
        mBottomDialog.show();
    }

    //------------------------------------------------------------------------------------------------

    public void onItemClick(int position) {
        // In normal mode a tap plays from that song. In multi-select mode it toggles that song's
        // flag.
        if (itemStatus == 1) {
            //play single
            replaceSong(position);
        } else {
            //多选，单选
            SBSongInfo songInfo = mMusicList.get(position);
            if (songInfo == null) {
                return;
            }
            selectOrDisSelectItem(songInfo.mSourceAddr);
        }
    }

    // 替换播放列表
    private void replaceSong(int selPosition) {
        //点选位置之后的歌曲封装后替换列表
        SBSongInfo songInfo = mMusicList.get(selPosition);
        if(songInfo != null) {
            String songName = songInfo.mSongName;
            ToastUtils.show(context, ""+songName);
        }

        // MusicUtil builds the replacement list from the tapped position and the full list, and
        // the result is sent as the new playing list.
        ArrayList<SBSongInfo> songInfos = MusicUtil.getInstance().getReplaceSongList(selPosition, mMusicList);
        //将替换歌曲的请求封装后发送
        AssistantServiceUtils.MusicReplaceSong(SmartBoxConstantDef.MUISC_LIST_TYPE_PLAYING
                , songInfos);
    }


    // 选择or取消选择某一项的回调方法
    protected void selectOrDisSelectItem(String address) {
        if (mSelectedMap != null) {
            // A linear scan toggles only the entry whose key equals the address. An unknown or
            // null address changes nothing, but the adapter is still refreshed.
            Iterator<Entry<String, Boolean>> it = mSelectedMap.entrySet().iterator();
            Entry<String, Boolean> entry;
            while (it.hasNext()) {
                entry = it.next();
                if (entry.getKey().equals(address)) {
                    if (entry.getValue()) {
                        entry.setValue(false);
                    } else {
                        entry.setValue(true);
                    }
                    break;
                }
            }

            // Recomputes full selection so the left button stays in step: selecting the last
            // unselected song makes its next press clear all.
            if (isFullSelected()) {
                isFullSelected = true;
            } else {
                isFullSelected = false;
            }

            mMusicAdapter.changeData(mMusicList, mSelectedMap, itemStatus, getSelectPosition());
        }
    }

    // 判断是否已经全选
    private boolean isFullSelected() {
        // An empty map counts as not fully selected. Otherwise the first false value returns
        // false.
        if (mSelectedMap == null || mSelectedMap.isEmpty()) {
            return false;
        }
        try {
            Iterator<Entry<String, Boolean>> it = mSelectedMap.entrySet().iterator();
            Entry<String, Boolean> entry;
            while (it.hasNext()) {
                entry = it.next();
                if (entry.getValue() == false) {
                    return false;
                }
            }
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    // 根据状态更新视图
    private void updateItemView(int status) {
        // Every mode change resets the selection, so entering or leaving multi-select starts with
        // nothing chosen.
        itemStatus = status;
        updateViewWithStatus();
    }

    // 更新ui
    private void updateViewWithStatus() {
        disFullSelectMap();
        isFullSelected = false;
        mMusicAdapter.changeData(mMusicList, mSelectedMap, itemStatus, getSelectPosition());
        if (itemStatus == 1) {
            // Normal mode shows the album title and the state bar, and hides the done button and
            // the bottom menu.
            this.initTitle("返回", mAlbumInfo.mAlbum + mAlbumInfo.mArtist);
            mRightBtn.setVisibility(View.INVISIBLE);
            findViewById(R.id.title_left_iv).setVisibility(View.VISIBLE);
            mStateBar.setVisibility(View.VISIBLE);
            mBottomMenuLayout.setVisibility(View.GONE);
            mBottomMenuLine.setVisibility(View.GONE);
        } else {
            // Multi-select mode puts select-all on the left title, shows the done button and
            // bottom menu, and hides the back icon and state bar.
            this.initTitle("全选", "批量操作");
            mRightBtn.setVisibility(View.VISIBLE);
            findViewById(R.id.title_left_iv).setVisibility(View.GONE);
            mStateBar.setVisibility(View.GONE);
            mBottomMenuLayout.setVisibility(View.VISIBLE);
            mBottomMenuLine.setVisibility(View.VISIBLE);
        }
    }

    //全选
    private boolean fullSelectMap() {
        // Returns false for an empty map, so the caller leaves isFullSelected unset.
        if (mSelectedMap == null || mSelectedMap.isEmpty()) {
            return false;
        }
        Iterator<Entry<String, Boolean>> it = mSelectedMap.entrySet().iterator();
        Entry<String, Boolean> entry;
        while (it.hasNext()) {
            entry = it.next();
            entry.setValue(true);
        }
        return true;
    }

    //取消全选
    private void disFullSelectMap() {
        if (mSelectedMap != null) {
            Iterator<Entry<String, Boolean>> it = mSelectedMap.entrySet().iterator();
            Entry<String, Boolean> entry;
            while (it.hasNext()) {
                entry = it.next();
                entry.setValue(false);
            }
        }
    }

    private ArrayList<String> getSelectAddress() {
        // Returns null rather than an empty list when the map has no entries. The iteration order
        // follows the HashMap, not the list.
        ArrayList<String> pos = null;
        if (mSelectedMap == null || mSelectedMap.isEmpty()) {
            return pos;
        }
        pos = new ArrayList<String>();
        Iterator<Entry<String, Boolean>> it = mSelectedMap.entrySet().iterator();
        Entry<String, Boolean> entry;
        while (it.hasNext()) {
            entry = it.next();
            if (entry.getValue()) {
                pos.add(entry.getKey());
            }
        }
        return pos;
    }

    // 获取选定的歌曲
    private ArrayList<SBSongInfo> getSelectSongInfo(String address) {
        ArrayList<SBSongInfo> songInfoList;
        if (address == null) {
            return null;
        } else {
            ArrayList<String> selectSongAddressList = new ArrayList<String>();
            selectSongAddressList.add(address);
            songInfoList = getSelectSongInfo(selectSongAddressList);
        }

        return songInfoList;
    }

    // 获取选定的歌曲
    private ArrayList<SBSongInfo> getSelectSongInfo(ArrayList<String> selectSongAddressList) {
        // Walks mMusicList, so the result keeps list order, not selection order. Every song whose
        // address was chosen is included, even if several songs share one address.
        if (selectSongAddressList == null || selectSongAddressList.size() == 0) {
            return null;
        }

        ArrayList<SBSongInfo> songList = new ArrayList<SBSongInfo>();

        for (SBSongInfo sbSongInfo : mMusicList) {
            if (sbSongInfo == null || sbSongInfo.mSourceAddr == null) {
                continue;
            }
            LogMgr.getInstance().i(TAG, "getSelectSongInfo :: Select music source address = "
                    + sbSongInfo.mSourceAddr);
            if (selectSongAddressList.contains(sbSongInfo.mSourceAddr)) {
                songList.add(sbSongInfo);
            }
        }
        return songList;
    }

    //处理搜索结果
    private void dealSearchResult(Intent intent) {
        // Null intents and null song lists are logged and ignored, leaving the list and flags
        // unchanged.
        if (null == intent) {
            LogMgr.getInstance().e(TAG, "MusicSongResultFrag ：： dealSearchResult >>> The result of intent is null.");
            return;
        }
        ArrayList<SBSongInfo> tempSongList = intent.getParcelableArrayListExtra("SONG_INFO_LIST");
        if (null == tempSongList) {
            LogMgr.getInstance().e(TAG, "MusicSongResultFrag ：： dealSearchResult >>> The result of song list is null.");
            return;
        }
        // Each page is appended. A new list copying the page is made only when none exists yet.
        if (null == mMusicList) {
            mMusicList = new ArrayList<SBSongInfo>(tempSongList);
        } else {
            mMusicList.addAll(tempSongList);
        }

        // A missing extra counts as not finished, so loading more stays enabled.
        isFinished = intent.getBooleanExtra("isFinished", false);
        if (isFinished) {
            mMusicListView.setPullLoadEnable(false);
        } else {
            mMusicListView.setPullLoadEnable(true);
        }
        // New songs get false flags, and earlier selections are kept.
        initSelectMap();
        mMusicAdapter.changeData(mMusicList, mSelectedMap, itemStatus, getSelectPosition());
    }

    // 注册监听
    private void regObsrver() {
        List<String> events = new ArrayList<String>();

        events.add(AssiContacts.MediaAction.RET_ASK_SEARCH_SONG);
        events.add(AssiContacts.MediaAction.RET_ASK_ADD_MUSIC_TO_LIST);

        // Listens for both search and add replies for the activity's whole life. onDestroy removes
        // the observer.
        ObserverFactory.objectSubject().registerObserver(observer, events);
    }

    @Override
    protected void onDestroy() {
        // Unregisters first so no reply is handled while the activity is being torn down.
        ObserverFactory.objectSubject().unregisterObserver(observer);
        if (mBottomDialog != null && mBottomDialog.isShowing()) {
            mBottomDialog.dismiss();
        }
        super.onDestroy();
    }

    // 监听回调
    private IEngineObserver observer = new IEngineObserver(new WeakReference<>(this)) {

        @Override
        protected void onChanged(Object data) {
            // data: [0] action, [1] error code, [2] intent
            Object[] objArray = (Object[]) data;
            long errCode = (Long) objArray[1];
            String action = (String) objArray[0];

            if (AssiContacts.MediaAction.RET_ASK_SEARCH_SONG.equals(action)) {
                // 查询搜索列表
                mMusicListView.stopLoadMore();
                if (isSuccess(errCode)) {
                    Intent intent = (Intent) objArray[2];
                    dealSearchResult(intent);
                }

            } else if (AssiContacts.MediaAction.RET_ASK_ADD_MUSIC_TO_LIST.equals(action)) {
                //添加到指定歌单
                if (isSuccess(errCode)) {
                    // A successful add returns to normal mode, which also clears the selection.
                    updateItemView(1);
                    ToastUtils.show(context, "添加成功");
                } else {
                    ToastUtils.show(context, "添加失败");
                }
            }
        }
    };

    private boolean isSuccess(long errCode) {
        // Only error code 0 counts as success.
        return errCode == 0;
    }

    private int getSelectPosition() {
        // MusicUtil works out the scroll position from the current list, and each adapter refresh
        // passes it along.
        return MusicUtil.getInstance().getMusicListScrollPosition(mMusicList);
    }

    @SuppressWarnings("deprecation")
    private void initBottomDialog() {
        View view = getLayoutInflater().inflate(R.layout.assi_dialog_my_music_list_bottom, null);
        // Only the add and close buttons stay visible, and both route to onClick.
        view.findViewById(R.id.my_music_list_bottom_dialog_add_to_gedan_btn).setVisibility(View.GONE);
        view.findViewById(R.id.my_music_list_bottom_dialog_delete_btn).setVisibility(View.GONE);
        view.findViewById(R.id.my_music_list_bottom_dialog_add_to_list_btn).setOnClickListener(this);
        view.findViewById(R.id.my_music_list_bottom_dialog_close_btn).setOnClickListener(this);

        mBottomDialog = new Dialog(this, R.style.transparentFrameWindowStyle);
        mBottomDialog.setContentView(view,
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        Window window = mBottomDialog.getWindow();
        window.setWindowAnimations(R.style.bottom_menu_animstyle); // 添加动画
        WindowManager.LayoutParams wl = window.getAttributes();
        wl.x = 0;
        // With y set to the screen height and a full-parent width, the dialog sits along the
        // bottom edge.
        wl.y = getScreenHeightPx();
        wl.width = ViewGroup.LayoutParams.FILL_PARENT;
        wl.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        mBottomDialog.onWindowAttributesChanged(wl);
    }

    @Override
    public void onRefresh() {
    }

    @Override
    public void onLoadMore() {
        // When all pages are loaded and songs are shown, stops the footer and tells the user there
        // is nothing more.
        if (isFinished && !mMusicList.isEmpty()) {
            mMusicListView.stopLoadMore();
            ToastUtils.show(context, "已没有更多数据");
            return;
        }
        loadMoreSongInfo();
    }

    private boolean loadMoreSongInfo() {
        //数据为空不处理
        if (mMusicList == null || !mMusicList.isEmpty()) {
            int currPageIndex = 1;  //默认当前页为第一页
            if (mMusicList != null && mMusicList.size() >= 25) {
                //当前页=已下载的歌曲数/每页的歌曲数+1
                int count = mMusicList.size();
                // The page index is songs loaded divided by 25, plus 1. For example, 50 songs give
                // page 3, 30 give page 2, and fewer than 25 keep page 1.
                currPageIndex = count / 25 + 1;
            }

            // Requests that page, with page size 25, for the same keyword, artist and album. The
            // reply returns through the observer and is appended.
            AssistantServiceUtils.MusicSearchSong(SearchKeyword.getInstance().mKeyword
                                                            , ""
                                                            , mAlbumInfo.mArtist
                                                            , mAlbumInfo.mAlbum
                                                            , currPageIndex
                                                            , 25);
            return true;
        }

        return false;
    }

}
