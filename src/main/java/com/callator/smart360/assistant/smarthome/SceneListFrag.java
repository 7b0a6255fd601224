/*
 * Fragment offering four preset scene modes. A click fills the SBSceneInfo argument with that
 * preset's name, type, start and end times and day string. It then publishes the scene through the
 * observer subject under REPLACE_SCENE_CONDITION, for whichever observer registered that action.
 */
package com.callator.smart360.assistant.smarthome;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.callator.smart360.assistant.common.AssiContacts;
import com.callator.smart360.assistant.model.observer.ObserverFactory;
import com.briroto.R;

@SuppressWarnings("javadoc")
public class SceneListFrag extends Fragment implements View.OnClickListener {
	private Activity mActivity = null;
	private LinearLayout mWakeUpBtn = null;
	private LinearLayout mSleepBtn = null;
	private LinearLayout mComeHomeBtn = null;
	private LinearLayout mLeaveHomeBtn = null;
	
	private SBSceneInfo info = null;
	
	@Override
	public void onAttach(Activity activity) {
		mActivity = activity;
		super.onAttach(activity);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.assi_frag_scene_list, container, false);
		
		// Arguments must contain the scene under KEY_APP_SCENE_INFO. The presets below overwrite
		// fields on this unparceled copy.
		info = getArguments().getParcelable("KEY_APP_SCENE_INFO");
		initView(view);
		return view;
	}
	
	private void initView(View view) {
		mWakeUpBtn = (LinearLayout) view.findViewById(R.id.scene_model_wake_up);
		mWakeUpBtn.setOnClickListener(this);
		mSleepBtn = (LinearLayout) view.findViewById(R.id.scene_model_sleep);
		mSleepBtn.setOnClickListener(this);
		mComeHomeBtn = (LinearLayout) view.findViewById(R.id.scene_model_come_home);
		mComeHomeBtn.setOnClickListener(this);
		mLeaveHomeBtn = (LinearLayout) view.findViewById(R.id.scene_model_leave_home);
		mLeaveHomeBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.scene_model_wake_up) {
			setSceneInfoBySceneModel("起床模式", "起床模式", "06:00", "07:00", "1#@2#@3#@4#@5");
		} else if (id == R.id.scene_model_sleep) {
			setSceneInfoBySceneModel("睡觉模式", "睡觉模式", "10:00", "10:30", "1#@2#@3#@4#@5#@6#@7");
		} else if (id == R.id.scene_model_come_home) {
			setSceneInfoBySceneModel("回家模式", "回家模式", "17:00", "18:00", "1#@2#@3#@4#@5");
		} else if (id == R.id.scene_model_leave_home) {
			setSceneInfoBySceneModel("离家模式", "离家模式", "07:00", "08:00", "1#@2#@3#@4#@5");
		}
		// Runs after every click, so a view id matching none of the four presets sends the scene
		// unchanged.
		sendObserverEvents(info);
	}
	
	/**
	 * Each preset passes the same string for name and type. All values are stored exactly as
	 * given, including the #@-joined day string.
	 */
	private void setSceneInfoBySceneModel(String name , String type ,String start ,
			String end, String day) {
		info.mSceneName = name;
		info.mSceneType = type;
		info.mStartTime = start;
		info.mEndTime = end;
		info.mExecuteDays = day;
	}
	
	/**
	 * The scene is wrapped the same way it arrives: a Bundle under KEY_BUNDLE holding
	 * KEY_APP_SCENE_INFO. The action is both set on the Intent and passed as the notify key.
	 */
	private void sendObserverEvents(SBSceneInfo info) {
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putParcelable("KEY_APP_SCENE_INFO",info);
		intent.putExtra("KEY_BUNDLE", bundle);
		intent.setAction(AssiContacts.AppAction.REPLACE_SCENE_CONDITION);
		ObserverFactory.objectSubject().notifyChanged(intent, AssiContacts.AppAction.REPLACE_SCENE_CONDITION);
	}
}
