/*
 * Shows the audio tracks of one album, or a list handed in by the caller, in a pull-to-refresh
 * list, and sends a tapped track plus those after it to the player as the new playing list. With
 * an album from the intent, pages are fetched through MusicResourceQuery: initData picks the page
 * number from how many items are already held, and handleList merges each page into audioItems and
 * the adapter. Without an album, the intent's list is shown once and both refresh and paging stay
 * off. A tap goes through replaceSong and getReplaceSongList to AssistantServiceUtils.
 */
package com.callator.smart360.assistant.music.third;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.callator.smart360.assistant.common.AssiUtils;
import com.callator.smart360.assistant.common.MusicUtil;
import com.callator.smart360.assistant.model.service.AssistantServiceUtils;
import com.callator.smart360.assistant.model.smartboxengine.media.SBSongInfo;
import com.callator.smart360.assistant.model.smartboxengine.SmartBoxConstantDef;
import com.callator.smart360.base.BaseActivity;
import com.callator.smart360.util.LogMgr;
import com.callator.smart360.util.ToastUtils;
import com.callator.smart360.view.customview.XListView;
import com.briroto.R;

import java.util.ArrayList;

public class ThirdMusicAudioActivity extends BaseActivity implements XListView.IXListViewListener {

	private final String TAG = ThirdMusicAudioActivity.class.getSimpleName();

	private LinearLayout back;
	private TextView title;

	private int musicResourceType; //音源类型  1 喜马拉雅 / 2 蜻蜓FM / 3 工程师爸爸
	private ThirdMusicAlbum mAlbum;
	
	
	private XListView listview;
	private ThirdMusicAudioAdapter adapter;
	
	/**
	 * Every track shown so far, in list order; it is created on the first handleList call and only
	 * grows afterwards, so its size drives the next page number.
	 */
	private ArrayList<ThirdMusicAudio> audioItems;
	private boolean isNeedScrollLoad; //是否需要滚动加载
	
	private ArrayList<ThirdMusicAudio> extraAudioItems;
	
	

	/**
	 * Items requested per page, and also the count that must be held before pull-up loading is
	 * enabled.
	 */
	private int pageSize = 20;
	
