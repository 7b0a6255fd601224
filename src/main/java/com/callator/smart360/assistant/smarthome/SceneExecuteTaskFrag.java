/*
 * Fragment that shows a scene's task list. It reads the SBSceneInfo argument under
 * KEY_APP_SCENE_INFO, then sets up a ListView with an empty SceneTaskAdapter and a footer row
 * whose click calls addExecuteTask. taskFinish lets callers close the host activity.
 */
package com.callator.smart360.assistant.smarthome;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.callator.smart360.assistant.devicemanager.SBDevice;
import com.briroto.R;

import java.util.List;

@SuppressWarnings("javadoc")
public class SceneExecuteTaskFrag extends Fragment {
	private final String TAG = SceneStartConditionFrag.class.getSimpleName();
	
	private Activity mActivity = null;
	private SBSceneInfo info = null;
	private ListView mTaskList = null;
	private List<SBDevice> mTaskListData = null;
	private SceneTaskAdapter taskAdapter = null;
	
	@Override
	public void onAttach(Activity activity) {
		// The stored activity is the context for inflating the footer and building the adapter, so
		// both depend on onAttach having run first.
		mActivity = activity;
		super.onAttach(activity);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.assi_frag_scene_task, container, false);
		
		// getArguments must not be null, so this fragment has to be created with an arguments
		// Bundle.
		info = (SBSceneInfo)getArguments().getParcelable("KEY_APP_SCENE_INFO");
		initView(view);		
		return view;
	}
	
	private void initView(View view) {
		mTaskList = (ListView) view.findViewById(R.id.scene_task_liv);
		// The footer is added before setAdapter, which older ListView versions require.
		addFooterView(mTaskList);
		taskAdapter = new SceneTaskAdapter(mActivity, null);
		mTaskList.setAdapter(taskAdapter);
	}
	
	private void addFooterView(ListView view) {
		View footerView = View.inflate(mActivity, R.layout.assi_layout_list_item, null);
		ImageView nextImg = (ImageView) footerView.findViewById(R.id.item_right_next);
		nextImg.setVisibility(View.VISIBLE);
		TextView text = (TextView) footerView.findViewById(R.id.item_title);
		text.setText("添加执行项目");
		
		view.addFooterView(footerView);
		
		footerView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				addExecuteTask();
			}
		});
	}
	
	public void taskFinish() {
		mActivity.finish();
	}

	private void addExecuteTask() {
	}
	
	private void sendObserverEvents() {
	}
}
