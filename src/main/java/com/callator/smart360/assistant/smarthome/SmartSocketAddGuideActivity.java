/*
 * Shows a guide screen before smart socket setup and passes on the list of devices that already
 * exist. onCreate first reads that list from the intent, then finds the views and positions them,
 * then wires both buttons to onClick. Next opens SmartSocketWifiCfgActivity with the same list and
 * closes this screen, and cancel only closes it.
 */
package com.callator.smart360.assistant.smarthome;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.callator.smart360.base.BaseActivity;
import com.callator.smart360.util.LogMgr;
import com.briroto.R;

import java.util.ArrayList;

public class SmartSocketAddGuideActivity extends BaseActivity {
	private ImageView guideIv;
	private ImageView guideTextIv;
	private Button nextBtn;
	private Button cancelBtn;
	private float heightScaleType;
	// 等比例ui高度*1280
	private int marginTop1Px = 180;
	private int marginTop2Px = 130;
	private int marginTop3Px = 74;
	private ArrayList<String> exsitsDevs;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.assi_activity_socket_add_guide);
		// getIntentData runs first so that exsitsDevs is set before any click. setupView must come
		// before addListeners because it assigns the buttons that addListeners uses.
		getIntentData();
		setupView();
		addListeners();
	}

	@SuppressWarnings("unchecked")
	private void getIntentData() {
		ArrayList<String> exsitsDevs  = (ArrayList<String>) getIntent().getSerializableExtra("EXTRA_KEY_SMART_SOCKET_EXISTS_DEVICES");	
		LogMgr.getInstance().i("SmartSocketAddGuideActivity", "==>SmartSocketAddGuideActivity: getIntentData():: exsitsDevs::"+exsitsDevs);
		// A missing extra becomes an empty list, so the next screen always receives a non-null
		// list.
		if(exsitsDevs == null)
			exsitsDevs = new ArrayList<String>();
		
		setExsitsDevs(exsitsDevs);
	 
	}
	
	synchronized public void setExsitsDevs(ArrayList<String> e){
		this.exsitsDevs = e;
	}

	private void addListeners() {
		nextBtn.setOnClickListener(this);
		cancelBtn.setOnClickListener(this);
	}

	private void setupView() {
		// The scale is the value of getScreenHeightPx() divided by a 1280 reference. For a value
		// of 1920 it is 1.5, so the 180, 130 and 74 margins become 270, 195 and 111.
		heightScaleType = (float) (getScreenHeightPx() * 1.0 / 1280);
		guideIv = (ImageView) findViewById(R.id.box_socket_guide_iv);
		guideTextIv = (ImageView) findViewById(R.id.box_socket_guide_text_iv);
		nextBtn = (Button) findViewById(R.id.box_socket_guide_next_btn);
		cancelBtn = (Button) findViewById(R.id.box_socket_guide_cancel_btn);
		// The params are edited in place inside onCreate, before the first layout pass, so no
		// setLayoutParams call follows. The casts require these views to sit in a LinearLayout.
		LinearLayout.LayoutParams p1 = (LinearLayout.LayoutParams) guideIv.getLayoutParams();
		p1.topMargin = (int) (heightScaleType * marginTop1Px);

		LinearLayout.LayoutParams p2 = (LinearLayout.LayoutParams) guideTextIv.getLayoutParams();
		p2.topMargin = (int) (heightScaleType * marginTop2Px);

		LinearLayout.LayoutParams p3 = (LinearLayout.LayoutParams) nextBtn.getLayoutParams();
		p3.topMargin = (int) (heightScaleType * marginTop3Px);
		guideIv.setImageResource(R.drawable.socket_img);
		guideTextIv.setImageResource(R.drawable.socket_caption);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.box_socket_guide_next_btn) {
			Intent i = new Intent();
			i.setClass(context, SmartSocketWifiCfgActivity.class);
			i.putExtra("EXTRA_KEY_SMART_SOCKET_EXISTS_DEVICES", exsitsDevs);
			startActivity(i);
			// finish() removes the guide, so leaving the Wi-Fi setup screen does not return here.
			finish();
		} else if (id == R.id.box_socket_guide_cancel_btn) {
			finish();
		}
	}
}
