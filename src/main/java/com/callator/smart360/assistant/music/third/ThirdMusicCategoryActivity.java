/*
 * Opens the category screen for one music source type given in the intent, titles it by that type,
 * and fills a ThirdMusicCategoryAdapter with categories fetched through MusicResourceQuery. For
 * MUSIC_RESOURCE_TYPE_XIMALAYA it also fetches banners, starting shortly after the category
 * request, and hands them to the same adapter separately. Both requests share one progress dialog,
 * which whichever callback arrives first dismisses.
 */
package com.callator.smart360.assistant.music.third;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.callator.smart360.base.BaseActivity;
import com.callator.smart360.util.ToastUtils;
import com.briroto.R;
import com.ximalaya.ting.android.opensdk.model.banner.Banner;

import java.util.ArrayList;

import org.apache.http.conn.ConnectTimeoutException;

public class ThirdMusicCategoryActivity extends BaseActivity {

	private LinearLayout back;
	private TextView title;

	private int musicResourceType; //音源类型  1 喜马拉雅 / 2 蜻蜓FM / 3 工程师爸爸

	private ListView listview;
	private ThirdMusicCategoryAdapter adapter;
	
	/**
	 * These hold the last category and banner lists received, and each callback replaces its list
	 * as a whole.
	 */
	private ArrayList<ThirdMusicCategory> categorys;
	private ArrayList<Banner> banners ;

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.activity_third_music_category);
		// Order matters here: setupView needs musicResourceType to pick the title and build the
		// adapter, and the callbacks started in initData need that adapter.
		getIntentData();
		setupView();
		addListeners();
		initData();
	}

	private void getIntentData() {
		musicResourceType = getIntent().getIntExtra("MUSIC_RESOURCE_TYPE", 0);
	}

	private void initData() {
		showProgressDialogCanCancel(R.string.common_update_data);

		if(musicResourceType == MusicResourceQuery.MUSIC_RESOURCE_TYPE_XIMALAYA) {
			// The banner request runs 100 ms later through a Handler bound to the creating thread,
			// after the category request below has already been issued.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run () {
					getBanner();
				}
			}, 100);
		}

		MusicResourceQuery.getInstance().getMusicResourceCategory(musicResourceType, new MusicResourceQuery.IMusicResourceQueryCallbk() {

					@Override
					public void onEvent(int type, Object obj) {
						// The dialog is dismissed on every outcome, including callback types that
						// are not handled.
						dismissProgressDialog();
						switch (type) {
						case CALLBACK_TYPE_MUSIC_RESOURCE_CATEGORY_RESULT:
							categorys = (ArrayList<ThirdMusicCategory>)obj;
							adapter.changeMainItemData(categorys);
							break;
						case CALLBACK_TYPE_MUSIC_RESOURCE_CATEGORY_EXCEPTION:
							// A ConnectTimeoutException gets its own timeout toast, and any other
							// failure shows the generic load-failure message.
							if (obj instanceof ConnectTimeoutException) {
								ToastUtils.show(context, "连接超时");
							}else {
								ToastUtils.show(context, R.string.common_get_data_fail);
							}
							break;
						default:
							break;
						}
					}
				});
	}

	private void getBanner() {
		MusicResourceQuery.getInstance().getXimalayaBanner(new MusicResourceQuery.IMusicResourceQueryCallbk() {
			@Override
			public void onEvent(int type, Object obj) {
				// This also dismisses the shared progress dialog, which may already be gone if the
				// categories arrived first.
				dismissProgressDialog();
				switch (type) {
					case CALLBACK_TYPE_XIMALAYA_BANNER_RESULT:
						banners = (ArrayList<Banner>)obj;
						adapter.changeBannerData(banners);
						break;
					case CALLBACK_TYPE_XIMALAYA_BANNER_EXCEPTION:

						if (obj instanceof ConnectTimeoutException) {
							ToastUtils.show(context, "连接超时");
						}else {
							ToastUtils.show(context, R.string.common_get_data_fail);
						}
						break;
					default:
						break;
				}
			}
		});
	}

	private void addListeners() {
	}

	private void setupView() {
		back = (LinearLayout)findViewById(R.id.title_left_iv);
		back.setOnClickListener(this);
		title = (TextView)findViewById(R.id.title_center_tv);
		// An unknown type leaves the title as the layout defines it.
		switch (musicResourceType) {
		case MusicResourceQuery.MUSIC_RESOURCE_TYPE_XIMALAYA:
			title.setText("喜马拉雅");
			break;
		case MusicResourceQuery.MUSIC_RESOURCE_TYPE_QINGTING:
			title.setText("蜻蜓FM");
			break;
		case MusicResourceQuery.MUSIC_RESOURCE_TYPE_GCSBB:
			title.setText("工程师爸爸");
			break;
		default:
			break;
		}
		
		listview = (ListView) findViewById(R.id.third_music_category_listview);
		listview.setSelector(new ColorDrawable(0));
		
		// The adapter starts with no data and is given the list view and source type; category and
		// banner data arrive later through changeMainItemData and changeBannerData.
		adapter = new ThirdMusicCategoryAdapter(this, null, null,listview,musicResourceType);

		listview.setAdapter(adapter);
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
		// Asks the adapter to clear its cache when the screen closes.
		adapter.clearCache();		
	}

}