	/**
	 * Total taken from the first item of the latest non-empty response; it stays -1 until then,
	 * and only a positive value can switch paging off.
	 */
	private int totalCount = -1;

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.activity_third_music_audio);
		// Intent data must be read first, because setupView consults isNeedScrollLoad and
		// musicResourceType when configuring the list.
		getIntentData();
		setupView();
		addListeners();
		back = (LinearLayout)findViewById(R.id.title_left_iv);
		back.setOnClickListener(this);
		title = (TextView)findViewById(R.id.title_center_tv);
		if (mAlbum != null) {
			title.setText(""+mAlbum.getName());
			showProgressDialogCanCancel(R.string.common_update_data);
			initData(false);
		} else {
			title.setText("");
			// With no album, the caller's list is shown directly; handleList turns a null extra
			// into an empty list and shows the no-audio toast.
			handleList(extraAudioItems, false);
		}
	}

	private void getIntentData() {
		musicResourceType = getIntent().getIntExtra("MUSIC_RESOURCE_TYPE", 0);
		mAlbum = (ThirdMusicAlbum) getIntent().getSerializableExtra("ALBUM_BEAN");
		extraAudioItems = (ArrayList<ThirdMusicAudio>)getIntent().getSerializableExtra("AUDIO_LIST");
		// A supplied list is treated as complete, so scroll loading is needed only when no
		// AUDIO_LIST extra is present.
		if(extraAudioItems == null) {
            isNeedScrollLoad = true;
        } else {
		    isNeedScrollLoad = false;
        }
	
	}

	private void initData(final boolean isRefresh) {
		// The next page is derived from the items already held: with 45 items and pageSize 20 it
		// is 45 / 20 + 1 = 3, while fewer than 20 items, or none yet, gives page 1.
		int currentPage = 1;
		if (audioItems != null) {
			if (audioItems.size() < pageSize) {
				currentPage = 1;
			} else if (audioItems.size() >= pageSize) {
				currentPage = (audioItems.size()) / pageSize + 1;
			}
		}
		// Pull-down refresh always asks for page 1, whose items handleList then prepends.
		if (isRefresh) {
            currentPage = 1;
        }

		MusicResourceQuery.getInstance().getMusicResourceAudio(mAlbum.getId(), currentPage
				, pageSize, musicResourceType, new MusicResourceQuery.IMusicResourceQueryCallbk() {
					
					@Override
					public void onEvent(int type, Object obj) {
						// The list's refresh or load-more indicator is stopped before the outcome
						// is checked, so it also ends on failure.
						dismissProgressDialog();
						if (isRefresh) {
							listview.stopRefresh();
						}else {
							listview.stopLoadMore();
						}
						switch (type) {
						case CALLBACK_TYPE_MUSIC_RESOURCE_AUDIO_RESULT:
							LogMgr.getInstance().i(TAG,"==>ThirdMusicAudioActivity::initData():: data:" + new Gson().toJson(obj));
							handleList((ArrayList<ThirdMusicAudio>) obj , isRefresh);
							break;
						case CALLBACK_TYPE_MUSIC_RESOURCE_AUDIO_EXCEPTION:
							ToastUtils.show(context, R.string.common_get_data_fail);
							break;
						}
					}
				});
	}

    protected void handleList(ArrayList<ThirdMusicAudio> data, boolean isRefresh) {
		// A null page becomes empty so that the merge still runs and the adapter is still
		// refreshed.
		if (data == null) {
			data = new ArrayList<ThirdMusicAudio>();
		}
		
		if (!data.isEmpty()) {
			// The total and album name come from the first element only; a non-empty name replaces
			// the title taken from the intent album.
			totalCount = data.get(0).getTotalCount();
			if (!TextUtils.isEmpty(data.get(0).getAlbumName())) {
				title.setText(data.get(0).getAlbumName());
			}
		}
		
		if (audioItems == null) {
			audioItems = new ArrayList<ThirdMusicAudio>();
		}
		if (isRefresh) {
			// Walking the page backwards while inserting at index 0 keeps the page's order:
			// existing [c] with page [a, b] gives [b, c] and then [a, b, c].
			for (int index = data.size() - 1; index >= 0; index--) {
                ThirdMusicAudio tempPkg = data.get(index);
                if (!audioItems.contains(tempPkg)) {
                    audioItems.add(0, tempPkg);
                }
            }
		} else {
			for (int index = 0; index < data.size(); index++) {
				// Items that audioItems.contains already reports as present are skipped, which
				// absorbs repeats when a partial page is requested again.
				if (!audioItems.contains(data.get(index))) {
					audioItems.add(data.get(index));
				}
			}
		}
		// Type 3 never enables pull-up loading, leaving the disabled state set in setupView. For
		// other types, loading switches on once a full page is held and switches off when the held
		// count reaches a positive totalCount; for example, totalCount 45 disables it after the
		// third page.
		if(musicResourceType != 3){
			if (isNeedScrollLoad && audioItems.size() >= pageSize) {
				listview.setPullLoadEnable(true);
			}
			if (totalCount > 0) {
				if (audioItems.size() >= totalCount) {
					listview.setPullLoadEnable(false);
				}
			}
		}
		
		if (audioItems == null || audioItems.isEmpty()) {
			ToastUtils.show(context, "没有音频信息");
		}
		adapter.changeData(audioItems);
	}

	private void addListeners() {
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if(AssiUtils.getInstance().isFastDoubleClick())
					return;
				if (!(MusicUtil.getInstance().musicActionClickAble(R.id.music_action_replace_song_list))) {
					MusicUtil.getInstance().hintActionUnable(context);
				} else {
					int selIndex = position - 1;  //position包含列表头部，减1才是数据下标
					LogMgr.getInstance().i(TAG, "Click music audio position = "+selIndex);
                    replaceSong(selIndex);
                }
			}

		});
	}

	/**
	 * 替换集合并播放
	 * @param selPosition
	 */
	private void replaceSong(int selPosition) {
		// selPosition is a data index, already corrected for the list header by the click handler.
		ThirdMusicAudio audio = audioItems.get(selPosition);
		if (audio != null) {
			String songName = audio.getName();
			ToastUtils.show(context, "" + songName);
		}
		
		ArrayList<SBSongInfo> songInfos = getReplaceSongList(selPosition, audioItems);
		
		for (SBSongInfo songInfo : songInfos) {
			LogMgr.getInstance().i(TAG, "songInfo index = "+songInfo.toString());
		}
		
		// The built list is sent as the playing list, so the selected track comes first in it.
		AssistantServiceUtils.MusicReplaceSong(SmartBoxConstantDef.MUISC_LIST_TYPE_PLAYING, songInfos);
	}
	
	private ArrayList<SBSongInfo> getReplaceSongList(int selPosition, ArrayList<ThirdMusicAudio> tempSongList) {
		ArrayList<SBSongInfo> songList = null;
		if (tempSongList == null) {
			songList = null;
		}else {
			// Only indices from selPosition up to, but not including, the lesser of selPosition +
			// 50 and the list size are taken: with 100 items and selPosition 10 that is indices 10
			// to 59, and with 30 items it is 10 to 29.
			songList = new ArrayList<SBSongInfo>();
			int startIndex = selPosition;
			int endIndex;
			if (selPosition + 50 > tempSongList.size()) {
				endIndex = tempSongList.size();
			}else {
				endIndex = selPosition + 50 ;  //取几首歌
			}
			
			for (int i = 0; i < tempSongList.size(); i++) {
				if (!(startIndex > i || endIndex <= i)) {
					ThirdMusicAudio musicAudio = tempSongList.get(i);
					String songName = musicAudio.getName();
					String addr = musicAudio.getPlayUrl();
					String artist = musicAudio.getArtist();
					SBSongInfo songInfo = AssiUtils.getInstance().getSongInfo(addr, songName, artist);
					
					// Tracks for which AssiUtils returns no song info are left out, so the result
					// can be shorter than the window.
					if (songInfo != null) {
						songList.add(songInfo);
					}
				}
			}
		}
		return songList;
	}

	private void setupView() {
		listview = (XListView) findViewById(R.id.third_music_audio_listview);
		listview.setXListViewListener(this);
		// Pull-up loading starts off and is switched on by handleList once a full page arrives.
		listview.setPullLoadEnable(false);
		listview.setPullRefreshEnable(true);

		// MUSIC_RESOURCE_TYPE_GCSBB gets no pull-down refresh.
		if(musicResourceType == MusicResourceQuery.MUSIC_RESOURCE_TYPE_GCSBB){
			listview.setPullRefreshEnable(false);
		}

		// A transparent selector suppresses the pressed-row highlight.
		listview.setSelector(new ColorDrawable(0));

		adapter = new ThirdMusicAudioAdapter(context, null);
		listview.setAdapter(adapter);
		// A list supplied through the intent can be neither refreshed nor extended, so both
		// gestures are switched off last, overriding the settings above.
		if (!isNeedScrollLoad) {
			listview.setPullLoadEnable(false);
			listview.setPullRefreshEnable(false);
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.title_left_iv:
			finish();
			break;
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases the image loader's memory cache that held the row icons.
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
