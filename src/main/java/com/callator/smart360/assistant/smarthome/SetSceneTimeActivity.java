/*
 * Edits the start time, end time and weekdays of a scene passed in by the caller, then returns the
 * edited scene as the activity result. Four cyclic wheels show hour and minute lists from
 * AssiUtils. initViewBySceneInfo positions them from the scene's colon-separated time strings and
 * fills in the weekday text. Each wheel's scroll listener flags that wheel while it moves, and
 * setCurrTime copies all four wheel values into the time strings only when no flag is set. The
 * weekday row opens SetSceneWeekActivity and stores the chosen week ID back into the scene; Save
 * refreshes the time strings and hands the scene and weekday text back in a bundle.
 */
package com.callator.smart360.assistant.smarthome;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.callator.smart360.assistant.AssiBaseActivity;
import com.callator.smart360.assistant.common.AssiUtils;
import com.callator.smart360.assistant.view.wheelview.OnWheelScrollListener;
import com.callator.smart360.assistant.view.wheelview.WheelItemAdapter;
import com.callator.smart360.assistant.view.wheelview.WheelView;
import com.callator.smart360.util.LogMgr;
import com.callator.smart360.util.ToastUtils;
import com.briroto.R;

import java.util.List;

import org.litepal.util.LogUtil;

public class SetSceneTimeActivity extends AssiBaseActivity {

	private final String TAG = SetSceneTimeActivity.class.getSimpleName();
	
	private Context mContext;
	
	private WheelView mStartHourWheel;
	private WheelView mStartMinuteWheel;
	
	private WheelView mEndHourWheel;
	private WheelView mEndMinuteWheel;
	
	/**
	 * Wheel values as text; they remain "00" until setCurrTime reads the wheels.
	 */
	private String mStartHourStr = "00";
	private String mStartMinuteStr = "00";
	
	private String mEndHourStr = "00";
	private String mEndMinuteStr = "00";
	
	private List<String> mHourData = null;
	private List<String> mMinusData = null;
	
	private LinearLayout mWeekBtn = null;
	private TextView mWeekTxv = null;
	
	/**
	 * Serves as both the request code for the weekday screen and the result code it must return.
	 */
	public static final int TO_SENCE_SET_WEEK_SAVE_BUTTON = 3;
	
	public static final String IS_SET_WEEK_KEY = "IS_SET_WEEK_KEY";
	public static final String WEEK_VALUE      = "WEEK_VALUE";  // 星期对应值
	
