/*
 * Lists the albums of one third-party music category, or a ready-made album list, and opens an
 * album's audio list when a row is tapped. getIntentData must run before setupView, because
 * setupView uses the resource type and the paging flag to decide whether refresh and load-more are
 * allowed. With a category id, initData fetches pages from MusicResourceQuery and handleList
 * merges each one into albumItems. Without one, the list passed in the intent is shown once with
 * no paging. The adapter gets a fresh copy of albumItems after each merge.
 */
package com.callator.smart360.assistant.music.third;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.callator.smart360.base.BaseActivity;
import com.callator.smart360.util.ToastUtils;
import com.callator.smart360.view.customview.XListView;
import com.briroto.R;

import java.util.ArrayList;

/**
 * 第三方乐库专辑页面
 */
public class ThirdMusicAlbumActivity extends BaseActivity implements XListView.IXListViewListener {

    private XListView listview;
    private ThirdMusicAlbumAdapter adapter;
    private LinearLayout back;
    private TextView title;

    private ThirdMusicCategory category;

    private ArrayList<ThirdMusicAlbum> albumItems;
    private int pageSize = 20;
    /**
     * Total album count the server reports in the first album of a page. It stays -1 until a
     * non-empty page arrives, and load-more is capped only once it is positive.
     */
    private int totalCount = -1;

    private int musicResourceType;

    private ArrayList<ThirdMusicAlbum> extraAlbumItems;//系统分类 (专辑/听单) 有些数据通过意图传递过来，不需要加载，有些需要加载

    private boolean isNeedScrollLoad;//判断是否需要分页


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_third_music_album);
        getIntentData();
        setupView();
        addListeners();

        back = (LinearLayout) findViewById(R.id.title_left_iv);
        back.setOnClickListener(this);
        title = (TextView) this.findViewById(R.id.title_center_tv);

        // A missing category or empty id means the albums came in the intent. handleList treats a
        // null list as empty, so the screen then shows no rows.
        if (category != null && !TextUtils.isEmpty(category.getId())) {
            title.setText("" + category.getName());
            showProgressDialogCanCancel(R.string.common_update_data);
            initData(false);
        } else {
            title.setText("听单");
            handleList(extraAlbumItems, false);
        }
    }

    private void initData(boolean isRefresh) {

        // The next page follows from the albums already held. With pageSize 20, both 40 and 45
        // albums ask for page 3, and fewer than 20 ask for page 1.
        int currentPage = 1;
        if (albumItems != null && albumItems.size() >= pageSize) {
            int count = albumItems.size();
            currentPage = count / pageSize + 1;
        }

        if (isRefresh) {//刷新当作第一次加载数据
            currentPage = 1;
        }

        MusicResourceQuery.getInstance().getMusicResourceAlbum(category.getId(), currentPage, pageSize, false, musicResourceType, new MusicResourceQuery.IMusicResourceQueryCallbk() {

            @Override
            public void onEvent(int taskType, Object obj) {
                // The callback hides the progress dialog and stops whichever pull indicator
                // started this call before it looks at the result.
                dismissProgressDialog();
                if (isRefresh) {
                    listview.stopRefresh();
                } else {
                    listview.stopLoadMore();
                }
                switch (taskType) {
                    case CALLBACK_TYPE_MUSIC_RESOURCE_ALBUM_RESULT://获取专辑
                        handleList((ArrayList<ThirdMusicAlbum>) obj, isRefresh);
                        break;
                    case CALLBACK_TYPE_MUSIC_RESOURCE_ALBUM_EXCEPTION:
                        ToastUtils.show(context, R.string.common_get_data_fail);
                        break;
                }
            }
        });
    }

    private void handleList(ArrayList<ThirdMusicAlbum> data, boolean isRefresh) {

        if (data == null) {
            data = new ArrayList<>();
        }

        if (!data.isEmpty()) {
            totalCount = data.get(0).getTotalCount();
        }

        // 刷新合并
        if (albumItems == null) {
            albumItems = new ArrayList<ThirdMusicAlbum>();
        }

        // A refresh puts new albums in front while keeping their order. Walking the page backwards
        // and inserting each at index 0 turns page [a, b, c] plus old items into [a, b, c,
        // old...]. Both branches skip albums that contains already finds, so overlapping pages add
        // no duplicate rows.
        if (isRefresh) {
            for (int i = data.size() - 1; i >= 0; i--) {
                ThirdMusicAlbum tempPkg = data.get(i);
                if (!albumItems.contains(tempPkg)) {
                    albumItems.add(0, tempPkg);
                }
            }
        } else {
            for (int i = 0; i < data.size(); i++) {
                if (!albumItems.contains(data.get(i))) {
                    albumItems.add(data.get(i));
                }
            }
        }

        //需要分页
        if (musicResourceType != 3) {//此类型不支持加载更多;
            //解决当总页数正好等于每页的大小时，继续显示加载更多;
            if (isNeedScrollLoad && albumItems.size() >= pageSize) {
                listview.setPullLoadEnable(true);
            }

            // Once the held count reaches the server total, load-more is turned off. For example,
            // with totalCount 20 and 20 albums, it is enabled just above and then disabled here.
            if (totalCount > 0) {
                if (albumItems.size() >= totalCount) {
                    listview.setPullLoadEnable(false);
                }
            }
        }
        adapter.changeData(albumItems);
    }

    private void setupView() {
        listview = (XListView) findViewById(R.id.third_music_album_listview);
        listview.setXListViewListener(this);
        listview.setPullLoadEnable(false);
        listview.setPullRefreshEnable(true);
        if (musicResourceType == MusicResourceQuery.MUSIC_RESOURCE_TYPE_GCSBB) {//此类型不支持刷新;
            listview.setPullRefreshEnable(false);
        }
        listview.setSelector(new ColorDrawable(Color.TRANSPARENT));
        adapter = new ThirdMusicAlbumAdapter(context, null);
        listview.setAdapter(adapter);

        if (!isNeedScrollLoad) {//如果不需要分页则不需要刷新加载
            listview.setPullLoadEnable(false);
            listview.setPullRefreshEnable(false);
        }
    }

    private void addListeners() {
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // List positions are one higher than album indexes. An out-of-range index throws,
                // the exception is swallowed, and album stays null, so the click is ignored.
                int i = position - 1;
                ThirdMusicAlbum album = null;
                try {
                    album = albumItems.get(i);
                } catch (Exception e) {
                }
                if (album != null) {
                    Intent intent = new Intent(context, ThirdMusicAudioActivity.class);
                    intent.putExtra("ALBUM_BEAN", album);
                    intent.putExtra("MUSIC_RESOURCE_TYPE", musicResourceType);
                    startActivity(intent);
                }
            }
        });
    }

    private void getIntentData() {
        category = (ThirdMusicCategory) getIntent().getSerializableExtra("CATEGORY_BEAN");
        // A missing resource type reads as 0. Together with the album list below, it decides in
        // setupView whether refresh and load-more are allowed.
        musicResourceType = getIntent().getIntExtra("MUSIC_RESOURCE_TYPE", 0);
        extraAlbumItems = (ArrayList<ThirdMusicAlbum>) getIntent().getSerializableExtra("ALBUM_LIST");

        if (extraAlbumItems != null) {//表示不需从网络加载数据
            isNeedScrollLoad = false;
        } else {
            isNeedScrollLoad = true;
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.title_left_iv) {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Empties the image loader's memory cache that the adapter used for covers once this
        // screen is gone.
        adapter.clearCache();
    }

    @Override
    public void onRefresh() {
        initData(true);
    }

    @Override
    public void onLoadMore() {
        initData(false);
    }


}
