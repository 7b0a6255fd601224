/*
 * Lets the user move one device into another room. The launching intent supplies the device id,
 * its current room id and the room list. The current room is filtered out and the rest are listed,
 * or the screen closes with a toast when none remain. Tapping a room sends a modify request
 * through AssistantServiceUtils and blocks with a progress dialog until the engine observer
 * receives RET_ASK_MODIFY_DEVICE_ROOM, which closes the screen on success. The superclass room and
 * device update hooks rebuild the list from SmartHomeDataManager around the device's new room, and
 * close the screen when the device is not found.
 */
package com.callator.smart360.assistant.smarthome;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.callator.smart360.assistant.AssiSmartHomeActivity;
import com.callator.smart360.assistant.common.AssiContacts;
import com.callator.smart360.assistant.devicemanager.SBDevice;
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
import java.util.Iterator;
import java.util.List;

@SuppressWarnings("javadoc")
public class ModifyDeviceRoomActivity extends AssiSmartHomeActivity implements AdapterView.OnItemClickListener {
	private final  String TAG = ModifyDeviceRoomActivity.class.getSimpleName();
	
	private Context mContext;
	
	private ListView mRoomNameList = null;
	private ModifyDeviceRoomAdapter mRoomAdapter = null;
	
	private ArrayList<SBRoom> mAddedRoomListData = null;
	
	private String mDeviceId = null;
	private String mRoomId = null;
	