	/**
	 * The scene being edited; its fields are changed in place and the same object is returned on
	 * save.
	 */
	private SBSceneInfo info = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.assi_activity_set_scene_time);
		
		getDataFromParent();
	}
	
	private void getDataFromParent() {
		mContext = this;
		Bundle bundle = getIntent().getBundleExtra("KEY_BUNDLE");
		if (bundle != null) {
			info = (SBSceneInfo) bundle.getParcelable("KEY_APP_SCENE_INFO");
		}
		
		// A missing bundle or a missing scene both end here, so initView and the wheels are never
		// set up.
		if (info == null) {
			ToastUtils.show(mContext, "选择的情景模式错误");
			finish();
		} else {
			initView();
		}
	}

	private void initView() {
		initTitleView("返回", "时间设置", "保存");
		
		mStartHourWheel = (WheelView) findViewById(R.id.scene_time_start_hour);
		mStartMinuteWheel  = (WheelView) findViewById(R.id.scene_time_start_minute);
		
		mEndHourWheel = (WheelView) findViewById(R.id.scene_time_end_hour);
		mEndMinuteWheel  = (WheelView) findViewById(R.id.scene_time_end_minute);
		
		// The same hour and minute lists back both the start and end wheels and are later indexed
		// by wheel position in setCurrTime.
		mHourData  = AssiUtils.getInstance().getHourList();
		mMinusData = AssiUtils.getInstance().getMinuteList();
		
		mStartHourWheel.setViewAdapter(new WheelItemAdapter(mContext, mHourData));
		mStartHourWheel.setCurrentItem(0);
		mStartHourWheel.addScrollingListener(mStartHourScrolledListener);
		mStartHourWheel.setCyclic(true);
		
		mStartMinuteWheel.setViewAdapter(new WheelItemAdapter(mContext, mMinusData));
		mStartMinuteWheel.setCurrentItem(0);
		mStartMinuteWheel.addScrollingListener(mStartMinuteScrolledListener);
		mStartMinuteWheel.setCyclic(true);
		
		
		mEndHourWheel.setViewAdapter(new WheelItemAdapter(mContext, mHourData));
		mEndHourWheel.setCurrentItem(0);
		mEndHourWheel.addScrollingListener(mEndHourScrolledListener);
		mEndHourWheel.setCyclic(true);
		
		mEndMinuteWheel.setViewAdapter(new WheelItemAdapter(mContext, mMinusData));
		mEndMinuteWheel.setCurrentItem(0);
		mEndMinuteWheel.addScrollingListener(mEndMinuteScrolledListener);
		mEndMinuteWheel.setCyclic(true);

		mWeekBtn = (LinearLayout) findViewById(R.id.scene_time_week_btn);
		mWeekBtn.setOnClickListener(this);
		
		mWeekTxv = (TextView) findViewById(R.id.scene_time_week_txv);
		
		// Runs after every wheel has its adapter, so it can move wheels away from the index-0
		// default.
		initViewBySceneInfo(info);
		
	}
	
	private void initViewBySceneInfo(SBSceneInfo info) {
		String startTime   = info.mStartTime;
		String endTime     = info.mEndTime;
		String executeDays = info.mExecuteDays;
		
		// A null start or end time leaves its wheels at index 0. For "08:30", the split gives "08"
		// and "30", which become indexes 8 and 30.
		if (startTime != null) {
			String[] startTimeArr = startTime.split(":");
			
			int hourIndex = getIndexByTime(startTimeArr[0]);
			int minuteIndex = getIndexByTime(startTimeArr[1]);
			
			mStartHourWheel.setCurrentItem(hourIndex);
			mStartMinuteWheel.setCurrentItem(minuteIndex);
			
			
		}
		
		if (endTime != null) {
			String[] endTimeArr = endTime.split(":");
			
			int hourIndex = getIndexByTime(endTimeArr[0]);
			int minuteIndex = getIndexByTime(endTimeArr[1]);
			
			mEndHourWheel.setCurrentItem(hourIndex);
			mEndMinuteWheel.setCurrentItem(minuteIndex);
			
		}
		
		// The stored week ID is turned into display text by AssiUtils; a null ID leaves the label
		// as the layout sets it.
		if (executeDays != null) {
			String value = AssiUtils.getInstance().getWeekByWeekID(executeDays);
			mWeekTxv.setText(value);
		}
	}
	
	/**
	 * Turns a time part into a wheel index by dropping one leading zero and parsing the rest. "08"
	 * becomes "8" and then 8, and "00" becomes "0" and then 0. Text that is not a number makes
	 * Integer.valueOf throw.
	 */
	private int getIndexByTime(String time) {
		if (time.startsWith("0")) {
			time = time.substring(1);
			LogMgr.getInstance().i(TAG, "timeValue = " + time);
		}
		
		// The parsed number is used directly as the wheel position.
		int value = Integer.valueOf(time);
		
		LogMgr.getInstance().i(TAG, "index = " + value);
		return value;
	}
		
	@Override
	public void onClick(View v) {
		int ID = v.getId();
		if (ID == R.id.title_left_btn) {
			finish();
		} else if (ID == R.id.scene_time_week_btn) {
			Intent intent = new Intent(mContext, SetSceneWeekActivity.class);
			// Passes the current week ID so the weekday screen can start from it.
			intent.putExtra(WEEK_VALUE, info.mExecuteDays);
			this.startActivityForResult(intent, TO_SENCE_SET_WEEK_SAVE_BUTTON);
		} else if (ID == R.id.title_right_tv_btn) {
			setTimeResult();
		}
		
	}
	
	private void setTimeResult() {
		// Reads the wheels again so that the saved times match their current positions even if no
		// scroll has finished. If any wheel is still flagged as scrolling, the previous strings
		// are kept.
		setCurrTime();  // 重新设置一次时间
		// Rebuilds times in hour:minute form, the same format initViewBySceneInfo splits on ":".
		info.mStartTime = mStartHourStr + ":" + mStartMinuteStr;
		info.mEndTime   = mEndHourStr + ":" + mEndMinuteStr;
		
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		// The weekday label text is returned alongside the scene, which carries the week ID
		// itself.
		bundle.putString("weekValue", mWeekTxv.getText().toString());
		bundle.putParcelable("KEY_APP_SCENE_INFO", info);
		intent.putExtra("KEY_BUNDLE", bundle);
		// The caller gets the edited scene under the same bundle and scene keys used to launch
		// this screen, with SceneStartConditionFrag's constant as the result code.
		setResult(SceneStartConditionFrag.TO_SCENE_SET_START_TIME, intent);
		finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		LogUtil.d(TAG, "requestCode = " + requestCode + " resultCode = " + resultCode);
		if (requestCode == TO_SENCE_SET_WEEK_SAVE_BUTTON 
				&& resultCode == TO_SENCE_SET_WEEK_SAVE_BUTTON) {  
			// The weekday screen must set this flag to true; otherwise the stored week ID and its
			// label stay as they were.
			boolean value = data.getBooleanExtra(IS_SET_WEEK_KEY, false);
			if (value) {
				String weekID = data.getStringExtra(WEEK_VALUE);
				LogMgr.getInstance().i(TAG, "weekID = " + weekID);
				
				// Written straight into the scene so that Save returns it and a later weekday tap
				// starts from it.
				info.mExecuteDays = weekID;
				
				String resultWeek = AssiUtils.getInstance().getWeekByWeekID(info.mExecuteDays);
				mWeekTxv.setText(resultWeek);
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	private OnWheelScrollListener mStartHourScrolledListener = new OnWheelScrollListener() {

		@Override
		public void onScrollingStarted(WheelView wheel) {
			mStartHourIsScroll = true;
		}

		@Override
		public void onScrollingFinished(WheelView wheel) {
			mStartHourIsScroll = false;
			setCurrTime();
		}

	};
	
	/**
	 * One flag per wheel; setCurrTime skips while any of them is true, so a value is never read
	 * from a wheel still in motion.
	 */
	private boolean mStartHourIsScroll = false;
	private boolean mStartMinuIsScroll = false;
	
	private boolean mEndHourIsScroll   = false;
	private boolean mEndMinuIsScroll   = false;

	private OnWheelScrollListener mStartMinuteScrolledListener = new OnWheelScrollListener() {
		public void onScrollingStarted(WheelView wheel) {
			mStartMinuIsScroll = true;
		}

		public void onScrollingFinished(WheelView wheel) {
			mStartMinuIsScroll = false;
			
			setCurrTime();
		}
	};
	
	private OnWheelScrollListener mEndHourScrolledListener = new OnWheelScrollListener() {

		@Override
		public void onScrollingStarted(WheelView wheel) {
			mEndHourIsScroll = true;
		}

		@Override
		public void onScrollingFinished(WheelView wheel) {
			mEndHourIsScroll = false;
			setCurrTime();
		}

	};

	private OnWheelScrollListener mEndMinuteScrolledListener = new OnWheelScrollListener() {
		public void onScrollingStarted(WheelView wheel) {
			mEndMinuIsScroll = true;
		}

		public void onScrollingFinished(WheelView wheel) {
			mEndMinuIsScroll = false;
			
			setCurrTime();
		}
	};

	private void setCurrTime() {
		// The last wheel to stop is the one whose call actually copies the values, and it copies
		// all four at once.
		if (!mStartHourIsScroll && !mStartMinuIsScroll && !mEndHourIsScroll && !mEndMinuIsScroll) {
			mStartHourStr   = mHourData.get(mStartHourWheel.getCurrentItem());
			mStartMinuteStr = mMinusData.get(mStartMinuteWheel.getCurrentItem());
			
			mEndHourStr   = mHourData.get(mEndHourWheel.getCurrentItem());
			mEndMinuteStr = mMinusData.get(mEndMinuteWheel.getCurrentItem());
			
			LogMgr.getInstance().i(TAG, "mStartHourStr = " + mStartHourStr + " >>>>>> " + "mStartMinuteStr = " + mStartMinuteStr + " >>>>>> " 
									+ "mEndHourStr = " + mEndHourStr + " >>>>>> " + "mEndMinuteStr = " + mEndMinuteStr);
		}
	}
}
