/*
 * Shows the songs returned by a music search in a paged list and lets the user play or queue them.
 * The host activity passes each result page to dealSearchResult, which replaces or extends
 * mSongList, hands a copy to SongResultAdapter, and turns pull-to-load on until a page says it is
 * finished. Pulling up calls loadMoreSongInfo, which asks MyMusicSearchActivity for the next page
 * using the keyword held in SearchKeyword. Tapping a row sends a replacement list built from that
 * song's index to the service. The row's menu icon opens a bottom dialog whose add button queues
 * that one song.
 */
package com.callator.smart360.assistant.music.search;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.callator.smart360.assistant.common.AssiContacts;
import com.callator.smart360.assistant.common.AssiUtils;
import com.callator.smart360.assistant.common.MusicUtil;
import com.callator.smart360.assistant.model.service.AssistantServiceUtils;
import com.callator.smart360.assistant.model.smartboxengine.media.SBSongInfo;
import com.callator.smart360.assistant.model.observer.ObserverFactory;
import com.callator.smart360.assistant.model.smartboxengine.SmartBoxConstantDef;
import com.callator.smart360.assistant.music.MyMusicSearchActivity;
import com.callator.smart360.util.LogMgr;
import com.callator.smart360.util.ToastUtils;
import com.callator.smart360.view.customview.XListView;
import com.briroto.R;

import java.util.ArrayList;
import java.util.List;

/**
  * 类功能描述:音乐搜索查询到的歌曲列表显示;
*/

