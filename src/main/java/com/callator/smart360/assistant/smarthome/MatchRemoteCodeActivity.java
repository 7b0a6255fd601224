/*
 * Lets the user teach a remote-control device its keys. It reads a device from the launching
 * intent's bundle, asks the assistant service for the device's function list, shows each function
 * as a grid cell, and on a tap asks the service to learn that one key. Replies come back through
 * one observer registered for three actions: the function list, one key's learn result, and the
 * save result. Each cell's look is driven by a per-position state map in the adapter, and learLock
 * with mSelectPosition lets only one key learn at a time. With a non-empty "code" extra, a
 * different step layout is shown and no grid or observer is set up.
 */
package com.callator.smart360.assistant.smarthome;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.util.SparseIntArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.callator.smart360.assistant.AssiBaseActivity;
import com.callator.smart360.assistant.common.AssiContacts;
import com.callator.smart360.assistant.devicemanager.SBDevice;
import com.callator.smart360.assistant.model.observer.IEngineObserver;
import com.callator.smart360.assistant.model.observer.ObserverFactory;
import com.callator.smart360.assistant.model.service.AssistantServiceUtils;
import com.callator.smart360.util.LogMgr;
import com.callator.smart360.util.ToastUtils;
import com.briroto.R;
import com.xuanit.zhy.autolayout.utils.AutoUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class MatchRemoteCodeActivity extends AssiBaseActivity implements
		AdapterView.OnItemClickListener, Handler.Callback {
	/**
	 * Tag for the log lines written by the observer.
	 */
	private final String TAG = MatchRemoteCodeActivity.class.getSimpleName();
	private GridView mGridView;
	private MyGridAdapter mAdapter;
	private SBDevice mDevice;
	/**
	 * Product ID taken from the device and sent with both the learn request and the save request.
	 */
	private String mProSN;
	private Context mContext;
	/**
	 * These four values are what the adapter's state map stores; the NORMAL value also serves as
	 * the handler message code that resets a failed cell.
	 */
	private final int MATCH_CODE_STATE_NORMAL = 0;// 未学习
	private final int MATCH_CODE_STATE_LEARING = 1;// 学习中
	private final int MATCH_CODE_STATE_FAIL = 2;// 学习失败
	private final int MATCH_CODE_STATE_SUCC = 3;// 学习成功
	private  LinearLayout back;
	private  TextView title;
	private  TextView save;
	/**
	 * Replaced when the function list arrives, updated in place when a key is learned, and
	 * filtered on save.
	 */
	private ArrayList<SBProFunction> mFunctionData = null;
	
	/**
	 * True from the moment a learn request is sent until a key-study result arrives; while true,
	 * grid taps are ignored.
	 */
	private boolean learLock = false;
	/**
	 * Index of the cell being learned, or -1 when none is; it tells the observer which entry a
	 * key-study result belongs to.
	 */
	private  int mSelectPosition = -1;
	/**
	 * Stays false in the "code" extra path, so onDestroy only unregisters an observer that was
	 * actually registered.
	 */
	private boolean isRegister = false;

	/**
	 * The activity is the callback, so delayed messages sent here are handled in handleMessage.
	 */
	Handler handler = new Handler(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.assi_activity_match_remote_code);
		getDataFromParent();
	}

	private void getDataFromParent() {
		back=(LinearLayout)findViewById(R.id.title_left_iv);
		// Back and save clicks are dispatched by view ID in onClick.
		back.setOnClickListener(this);
		title=(TextView)findViewById(R.id.title_center_tv);
		save=(TextView)findViewById(R.id.title_right_tv);
		save.setOnClickListener(this);
		Intent intent = getIntent();
		Bundle bundle = intent.getBundleExtra("KEY_BUNDLE");
		// A missing bundle or device finishes the screen; the returns stop the later code from
		// dereferencing null.
		if (bundle == null) {
			finish();
			return;
		}

		mDevice = bundle.getParcelable("KEY_APP_DEV");
		if (mDevice == null) {
			finish();
			return;
		}
		mProSN = mDevice.mProId;// 获取设备的型号
		String CODE=  intent.getStringExtra("code");
		System.out.println("MatchRemoteCodeActivity:"+CODE);
		// A missing or empty "code" extra takes the normal grid path.
		if(TextUtils.isEmpty(CODE)){
			initView(mDevice);//初始化界面
		}else{
			initXiaoZhiView(mDevice);//初始化界面
		}
	

	}

	/**
	 * The step texts are fixed strings that do not use the device name. The study button only
	 * switches its own look to the learning state; it sends no request and registers no observer.
	 */
	private void initXiaoZhiView(SBDevice device) {
		mContext = this;
		String devName = device.mDevInfo.mDevName;
		title.setText(devName);
		
		TextView stepOne = (TextView) findViewById(R.id.match_remote_step_one);
		String stepContent = String.format(getResources().getString(R.string.learn_xiaozhi_sept1));
		stepOne.setText(Html.fromHtml(stepContent));
		
		TextView stepTwo = (TextView) findViewById(R.id.match_remote_step_two);
		stepTwo.setText(Html.fromHtml(String.format(
				getResources().getString(R.string.learn_xiaozhi_sept2))));
		
		TextView stepThr = (TextView) findViewById(R.id.match_remote_step_three);
		stepThr.setText(Html.fromHtml(String.format(
				getResources().getString(R.string.learn_xiaozhi_sept3))));
		
		final TextView xiaozhiStudy = (TextView) findViewById(R.id.xiaozhi_study_bt);
		final TextView girlGold = (TextView) findViewById(R.id.girlgold);
		xiaozhiStudy.setVisibility(View.VISIBLE);
		girlGold.setVisibility(View.VISIBLE);
		xiaozhiStudy.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				xiaozhiStudy.setText("学习中");
				xiaozhiStudy.setTextColor(mContext.getResources().getColor(
						R.color.talk_text_white));
				xiaozhiStudy.setBackgroundResource(R.drawable.learning_icon);
			}
		});
		
	}

	/**
	 * The step strings take the device name as their format argument.
	 */
	private void initView(SBDevice device) {
		mContext = this;
		String devName = device.mDevInfo.mDevName;
		title.setText(devName);
		
		TextView stepOne = (TextView) findViewById(R.id.match_remote_step_one);
		String stepContent = String.format(getResources().getString(R.string.match_remote_code_step_one), devName);
		stepOne.setText(Html.fromHtml(stepContent));
		
		TextView stepTwo = (TextView) findViewById(R.id.match_remote_step_two);
		stepTwo.setText(Html.fromHtml(String.format(
				getResources().getString(R.string.match_remote_code_step_two),
				devName)));
		
		TextView stepThr = (TextView) findViewById(R.id.match_remote_step_three);
		stepThr.setText(Html.fromHtml(String.format(
				getResources().getString(R.string.match_remote_code_step_thr),
				devName)));
		
		
		mGridView = (GridView) findViewById(R.id.match_remote_gv);
		// The adapter starts empty; cells appear once the function-list reply arrives.
		mAdapter = new MyGridAdapter(mContext, null);
		mGridView.setAdapter(mAdapter);
		mGridView.setOnItemClickListener(this);

		// Must run after the adapter exists, because initData calls mAdapter.setData.
		initData();
	}
	private void initData() {
		// Registering before the request is sent keeps the reply from arriving with no listener.
		regObserver();
		mFunctionData = new ArrayList<SBProFunction>();
		AssistantServiceUtils.AppEngineGetDeviceStudy(mDevice.mDevInfo.mId);
		mAdapter.setData(mFunctionData);
		
	}
	private void initXiaoZhiData() {
		regObserver();
		mFunctionData = new ArrayList<SBProFunction>();
		AssistantServiceUtils.AppEngineGetDeviceStudy(mDevice.mDevInfo.mId);
		mAdapter.setData(mFunctionData);
		
	}
	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.title_left_iv) {
			finish();
		} else if (id == R.id.title_right_tv) {
			configStudyResult();
		}
		
	}

	/**
	 * 应用配置遥控器：将已学习的按键提交保存
	 */
	private void configStudyResult() {
		// Only keys that are learned and have a code are submitted; with none, a toast is shown
		// and no request is sent. The outcome arrives as RET_ASK_CONFIG_STUDY_RESULT.
		ArrayList<SBProFunction> studyedFunction = getStudyedFunction();
		if(studyedFunction.size() == 0){
			ToastUtils.show(mContext, "您还未学习任何按键");
			return;
		}
		AssistantServiceUtils.AppEngineConfigDeviceStudy(mProSN, mDevice.mDevInfo.mId, studyedFunction);
		
	}

	/**
	 * Example: of four functions, two have mIsStudy set but only one of those has a non-empty
	 * code, so the list returned has one entry.
	 */
	private ArrayList<SBProFunction> getStudyedFunction(){
		ArrayList<SBProFunction> tempList = new ArrayList<SBProFunction>();
		if (mFunctionData == null) {
			return tempList;
		}
		for (SBProFunction temp : mFunctionData) {
			if (temp.mIsStudy && temp.mFunctionCode != null && temp.mFunctionCode.length() != 0) {
				tempList.add(temp);
			}
		}
		return tempList;
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if (learLock){
			// 如果有功能在学习中则不允许同时进行设备学习
			return;
		}
		// A failed cell rejects taps until the delayed reset returns it to normal. Learned cells
		// are not blocked and can be learned again.
		int itemState = mAdapter.getItemState(position);
		if (MATCH_CODE_STATE_FAIL == itemState) {
			ToastUtils.show(mContext, "The function learing failure,please try later to learn.");
			return;
		}

		// The cell is marked as learning before the request goes out, so the grid shows progress
		// at once.
		mAdapter.startLiearing(position);// 开始学习
		startLearing(position);// 开始学习

	}

	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
			case MATCH_CODE_STATE_NORMAL: {
				// obj is the boxed index posted by learFail.
				int index = (Integer) msg.obj;
				RecoverRunnable runnable = new RecoverRunnable(index);
				runOnUiThread(runnable);
				removeTask(runnable);
			}
				break;
		}
		// Returns false for every message, including the one it handles.
		return false;
	}
				
	/**
	 * Sends the function name with the device's IDs and type, then records the index and locks the
	 * grid. The reply is the RET_ASK_KEY_STUDY_RESULT action.
	 */
	private void startLearing(int index) {
		String functionName = mFunctionData.get(index).mFunctionName;
		AssistantServiceUtils.AppEngineStudyResult(mProSN, mDevice.mDevInfo.mId, mDevice.mDevInfo.mDevName, mDevice.mDevInfo.mType, functionName);

		mSelectPosition = index;
		learLock  = true ;
	}

	/**
	 * The cell shows failure for 2000 ms; then the handler message runs recoverItemState, which
	 * resets it only if it is still in the failed state.
	 */
	private void learFail(int index) {
		mAdapter.learFail(index);// 学习失败

		// 延时后恢复为未学习状态
		handler.sendMessageDelayed(
				handler.obtainMessage(MATCH_CODE_STATE_NORMAL, index), 2000);

	}

	/**
	 * Runs after a successful save, and only for a device whose type equals the literal checked
	 * below. It passes the device info and room ID in "KEY_BUNDLE" to the parameter screen and
	 * closes this one.
	 */
	private void addDevicePlug() {
		if(mDevice == null || mDevice.mDevInfo==null || mDevice.mDevInfo.mDevType==null ){
			return ;
		}
		if(!mDevice.mDevInfo.mDevType.equals("插座")){
			return ;
		}
		Intent intent = new Intent(mContext, SetRFDevParamActivity.class);
		Bundle bundle = new Bundle();
		bundle.putParcelable("KEY_APP_DEV_INFO", mDevice.mDevInfo);
		bundle.putString("roomID", mDevice.mRoomID);
		intent.putExtra("KEY_BUNDLE", bundle);
		mContext.startActivity(intent);
		finish();
	}

	private void regObserver() {
		List<String> events = new ArrayList<String>();
		events.add(AssiContacts.AppAction.RET_ASK_GET_STUDY_RESULT);
		events.add(AssiContacts.AppAction.RET_ASK_KEY_STUDY_RESULT);
		events.add(AssiContacts.AppAction.RET_ASK_CONFIG_STUDY_RESULT);
		ObserverFactory.objectSubject().registerObserver(observer, events);
		isRegister = true;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Skipped in the "code" path, where regObserver never ran.
		if(isRegister){
			ObserverFactory.objectSubject().unregisterObserver(observer);
		}
	}
	
	/**
	 * A missing KEY_RESULT yields false, so an absent result counts as failure.
	 */
	private boolean isSuccess(Intent intent) {
		String result = intent.getStringExtra("KEY_RESULT");
		return "KEY_RESULT_SUCC".equalsIgnoreCase(result);
	}
	
	/**
	 * The observer holds the activity only through a weak reference.
	 */
	private  IEngineObserver observer = new IEngineObserver(new WeakReference<Context>(this)) {
		@Override
		protected void onChanged(Object data) {
			Intent intent = (Intent) data;
			String action = intent.getAction();
			LogMgr.getInstance().i(
					TAG,
					"Action = " + action);
			if (AssiContacts.AppAction.RET_ASK_GET_STUDY_RESULT.equalsIgnoreCase(action)) {
				if(isSuccess(intent)) {
					ArrayList<SBProFunction> tempList = intent.getParcelableArrayListExtra("KEY_APP_FUNCTION_LIST");
					if(tempList != null) {
						// Copies the received list and rebuilds every cell state from each entry's
						// mIsStudy flag.
						mFunctionData = new ArrayList<SBProFunction>(tempList);
						mAdapter.setData(mFunctionData);
					}
				}
			} else if(AssiContacts.AppAction.RET_ASK_KEY_STUDY_RESULT.equalsIgnoreCase(action)) {
				// Unlocked before either outcome, so the grid accepts taps again even after a
				// failure.
				learLock = false ;
				if(!isSuccess(intent)) {
					learFail(mSelectPosition);
					mSelectPosition = -1;
				} else {
					// 学习成功
					String functionName = intent.getStringExtra("functionName");
					String functionCode = intent.getStringExtra("functionCode");
					LogMgr.getInstance().i(TAG, "functionName = " + functionName + " >>> functionCode = " + functionCode);
					// Writes into the shared SBProFunction object, so the adapter's copied list
					// sees the new code too. learSucc changes the cell only if it is still marked
					// as learning.
					SBProFunction function = mFunctionData.get(mSelectPosition);
					function.mFunctionCode = functionCode;
					function.mIsStudy = true;
					mAdapter.learSucc(mSelectPosition);
					mSelectPosition = -1;

				}
			} else if(AssiContacts.AppAction.RET_ASK_CONFIG_STUDY_RESULT.equalsIgnoreCase(action)) {
				if(!isSuccess(intent)) {
					ToastUtils.show(mContext,"保存失败");
				} else {
					ToastUtils.show(mContext,"保存成功");
					addDevicePlug();
				}
			}
		}
	};

	/**
	 * Carries the position whose failed state should be reset when it runs.
	 */
	class RecoverRunnable implements Runnable {
		private int mPosition;

		public RecoverRunnable(int selectPosition) {
			this.mPosition = selectPosition;
		}

		@Override
		public void run() {
			mAdapter.recoverItemState(mPosition);
		}
	}

	/**
	 * Holds its own copy of the list and a state per position, and draws each cell from that
	 * state.
	 */
	private class MyGridAdapter extends BaseAdapter {
		private ArrayList<SBProFunction> mDatas = null;
		/**
		 * SparseIntArray.get returns 0 for a missing key, which is the NORMAL state.
		 */
		private SparseIntArray mStateMap = new SparseIntArray();
		private Context mContext;

		public MyGridAdapter(Context context, ArrayList<SBProFunction> data) {
			this.mContext = context;
			 setItemData(data);
		}

		public void setData(ArrayList<SBProFunction> data) {
			setItemData(data);
			notifyDataSetChanged();
		}
		/**
		 * The state map is not cleared, so positions beyond a shorter new list keep their old
		 * entries but are never drawn. Example: five items with items 1 and 3 learned give the map
		 * {0:0, 1:3, 2:0, 3:3, 4:0}.
		 */
		private void setItemData(ArrayList<SBProFunction>  data) {
			if(data == null) {
				mDatas = new ArrayList<SBProFunction>();
			} else {
				mDatas = new ArrayList<SBProFunction>(data);
			}
			
			for (int i = 0; i < mDatas.size(); i++){
				SBProFunction function = mDatas.get(i);
				if(function.mIsStudy) {
					mStateMap.put(i, MATCH_CODE_STATE_SUCC);
				} else {
					mStateMap.put(i, MATCH_CODE_STATE_NORMAL);
				}
				
			}
		}

		public int getItemState(int position) {
			return mStateMap.get(position);
		}

		public void startLiearing(int item) {
			mStateMap.put(item, MATCH_CODE_STATE_LEARING);
			notifyDataSetChanged();
		}

		/**
		 * Does nothing if the cell has already failed, which avoids a redundant redraw.
		 */
		public void learFail(int index) {
			int itemState = getItemState(index);
			if (MATCH_CODE_STATE_FAIL != itemState) {
				mStateMap.put(index, MATCH_CODE_STATE_FAIL);
				notifyDataSetChanged();
			}
		}
		public void learSucc(int index) {
			int itemState = getItemState(index);
			if (MATCH_CODE_STATE_LEARING == itemState) {
				mStateMap.put(index, MATCH_CODE_STATE_SUCC);
				notifyDataSetChanged();
			}
		}
		/**
		 * Resets only a failed cell, so a cell that has meanwhile changed state is left alone.
		 */
		public void recoverItemState(int item) {
			int itemState = getItemState(item);
			if (MATCH_CODE_STATE_FAIL == itemState) {
				mStateMap.put(item, MATCH_CODE_STATE_NORMAL);
				notifyDataSetChanged();
			}
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Recycled views reuse their ViewHolder; AutoUtils.autoSize runs only on newly
			// inflated views.
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.assi_layout_match_remote_item, parent, false);
				
				holder = new ViewHolder();
				holder.bage = (LinearLayout) convertView.findViewById(R.id.match_remote_bage);
				holder.mTextView = (TextView) convertView.findViewById(R.id.match_remote_item_tv);
				holder.bg = (TextView) convertView.findViewById(R.id.match_remote_item_bg);

				convertView.setTag(holder);
				
				AutoUtils.autoSize(convertView);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			String content = "";
			int state = mStateMap.get(position, MATCH_CODE_STATE_NORMAL);
			int drawableID = -1;
			switch (state) {
			case MATCH_CODE_STATE_NORMAL:
				drawableID = R.drawable.no_learn_icon;
				content = mDatas.get(position).mFunctionName;
				holder.mTextView.setGravity(Gravity.CENTER);
				holder.bg.setVisibility(View.GONE);
				break;
			case MATCH_CODE_STATE_LEARING:
				drawableID = R.drawable.learning_icon;
				content = "学习中";
				holder.mTextView.setGravity(Gravity.CENTER);
				holder.bg.setVisibility(View.GONE);
				break;
			case MATCH_CODE_STATE_FAIL:
				drawableID = R.drawable.match_remote_code_fail;
				content = "学习失败";
				holder.mTextView.setGravity(Gravity.CENTER);
				holder.bg.setVisibility(View.GONE);
				break;
			case MATCH_CODE_STATE_SUCC:
				drawableID = R.drawable.has_learn_icon;
				content =mDatas.get(position).mFunctionName;
				// A learned cell puts its name at the bottom and hides the bg view while keeping
				// its space; every other state removes bg from the layout.
				holder.mTextView.setGravity(Gravity.BOTTOM | Gravity.CENTER);
				holder.bg.setVisibility(View.INVISIBLE);
				break;
			}

			holder.bage.setBackgroundResource(drawableID);
			holder.mTextView.setText(content);

			return convertView;
		}

		@Override
		public int getCount() {
			return mDatas.size();
		}

		@Override
		public Object getItem(int position) {
			return mDatas.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The position doubles as the item ID.
			return position;
		}

		/**
		 * Caches the three child views of a cell so findViewById runs only once per inflated view.
		 */
		class ViewHolder {
			LinearLayout bage;
			TextView mTextView;
			TextView bg;
		}

	}

}
