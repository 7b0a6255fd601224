/*
 * Screen that sets a smart device's room and attached plug entries before adding it. Device info
 * and a default room id arrive in a "KEY_BUNDLE" bundle; a missing value toasts and finishes. The
 * user can pick another room through AddSmartRoomActivity and, for the three plug types, plug
 * entries through AddParamDeviceActivity; each comes back through onActivityResult. Save builds an
 * SBDevice, hands it to AssistantServiceUtils and blocks on a progress dialog. The dialog ends
 * when the observer registered in initView receives an event, and that observer is removed in
 * onDestroy.
 */
package com.callator.smart360.assistant.smarthome;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.callator.smart360.assistant.AssiBaseActivity;
import com.callator.smart360.assistant.common.AssiContacts;
import com.callator.smart360.assistant.devicemanager.SBDevice;
import com.callator.smart360.assistant.devicemanager.SBDeviceInfo;
import com.callator.smart360.assistant.entity.SmartHomeDataManager;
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

public class SetSmartDevParamActivity extends AssiBaseActivity {
	/**
	 * Each of these two values is used both as the request code and as the result code that
	 * onActivityResult expects back from the child screen.
	 */
	public final static int TO_ADD_SMART_ROOM_GET_SELECT_ROOM = 4;
	public final static int TO_ADD_PARAM_DEV_GET_SELECT_DEV = 5;
	
	private final String TAG = "SetSmartDevParamActivity";
	private Context mContext;
	
	private SBDeviceInfo mDeviceInfo;
	private ArrayList<SBPlugInfo> mAddPlugInfo = null;
	/**
	 * Set only by regFilter, which runs from initView, so onDestroy skips unregistering when
	 * getDataFromParent finished early before initView ran.
	 */
	private boolean isRegister = false;
	
	/**
	 * Room picked in AddSmartRoomActivity; while null, addDevice falls back to mRoomId.
	 */
	private SBRoom mSelectRoom = null;
	private String mRoomId = null;

	private LinearLayout mRoomParent = null;
	private LinearLayout mDevParent = null;

