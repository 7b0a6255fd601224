/*
 * Lets the user pick an infrared remote model for a device and add that device to a room. The
 * caller's bundle must hold the device info, room id and controller id, or the activity closes
 * before building any views. There are two ways to find a model: typing one and searching, or the
 * list's footer button, which starts an exact match. Each request goes out through
 * AssistantServiceUtils, and its reply comes back as an Intent to one shared observer, which
 * branches on the action. A picked model is confirmed, then added, then a success action is
 * published that this same observer receives to finish.
 */
package com.callator.smart360.assistant.smarthome;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.callator.smart360.assistant.AssiBaseActivity;
import com.callator.smart360.assistant.common.AssiContacts;
import com.callator.smart360.assistant.common.AssiUtils;
import com.callator.smart360.assistant.devicemanager.SBDeviceInfo;
import com.callator.smart360.assistant.model.observer.IEngineObserver;
import com.callator.smart360.assistant.model.observer.ObserverFactory;
import com.callator.smart360.assistant.model.service.AssistantServiceUtils;
import com.callator.smart360.base.BaseActivity;
import com.callator.smart360.util.LogMgr;
import com.callator.smart360.util.ToastUtils;
import com.briroto.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class ChooseInfraredModelActivity extends AssiBaseActivity implements AdapterView.OnItemClickListener{
	
	private final String TAG = ChooseInfraredModelActivity.class.getSimpleName();
	
	/**
	 * Set in getDataFromParent. The adapter and the observer use it for inflating views, showing
	 * toasts and starting the next activity.
	 */
	private Context mContext = null;
	
	private Button mExactBtn = null;
	private Button mDartBtn  = null;
	
	/**
	 * Device info, room id and controller id all come from the caller's bundle. They are required,
	 * and they are sent with every engine request.
	 */
	private SBDeviceInfo mDevInfo = null;
	private String mSelRoomId     = null;
	private String mRoomControllerId = null;
	
	private EditText mDevModel = null;

	private ListView mModelList = null;
	private MyDevModelAdapter mModelAdapter = null;
	/**
	 * Holds the latest search result. onItemClick indexes into it, while the adapter keeps its own
	 * copy.
	 */
	private ArrayList<String> mModelData = null;
	
	/**
	 * Set only by regObserver, so onDestroy unregisters only when initView actually ran; an
	 * activity closed for a missing extra never registered.
	 */
	private boolean isRegister = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.assi_activity_choose_dev_model);
		// Extras are checked before any view is wired. On failure, finish() is called and initView
		// is skipped, so no listener or observer exists.
		getDataFromParent();
	}
	
	private void getDataFromParent() {
		mContext = this;
		// These keys match the ones the exact-match branch writes for MatchInfraredCodeActivity.
		Bundle bundle = getIntent().getBundleExtra("KEY_BUNDLE");
		if (bundle == null) {
			finish();
			return;
		}
		
		mDevInfo = bundle.getParcelable("KEY_APP_DEV_INFO");
		if (mDevInfo == null) {
			finish();
			return;
		}
		
		mSelRoomId = bundle.getString("roomID");
		mRoomControllerId = bundle.getString("ROOM_CONTROLLER_ID");
		// Both ids are required. Their values are logged before closing, so a missing one shows up
		// as null.
		if (mSelRoomId == null || mRoomControllerId == null) {
			LogMgr.getInstance().i(TAG, "mSelRoomId = " + mSelRoomId + " mRoomRedSatelliteId = " + mRoomControllerId);
			finish();
			return;
		}
		
		initView();
	}
	
	private void initView() {
		initTitle("返回", "型号搜索");
		LogMgr.getInstance().i(TAG, "Device brand = " + mDevInfo.mBrandName +" Device name = " + mDevInfo.mDevName);
		
		mDartBtn = (Button)findViewById(R.id.search_model_dart);
		// The activity itself is the click listener, and onClick dispatches on the view id.
		mDartBtn.setOnClickListener(this);

		mDevModel = (EditText)findViewById(R.id.dev_model_serial);
		
		mModelList = (ListView) findViewById(R.id.device_model_list);
		// The footer is added before setAdapter, the order older ListView versions require. Its
		// bottom_btn leads to startExactMatch.
		addFooterViewForListView(mModelList, "模糊搜索匹配");
		// The adapter starts empty until a search reply fills it.
		mModelAdapter = new MyDevModelAdapter(null);
		mModelList.setAdapter(mModelAdapter);
		mModelList.setOnItemClickListener(this);
		
		regObserver();
	}
	
	@Override
	public void onClick(android.view.View v) {
		int id = v.getId();
		if (id == R.id.title_left_btn) {
			finish();
		}
		else if (id == R.id.search_model_dart) {
			String modelStr = mDevModel.getText().toString();
			// An empty field sends an empty string rather than skipping the search.
			searchInfraredModel(modelStr);
		}
		else if (id == R.id.bottom_btn) {
			startExactMatch();
		}
	}
	
	private void searchInfraredModel(String model) {
		if (model != null) {
        	// This dialog is dismissed by the RET_ASK_SEARCH_INFRARED_MODEL reply, or right below
        	// when the request is not sent.
        	showCannotCancelProgressDialog("正在搜索...");
        	boolean result = AssistantServiceUtils.AppEngineSearchInfraredModel(mDevInfo.mBrandName, mRoomControllerId, mDevInfo.mDevType, 
        			model);
        	if (!result) {
        		dismissProgressDialog();
        	}
		}
	}
	
	private void startExactMatch() {
    	// This dialog is dismissed by the RET_ASK_START_EXACT_MATCH reply, or here when the
    	// request is not sent.
    	showCannotCancelProgressDialog("正在搜索可使用的遥控器型号...");
    	if (!AssistantServiceUtils.AppEngineStartExactMatch(mDevInfo.mBrandName, mRoomControllerId, mDevInfo.mDevType)) {
    		dismissProgressDialog();
    	}
	}
	
	/**
	 * Wraps the activity in a weak reference. Each handled action ends with a return, so one
	 * notification drives at most one branch.
	 */
	private IEngineObserver observer = new IEngineObserver(new WeakReference<Object>(this)) {
		@Override
		protected void onChanged(Object data) {
			// The cast relies on every notification on these actions carrying an Intent.
			Intent intent = (Intent)data;
			LogMgr.getInstance().i(TAG, "action = " + intent.getAction());
			
			if (AssiContacts.AppAction.RET_ASK_START_EXACT_MATCH.equals(intent.getAction())) {
				dismissProgressDialog();
				
				String result = intent.getStringExtra("KEY_RESULT");
				// Comparing with the constant on the left makes a missing KEY_RESULT count as
				// failure.
				if (!"KEY_RESULT_SUCC".equals(result)) {
					ToastUtils.show(mContext, "未搜索到该品牌下的设备型号!");
					return;
				}
				
		    	String action     = intent.getStringExtra("KEY_APP_INFRARED_ACTION");
		    	// If the reply lacks either index, -1 is passed on unchanged.
		    	int currIndex  = intent.getIntExtra("currIndex", -1);
		    	int totalIndex = intent.getIntExtra("totalIndex", -1);
		    	LogMgr.getInstance().i(TAG, "action = " + action + " currIndex = " + currIndex +" totalIndex = " + totalIndex);
		    	
		    	//Change activity
		    	Intent it = new Intent(mContext, MatchInfraredCodeActivity.class);
		    	Bundle bundle = new Bundle();
		    	bundle.putString("KEY_APP_INFRARED_ACTION", action);
		    	bundle.putInt("currIndex", currIndex);
		    	bundle.putInt("totalIndex", totalIndex);
		    	bundle.putParcelable("KEY_APP_DEV_INFO", mDevInfo);
		    	bundle.putString("roomID", mSelRoomId);
		    	bundle.putString("ROOM_CONTROLLER_ID", mRoomControllerId);
		    	it.putExtra("KEY_BUNDLE", bundle);
		    	mContext.startActivity(it);
		    	// This activity is not finished here. It stays below the next screen and closes
		    	// only when a RET_ASK_ADD_INFRARED_DEV_SUCC notification arrives.
		    	return;
			}
			
			if (AssiContacts.AppAction.RET_ASK_SEARCH_INFRARED_MODEL.equals(intent.getAction())) {
				dismissProgressDialog();
				
				String result = intent.getStringExtra("KEY_RESULT");
				if (!"KEY_RESULT_SUCC".equals(result)) {
					ToastUtils.show(mContext, "匹配该型号的设备失败!");
					return;
				}
				
				ArrayList<String> mModels = intent.getStringArrayListExtra("models");
				// A null list returns without touching the current results.
				if (mModels == null) {
					ToastUtils.show(mContext, "未搜索到该品牌下的型号!");
					return;
				}
				
				// An empty list shows the toast but still replaces the data, which clears any
				// earlier results.
				if (mModels.size() <= 0) {
					ToastUtils.show(mContext, "未搜索到该品牌下的型号!");
				}
				mModelData = mModels;
				// The adapter copies the list and redraws.
				mModelAdapter.setData(mModelData);
				return;
			}
			
			// A confirmed model leads straight into adding the device.
			if (AssiContacts.AppAction.RET_ASK_CONFIRM_INFRAREM_MODEL.equals(intent.getAction())) {
				dismissProgressDialog();
				
				String result = intent.getStringExtra("KEY_RESULT");
				if (!"KEY_RESULT_SUCC".equals(result)) {
					dismissProgressDialog();
					ToastUtils.show(mContext, "确认遥控器型号失败!");
					return;
				}
				
				addInfraredDev();
				return;
			}
			
			if (AssiContacts.AppAction.RET_ASK_ADD_INFRARED_DEV.equals(intent.getAction())) {
				dismissProgressDialog();
				
				String result = intent.getStringExtra("KEY_RESULT");
				if (!"KEY_RESULT_SUCC".equals(result)) {
					ToastUtils.show(mContext, "添加红外设备失败");
					return;
				}
				
				addInfraredDevSucc();
				return;
			}
			
			// addInfraredDevSucc publishes this action through the shared subject, so a successful
			// add comes back here and closes the screen.
			if (AssiContacts.AppAction.RET_ASK_ADD_INFRARED_DEV_SUCC.equals(intent.getAction())) {
				finish();
				return;
			}
		}
	};
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
		// Guards against positions past the data, such as the footer row. With 3 models the footer
		// is position 3, and since 3 < 4, the click is ignored.
		if (mModelData == null || mModelData.size() < position + 1) {
			return;
		}
		
		String model = mModelData.get(position);
		LogMgr.getInstance().i(TAG, "The select modle. >>> = " + model);
		// No progress dialog is shown for this request, and its return value is ignored. The
		// outcome arrives in the RET_ASK_CONFIRM_INFRAREM_MODEL branch.
		AssistantServiceUtils.AppEngineConfirmInfraredModel(mDevInfo.mBrandName, mRoomControllerId, mDevInfo.mDevType, model);
	}
	
	private void addInfraredDev() {
		// On invalid parameters, this logs and returns before any dialog is shown or request is
		// sent.
		if (!AssiUtils.getInstance().checkParamIsValid(mSelRoomId, mDevInfo.mDevName, 
				mDevInfo.mDevName, mDevInfo.mDevType))
		{
			LogMgr.getInstance().e(TAG, "参数非法，请检查输入的参数.");
			return;
		}
		
		showCannotCancelProgressDialog("正在添加红外设备.");
		// Registers for the add reply just before the request goes out, so that reply is only
		// listened for once an add has been started.
		regAddInfraredDevObserver();
		//Start add infrared Device 
		if (!AssistantServiceUtils.AppEngineAddInfraredDevice(mSelRoomId, mDevInfo.mBrandName, mDevInfo.mDevName, 
				mDevInfo.mDevName, mDevInfo.mDevType)) {
			dismissProgressDialog();
		}
	}
	
	private void addInfraredDevSucc() {
    	Intent i = new Intent();
		i.setAction(AssiContacts.AppAction.RET_ASK_ADD_INFRARED_DEV_SUCC);
		// Goes to every observer registered for this action, this activity's own observer
		// included.
		ObserverFactory.objectSubject().notifyChanged(i, AssiContacts.AppAction.RET_ASK_ADD_INFRARED_DEV_SUCC);
	}
	
	private void regObserver() {
		List<String> actions = new ArrayList<String>();
		actions.add(AssiContacts.AppAction.RET_ASK_START_EXACT_MATCH);
		actions.add(AssiContacts.AppAction.RET_ASK_SEARCH_INFRARED_MODEL);
		actions.add(AssiContacts.AppAction.RET_ASK_CONFIRM_INFRAREM_MODEL);
		actions.add(AssiContacts.AppAction.RET_ASK_ADD_INFRARED_DEV_SUCC);
		ObserverFactory.objectSubject().registerObserver(observer, actions);
		isRegister = true;
	}
	
	private void regAddInfraredDevObserver() {
		List<String> actions = new ArrayList<String>();
		actions.add(AssiContacts.AppAction.RET_ASK_ADD_INFRARED_DEV);
		ObserverFactory.objectSubject().registerObserver(observer, actions);
	}
	
	@Override
	protected void onDestroy() {
		if (isRegister) {
			// Skipped when initView never ran, because nothing was registered then.
			ObserverFactory.objectSubject().unregisterObserver(observer);
		}
		super.onDestroy();
	}
	
	private void addFooterViewForListView(ListView listView, String btnText) {
		if (listView != null) {
			LinearLayout ll = (LinearLayout)LayoutInflater.from(mContext).
					inflate(R.layout.assi_layout_bottom_btn, null);
			mExactBtn = (Button)ll.findViewById(R.id.bottom_btn);
			mExactBtn.setText(btnText);
			mExactBtn.setOnClickListener(this);
			listView.addFooterView(ll);
		}
	}
	
	/**
	 * Keeps a private copy of the model strings, so the activity's list can be swapped without
	 * affecting the rows already shown.
	 */
	private class MyDevModelAdapter extends BaseAdapter {

		private List<String> mModels = null;

		public MyDevModelAdapter(List<String> data) {
			setModelList(data);
		}

		private void setModelList(List<String> data) {
			// A null list becomes an empty one, so getCount returns 0 instead of failing.
			if (data == null) {
				mModels = new ArrayList<String>();
			} else {
				mModels = new ArrayList<String>(data);
			}
		}

		public void setData(List<String> data) {
			setModelList(data);
			notifyDataSetChanged();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup arg2) {
			ViewHolder holder;
			// Only new rows are inflated. A recycled row reuses the views cached in its tag.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = View.inflate(mContext,
						R.layout.assi_layout_list_item, null);
				holder.mModelTxv = (TextView) convertView
						.findViewById(R.id.item_title);
				holder.belowDividerView = convertView
						.findViewById(R.id.item_divider);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			holder.mModelTxv.setText(mModels.get(position));

			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.belowDividerView
					.getLayoutParams();
			// The last row's divider runs full width, and other rows are inset 15 units scaled by
			// screen density; at density 2.0 the inset is 30 px. This relies on mContext being a
			// BaseActivity.
			if (position == mModels.size() - 1) {
				params.leftMargin = 0;
			} else {
				params.leftMargin = (int) (15 * ((BaseActivity) mContext)
						.getScreenDensity());
			}
			return convertView;
		}

		@Override
		public int getCount() {
			return mModels.size();
		}

		@Override
		public Object getItem(int position) {
			return mModels.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The row position doubles as the item id.
			return position;
		}

		class ViewHolder {
			TextView mModelTxv;
			View belowDividerView;
		}
	}
}
