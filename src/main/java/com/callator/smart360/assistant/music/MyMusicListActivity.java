/*
 * Shows the favourite or the history song list, picked by an intent extra, and supports two modes:
 * list mode (itemStatus 1), where tapping a row plays from that song, and multi-select mode
 * (itemStatus 2), where taps toggle entries in a uniqueId-to-boolean selection map. Each row's
 * menu opens a bottom dialog acting on one song. Deletes and adds go out through
 * AssistantServiceUtils, and their results come back asynchronously to the registered observer.
 * The observer then updates the list and the selection map and pushes both back into the adapter
 * through changeData.
 */
package com.callator.smart360.assistant.music;

import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.callator.smart360.assistant.common.AssiContacts;
import com.callator.smart360.assistant.common.MusicUtil;
import com.callator.smart360.assistant.model.observer.IEngineObserver;
import com.callator.smart360.assistant.model.observer.ObserverFactory;
import com.callator.smart360.assistant.model.service.AssistantServiceUtils;
import com.callator.smart360.assistant.model.smartboxengine.media.MusicParamStore;
import com.callator.smart360.assistant.model.smartboxengine.media.SBSongInfo;
import com.callator.smart360.assistant.model.smartboxengine.SmartBoxConstantDef;
import com.callator.smart360.base.BaseActivity;
import com.callator.smart360.util.LogMgr;
import com.callator.smart360.util.ToastUtils;
import com.briroto.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 我的音乐列表，带批量操作菜单栏
 */

public class MyMusicListActivity extends BaseActivity implements MyMusicListAdapter.ClickEventListener {

        private final String TAG = MyMusicListActivity.class.getSimpleName();

        private LinearLayout back;
        private TextView title;
        private String musicTypeStr;
        private ListView musicListLv;
        private MyMusicListAdapter adapter;
        private ArrayList<SBSongInfo> musicList;
        /**
         * One of the SmartBoxConstantDef list types; it decides the title, the store list loaded
         * and which observer replies are applied.
         */
        private int listType;
        /**
         * 1 means list mode, any other value (2 in practice) means multi-select mode; every
         * changeData call passes it to the adapter.
         */
        private int itemStatus = 1;

        private TextView rightBtn;
        /**
         * Keyed by SBSongInfo.mUniqueId, so songs sharing an id share one entry; stays null until
         * initData runs.
         */
        private Map<String, Boolean> mSelectedMap;
        private LinearLayout BottomMenuLayout;
        private View BottomMenuline;
        private LinearLayout addToGeDanBtn;
        private LinearLayout deleteBtn;
        private LinearLayout addToListBtn;
        private boolean isFullSelected;//是否全选

    private TextView backTv;
    private MusicStateBar musicStateBar;
    private int ClickMenuPosition = -1;
    private Dialog bottomDialog;
    /**
     * UniqueId of the row whose menu opened the bottom dialog; the dialog's add and delete actions
     * act on it alone.
     */
    private String mClickMenuUniqueId = null;


