/*
 * Shows and edits the start conditions of one scene, passed in as a parcelable under
 * KEY_APP_SCENE_INFO. onCreateView reads the scene, shows either the wifi row or the sensor row
 * depending on the scene name, and fills the time and day labels from it. Taps on the switch rows
 * flip flags on the shared info object and swap the switch image. Tapping the time row opens
 * SetSceneTimeActivity, whose result replaces info and refreshes the labels. nextStep publishes
 * the current info to observers as a REPLACE_SCENE_TASK event.
 */
package com.callator.smart360.assistant.smarthome;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.callator.smart360.assistant.common.AssiContacts;
import com.callator.smart360.assistant.common.AssiUtils;
import com.callator.smart360.assistant.model.observer.ObserverFactory;
import com.callator.smart360.util.LogMgr;
import com.briroto.R;

import org.litepal.util.LogUtil;

public class SceneStartConditionFrag extends Fragment implements View.OnClickListener {

	private final String TAG = SceneStartConditionFrag.class.getSimpleName();

	/**
	 * Used as both the request code and the expected result code in onActivityResult, so the time
	 * screen must return this same value (2) for its result to be applied.
	 */
	public static final int TO_SCENE_SET_START_TIME = 0x0002;

	/**
	 * Set in onAttach and used as the Context for the intent that opens the time screen.
	 */
	private Activity mActivity;
	private TextView mTimeCondition;
	private TextView mDayCondition;

	private LinearLayout mTimeConditionBtn;
	private LinearLayout mTimeConditionImgBtn;
	private LinearLayout mScesorEableBtn;
	private LinearLayout mSensorEnableImgBtn;
	private LinearLayout mWifiEnableBtn;
	private LinearLayout mWifiEnableImgBtn;

	private ImageView mTimeEnableImg;
	private ImageView mSensorEnableImg;
	private ImageView mWifiEnableImg;

	/**
	 * The scene being edited: every switch toggles a flag on this object, and the copy returned
	 * from the time screen replaces it wholesale.
	 */
	private SBSceneInfo info;

	@Override
	public void onAttach(Activity activity) {
		mActivity = activity;
		super.onAttach(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.assi_frag_scene_start_condition, container, false);
		// A missing key leaves info null, which initViewBySceneType checks before touching the
		// rows or labels.
		info = getArguments().getParcelable("KEY_APP_SCENE_INFO");
		initView(view);
		return view;
	}

	private void initView(View view) {
		mTimeConditionBtn = (LinearLayout) view.findViewById(R.id.scene_condition_time_btn);
		mTimeConditionBtn.setOnClickListener(this);
		mTimeCondition = (TextView) view.findViewById(R.id.scene_condition_time_txv);
		mDayCondition = (TextView) view.findViewById(R.id.scene_condition_day_txv);
		mTimeEnableImg = (ImageView) view.findViewById(R.id.scene_condition_time_img);
		mTimeConditionImgBtn = (LinearLayout) view.findViewById(R.id.scene_condition_time_enable);
		mTimeConditionImgBtn.setOnClickListener(this);

		mScesorEableBtn = (LinearLayout) view.findViewById(R.id.scene_condition_Sensor_btn);
		mSensorEnableImg = (ImageView) view.findViewById(R.id.scene_condition_Sensor_img);
		mSensorEnableImgBtn = (LinearLayout) view.findViewById(R.id.scene_condition_Sensor_enable);
		mSensorEnableImgBtn.setOnClickListener(this);

		mWifiEnableBtn = (LinearLayout) view.findViewById(R.id.scene_condition_wifi_btn);
		mWifiEnableImg = (ImageView) view.findViewById(R.id.scene_condition_wifi_img);
		mWifiEnableImgBtn = (LinearLayout) view.findViewById(R.id.scene_condition_wifi_enable);
		mWifiEnableImgBtn.setOnClickListener(this);
		initViewBySceneType(info);
	}

