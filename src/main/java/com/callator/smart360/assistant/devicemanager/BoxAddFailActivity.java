/*
 * Shows the failure screen after a robot network setup attempt, and adjusts its title,
 * switch-button text and tip to the setup type read from the intent. Clicks all go through
 * onClick. Back just closes the screen. Retry and switch both reopen BoxAddGuideActivity with a
 * type extra and close this screen, so the guide rebuilds itself for that type.
 */
package com.callator.smart360.assistant.devicemanager;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.callator.smart360.base.BaseActivity;
import com.briroto.R;

/**
 * 网络配置失败页提示页面
 * 
 */
public class BoxAddFailActivity extends BaseActivity {

	private LinearLayout back;
	private TextView title;
	// 配置方式
	private int type;
	// 切换配置方式的按钮
	private Button switchBtn;
	// 重试按钮
	private ImageView tryAgainBtn;
	// 使用说明文字提示
	private TextView tipTv; 
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.assi_activity_box_add_fail);
		getIntentData();
		setupView();
		addListeners();
	}
	
	private void getIntentData() {
		// A missing extra defaults to 1 (SmartLink), and any value other than 1 is shown as the
		// hotspot variant in setupView.
		type = this.getIntent().getIntExtra("EXTRA_KEY_BOX_CONFIG_TYPE", 1);
	}

	private void addListeners() {
		switchBtn.setOnClickListener(this);
		tryAgainBtn.setOnClickListener(this);
		back.setOnClickListener(this);
	}

	private void setupView() {
		back = (LinearLayout) findViewById(R.id.title_left_iv);
		title = (TextView) findViewById(R.id.title_center_tv);
		switchBtn = (Button) findViewById(R.id.box_add_fail_switch_type_btn);
		tryAgainBtn = (ImageView) findViewById(R.id.box_add_fail_try_again_btn);
		tipTv = (TextView) findViewById(R.id.box_add_fail_tip_tv);
		
		// Only the SmartLink case suggests trying the hotspot method; for every other type the tip
		// is set empty.
		if (type == 1) {
			title.setText("SmartLink");
			switchBtn.setText("热点连接");
			tipTv.setText("SmartLink是最主流的网络配置方式，具有网络连接速度快的特点，但也存在某些路由器无法配置的问题，如5G路由器等。您可以试下热点配置方式来添加您的米奇机器人。");
		} else {
			title.setText("热点");
			switchBtn.setText("SmartLink连接");
			tipTv.setText("");
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.title_left_iv) {
			finish();
		} else if (id == R.id.box_add_fail_switch_type_btn) {
			switchTypeConfig();
		} else if (id == R.id.box_add_fail_try_again_btn) {
			tryAgain();
		}
	}

	private void tryAgain() {
		Intent tryAgainIntent = new Intent(context, BoxAddGuideActivity.class);
		// Retry passes the same type unchanged, so the guide opens again in the mode that just
		// failed.
		tryAgainIntent.putExtra("EXTRA_KEY_BOX_CONFIG_TYPE", type);
		startActivity(tryAgainIntent);
		finish();
	}

	// 切换到另一种配置方式 (1 - SmartLink, 2 - 热点)
	private void switchTypeConfig() {
		// Type 2 maps to 1 and every other value maps to 2; for example, type 1 opens the guide
		// with type 2.
		int switchType = 2;
		if (type == 2) {
			switchType = 1;
		}

		Intent switchTypeIntent = new Intent(context, BoxAddGuideActivity.class);
		switchTypeIntent.putExtra("EXTRA_KEY_BOX_CONFIG_TYPE", switchType);
		startActivity(switchTypeIntent);
		finish();
	}
}
