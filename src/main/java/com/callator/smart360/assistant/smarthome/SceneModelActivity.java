/*
 * Shows the list of scene modes and opens AddSceneModelActivity from the create button. The list
 * starts from AdapterDataUtils and is replaced whenever a successful RET_ASK_QUERY_SCENE_MODEL
 * result arrives. A BroadcastReceiver and an engine observer handle that result with identical
 * code, and an empty result opens the create screen instead. regFilter registers both and sets
 * isRegister, which onDestroy checks before removing them.
 */
package com.callator.smart360.assistant.smarthome;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.callator.smart360.assistant.AssiBaseActivity;
import com.callator.smart360.assistant.common.AdapterDataUtils;
import com.callator.smart360.assistant.common.AssiContacts;
import com.callator.smart360.assistant.model.observer.IEngineObserver;
import com.callator.smart360.assistant.model.observer.ObserverFactory;
import com.callator.smart360.base.BaseActivity;
import com.callator.smart360.util.LogMgr;
import com.briroto.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("javadoc")
public class SceneModelActivity extends AssiBaseActivity {
	private final  String TAG = SceneModelActivity.class.getSimpleName();
	private Context mContext;
	
	private ListView mSceneList = null;
	private List<SBSceneInfo> mSceneListData = null;
	private SceneModelAdapter modelAdapter = null;
	private Button mCreateScene = null;
	
