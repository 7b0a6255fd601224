/*
 * Guides the user through adding a robot with one of two setup types, read from an intent extra
 * that defaults to 1. setupView scales fixed top margins to the screen height. changeViewWithType
 * then picks the images and tutorial video address for the current type. The switch button flips
 * the type in place and runs that selection again. Next starts BoxAddActivity with a bundle for
 * type 1, or BoxAddWithApHotActivity for type 2, and closes the guide. The video icon opens the
 * stored address in Html5Activity.
 */
package com.callator.smart360.assistant.devicemanager;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.callator.smart360.assistant.common.AssiNetUtils;
import com.callator.smart360.base.BaseActivity;
import com.callator.smart360.util.LogMgr;
import com.callator.smart360.view.Html5Activity;
import com.briroto.R;

/**
 * 添加机器人操作提示页面
 * 
 */
public class BoxAddGuideActivity extends BaseActivity {

	private static final String TAG = "BoxAddGuideActivity";
	// 顶部图片的位置距离屏幕顶部的距离
	private int marginTopIconPx = 90;
	// 顶部文字的位置距离屏幕顶部的距离
	private int marginTopTextPx = 70;
	// 顶部视频的位置距离屏幕顶部的距离
	private int marginTopVideoPx = 35;
	// 下一步按钮的位置距离屏幕顶部的距离
	private int marginTopNextPx = 60;

	// 屏幕放大比例
	private float heightScaleType;

	// 下一步btn
	private Button nextBtn;
	// 配置取消btn
	private Button cancelBtn;

	// 顶部图标
	private ImageView guideIv;
	// 顶部文字描述图标
	private ImageView guideTextIv;
	// 顶部视频教程图标
	private ImageView guideVideoIv;

	// 配置类型标识 1 - SmartLink ,2 - AP热点
	private int configType;
	// 当前配置方式所对应的视频教程链接
	private String mVideoUrl = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.assi_activity_box_add_guide);
		getIntentData();
		setupView();
		addListeners();
	}

	private void getIntentData() {
		configType = this.getIntent().getIntExtra("EXTRA_KEY_BOX_CONFIG_TYPE", 1);
	}

	private void addListeners() {
		cancelBtn.setOnClickListener(this);
		nextBtn.setOnClickListener(this);
		findViewById(R.id.box_add_guide_switch_btn).setOnClickListener(this);
	}

	private void setupView() {
		// The margin fields are pixel values for a 1280-pixel-tall screen, and this ratio rescales
		// them; for example, a 1920-pixel screen gives 1.5, so the 90-pixel icon margin becomes
		// 135.
		heightScaleType = (float) (getScreenHeightPx() * 1.0 / 1280);
		guideIv = (ImageView) findViewById(R.id.box_add_guide_iv);
		guideTextIv = (ImageView) findViewById(R.id.box_add_guide_text_iv);
		guideVideoIv = (ImageView) findViewById(R.id.box_add_guide_video_iv);

		guideVideoIv.setImageResource(R.drawable.config_box_video);
		guideVideoIv.setOnClickListener(this);
		nextBtn = (Button) findViewById(R.id.box_add_guide_next_btn);
		cancelBtn = (Button) findViewById(R.id.box_add_guide_cancel_btn);

		LinearLayout.LayoutParams iconParam = (LinearLayout.LayoutParams) guideIv.getLayoutParams();
		// Each cast to LinearLayout.LayoutParams only succeeds when the view's parent is a
		// LinearLayout, and the int cast truncates: on a 720-pixel screen the ratio is 0.5625, so
		// the 70-pixel text margin becomes 39.375 and then 39.
		iconParam.topMargin = (int) (heightScaleType * marginTopIconPx);
		LinearLayout.LayoutParams txtParam = (LinearLayout.LayoutParams) guideTextIv.getLayoutParams();
		txtParam.topMargin = (int) (heightScaleType * marginTopTextPx);
		LinearLayout.LayoutParams nextParam = (LinearLayout.LayoutParams) nextBtn.getLayoutParams();
		nextParam.topMargin = (int) (heightScaleType * marginTopNextPx);
		LinearLayout.LayoutParams videoParam = (LinearLayout.LayoutParams) guideVideoIv.getLayoutParams();
		videoParam.topMargin = (int) (heightScaleType * marginTopVideoPx);

		// This must run after the views are bound above, because it sets images on them.
		changeViewWithType();
	}

	private void changeViewWithType() {
		// A type other than 1 or 2 changes neither the images nor mVideoUrl, which then stays
		// empty.
		if (this.configType == 2) {
			guideIv.setImageResource(R.drawable.ap_img);
			guideTextIv.setImageResource(R.drawable.ap_caption);
			mVideoUrl = "http://v.youku.com/v_show/id_XMTQ0ODk3ODM2OA==.html";
		} else if (this.configType == 1) {
			guideIv.setImageResource(R.drawable.smartlink_img);
			guideTextIv.setImageResource(R.drawable.smartlink_caption);
			mVideoUrl = "http://v.youku.com/v_show/id_XMTQ0ODk3MjI1Mg==.html";
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.box_add_guide_next_btn) {
			Intent addIntent = null;
			// Only type 1 builds a KEY_BUNDLE bundle, holding isModify false and the current
			// network type from AssiNetUtils.
			if (configType == 1) {
				addIntent = new Intent();
				addIntent.setClass(context, BoxAddActivity.class);
				// 为添加程序传递参数
				Bundle bundle = new Bundle();
				bundle.putBoolean("isModify", false);
				int netType = AssiNetUtils.getInstance().getNetworkType(context);
				LogMgr.getInstance().i(TAG, "netWorkType = " + netType);
				bundle.putInt("KEY_NETWORK_TYPE", netType);
				addIntent.putExtra("KEY_BUNDLE", bundle);
			} else if (configType == 2) {
				addIntent = new Intent();
				addIntent.setClass(context, BoxAddWithApHotActivity.class);
				addIntent.putExtra("EXTRA_KEY_BOX_CONFIG_TYPE", configType);
			}
			// For an unknown type addIntent stays null, so Next does nothing and the guide stays
			// open.
			if (addIntent != null) {
				startActivity(addIntent);
				finish();
			}
		} else if (id == R.id.box_add_guide_cancel_btn) {
			finish();
		} else if (id == R.id.box_add_guide_video_iv) {
			Intent intent = new Intent(context, Html5Activity.class);
			intent.putExtra("EXTRA_KEY_HTML5_URL_STRING", mVideoUrl);
			// Unlike Next, this does not finish, so returning from the video lands back on the
			// guide.
			startActivity(intent);
		} else if (id == R.id.box_add_guide_switch_btn) {
			// The type flips without recreating the activity, and any value other than 2 becomes
			// 2.
			if (configType == 2) {
				configType = 1;
			} else {
				configType = 2;
			}
			changeViewWithType();
		}
	}

}
