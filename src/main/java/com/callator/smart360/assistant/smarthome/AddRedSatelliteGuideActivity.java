/*
 * Shows a guide screen before a red satellite is added, and needs a room id in the launching
 * intent. It lays out the illustration, hint image, video image and next button with top margins
 * scaled to the screen height. Tapping next forwards the room id to AddRedSatelliteActivity. The
 * video image opens the guide video in Html5Activity, while back and cancel simply close the
 * screen.
 */
package com.callator.smart360.assistant.smarthome;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.callator.smart360.assistant.AssiBaseActivity;
import com.callator.smart360.view.Html5Activity;
import com.briroto.R;

/**
 * 添加红卫星
 * 
 */
public class AddRedSatelliteGuideActivity extends AssiBaseActivity {

	private LinearLayout back;
	private ImageView guideIv;
	private ImageView guideTextIv;
	/** 视频 */
	private ImageView guideVideoIv;
	/** 下一步 */
	private Button nextBtn;
	/** 取消 */
	private Button cancelBtn;
	/** 屏幕高度的比例 */
	private float heightScaleType;
	/** 图标距离顶部的距离 */
	private int marginTopIconPx = 60;
	/** 文字距离顶部的距离 */
	private int marginTopTextPx = 85;
	/** 视频距离顶部的距离 */
	private int marginTopVideoPx = 35;
	/** 添加按钮距离顶部的距离 */
	private int marginTopNextPx = 83;
	/** 视频地址 */
	private final String VIDEO_URL = "http://v.youku.com/v_show/id_XMTQ1MTM4MjAyNA==.htmls";

	/**
	 * Room id taken from the launching intent and forwarded unchanged to AddRedSatelliteActivity.
	 */
	private String roomId = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.assi_activity_add_red_satellite_guide);

		getDataFromParent();

	}

	private void getDataFromParent() {
		Intent intent = getIntent();
		roomId = intent.getStringExtra("roomID");
		// A null or empty id finishes the guide without building any views.
		if (roomId != null && roomId.length() != 0) {
			initView();
		} else {
			finish();
		}
	}

	private void initView() {
		back = (LinearLayout) findViewById(R.id.title_left_iv);
		back.setOnClickListener(this);

		// Margins are given for a 1280 px tall screen; e.g. on a 1920 px screen the scale is 1.5,
		// so the icon margin of 60 becomes 90 px and the next-button margin of 83 becomes 124 px
		// after truncation.
		heightScaleType = (float) (1.0 * getScreenHeightPx() / 1280);

		guideIv = (ImageView) findViewById(R.id.add_red_satellite_guide_img);
		guideTextIv = (ImageView) findViewById(R.id.add_red_satellite_guide_text);
		guideVideoIv = (ImageView) findViewById(R.id.add_red_satellite_guide_video);
		guideVideoIv.setImageResource(R.drawable.config_red_satellite_video);
		nextBtn = (Button) findViewById(R.id.add_red_satellite_guide_next);
		cancelBtn = (Button) findViewById(R.id.add_red_satellite_guide_cancel);

		// The casts need these views to sit in a LinearLayout; the margins are written into the
		// existing params objects before the first layout pass uses them.
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) guideIv
				.getLayoutParams();
		params.topMargin = (int) (heightScaleType * marginTopIconPx);
		LinearLayout.LayoutParams params1 = (LinearLayout.LayoutParams) guideTextIv
				.getLayoutParams();
		params1.topMargin = (int) (heightScaleType * marginTopTextPx);
		LinearLayout.LayoutParams params2 = (LinearLayout.LayoutParams) nextBtn
				.getLayoutParams();
		params2.topMargin = (int) (heightScaleType * marginTopNextPx);
		LinearLayout.LayoutParams params3 = (LinearLayout.LayoutParams) guideVideoIv
				.getLayoutParams();
		params3.topMargin = (int) (heightScaleType * marginTopVideoPx);

		guideIv.setImageResource(R.drawable.config_red_satellite_step1);
		guideTextIv.setImageResource(R.drawable.config_red_satellite_hint);

		addListener();
	}

	/**
	 * 为控件添加监听
	 */
	private void addListener() {
		guideVideoIv.setOnClickListener(this);
		nextBtn.setOnClickListener(this);
		cancelBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.title_left_iv) {
			finish();
		// 下一步
		} else if (id == R.id.add_red_satellite_guide_next) {
			addRedSatellite();
		// 取消
		} else if (id == R.id.add_red_satellite_guide_cancel) {
			finish();
		} else if (id == R.id.add_red_satellite_guide_video) {
			// Passes the video page address and a screen title as extras to Html5Activity.
			startActivity(new Intent(context, Html5Activity.class)
					.putExtra("EXTRA_KEY_HTML5_URL_STRING", VIDEO_URL)
					.putExtra("title", "添加红卫星"));
		}
	}

	/**
	 * 添加红卫星
	 */
	private void addRedSatellite() {
		Intent intent = new Intent();
		intent.putExtra("roomID", roomId);
		intent.setClass(context, AddRedSatelliteActivity.class);
		startActivity(intent);
		// The guide finishes after starting the add screen, so backing out of that screen does not
		// return here.
		finish();
	}
}