    /**
     * Order matters: listType must be read before setupView picks the title, and the adapter and
     * buttons built in setupView must exist before addListeners and initData use them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.assi_activity_my_music_list_all_type);
        getIntentData();
        setupView();
        initBottomDialog();
        addListeners();
        initData();
    }

    /**
     * Builds the per-row menu dialog once; its four buttons route back into onClick below, which
     * tells them apart by view id.
     */
    private void initBottomDialog() {

            View contentView = getLayoutInflater().inflate(R.layout.assi_dialog_my_music_list_bottom,null);
            contentView.findViewById(R.id.my_music_list_bottom_dialog_add_to_gedan_btn).setOnClickListener(this);
            contentView.findViewById(R.id.my_music_list_bottom_dialog_delete_btn).setOnClickListener(this);
            contentView.findViewById(R.id.my_music_list_bottom_dialog_add_to_list_btn).setOnClickListener(this);
            contentView.findViewById(R.id.my_music_list_bottom_dialog_close_btn).setOnClickListener(this);
            bottomDialog = new Dialog(this,R.style.transparentFrameWindowStyle);
            bottomDialog.setContentView(contentView,new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT
            ));
            Window window = bottomDialog.getWindow();
            window.setWindowAnimations(R.style.bottom_menu_animstyle);
            WindowManager.LayoutParams wl = window.getAttributes();
            wl.x = 0;
            // 对话框显示在屏幕底部，宽度与屏幕一样宽
            wl.y =getScreenHeightPx();
            // -1 and -2 are WindowManager.LayoutParams.MATCH_PARENT and WRAP_CONTENT, giving a
            // full-width dialog as tall as its content.
            wl.width = -1;
            wl.height = -2;
            // Applies the edited attributes to the dialog window so the position and size take
            // effect.
            bottomDialog.onWindowAttributesChanged(wl);

    }

    /**
     * Also subscribes the observer to the delete and list-fetch replies, so those results reach
     * this screen while it lives.
     */
    private void addListeners() {
            rightBtn.setOnClickListener(this);
            deleteBtn.setOnClickListener(this);
            addToGeDanBtn.setOnClickListener(this);
            addToListBtn.setOnClickListener(this);
            regObsrver();
        }

        /**
         * Takes a shallow copy of the store's list, so the later clear/addAll calls in the
         * observer leave the store's own list alone. An unknown listType leaves musicList null,
         * and the null check then turns it into an empty list.
         */
        private void initData() {
            switch (listType) {
                case SmartBoxConstantDef.MUISC_LIST_TYPE_FAVOURITE:
                    musicList = copyOf(MusicParamStore.getInstance().getFavouriteList());
                    break;
                case SmartBoxConstantDef.MUISC_LIST_TYPE_HISTORY:
                   musicList = copyOf(MusicParamStore.getInstance().getHistoryList());
                    break;
            }
            // The map is created here rather than in setupView, so the earlier
            // updateViewWithStatus call ran with a null map and skipped its reset loop.
            mSelectedMap = new HashMap<>();
            if (musicList == null) {
                musicList = new ArrayList<>();
            }
            initSelectMap();
            adapter.changeData(musicList, mSelectedMap, itemStatus,getSelectPosition());
        }

        /**
         * Adds every non-null song id to the map as unselected and keeps any entry already marked
         * true; no entry is removed here. For example, ids [a,b] with map {a:true} give {a:true,
         * b:false}.
         */
        private void initSelectMap() {
            for (int i = 0; i < musicList.size(); i++) {
                if (musicList.get(i)!= null && musicList.get(i).mUniqueId != null) {
                    try {
                        // Auto-unboxing a missing key's null Boolean throws NullPointerException;
                        // the catch logs it and falls through to the put that adds the key as
                        // false.
                        boolean result =  mSelectedMap.get(musicList.get(i).mUniqueId);
                        if(result) {
                            continue;
                        }
                    } catch (Exception e) {
                        LogMgr.getInstance().w(TAG,"The select map don't contain that unique id.");
                    }
                    mSelectedMap.put(musicList.get(i).mUniqueId, false);
                }
            }
        }

        /**
         * Looks up the views and fixes the title for listType, then puts the screen into the
         * starting mode through updateViewWithStatus.
         */
        private void setupView() {
            back = (LinearLayout) findViewById(R.id.title_left_iv);
            back.setOnClickListener(this);
            title = (TextView) findViewById(R.id.title_center_tv);
            backTv = (TextView) findViewById(R.id.title_left_tv);
            backTv.setOnClickListener(this);
            //先获取标题的文字
            musicTypeStr = "";
            switch (listType) {
                case SmartBoxConstantDef.MUISC_LIST_TYPE_FAVOURITE:
                    musicTypeStr = "红心歌曲";
                    break;
                case SmartBoxConstantDef.MUISC_LIST_TYPE_HISTORY:
                    musicTypeStr = "最近播放";
                    break;
            }
            title.setText(musicTypeStr);

            musicListLv = (ListView) findViewById(R.id.my_music_all_type_list_view);
            rightBtn = (TextView) findViewById(R.id.title_right_tv_btn);
            BottomMenuLayout = (LinearLayout) findViewById(R.id.my_music_list_BottomMenuLayout);
            BottomMenuline = findViewById(R.id.my_music_list_BottomMenuline);
            addToGeDanBtn = (LinearLayout) findViewById(R.id.my_music_list_add_to_gedan_btn);
            deleteBtn = (LinearLayout) findViewById(R.id.my_music_list_delete_btn);
            addToListBtn = (LinearLayout) findViewById(R.id.my_music_list_add_to_list_btn);
            musicStateBar = (MusicStateBar)findViewById(R.id.my_music_music_state_bar);
            rightBtn.setText("完成");
            musicListLv.setSelector(new ColorDrawable(0));
            // Built with null list and map; real data arrives later through changeData in
            // initData.
            adapter = new MyMusicListAdapter(context, null, null, itemStatus, listType,getSelectPosition());
            adapter.setClickEventListener(this);
            musicListLv.setAdapter(adapter);
            updateViewWithStatus();
        }

        /**
         * Without the extra, listType is 0, and it then matches a case only if one of the
         * list-type constants equals 0.
         */
        private void getIntentData() {
            listType = getIntent().getIntExtra("EXTRA_KEY_MUSIC_LIST_TYPE_INT", 0);
        }

        /**
         * One handler serves the title bar, the bottom batch menu and the per-row dialog, telling
         * them apart by view id.
         */
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.title_left_iv || id == R.id.title_left_tv) {//返回
                    // In multi-select mode the left title text reads "全选", so the same button
                    // toggles select-all instead of leaving.
                    if(itemStatus == 1) {
                        finish();
                    } else {
                        if(isFullSelected) {
                            disFullSelectMap();
                            isFullSelected = false;
                        } else {
                            // fullSelectMap returns false on an empty map, so with no songs
                            // isFullSelected stays false.
                            boolean OperateSuccess = fullSelectMap();
                            if(OperateSuccess) {
                                isFullSelected = true;//设置全选成功
                            }
                        }
                        adapter.changeData(musicList, mSelectedMap, itemStatus,getSelectPosition());
                    }
            } else if (id == R.id.title_right_tv_btn) {//完成，回到列表模式
                    updateItemView(1);
            } else if (id == R.id.my_music_list_add_to_gedan_btn) {//添加至歌单
                    ArrayList<String> list = getSelectUniqueId();
                    if (list != null && !list.isEmpty()) {
                        // Only shows the selected ids; no request is sent for this button.
                        ToastUtils.show(context, "1:"+list);
                    } else {
                        ToastUtils.show(context, "你没有选择任何项");
                    }
            } else if (id == R.id.my_music_list_delete_btn) {//删除
                    ArrayList<String> selectUniqueIds = getSelectUniqueId();
                    if (selectUniqueIds != null && !selectUniqueIds.isEmpty()) {
                    // The non-cancelable progress dialog stays up until the observer receives a
                    // delete reply and dismisses it.
                    showProgressDialogCannotCancel("正在删除...");
                    // The ids are handed to MusicParamStore as well as to the service request.
                    MusicParamStore.getInstance().setDelMusicUniqueIdList(selectUniqueIds);
                    AssistantServiceUtils.MusicDeleteMusicListItem(listType, selectUniqueIds);

                } else {
                    ToastUtils.show(context, "你没有选择任何项");
                }
            } else if (id == R.id.my_music_list_add_to_list_btn) {//添加至播放列表
                    // getSelectSongInfo keeps musicList order, not the order of the ids, which
                    // follow HashMap iteration.
                    ArrayList<SBSongInfo> sbSongInfo = getSelectSongInfo(getSelectUniqueId());
                    if (sbSongInfo != null && !sbSongInfo.isEmpty()) {
                        addMusicToList(SmartBoxConstantDef.MUISC_LIST_TYPE_PLAYING, sbSongInfo);
                    } else {
                        ToastUtils.show(context, "你没有选择任何项");
                    }
            } else if (id == R.id.my_music_list_bottom_dialog_add_to_list_btn) {//添加至播放歌单
                    if(bottomDialog != null && !isFinishing()){
                        bottomDialog.dismiss();
                    }
                    // Returns null only when mClickMenuUniqueId is null.
                    ArrayList<SBSongInfo> songInfo = getSelectSongInfo(mClickMenuUniqueId);
                    if(songInfo == null) {
                        ToastUtils.show(context,"您选择的歌曲信息有误!");
                        return;
                    }
                    addMusicToList(SmartBoxConstantDef.MUISC_LIST_TYPE_PLAYING, songInfo);
            } else if (id == R.id.my_music_list_bottom_dialog_add_to_gedan_btn) {//添加至歌单 暂不支持
                    if(bottomDialog != null && !isFinishing()){
                        bottomDialog.dismiss();
                    }
                    ToastUtils.show(context,"暂不支持");
            } else if (id == R.id.my_music_list_bottom_dialog_delete_btn) {//删除
                    if(bottomDialog != null && !isFinishing()){
                        bottomDialog.dismiss();
                    }
                    showProgressDialogCannotCancel("正在删除...");
                    MusicParamStore.getInstance().setDelMusicUniqueId(mClickMenuUniqueId);
                    // The id list for the request is read back from MusicParamStore after
                    // setDelMusicUniqueId stores the single id.
                    AssistantServiceUtils.MusicDeleteMusicListItem(listType, MusicParamStore.getInstance().getDelMusicUniqueIdList());
            } else if (id == R.id.my_music_list_bottom_dialog_close_btn) {//关闭弹窗
                    if(bottomDialog != null && !isFinishing()){
                        bottomDialog.dismiss();
                    }
            }
        }

    /**
     * The one-time registration for the add reply comes before the request, so the reply cannot
     * arrive before the observer listens for it. The listType parameter hides the field of the
     * same name.
     */
    private void addMusicToList(int listType, ArrayList<SBSongInfo> songList) {
            List<String> events = new ArrayList<>();
            events.add(AssiContacts.MediaAction.RET_ASK_ADD_MUSIC_TO_LIST);
            ObserverFactory.objectSubject().registerObserverOnce(observer, events);
            AssistantServiceUtils.MusicAddMusicToList(listType, songList);
    }

    /**
     * updateItemView clears all selections while switching to mode 2, so multi-select always
     * starts empty.
     */
    @Override
        public void onMultiSelectClick() {
            updateItemView(2);
            adapter.changeData(musicList, mSelectedMap, itemStatus,getSelectPosition());
        }

        @Override
        public void onPlayModeClick() {
            ToastUtils.show(context, "playmodel");
        }

        /**
         * position indexes musicList directly, so it must be within the list's current bounds.
         */
        @Override
        public void onItemMenuClick(int position) {
            ClickMenuPosition = position ;
            mClickMenuUniqueId = musicList.get(position).mUniqueId;
            bottomDialog.show();
        }

        /**
         * In multi-select mode a null song at the position is ignored, leaving the selection
         * unchanged.
         */
        @Override
        public void onItemClick(int position) {
            if(itemStatus == 1){//列表模式
                replaceSong(position);
            } else {
                SBSongInfo sbSongInfo = musicList.get(position);
                if (sbSongInfo != null) {
                    selectOrDisSelectItem(sbSongInfo.mUniqueId);
                }
            }
        }

    /**
     * The null check covers only the toast; MusicUtil still receives the position and the whole
     * list to build the replacement queue for the playing list.
     */
    private void replaceSong(int selPosition) {
            SBSongInfo curPlaySong = musicList.get(selPosition);
            if(curPlaySong != null){
                String songName = curPlaySong.mSongName;
                ToastUtils.show(context,songName+"");
            }
            ArrayList<SBSongInfo> replaceSong = MusicUtil.getInstance().getReplaceSongList(selPosition,musicList);
            AssistantServiceUtils.MusicReplaceSong(SmartBoxConstantDef.MUISC_LIST_TYPE_PLAYING, replaceSong);
    }

    /**
     * Scans the entries for the id, flips that one value through the entry and stops. An unknown
     * id flips nothing, but isFullSelected is still recomputed and the adapter refreshed.
     */
    protected void selectOrDisSelectItem(String uniqueId) {
            if (mSelectedMap != null) {
                Iterator<Map.Entry<String, Boolean>> it = mSelectedMap.entrySet().iterator();
                while (it.hasNext()) {
                    Map.Entry<String, Boolean> entry = it.next();
                    if (!entry.getKey().equals(uniqueId)) {
                        continue;
                    }
                    if (entry.getValue()) {
                        entry.setValue(false);
                    } else {
                        entry.setValue(true);
                    }
                    break;
                }
                if (isFullSelected()) {
                    isFullSelected = true;
                } else {
                    isFullSelected = false;
                }
                adapter.changeData(musicList, mSelectedMap, itemStatus,getSelectPosition());
            }
        }

        /**
         * Returns false for a null or empty map and at the first false value, so {a:true, b:false}
         * gives false and {a:true} gives true. A null value would throw on unboxing, and the empty
         * catch then leaves false.
         */
        private boolean isFullSelected() {
            boolean result = false;
            if (mSelectedMap != null && !mSelectedMap.isEmpty()) {
                try {
                    Iterator<Map.Entry<String, Boolean>> it = mSelectedMap.entrySet().iterator();
                    while (it.hasNext()) {
                        Map.Entry<String, Boolean> entry = it.next();
                        if (!entry.getValue()) {
                           return result;
                        }
                    }
                    result = true;
                } catch (Exception e) {

                }
            }
            return result;
        }

        private void updateItemView(int status) {
            itemStatus = status;
            updateViewWithStatus();
        }

        /**
         * Every mode switch passes through here, so entering or leaving multi-select always clears
         * the selection and the select-all flag.
         */
        private void updateViewWithStatus() {
            disFullSelectMap();
            isFullSelected = false;
            adapter.changeData(musicList, mSelectedMap, itemStatus,getSelectPosition());
            // List mode shows the back icon and the music state bar; multi-select mode hides them
            // for the "完成" button and the bottom batch menu.
            if (itemStatus == 1) {//列表模式
                backTv.setText("");
                title.setText(musicTypeStr);
                rightBtn.setVisibility(View.INVISIBLE);
                findViewById(R.id.title_left_iv).setVisibility(View.VISIBLE);
                BottomMenuLayout.setVisibility(View.GONE);
                BottomMenuline.setVisibility(View.GONE);
                musicStateBar.setVisibility(View.VISIBLE);
            } else {//多选模式
                backTv.setText("全选");
                title.setText("批量操作");
                rightBtn.setVisibility(View.VISIBLE);
                findViewById(R.id.title_left_iv).setVisibility(View.GONE);
                BottomMenuLayout.setVisibility(View.VISIBLE);
                BottomMenuline.setVisibility(View.VISIBLE);
                musicStateBar.setVisibility(View.GONE);
            }
        }

        /**
         * Marks every entry true and reports whether there was anything to select.
         */
        private boolean fullSelectMap() {
            boolean result = false;
            if (mSelectedMap != null && !mSelectedMap.isEmpty()) {
                Iterator<Map.Entry<String, Boolean>> it = mSelectedMap.entrySet().iterator();
                while (it.hasNext()) {
                    Map.Entry<String, Boolean> entry = it.next();
                    entry.setValue(true);
                }
                result = true;
            }
            return result;
        }

        /**
         * Safe to call before initData, because a null map is skipped.
         */
        private void disFullSelectMap() {
            if (mSelectedMap != null) {
                Iterator<Map.Entry<String, Boolean>> it = mSelectedMap.entrySet().iterator();
                while (it.hasNext()) {
                    Map.Entry<String, Boolean> entry = it.next();
                    entry.setValue(false);
                }
            }
        }

        /**
         * Returns null for a null or empty map, otherwise the ids marked true in HashMap order,
         * which may be an empty list; callers check both cases.
         */
        private ArrayList<String> getSelectUniqueId() {
            ArrayList<String> selectArray = null;
            if (mSelectedMap != null && !mSelectedMap.isEmpty()) {
                selectArray = new ArrayList<>();
                Iterator<Map.Entry<String, Boolean>> it = mSelectedMap.entrySet().iterator();
                while (it.hasNext()) {
                    Map.Entry<String, Boolean> entry = it.next();
                    if (entry.getValue()) {
                        selectArray.add(entry.getKey());
                    }
                }
            }
            return selectArray;
        }

    /**
     * Wraps the single id in a list so both dialog and batch actions share the lookup below.
     */
    private ArrayList<SBSongInfo> getSelectSongInfo(String uniqueId) {
            if(uniqueId == null) return null;
            ArrayList<String> selectSongUniqueId = new ArrayList<>();
            selectSongUniqueId.add(uniqueId);
            return getSelectSongInfo(selectSongUniqueId);
    }

    /**
     * Returns null for null or empty input; otherwise it scans musicList and keeps the songs whose
     * id is in the given list. Ids not present in musicList are dropped.
     */
    private ArrayList<SBSongInfo> getSelectSongInfo(ArrayList<String> selectSongUniqueId) {
            ArrayList<SBSongInfo> result = null;
            if (selectSongUniqueId != null && selectSongUniqueId.size() != 0) {
                result = new ArrayList<>();
                for (SBSongInfo sbSongInfo : musicList) {
                    if (sbSongInfo == null) continue;
                    if (sbSongInfo.mUniqueId != null) {
                        LogMgr.getInstance().i(TAG, "getSelectSongInfo :: Select music uniqueId = " + sbSongInfo.mUniqueId);
                    }
                    if (sbSongInfo.mUniqueId != null && selectSongUniqueId.contains(sbSongInfo.mUniqueId)) {
                        result.add(sbSongInfo);
                    }
                }
            }
            return result;
        }

        private ArrayList<SBSongInfo> copyOf(ArrayList<SBSongInfo> list) {
            return list == null ? null : new ArrayList<>(list);
        }

        /**
         * Unregisters the observer before the activity is torn down, so replies arriving after
         * destruction are not delivered to it.
         */
        @Override
        protected void onDestroy() {
            if (bottomDialog != null) bottomDialog.dismiss();
            ObserverFactory.objectSubject().unregisterObserver(observer);
            super.onDestroy();
        }

        /**
         * The add-to-list reply is left out here because addMusicToList registers for it one time
         * per request.
         */
        private void regObsrver() {
            List<String> events = new ArrayList<String>();
            events.add(AssiContacts.MediaAction.RET_ASK_DELETE_FAVOURITE_ITEM);  //删除收藏歌曲
            events.add(AssiContacts.MediaAction.RET_ASK_DELETE_HISTORY_ITEM);    //删除历史歌曲
            events.add(AssiContacts.MediaAction.RET_ASK_GET_FAVOURITE_LIST);    //获取收藏列表
            events.add(AssiContacts.MediaAction.RET_ASK_GET_HISTORY_LIST);      //获取历史列表
            ObserverFactory.objectSubject().registerObserver(observer, events);
        }

        /**
         * The activity is passed in a WeakReference; the anonymous class still reaches activity
         * fields and methods directly.
         */
        private IEngineObserver observer = new IEngineObserver(new WeakReference(this)
        ) {

            @Override
            protected void onChanged(Object data) {
                // Expected layout: [0] action String, [1] error code as a boxed Long (0 means
                // success), [2] the song list for the fetch replies.
                Object[] objArray=(Object[])data;
                long errCode = (long) objArray[1];
                String action = (String) objArray[0];
                if (AssiContacts.MediaAction.RET_ASK_DELETE_FAVOURITE_ITEM.equals(action)) {
                    dismissProgressDialog();
                    if (!isSuccess(errCode)) {
                        ToastUtils.show(context, "删除失败");
                    } else {
                        // Returns to list mode and clears selections before the reload below.
                        updateItemView(1);
                        // The reload runs only when the reply matches this screen's listType and
                        // the map holds entries. It copies the store's fresh list, tells the count
                        // listener, and merges the new ids into the map.
                        if (listType == SmartBoxConstantDef.MUISC_LIST_TYPE_FAVOURITE && mSelectedMap != null && !mSelectedMap.isEmpty()) {
                            musicList = new ArrayList<>(MusicParamStore.getInstance().getFavouriteList());
                            if (MusicParamStore.getInstance().getMusicCountListener() != null) {
                                MusicParamStore.getInstance().getMusicCountListener().onCountListener(SmartBoxConstantDef.MUISC_LIST_TYPE_FAVOURITE);
                            }
                            initSelectMap();
                            adapter.changeData(musicList, mSelectedMap, itemStatus,getSelectPosition());
                        }
                    }
                } else if (AssiContacts.MediaAction.RET_ASK_DELETE_HISTORY_ITEM.equals(action)) {
                    dismissProgressDialog();
                    if (!isSuccess(errCode)) {
                        ToastUtils.show(context, "删除失败");
                    } else {
                        updateItemView(1);
                        if (listType == SmartBoxConstantDef.MUISC_LIST_TYPE_HISTORY && mSelectedMap != null && !mSelectedMap.isEmpty()) {
                            musicList = new ArrayList<>(MusicParamStore.getInstance().getHistoryList());
                            if (MusicParamStore.getInstance().getMusicCountListener() != null) {
                                MusicParamStore.getInstance().getMusicCountListener().onCountListener(SmartBoxConstantDef.MUISC_LIST_TYPE_HISTORY);
                            }
                            initSelectMap();
                            adapter.changeData(musicList, mSelectedMap, itemStatus,getSelectPosition());
                        }
                    }
                } else if (AssiContacts.MediaAction.RET_ASK_GET_HISTORY_LIST.equals(action)) {
                    if (isSuccess(errCode) && listType == SmartBoxConstantDef.MUISC_LIST_TYPE_HISTORY) {
                        ArrayList<SBSongInfo> songInfos = (ArrayList<SBSongInfo>)objArray[2];
                        if (songInfos != null) {
                            // Refills the existing musicList object instead of replacing it.
                            musicList.clear();
                            musicList.addAll(songInfos);
                            initSelectMap();
                            LogMgr.getInstance().i(TAG, "The Music list size = " + musicList.size());
                            adapter.changeData(musicList, mSelectedMap, itemStatus,getSelectPosition());
                        }
                    }
                } else if (AssiContacts.MediaAction.RET_ASK_GET_FAVOURITE_LIST.equals(action)) {
                    if (isSuccess(errCode) && listType == SmartBoxConstantDef.MUISC_LIST_TYPE_FAVOURITE) {
                        ArrayList<SBSongInfo> songInfos = (ArrayList<SBSongInfo>)objArray[2];
                        if (songInfos != null) {
                            musicList.clear();
                            musicList.addAll(songInfos);
                            initSelectMap();
                            adapter.changeData(musicList, mSelectedMap, itemStatus,getSelectPosition());
                        }
                    }
                } else if (AssiContacts.MediaAction.RET_ASK_ADD_MUSIC_TO_LIST.equals(action)) {
                    // Successful adds also drop back to list mode, which clears any batch
                    // selection.
                    if (!isSuccess(errCode)) {
                        ToastUtils.show(context, "添加失败");
                    } else {
                        updateItemView(1);
                        ToastUtils.show(context, "添加成功");
                    }
                }
            }
        };

        /**
         * Only zero is success; any other code is treated as failure.
         */
        private boolean isSuccess(long errCode) {
            return errCode == 0 ;
        }

    /**
     * Recomputed from the current musicList for every changeData call so the adapter gets a
     * position matching the list it is given.
     */
    private int getSelectPosition() {
            return MusicUtil.getInstance().getMusicListScrollPosition(musicList);
    }
}
