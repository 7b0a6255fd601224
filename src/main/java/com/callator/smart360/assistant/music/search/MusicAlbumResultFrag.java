/*
 * Shows album search results in a list and lets the user page through them and open an album.
 * getAlbumList clears the stored albums and asks AssistantServiceUtils to search. Results come
 * back through dealSearchResult as a parcelable list in an Intent, which either replaces or
 * extends mAlbumList before a copy is handed to the adapter. The result's isFinished flag decides
 * whether pull-to-load stays on, and onLoadMore asks for the next 25-album page using the keyword
 * fields saved by SearchKeyword. initFragView must run before any result arrives, because
 * dealSearchResult uses the list view and the adapter it creates.
 */
package com.callator.smart360.assistant.music.search;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.callator.smart360.assistant.model.service.AssistantServiceUtils;
import com.callator.smart360.assistant.model.smartboxengine.media.SBAlbumInfo;
import com.callator.smart360.util.LogMgr;
import com.callator.smart360.util.ToastUtils;
import com.callator.smart360.view.customview.XListView;
import com.briroto.R;

import java.util.ArrayList;

/**
 * 专辑搜索结果Fragment。
 */

public class MusicAlbumResultFrag extends BaseFragment implements XListView.IXListViewListener,AdapterView.OnItemClickListener {
    private XListView mListView;
    private AlbumResultAdapter mResultAdapter;
    /**
     * Stays null until the first result arrives, then collects the albums of every page received
     * since the last clear.
     */
    private ArrayList<SBAlbumInfo> mAlbumList = null;
    private final String TAG = "MusicAlbumResultFrag";
    /**
     * Copied from the latest result's "isFinished" extra; it controls whether pull-to-load is
     * enabled and whether onLoadMore shows the no-more-data toast instead of asking again.
     */
    private boolean isFinished = false;
    /**
     * Holds whatever the service search call in getAlbumList returned; setNormalStatus sets it
     * back to false.
     */
    public boolean isInitList = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.assi_music_frag_result_info, container, false);
        initFragView(view);
        return view;
    }

    @Override
    protected void initFragView(View view) {
        mListView = (XListView) view.findViewById(R.id.music_search_result_list);
        mListView.setXListViewListener(this);
        // Pull-to-load starts off and is turned on by dealSearchResult only when a result is not
        // finished; refresh stays off for good, which is why onRefresh is empty.
        mListView.setPullLoadEnable(false);
        mListView.setPullRefreshEnable(false);

        // Passing null gives the adapter an empty list, so the view shows no rows until setData is
        // called.
        mResultAdapter = new AlbumResultAdapter(getContext(), null);
        mListView.setAdapter(mResultAdapter);

        mListView.setOnItemClickListener(this);
    }

    /**
     * Clears the stored albums without telling the adapter, so the rows already on screen stay
     * until the next setData.
     */
    public void setNormalStatus(){
        isInitList = false;
        if(mAlbumList != null){
            mAlbumList.clear();
        }
    }

    /**
     * 处理本地及广播发送的搜索结果，更新显示
     *
     * @param intent
     */
    public void dealSearchResult(boolean isNeedClear, Intent intent) {
        if (intent == null) {
            LogMgr.getInstance().e(TAG, "MusicAlbumResultFrag ：： dealSearchResult >>> The result of intent is null.");
            return;
        }
        ArrayList<SBAlbumInfo> tempAlbumList = intent
                .getParcelableArrayListExtra("ALBUM_INFO_LIST");

        if (tempAlbumList == null) {
            LogMgr.getInstance().e(TAG, "MusicAlbumResultFrag ：： dealSearchResult >>> The result of song list is null.");
            return;
        }
        if (mAlbumList == null) {
            mAlbumList = new ArrayList<>();
        }
        // True replaces the stored albums, as for a new search; false appends the incoming page to
        // those already shown.
        if (isNeedClear) {
            mAlbumList.clear();
        }
        mAlbumList.addAll(tempAlbumList);

        // loadMoreSongInfo reads the keyword fields saved here when it asks for the next page.
        SearchKeyword.getInstance().saveKeyword(intent);
        isFinished = intent.getBooleanExtra("isFinished", false);
        if(isFinished){
            mListView.setPullLoadEnable(false);
        }else{
            mListView.setPullLoadEnable(true);
        }
        // The adapter copies the list, so later changes to mAlbumList only show up after another
        // call here.
        notifySongResult(mAlbumList);
    }

    private void notifySongResult(ArrayList<SBAlbumInfo> data) {

        if (data != null) {
            mResultAdapter.setData(data);
        }
    }


    /**
     * Always returns true; the service call's own result is kept in isInitList.
     */
    public boolean getAlbumList(String keyword,String artist) {
        if (mAlbumList != null) {
            mAlbumList.clear();
        }
        isInitList = AssistantServiceUtils.MusicSearchAlbum(keyword, "",artist, "");
        return true;
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(getContext(), MusicAlbumSongActivity.class);
        // the list header takes position 0
        SBAlbumInfo albumInfo = (SBAlbumInfo) mResultAdapter.getItem(position-1);
        if (albumInfo != null) {
            Bundle bundle = new Bundle();
            bundle.putParcelable("album", albumInfo);
            intent.putExtra("KEY_BUNDLE", bundle);
            startActivity(intent);
        }
    }

    @Override
    public void onRefresh() {

    }

    @Override
    public void onLoadMore() {
        // The toast appears only when the last result was final and something was loaded; every
        // other case sends a new page request.
        if(isFinished && !mAlbumList.isEmpty()){
            mListView.stopLoadMore();
            ToastUtils.show(getContext(),"已没有更多数据");
        }else{
            loadMoreSongInfo();
        }
    }

    private boolean loadMoreSongInfo() {

        // With an empty list the load spinner is stopped and nothing is requested, so paging needs
        // at least one earlier result.
        if (mAlbumList != null && mAlbumList.isEmpty()) {
            mListView.stopLoadMore();
            return false;
        }
        // pages hold 25 albums each
        int currPageIndex = 1;
        // Integer division of the loaded count gives the next page. For example, 25 albums give
        // 25/25+1 = 2, 60 give 60/25+1 = 3, and fewer than 25 stay on page 1.
        if (mAlbumList != null && mAlbumList.size() >= 25) {
            int count = mAlbumList.size();
            currPageIndex = (count / 25) + 1;
        }

        SearchKeyword mSearchKeyword = SearchKeyword.getInstance();
        String keyword = mSearchKeyword.mKeyword;
        LogMgr.getInstance().e(TAG, "MusicAlbumResultFrag :: loadMoreSongInfo >>> keyword = " + keyword);

        // The page size of 25 matches the divisor above; the new page arrives later through
        // dealSearchResult with isNeedClear presumably false so it is appended.
        AssistantServiceUtils.MusicSearchAlbum(mSearchKeyword.mKeyword,
                mSearchKeyword.mSongName, mSearchKeyword.mArtist, mSearchKeyword.mAlbum, currPageIndex, 25);
        return true;
    }

    class AlbumResultAdapter extends BaseAdapter {

        private Context mContext;
        private ArrayList<SBAlbumInfo> mData;


        public AlbumResultAdapter(Fragment fragment, Context context,
                                 ArrayList<SBAlbumInfo> data) {
            mContext = context;
            setListData(data);
        }

        public AlbumResultAdapter(Context context,
                                 ArrayList<SBAlbumInfo> data) {
            mContext = context;
            setListData(data);
        }

        /**
         * Keeps its own copy of the list, so clearing or appending to the fragment's list does not
         * change the rows until setData runs again.
         */
        private void setListData(ArrayList<SBAlbumInfo> data) {
            if (data == null) {
                mData = new ArrayList<>();
            } else {
                mData = new ArrayList<>(data);
            }
        }

        public void setData(ArrayList<SBAlbumInfo> data) {
            setListData(data);
            this.notifyDataSetChanged();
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
            // The id is simply the row position, with no stable id from the album.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A fresh row inflates the layout and caches its child views in a ViewHolder tag, and
            // recycled rows reuse that holder instead of looking the views up again.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = View.inflate(mContext, R.layout.assi_music_list_item_layout, null);
                holder.mParent = ((LinearLayout) convertView.findViewById(R.id.my_music_list_item_layout));
                holder.mItemLine = convertView.findViewById(R.id.my_music_list_item_font_line);
                holder.mRadioImg = (ImageView) convertView.findViewById(R.id.my_music_list_item_radio);
                holder.mSongNameTxv = (TextView) convertView.findViewById(R.id.my_music_list_item_song_name_tv);
                holder.mShortLineTxv = (TextView) convertView.findViewById(R.id.my_music_list_item_song_short_line_tv);
                holder.mSingerNameTxv = (TextView) convertView.findViewById(R.id.my_music_list_item_singer_tv);
                holder.mMenuImg = (ImageView) convertView.findViewById(R.id.my_music_list_item_menu_btn);
                holder.mMenuImg.setImageResource(R.drawable.user_account_list_arrow);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // The shared music row layout is reused, so the album title goes into the song-name
            // view and the artist into the singer view.
            holder.mSongNameTxv.setText(mData.get(position).mAlbum);
            holder.mSingerNameTxv.setText(mData.get(position).mArtist);

            // The divider and the text colours are set on every bind, so each recycled row looks
            // the same whatever it showed before.
            holder.mItemLine.setVisibility(View.INVISIBLE);

            holder.mSongNameTxv.setTextColor(Color.parseColor("#333333"));
            holder.mSingerNameTxv.setTextColor(Color.parseColor("#999999"));
            holder.mShortLineTxv.setTextColor(Color.parseColor("#999999"));

            return convertView;
        }

        class ViewHolder {
            LinearLayout mParent;
            View mItemLine;
            ImageView mRadioImg;
            TextView mSongNameTxv;
            TextView mShortLineTxv;
            TextView mSingerNameTxv;
            ImageView mMenuImg;
        }


    }


}