public class MusicSongResultFrag extends BaseFragment implements XListView.IXListViewListener, AdapterView.OnItemClickListener {
    private final String TAG = "MusicSongResultFrag";
    private XListView mListView;
    private SongResultAdapter mResultAdapter;
    /**
     * Songs from every page received so far, in arrival order, and null until the first non-empty
     * page. Row indexes from clicks and the next page number are both derived from its contents
     * and size.
     */
    private ArrayList<SBSongInfo> mSongList;
    //判断是否还有需要继续加载的数据,如果此标记为true,则不再加载,提示没有更多歌曲了
    private boolean isFinished = false;
    //底部菜单Dialog
    private Dialog bottomDialog;
    //底部菜单对应的选中歌曲索引;
    private int mSelectPosition = -1;
    /**
     * Reused one-element list for the song being added. It is cleared before each add, so only the
     * latest choice is sent.
     */
    private ArrayList<SBSongInfo> addSongInfo = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.assi_music_frag_result_info, container, false);
        // The list, adapter and dialog are created here, so dealSearchResult, onLoadMore and the
        // click handlers rely on onCreateView having run first.
        initFragView(view);
        initBottomDialog(inflater);
        return view;
    }

    @Override
    protected void initFragView(View view) {
        mListView = (XListView) view.findViewById(R.id.music_search_result_list);
        //初始化Adapter;
        mListView.setXListViewListener(this);
        // Pull-to-load stays off until dealSearchResult receives a page not marked finished.
        // Refresh stays off, which matches onRefresh doing nothing.
        mListView.setPullLoadEnable(false);
        mListView.setPullRefreshEnable(false);
        mListView.setOnItemClickListener(this);
        // A null list is turned into a new empty ArrayList by setListData, so the list starts with
        // no rows rather than failing.
        mResultAdapter = new SongResultAdapter(getContext(), null);
        mListView.setAdapter(mResultAdapter);
    }

    /**********************************************************************/
    /*************************** Menu Click ********************************/
    /**********************************************************************/
    private void initBottomDialog(LayoutInflater inflater) {
        View menuLayout = inflater.inflate(R.layout.assi_dialog_my_music_list_bottom, null);
        //我的音乐收藏列表,搜索结果歌曲列表不显示"添加到歌单"选项;
        menuLayout.findViewById(R.id.my_music_list_bottom_dialog_add_to_gedan_btn).setVisibility(View.GONE);
        menuLayout.findViewById(R.id.my_music_list_bottom_dialog_delete_btn).setVisibility(View.GONE);
        //设置按钮监听
        menuLayout.findViewById(R.id.my_music_list_bottom_dialog_add_to_list_btn).setOnClickListener(this);
        menuLayout.findViewById(R.id.my_music_list_bottom_dialog_close_btn).setOnClickListener(this);
        bottomDialog = new Dialog(getContext(), R.style.transparentFrameWindowStyle);
        bottomDialog.setContentView(menuLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        Window window = bottomDialog.getWindow();
        // 设置显示动画
        window.setWindowAnimations(R.style.bottom_menu_animstyle);
        WindowManager.LayoutParams wl = window.getAttributes();
        //根据x，y坐标设置窗口需要显示的位置
        wl.x = 0;//x小于0左移，大于0右移
        // Setting y to the full screen height places the window as low as it can go. Together with
        // full width and content height, the dialog sits along the bottom edge.
        wl.y = AssiUtils.getScreenHeightPx(getContext());
        wl.width = ViewGroup.LayoutParams.MATCH_PARENT;
        wl.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        // getAttributes returns the window's own attribute object, which was edited in place
        // above, so the new position and size apply to the dialog window.
        bottomDialog.onWindowAttributesChanged(wl);
    }

    /**********************************************************************/
    /*********************** Handle Event ********************************/
    /**********************************************************************/

    /**
     * 处理歌曲查询接口反馈的结果数据;
     * 保存关键字信息,记录是否加载完成;
     * 更新显示歌曲列表;
     *
     * @param isNeedClear 是否清空之前显示的歌曲列表
     * @param intent      查询结果
     */
    public void dealSearchResult(boolean isNeedClear, Intent intent) {
        // A null intent or an empty page returns early. An empty load-more page ends loading and
        // marks the list finished; otherwise isFinished, the saved keyword and the pull-load
        // state stay as they were.
        if (intent == null) {
            LogMgr.getInstance().e(TAG, TAG + " ：： " + "dealSearchResult >>> " + "The result of intent is null.");
            return;
        }

        // Each page arrives as a parcelable list under SONG_INFO_LIST. The end-of-results flag is
        // read separately below under isFinished.
        ArrayList<SBSongInfo> tempSongList = intent.getParcelableArrayListExtra("SONG_INFO_LIST");
        if (tempSongList == null || tempSongList.size() == 0) {
            LogMgr.getInstance().e(TAG, TAG + " ：： " + "dealSearchResult >>> " + "The result of song list is null.");
            if (!isNeedClear) {
                isFinished = true;
                mListView.stopLoadMore();
                ToastUtils.show(getContext(), "已没有更多数据");
            }
            return;
        }

        if (mSongList == null) {
            mSongList = new ArrayList<>();
        }
        //判断是否需要清空之前显示歌曲列表;
        if (isNeedClear) {
            // A new search (isNeedClear true) drops the earlier pages, while a load-more page is
            // appended. For example, 25 songs held plus a page of 25 gives 50.
            mSongList.clear();
        }
        mSongList.addAll(tempSongList);

        //保存关键字到单例模式类中;
        SearchKeyword.getInstance().saveKeyword(intent);
        // A missing isFinished extra counts as not finished, so load-more is enabled for that
        // page.
        isFinished = intent.getBooleanExtra("isFinished", false);

        if (isFinished) {
            mListView.setPullLoadEnable(false);
        } else {
            mListView.setPullLoadEnable(true);
        }
        //更新数据到Adapter中;
        notifySongResult(mSongList);
    }

    /**
     * 更新搜索结果歌曲列表;
     *
     * @param data
     */
    private void notifySongResult(ArrayList<SBSongInfo> data) {
        if (data != null) {
            mResultAdapter.setData(data);
        }
    }

    /**
     * 处理底部菜单的点击事件;
     *
     * @param v
     */
    @Override
    public void onClick(View v) {
        // Only the add-to-list and close buttons get this listener in initBottomDialog; the
        // add-to-song-list and delete buttons are hidden there.
        int id = v.getId();
        if (id == R.id.my_music_list_bottom_dialog_add_to_list_btn) {
            //添加到当前播放列表;
            if (bottomDialog != null) {
                bottomDialog.dismiss();
            }

            // mSelectPosition stays -1 until menuItemClick records a row. Pressing add before any
            // menu was opened only closes the dialog.
            if (mSelectPosition != -1) {
                //根据当前选择索引位置,获取当前的歌曲信息;
                SBSongInfo songInfo = mSongList.get(mSelectPosition);
                if (songInfo == null) {
                    ToastUtils.show(getContext(), "您选择的歌曲信息有误!");
                } else {
                    if (addSongInfo == null) {
                        addSongInfo = new ArrayList<SBSongInfo>();
                    }
                    addSongInfo.clear();
                    addSongInfo.add(songInfo);
                    // The chosen song is sent alone, as a one-item list, to the list type
                    // MUISC_LIST_TYPE_PLAYING.
                    addMusicToList(SmartBoxConstantDef.MUISC_LIST_TYPE_PLAYING, addSongInfo);
                }

            }
        } else if (id == R.id.my_music_list_bottom_dialog_close_btn) {
            if (bottomDialog != null) {
                bottomDialog.dismiss();
            }
        }
    }

    /**
     * 替换当前正在播放音乐
     *
     * @param parent
     * @param view
     * @param position
     * @param id
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The list position here is one higher than the song index, so position 1 selects
        // mSongList index 0. A row tap replaces playback instead of queueing.
        replaceSong(position - 1);
    }

    /**
     * 底部弹出菜单处理事件；
     *
     * @param position
     */
    private void menuItemClick(int position) {
        // Called from a row's menu icon with the adapter position, which needs no shift, unlike
        // onItemClick. The index is stored for onClick, which reads it once the user picks a
        // dialog button.
        LogMgr.getInstance().i(TAG, "The select positon is >>> " + position);
        if (bottomDialog != null) {
            bottomDialog.show();
        }
        //记录选中索引值;
        mSelectPosition = position;
    }

    /**********************************************************************/
    /**************************** API Event *******************************/
    /**********************************************************************/

    /**
     * 将歌曲添加到播放列表中;
     *
     * @param songList
     */
    private void addMusicToList(int listType, ArrayList<SBSongInfo> songList) {
        //先处理接口事件;
        List<String> events = new ArrayList<>();
        // The observer is registered before the service call, so it is already listening when the
        // RET_ASK_ADD_MUSIC_TO_LIST reply comes. It uses the host activity's observer, so the
        // fragment must be attached to MyMusicSearchActivity.
        events.add(AssiContacts.MediaAction.RET_ASK_ADD_MUSIC_TO_LIST);
        ObserverFactory.objectSubject().registerObserverOnce(((MyMusicSearchActivity) getContext()).observer, events);
        AssistantServiceUtils.MusicAddMusicToList(listType, songList);
    }

    /**
     * 替换播放歌曲
     */
    private void replaceSong(int selPosition) {
        //获取正在选择的歌曲,提示歌曲名称;
        SBSongInfo songInfo = mSongList.get(selPosition);
        // A null entry only skips the toast. The replacement list is still built from selPosition
        // and sent as the playing list.
        if (songInfo != null) {
            String songName = songInfo.mSongName;
            ToastUtils.show(getContext(), "" + songName);
        }
        // getReplaceSongList receives the chosen index and every loaded song, so the list sent
        // depends on how many pages have arrived.
        ArrayList<SBSongInfo> songInfos = MusicUtil.getInstance().getReplaceSongList(selPosition, mSongList);
        //音乐替换歌曲;
        AssistantServiceUtils.MusicReplaceSong(SmartBoxConstantDef.MUISC_LIST_TYPE_PLAYING, songInfos);
    }

    /**********************************************************************/
    /************************ Overwride Methods ***************************/
    /**********************************************************************/

    private boolean loadMoreSongInfo() {
        // A list that exists but holds no songs gives no page to continue from, so no request is
        // sent. A null list falls through and asks for page 1.
        if (mSongList != null && mSongList.isEmpty()) {
            return false;
        }

        //下一页索引值;
        int currPageIndex = 1;

        // Pages hold 25 songs, so the next page is size / 25 + 1. For example, 25 songs ask for
        // page 2 and 50 for page 3. Thirty songs also ask for page 2, because integer division
        // drops the partial page. Fewer than 25 keep page 1.
        if (mSongList != null && mSongList.size() >= 25) {
            currPageIndex = mSongList.size() / 25 + 1;
        }

        //加载更多之前,获取当前正在查询的关键字信息;
        SearchKeyword search = SearchKeyword.getInstance();
        // The keyword is the one dealSearchResult last saved, so load-more repeats the most recent
        // search that returned songs.
        String keyword = search.mKeyword;
        LogMgr.getInstance().e(TAG, TAG + " :: " + "loadMoreSongInfo >>> " + "keyword = " + keyword);

        ((MyMusicSearchActivity) getContext()).searchSongList(keyword,
                false, true, String.valueOf(currPageIndex));

        // true only means a request was handed to the activity, not that any songs arrived.
        return true;
    }

    @Override
    public void onRefresh() {
        //Do Nothings....
    }

    @Override
    public void onLoadMore() {
        //首先判断是否还有数据需要加载,如果没有则直接提示没有加载的数据了;
        if (isFinished && !mSongList.isEmpty()) {
            // When the last page has already come and songs are on screen, stopLoadMore resets the
            // footer and no request is sent.
            mListView.stopLoadMore();
            ToastUtils.show(getContext(), "已没有更多数据");
            return;
        }
        //有数据需要加载,直接进行加载;
        loadMoreSongInfo();
    }

    @Override
    public void onDestroyView() {
        // The dialog is dismissed before the view is torn down, so its window does not outlive the
        // fragment's view.
        if (bottomDialog != null && bottomDialog.isShowing()) {
            bottomDialog.dismiss();
        }
        super.onDestroyView();
    }

    /**********************************************************************/
    /********************************** The adapter ************************/
    /**********************************************************************/

    //歌曲搜索结果适配器;
    class SongResultAdapter extends BaseAdapter implements View.OnClickListener {
        /**
         * Private copy of the songs. setListData builds a new list in both branches, so this never
         * shares the fragment's mSongList.
         */
        private ArrayList<SBSongInfo> mData;
        private Context mContext;

        public SongResultAdapter(Fragment fragment, Context context, ArrayList<SBSongInfo> data) {
            this.mContext = context;
            setListData(data);
        }

        public SongResultAdapter(Context context, ArrayList<SBSongInfo> data) {
            this.mContext = context;
            setListData(data);
        }

        private void setListData(ArrayList<SBSongInfo> data) {
            if (data == null) {
                this.mData = new ArrayList<>();
            } else {
                this.mData = new ArrayList<>(data);
            }
        }

        /**
         * Replaces the whole list and redraws. There is no append, so each update must pass every
         * loaded song.
         */
        public void setData(ArrayList<SBSongInfo> data) {
            setListData(data);
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return mData.size();
        }

        @Override
        public Object getItem(int position) {
            return mData.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;

            // A row is inflated only when no recycled view is offered. Its child views are kept in
            // a ViewHolder stored as the tag and reused on later binds.
            if (convertView == null) {
                holder = new ViewHolder();

                convertView = View.inflate(mContext, R.layout.assi_music_list_item_layout, null);
                holder.mParent = (LinearLayout) convertView.findViewById(R.id.my_music_list_item_layout);
                holder.mItemLine = convertView.findViewById(R.id.my_music_list_item_font_line);
                //歌曲图片;
                holder.mRadioImg = (ImageView) convertView.findViewById(R.id.my_music_list_item_radio);
                //歌曲名称;
                holder.mSongNameTxv = (TextView) convertView.findViewById(R.id.my_music_list_item_song_name_tv);
                //歌曲名与歌手之间的短线;
                holder.mShortLineTxv = (TextView) convertView.findViewById(R.id.my_music_list_item_song_short_line_tv);
                //歌手名字;
                holder.mSingerNameTxv = (TextView) convertView.findViewById(R.id.my_music_list_item_singer_tv);
                //右侧菜单按钮;
                holder.mMenuImg = (ImageView) convertView.findViewById(R.id.my_music_list_item_menu_btn);

                convertView.setTag(holder);

            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // mPosition is rewritten on every bind, so a recycled row reports the song it now
            // shows, not the one it was first created for.
            holder.mPosition = position;
            //根据视图当前位置，绑定歌曲信息;

            holder.mSongNameTxv.setText(mData.get(position).mSongName);
            holder.mSingerNameTxv.setText(mData.get(position).mArtist);

            // The holder itself is the icon's tag. The listener reads mPosition when tapped, so it
            // always gets the row's current position rather than the bind-time value.
            holder.mMenuImg.setTag(holder);
            holder.mMenuImg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ViewHolder holder = (ViewHolder) v.getTag();
                    if (holder != null) {
                        LogMgr.getInstance().e(TAG, "select position = " + holder.mPosition);
                        menuItemClick(holder.mPosition);
                    }
                }
            });

            // The hidden line and the text colours are reset on every bind, so recycled rows all
            // look the same.
            holder.mItemLine.setVisibility(View.INVISIBLE);
            holder.mSongNameTxv.setTextColor(Color.parseColor("#333333"));
            holder.mSingerNameTxv.setTextColor(Color.parseColor("#999999"));
            holder.mShortLineTxv.setTextColor(Color.parseColor("#999999"));

            return convertView;
        }

        @Override
        public void onClick(View v) {
            if (bottomDialog != null) {
                bottomDialog.show();
            }
        }

        class ViewHolder {
            LinearLayout mParent;
            View mItemLine;
            ImageView mRadioImg;
            TextView mSongNameTxv;
            TextView mShortLineTxv;
            TextView mSingerNameTxv;
            ImageView mMenuImg;
            int mPosition;
        }
    }
}