	/**
	 * Chooses which extra condition row appears: a scene whose name is neither of the two checked
	 * here gets the wifi row with wifi checking turned on, while those two names get the sensor
	 * row instead. Execution is switched on in both cases before the labels are filled.
	 */
	private void initViewBySceneType(SBSceneInfo sceneInfo) {
		if (null == sceneInfo) {
			LogMgr.getInstance().e(TAG, "initViewBySceneType sceneInfo is null");
			return;
		}
		if (!"起床模式".equals(sceneInfo.mSceneName)
				&& !"睡觉模式".equals(sceneInfo.mSceneName)) { // 其他情景模式
			mWifiEnableBtn.setVisibility(View.VISIBLE);
			info.mCheckWifi = true;
		} else { // 起床模式或睡觉模式
			mScesorEableBtn.setVisibility(View.VISIBLE);
		}
		// Forces execution on each time the view is built, overriding whatever the passed scene
		// held.
		info.mExecute = true;
		initViewDataBySceneType(sceneInfo);
	}

	private void initViewDataBySceneType(SBSceneInfo sceneInfo) {
		if (null == sceneInfo) {
			LogMgr.getInstance().e(TAG, "initViewDataBySceneType sceneInfo is null");
			return;
		}
		// An empty string is passed because the label contents are taken from info itself in
		// setResultView.
		setResultView("");
	}

	/**
	 * Publishes the edited scene, so receivers of REPLACE_SCENE_TASK get info with whatever flags
	 * and times the user set on this screen.
	 */
	public void nextStep() {
		sendObserverEvents(info);
	}

	private void sendObserverEvents(SBSceneInfo info) {
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putParcelable("KEY_APP_SCENE_INFO", info);
		intent.putExtra("KEY_BUNDLE", bundle);
		intent.setAction(AssiContacts.AppAction.REPLACE_SCENE_TASK);
		ObserverFactory.objectSubject().notifyChanged(intent, AssiContacts.AppAction.REPLACE_SCENE_TASK);
	}

	/**
	 * Each switch row inverts one flag on info and shows the on or off image to match; taps are
	 * ignored while info is null.
	 */
	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.scene_condition_time_btn) {
			setstartTime();
		} else if (id == R.id.scene_condition_time_enable) {
			if (info != null) {
				info.mExecute = !info.mExecute;
				if (info.mExecute) {
					mTimeEnableImg.setImageResource(R.drawable.icon_switch_on);
				} else {
					mTimeEnableImg.setImageResource(R.drawable.icon_switch_off);
				}
			}
		} else if (id == R.id.scene_condition_Sensor_enable) {
			if (info != null) {
				info.mDetectionSensor = !info.mDetectionSensor;

				if (info.mDetectionSensor) {
					mSensorEnableImg.setImageResource(R.drawable.icon_switch_on);
				} else {
					mSensorEnableImg.setImageResource(R.drawable.icon_switch_off);
				}
			}
		} else if (id == R.id.scene_condition_wifi_enable) {
			if (info != null) {
				info.mCheckWifi = !info.mCheckWifi;
				if (info.mCheckWifi) {
					mWifiEnableImg.setImageResource(R.drawable.icon_switch_on);
				} else {
					mWifiEnableImg.setImageResource(R.drawable.icon_switch_off);
				}
			}
		}
	}

	/**
	 * 设置开始时间
	 */
	private void setstartTime() {
		Intent intent = new Intent(mActivity, SetSceneTimeActivity.class);
		Bundle bundle = new Bundle();
		bundle.putParcelable("KEY_APP_SCENE_INFO", info);
		intent.putExtra("KEY_BUNDLE", bundle);
		startActivityForResult(intent, TO_SCENE_SET_START_TIME);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		LogUtil.d(TAG, "requestCode = " + requestCode + " resultCode = " + resultCode);
		// Both codes must equal TO_SCENE_SET_START_TIME, so any other result, such as a cancel,
		// leaves info and the labels unchanged.
		if (TO_SCENE_SET_START_TIME == requestCode && TO_SCENE_SET_START_TIME == resultCode) {
			Bundle bundle = data.getBundleExtra("KEY_BUNDLE");
			if (bundle != null) {
				String text = bundle.getString("weekValue");
				// Replaces info with the time screen's copy, so later toggles and nextStep act on
				// the returned scene rather than the original argument.
				info = bundle.getParcelable("KEY_APP_SCENE_INFO");
				setResultView(text);
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void setResultView(String text) {
		mDayCondition.setText(text);
		// The day label shows the week names that AssiUtils builds from mExecuteDays, and the time
		// label shows the range joined by a tilde; for example, a start of 07:00 and an end of
		// 08:00 give 07:00~08:00.
		mDayCondition.setText(AssiUtils.getInstance().getWeekByWeekID(info.mExecuteDays));
		mTimeCondition.setText(info.mStartTime + "~" + info.mEndTime);
	}
}