	private TextView mRoomTxv = null;
	private TextView mDevTxv = null;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.assi_activity_set_smart_dev_param);

		getDataFromParent();
	}

	private void getDataFromParent() {
		// Assigned before any check because the toasts below and the adapters use mContext.
		mContext = this;
		Intent intent = getIntent();
		Bundle bundle = intent.getBundleExtra("KEY_BUNDLE");
		if (bundle == null) {
			ToastUtils.show(mContext, "bundle is null.");
			// Each failed check finishes and returns, so initView, and with it observer
			// registration, never runs for bad input.
			finish();
			return;
		}

		// get the data
		mDeviceInfo = bundle.getParcelable("KEY_APP_DEV_INFO");
		if (mDeviceInfo == null) {
			ToastUtils.show(mContext, "mDeviceInfo is null.");
			finish();
			return;
		}
		
		mRoomId = bundle.getString("roomID");
		// A null or empty room id is rejected, because addDevice sends mRoomId as the device's
		// room when no other room is picked.
		if (mRoomId == null || mRoomId.length() <= 0) {
			ToastUtils.show(mContext, "The error of selected room's information.");
			finish();
			return;
		}
		
		initView();
	}
	
	private void initView() {
		initTitleView("返回", "设置", "保存");
		
		mRoomParent = (LinearLayout)findViewById(R.id.select_room_parent);
		mRoomParent.setOnClickListener(this);
		
		mDevParent = (LinearLayout)findViewById(R.id.select_dev_parent);
		mDevParent.setOnClickListener(this);
		
		mRoomTxv = (TextView)findViewById(R.id.select_room_txv);
		mDevTxv = (TextView)findViewById(R.id.select_dev_txv);
		
		regFilter();
		initData();
	}
	
	private void initData(){
		// The plug-entry row is made visible only for "插座", "小K插座" and "插排"; for other types its
		// visibility stays as the layout sets it.
		if("插座".equals(mDeviceInfo.mDevType)
				||"小K插座".equals(mDeviceInfo.mDevType)
				||"插排".equals(mDeviceInfo.mDevType)){
			mDevParent.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.title_left_btn) {
			finish();
		} else if (id == R.id.title_right_tv_btn) {
			addDevice();
		} else if (id == R.id.select_room_parent) {
			selectRoom();
		} else if (id == R.id.select_dev_parent) {
			selectDevice();
		}
	}
	
	private void setSelRoomName(SBRoom selRoom) {
		if (selRoom != null) {
			mRoomTxv.setText(selRoom.mRoomName);
		}
	}
	
	/**
	 * A null list leaves the text unchanged, and an empty list sets it blank. Names are joined
	 * with one space and the trailing space is cut, e.g. "A" and "B" give "A B " and then "A B".
	 */
	private void setSelDevName(ArrayList<SBPlugInfo> plugInfos) {
		if (plugInfos != null) {
			String dev = "";
			for (SBPlugInfo sbPlugInfo : plugInfos) {
				dev += sbPlugInfo.mName + " ";
			}
			if(dev.endsWith(" ")){
				dev = dev.substring(0,dev.length()-1);
			}
			mDevTxv.setText(dev);
		}
	}
	
	private void addDevice() {
		SBDevice device = new SBDevice();
		// An empty list replaces null so the device's mBelongs is never null when no plug entries
		// were picked.
		if(mAddPlugInfo == null){
			mAddPlugInfo = new ArrayList<SBPlugInfo>();
		}
		device.mBelongs = mAddPlugInfo;
		device.mDevInfo = mDeviceInfo;
		device.mDevAlias = mDeviceInfo.mDevName;
		// A room chosen on this screen overrides the room id passed in by the parent.
		device.mRoomID = mSelectRoom != null ? mSelectRoom.mRoomId : mRoomId;
		AssistantServiceUtils.AppEngineAddSmartDevice(device);
		// The dialog cannot be cancelled. It is dismissed only in the observer's onChanged, once
		// the engine reports back.
		showCannotCancelProgressDialog("正在添加...");
	}
	
	class MyRoomAdapter extends BaseAdapter {
		private List<SBRoom> mRoomList = null;

		public MyRoomAdapter(List<SBRoom> roomList) {
			setRoomList(roomList);
		}

		/**
		 * The given list is copied, so later changes to the caller's list do not reach the adapter
		 * until setData is called again; null becomes an empty list.
		 */
		private void setRoomList(List<SBRoom> roomList) {
			if (roomList == null) {
				mRoomList = new ArrayList<SBRoom>();
			} else {
				mRoomList = new ArrayList<SBRoom>(roomList);
			}
		}

		public void setData(List<SBRoom> roomList) {
			setRoomList(roomList);
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return mRoomList.size();
		}

		@Override
		public Object getItem(int position) {
			return mRoomList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder holder = null;
			// Recycled rows keep their ViewHolder in the view tag, so findViewById runs only when
			// a row is first inflated.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = View.inflate(mContext,
						R.layout.assi_layout_list_item, null);
				holder.mRoomName = (TextView) convertView
						.findViewById(R.id.item_title);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.mRoomName.setText(mRoomList.get(position).mRoomName);
			
			holder.belowDivierView.setVisibility(View.VISIBLE);
			LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) holder.belowDivierView
					.getLayoutParams();
			// The last row's divider spans the full width, while other rows indent it by 15 ×
			// screen density pixels, e.g. density 2.0 gives a 30 px margin.
			if (position == mRoomList.size() - 1) {
				param.leftMargin = 0;
			} else {
				param.leftMargin = (int) (((BaseActivity) mContext)
						.getScreenDensity() * 15);
			}
			return convertView;
		}

		class ViewHolder {
			TextView mRoomName;
			View belowDivierView;
		}
	}
	
	class MyDeviceAdapter extends BaseAdapter {
		private List<SBDeviceInfo> mDevInfoList = null;

		public MyDeviceAdapter(List<SBDeviceInfo> devInfoList) {
			setDevInfoList(devInfoList);
		}

		/**
		 * Works like MyRoomAdapter.setRoomList: a copy of the list, with null turned into an empty
		 * list.
		 */
		private void setDevInfoList(List<SBDeviceInfo> devInfoList) {
			if (devInfoList == null) {
				mDevInfoList = new ArrayList<SBDeviceInfo>();
			} else {
				mDevInfoList = new ArrayList<SBDeviceInfo>(devInfoList);
			}
		}

		public void setData(List<SBDeviceInfo> devInfoList) {
			setDevInfoList(devInfoList);
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return mDevInfoList.size();
		}

		@Override
		public Object getItem(int position) {
			return mDevInfoList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder holder = null;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = View.inflate(mContext,
						R.layout.assi_layout_list_item, null);
				holder.mDevName = (TextView) convertView
						.findViewById(R.id.item_title);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.mDevName.setText(mDevInfoList.get(position).mDevName);
			
			holder.belowDivierView.setVisibility(View.VISIBLE);
			LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) holder.belowDivierView
					.getLayoutParams();
			// Same divider rule as the room list: no margin on the last row, 15 dp-scaled pixels
			// on the others.
			if (position == mDevInfoList.size() - 1) {
				param.leftMargin = 0;
			} else {
				param.leftMargin = (int) (((BaseActivity) mContext)
						.getScreenDensity() * 15);
			}
			return convertView;
		}

		class ViewHolder {
			TextView mDevName;
			View belowDivierView;
		}
	}

	private void selectRoom() {
		ArrayList<SBRoom> sbRooms = SmartHomeDataManager.getInstance().getAddedRoom();
		Intent intent = new Intent(mContext,
				AddSmartRoomActivity.class);
		Bundle bundle = new Bundle();
		// isAddRoom false and resultCode 4 are passed to the room screen together with the rooms
		// already added, so it can offer them for selection.
		bundle.putBoolean("isAddRoom", false);
		bundle.putInt("resultCode", TO_ADD_SMART_ROOM_GET_SELECT_ROOM);
		bundle.putParcelableArrayList("KEY_APP_ROOM_LIST", sbRooms);
		intent.putExtra("KEY_BUNDLE", bundle);
		startActivityForResult(intent, TO_ADD_SMART_ROOM_GET_SELECT_ROOM);
	}

	private void selectDevice() {
		Intent intent = new Intent(mContext, AddParamDeviceActivity.class);
		// The current selection, possibly null, is passed along so the child screen can start from
		// it, together with whether the device type allows several entries.
		intent.putParcelableArrayListExtra("KEY_APP_PLUG_INFO_LIST", mAddPlugInfo);
		intent.putExtra("isContainMutil", plugDevContainMulti(mDeviceInfo.mDevType));

		startActivityForResult(intent, TO_ADD_PARAM_DEV_GET_SELECT_DEV);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		LogMgr.getInstance().i(TAG,"requestCode = "+requestCode+" resultCode = "+resultCode);
		if (TO_ADD_SMART_ROOM_GET_SELECT_ROOM == requestCode) {
			// Only a result code equal to the request code counts as a selection; any other code,
			// such as a back press, leaves the current room unchanged.
			if (TO_ADD_SMART_ROOM_GET_SELECT_ROOM == resultCode) {
				Bundle bundle = data.getBundleExtra("KEY_BUNDLE");
				if (bundle == null) {
					LogMgr.getInstance().i(TAG,"bundle is null.");
					return;
				}
				SBRoom selectRoom = bundle.getParcelable("KEY_APP_ROOM");
				if (selectRoom == null) {
					LogMgr.getInstance().i(TAG,"selectRoom is null.");
					return;
				}
				mSelectRoom = selectRoom;
				setSelRoomName(mSelectRoom);
			}
		} else if (TO_ADD_PARAM_DEV_GET_SELECT_DEV == requestCode) {
			// A null list is ignored, so an earlier selection survives; a non-null list replaces
			// it and refreshes the label.
			if (TO_ADD_PARAM_DEV_GET_SELECT_DEV == resultCode) {
					ArrayList<SBPlugInfo> plugInfos = data
							.getParcelableArrayListExtra("KEY_APP_PLUG_INFO_LIST");
					if (plugInfos == null) {
						return;
					}
					mAddPlugInfo = plugInfos;
					setSelDevName(mAddPlugInfo);
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void addSmartDevSucc() {
		// Republishes success under a separate action through the same subject so other observers
		// can refresh, then closes this screen.
		Intent rsp = new Intent(AssiContacts.AppAction.RET_ASK_ADD_SMART_DEVICE_SUCC);
		ObserverFactory.objectSubject().notifyChanged(rsp, AssiContacts.AppAction.RET_ASK_ADD_SMART_DEVICE_SUCC);
		finish();
	}

	/**
	 * The observer holds this activity only through a WeakReference. onChanged uses
	 * SetSmartDevParamActivity.this for the dialog and runs addSmartDevSucc on the activity.
	 */
	private IEngineObserver observer = new IEngineObserver(new WeakReference<Object>(this)) {

		@Override
		protected void onChanged(Object data) {
			Intent intent = (Intent) data;
			// The dialog is dismissed before the action is checked, so any event delivered here
			// ends the wait.
			SetSmartDevParamActivity.this.dismissProgressDialog();
			LogMgr.getInstance().i(TAG, "action name = " + intent.getAction());
			if (AssiContacts.AppAction.RET_ASK_ADD_SMART_DEVICE.equals(intent
					.getAction())) {
				String result = intent.getStringExtra("KEY_RESULT");
				// Only the exact extra "KEY_RESULT_SUCC" counts as success; a missing or different
				// value shows the failure toast and keeps the screen open for another try.
				if ("KEY_RESULT_SUCC".equals(result)) {
					ToastUtils.show(mContext, "添加成功");
					addSmartDevSucc();
				} else {
					ToastUtils.show(mContext, "添加智能设备失败");
				}
			}
		}
	};

	private void regFilter() {
		List<String> events = new ArrayList<String>();
		// Only the add-device reply action is subscribed, so onChanged should see just that
		// action.
		events.add(AssiContacts.AppAction.RET_ASK_ADD_SMART_DEVICE);
		ObserverFactory.objectSubject().registerObserver(observer, events);
		isRegister = true;
	}

	private boolean plugDevContainMulti(String devType) {
		// Returns true only when devType equals "插排". For "插座", "小K插座", null or any other type the
		// result is false.
		return !"插座".equals(devType)
				&& !"小K插座"
				.equals(devType)
				&& "插排".equals(
						devType);
	}

	@Override
	protected void onDestroy() {
		// Unregisters only if regFilter ran, matching the registration done in initView.
		if (isRegister) {
			ObserverFactory.objectSubject().unregisterObserver(observer);
		}
		super.onDestroy();
	}

}