	private boolean isRegister = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.assi_activity_scene_model);
		
		initView();
	}
	
	private void initView() {
		mContext = this;
		
		initTitle("返回", "情景模式");
		mSceneList = (ListView) findViewById(R.id.scene_model_list);
		modelAdapter = new SceneModelAdapter(mContext, null);
		mSceneList.setAdapter(modelAdapter);
		mCreateScene = (Button) findViewById(R.id.scene_model_create_new);
		// The activity is the click listener, so onClick handles both this button and the title's
		// left button.
		mCreateScene.setOnClickListener(this);
		
		regFilter();
		initData();
	}

	private void initData() {
		// These are the initial rows before any query result arrives. A later successful result
		// replaces them as a whole.
		mSceneListData = AdapterDataUtils.getSceneModelList();
		modelAdapter.setData(mSceneListData);
	}
	
	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.title_left_btn) {
			finish();
		} else if (id == R.id.scene_model_create_new) {
			addSceneModel();
		}
	}
	
	private void addSceneModel() {
		startActivity(new Intent(mContext, AddSceneModelActivity.class));
	}
	
	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (AssiContacts.AppAction.RET_ASK_QUERY_SCENE_MODEL.equals(
					intent.getAction())) {
				String result = intent.getStringExtra("KEY_RESULT");
				if ("KEY_RESULT_SUCC".equals(result)) {
					// On success the intent must carry a Bundle under KEY_BUNDLE. Only a missing
					// KEY_APP_SCENE_INFO_LIST inside it is logged and ignored.
					ArrayList<SBSceneInfo> sceneInfos = intent.getBundleExtra("KEY_BUNDLE").<SBSceneInfo>getParcelableArrayList("KEY_APP_SCENE_INFO_LIST");
					if (sceneInfos == null) {
						LogMgr.getInstance().e(TAG, "sceneInfos is null");
						return;
					}
					mSceneListData = sceneInfos;
					// With zero scenes the create screen opens, and the adapter keeps the rows it
					// already had.
					if (mSceneListData.size() <= 0) {
						addSceneModel();
					} else {
						modelAdapter.setData(mSceneListData);
					}
			
				} 
			}
		}
	};
	
	private void regFilter() {
		IntentFilter itfilter = new IntentFilter();
		// The receiver and the observer are registered together, so the single isRegister flag
		// stands for both.
		mContext.registerReceiver(mReceiver, itfilter);
		List<String> list = new ArrayList<String>();
		list.add(AssiContacts.AppAction.RET_ASK_QUERY_SCENE_MODEL);
		ObserverFactory.objectSubject().registerObserver(observer, list);
		isRegister = true;
	}
	
	@Override
	protected void onDestroy() {
		// Both removals depend on the same flag because regFilter sets it only after registering
		// both.
		if (isRegister) {
			mContext.unregisterReceiver(mReceiver);
		}
		if (isRegister) {
			ObserverFactory.objectSubject().unregisterObserver(observer);
		}
		super.onDestroy();
	}
	
	/**
	 * Holds the activity through a WeakReference and repeats the receiver's handling. The two stay
	 * in step only if both are edited together.
	 */
	private IEngineObserver observer = new IEngineObserver(new WeakReference<BaseActivity>(this)) {
		
		@Override
		protected void onChanged(Object data) {
			Intent intent = (Intent) data;
			if (AssiContacts.AppAction.RET_ASK_QUERY_SCENE_MODEL.equals(intent.getAction())) {
				String result = intent.getStringExtra("KEY_RESULT");
				if ("KEY_RESULT_SUCC".equals(result)) {
					ArrayList<SBSceneInfo> sceneInfos = intent.getBundleExtra("KEY_BUNDLE").<SBSceneInfo>getParcelableArrayList("KEY_APP_SCENE_INFO_LIST");
					if (sceneInfos == null) {
						LogMgr.getInstance().e(TAG, "sceneInfos is null");
						return;
					}
					mSceneListData = sceneInfos;
					if (mSceneListData.size() <= 0) {
						addSceneModel();
					} else {
						modelAdapter.setData(mSceneListData);
					}	
				} 
			}
		}
	};
	
	/**
	 * Keeps its own copy of the scene list. A null list becomes empty, and setData swaps the copy
	 * and redraws.
	 */
	class SceneModelAdapter extends BaseAdapter {
		private ArrayList<SBSceneInfo> mSceneListData;
		private Context mContext;
		
		public SceneModelAdapter(Context context, ArrayList<SBSceneInfo> list) {
			mContext = context;
			setSceneList(list);
		}
		
		private void setSceneList(List<SBSceneInfo> list) {
			if (list == null) {
				mSceneListData = new ArrayList<SBSceneInfo>();
			} else {
				mSceneListData = new ArrayList<SBSceneInfo>(list);
			}
			
		}
		public void setData(List<SBSceneInfo> list) {
			setSceneList(list);
			notifyDataSetChanged();
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder = null;
			if(convertView == null){
				viewHolder = new ViewHolder();
				convertView = View.inflate(mContext, R.layout.assi_layout_list_item, null);
				viewHolder.name = (TextView) convertView.findViewById(R.id.item_title);
				viewHolder.rightNext = (ImageView) convertView.findViewById(R.id.item_right_next);
				// The arrow is made visible only when a row is first inflated; recycled rows keep
				// it.
				viewHolder.rightNext.setVisibility(View.VISIBLE);
				viewHolder.belowDividerView = convertView.findViewById(R.id.item_divider);
				convertView.setTag(viewHolder);
			}else{
				viewHolder = (ViewHolder) convertView.getTag();
			}
			viewHolder.position = position;
			viewHolder.name.setText(mSceneListData.get(position).mSceneName);
			
			LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) viewHolder.belowDividerView.getLayoutParams();
			// The last row's divider spans full width and the others are inset 15 dp, e.g. 45 px
			// at density 3.0. The context must be a BaseActivity for the cast.
			if (position == mSceneListData.size() - 1) {
				param.leftMargin = 0;
			} else {
				param.leftMargin = (int)(15 * ((BaseActivity)mContext).getScreenDensity());
			}
			return convertView;
		}

		@Override
		public int getCount() {
			return mSceneListData.size();
		}

		@Override
		public Object getItem(int position) {
			return mSceneListData.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Row ids are positions, so they change when the list is replaced.
			return position;
		}
		
		class ViewHolder {
			TextView name;
			int position;
			ImageView rightNext;
			View belowDividerView;
		}
	}
}