	/**
	 * Set only by regFilter, which runs from initView. A screen that finishes during
	 * getDataFromParent never registers, so onDestroy checks this before unregistering.
	 */
	private boolean isRegister = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.assi_activity_add_smart_room);
		
		getDataFromParent();
	}
	
	/**
	 * Expects a Bundle under KEY_BUNDLE holding devID, roomID and a parcelable SBRoom list under
	 * KEY_APP_ROOM_LIST. Every failure path finishes before any view is wired, so initView and the
	 * observer are skipped.
	 */
	private void getDataFromParent () {
		mContext = this;
		Bundle bundle = getIntent().getBundleExtra("KEY_BUNDLE");
		if (bundle == null) {
			ToastUtils.show(mContext, "选择的盒子错误");
			finish();
			return;
		}
		mDeviceId = bundle.getString("devID");
		mRoomId = bundle.getString("roomID");
		ArrayList<SBRoom> roomListData = bundle.getParcelableArrayList("KEY_APP_ROOM_LIST");
		// When the list is null or empty, delSeleteRoom finishes and leaves mAddedRoomListData
		// null, so the else branch below also runs and shows the toast.
		delSeleteRoom(roomListData);
		// Example: rooms A, B, C with roomID B leave A and C, so the list is built. A one-room
		// list matching roomID leaves nothing, and the screen closes.
		if (mAddedRoomListData != null && mAddedRoomListData.size() > 0) {
			initView();
		} else {
			ToastUtils.show(mContext, "无可移动的房间");
			finish();
		}
	}
	
	private void initView () {
		mContext = this;
		
		initTitle("返回", "修改房间");
		mRoomNameList = (ListView) findViewById(R.id.add_smart_room_list);
		mRoomAdapter = new ModifyDeviceRoomAdapter(mContext, null);
		mRoomNameList.setAdapter(mRoomAdapter);
		mRoomNameList.setOnItemClickListener(this);
		
		regFilter();
		
		initData();
	}
	
	private void initData () {
		mRoomAdapter.setData(mAddedRoomListData);
	}
	
	// Keeps every room except the one the device is currently in
	private void delSeleteRoom (ArrayList<SBRoom> roomList) {
		if (roomList == null || roomList.size() <= 0) {
			finish();
			return;
		}
		LogMgr.getInstance().i(TAG, "The room size is " + roomList.size());
		List<SBRoom> tmp = new ArrayList<SBRoom>();
		Iterator<SBRoom> it = roomList.iterator();
		SBRoom room = null;
		while (it.hasNext()) {
			room = it.next();
			// Every room whose id matches is dropped, not only the first. It is also removed from
			// the caller's list through the iterator, so that list is changed in place.
			if (mRoomId.equals(room.mRoomId)) {
				it.remove();
			} else {
				tmp.add(room);
			}
		}
		mAddedRoomListData = new ArrayList<SBRoom>(tmp);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.title_left_btn) {
			finish();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Only rows built by the adapter carry a ViewHolder tag. position indexes
		// mAddedRoomListData, which lines up with the adapter because both are filled from the
		// same list.
		if (view != null) {
		    ModifyDeviceRoomAdapter.ViewHolder vh = (ModifyDeviceRoomAdapter.ViewHolder) view.getTag();
		    if (vh != null) {
		    	modifyRoom (position);
		    }
		}
	}
	
	private void modifyRoom (int position) {
		SBRoom room = mAddedRoomListData.get(position);
		AssistantServiceUtils.AppEngineModifyDeviceRoom(mDeviceId, room.mRoomId, room.mRoomName);
		// The user cannot cancel this dialog. Only the observer's onChanged dismisses it, when the
		// modify result arrives.
		showCannotCancelProgressDialog("正在修改...");
	}
	
	/**
	 * Holds its own copy of the room list, so later changes to mAddedRoomListData show only after
	 * setData. A null list becomes empty.
	 */
	class ModifyDeviceRoomAdapter extends BaseAdapter {
		private List<SBRoom> mRoomListData = null;
		private Context mContext;
		
		public ModifyDeviceRoomAdapter (Context context,List<SBRoom> list) {
			mContext = context;
			setRoomList(list);
		}
	
		private void setRoomList (List<SBRoom> list) {
			if (list == null) {
				mRoomListData = new ArrayList<SBRoom>();
			} else {
				mRoomListData = new ArrayList<SBRoom>(list);
			}
			
		}
		
		public void setData (List<SBRoom> list) {
			setRoomList(list);
			notifyDataSetChanged();
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder = null;
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = View.inflate(mContext, R.layout.assi_layout_list_item, null);
				viewHolder.name = (TextView) convertView.findViewById(R.id.item_title);
				viewHolder.rightImg = (ImageView) convertView.findViewById(R.id.item_right_img);
				viewHolder.belowDivierView = convertView.findViewById(R.id.item_divider);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			viewHolder.position = position;
			viewHolder.name.setText(mRoomListData.get(position).mRoomName);
			
			LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) viewHolder.belowDivierView.getLayoutParams();
			// The last row's divider runs full width and every other divider is inset 15 dp, e.g.
			// 30 px at density 2.0. The cast requires the adapter's context to be a BaseActivity.
			if (position == mRoomListData.size() - 1) {
				param.leftMargin = 0;
			} else {
				param.leftMargin = (int)(15 * ((BaseActivity)mContext).getScreenDensity());
			}
			return convertView;
		}
	
		@Override
		public int getCount() {
			return mRoomListData.size();
		}
	
		@Override
		public Object getItem(int position) {
			return mRoomListData.get(position);
		}
	
		@Override
		public long getItemId(int position) {
			return position;
		}
		
		class ViewHolder {
			TextView name;
			int position;
			ImageView rightImg;
			View belowDivierView;
		}
	}

	
	private void regFilter() {
		List<String> list = new ArrayList<String>();
		list.add(AssiContacts.AppAction.RET_ASK_MODIFY_DEVICE_ROOM);
		ObserverFactory.objectSubject().registerObserver(observer, list);
		isRegister = true;
	}
	
	@Override
	protected void onDestroy() {
		if (isRegister) {
			ObserverFactory.objectSubject().unregisterObserver(observer);
		}
		super.onDestroy();
	}
	
	/**
	 * Receives the activity through a WeakReference. Any KEY_RESULT other than KEY_RESULT_SUCC,
	 * including a missing one, only shows a toast and keeps the screen open so another room can be
	 * chosen.
	 */
	private IEngineObserver observer = new IEngineObserver(new WeakReference<BaseActivity>(this)) {
		
		@Override
		protected void onChanged(Object data) {
			Intent intent = (Intent) data;
			if (AssiContacts.AppAction.RET_ASK_MODIFY_DEVICE_ROOM.equals(intent.getAction()) ){
				dismissProgressDialog();
				String result = intent.getStringExtra("KEY_RESULT");
				if (!"KEY_RESULT_SUCC".equals(result)) {
					ToastUtils.show(mContext, "修改失败");
				} else {
					ToastUtils.show(mContext, "修改完成");
					finish();
				}
			}
		}
	};
	
	@Override
	protected void onUpdateRoom(ArrayList<SBRoom> roomList, ArrayList<SBDevice> deviceList) {
		modifyDevice (roomList, deviceList);
	}
	
	@Override
	protected void onUpdateDevice(ArrayList<SBRoom> roomList, ArrayList<SBDevice> deviceList) {
		modifyDevice (roomList, deviceList);
	}
	
	/**
	 * Reads the device's new room id, then filters the rooms from SmartHomeDataManager rather than
	 * the roomList given to the hooks. If that list is empty, delSeleteRoom finishes and returns
	 * before assigning, so the adapter is refreshed with the previous rooms.
	 */
	private void modifyRoom (SBDevice modifyDec, ArrayList<SBDevice> deviceList) {
		mRoomId = modifyDec.mRoomID;
		ArrayList<SBRoom> roomList = SmartHomeDataManager.getInstance().getAddedRoom();
		delSeleteRoom(roomList);
		mRoomAdapter.setData(mAddedRoomListData);
	}
	
	private void modifyDevice (ArrayList<SBRoom> roomList, ArrayList<SBDevice> deviceList) {
		SBDevice deviceInfo = getUpdateDeviceFromXMPP(mDeviceId, deviceList);
		// No device in the update has mDeviceId, so the screen closes.
		if (deviceInfo == null) {
			finish();
			return;
		}
		modifyRoom(deviceInfo, deviceList);
	}
	
	/**
	 * Linear scan for the first device whose mDevInfo.mId equals mID, skipping null entries.
	 * Returns null when mID is null or nothing matches.
	 */
	private SBDevice getUpdateDeviceFromXMPP (String mID, ArrayList<SBDevice> deviceList) {
		if (mID != null) {
			Iterator<SBDevice> it = deviceList.iterator();
			SBDevice deviceInfo = null;
			while (it.hasNext()) {
				deviceInfo = it.next();
				if (deviceInfo != null && deviceInfo.mDevInfo.mId.equals(mID)) {
					return deviceInfo;
				}
			}
		}
		return null;
	}
}
