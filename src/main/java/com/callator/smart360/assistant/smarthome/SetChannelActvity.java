/*
 * Lets the user fill up to 18 favourite-channel slots for a device, each a name picked from a list
 * plus a typed number, and sends them to the engine. Setup reads the device and an edit flag from
 * the KEY_BUNDLE extra, inflates the slots and registers for the set-channel reply. In edit mode
 * it also shows the stored channels. Tapping a name opens SelectNormalChannelActivity, whose reply
 * fills that slot. Save gathers the filled slots through getSelectChannel and calls
 * AssistantServiceUtils. The observer reports the outcome, and in edit mode device updates refresh
 * the slots.
 */
package com.callator.smart360.assistant.smarthome;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.callator.smart360.assistant.AssiSmartHomeActivity;
import com.callator.smart360.assistant.common.AssiContacts;
import com.callator.smart360.assistant.devicemanager.SBDevice;
import com.callator.smart360.assistant.model.observer.IEngineObserver;
import com.callator.smart360.assistant.model.observer.ObserverFactory;
import com.callator.smart360.assistant.model.service.AssistantServiceUtils;
import com.callator.smart360.assistant.view.NormalDialog;
import com.callator.smart360.util.LogMgr;
import com.callator.smart360.util.ToastUtils;
import com.briroto.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * 添加常用频道Activity
 * 
 */
public class SetChannelActvity extends AssiSmartHomeActivity {
	
	private final String TAG = SetChannelActvity.class.getSimpleName();
	
	/**
	 * One-based slot numbers used as switch cases in getSelectChannel, where INDEX_N reads array
	 * position N-1.
	 */
	private final int INDEX_ONE = 1;
	private final int INDEX_TWO = 2;
	private final int INDEX_THR = 3;
	private final int INDEX_FOU = 4;
	private final int INDEX_FIV = 5;
	private final int INDEX_SIX = 6;
	private final int INDEX_SEV = 7;
	private final int INDEX_EIG = 8;
	private final int INDEX_NIN = 9;
	private final int INDEX_TEN = 10;
	private final int INDEX_ELE = 11;
	private final int INDEX_TWE = 12;
	private final int INDEX_THI = 13;
	private final int INDEX_FOUR = 14;
	private final int INDEX_FIF = 15;
	private final int INDEX_SIXT = 16;
	private final int INDEX_SEVE = 17;
	private final int INDEX_EIGH = 18;
	/**
	 * Number of inflated layout rows. Each row holds six slots, so 3 rows give the 18 array
	 * entries.
	 */
	private final int CHANNEL_DOUBLE_RAW_TOTAL = 3;
	
	/**
	 * Used here as the request code when launching the picker, and by SelectNormalChannelActivity
	 * as the result code it sets.
	 */
	public static final int TO_SELECT_NORMAL_CHANNEL_GET_CHANNEL_NAME = 5;

	private Context mContext = null;
	private LinearLayout mParent = null;
	/**
	 * Parallel arrays indexed 0 to 17, holding slot i's number field and its name label; filled by
	 * initChannelView.
	 */
	private EditText[] mChannelNums = new EditText[18];
	private TextView[] mChannelNames = new TextView[18];
	/**
	 * Channels in slot order. Replaced by the bundle list in edit mode, rebuilt on every save and
	 * replaced again by device updates.
	 */
	private ArrayList<SBChannel> mAddChannels = new ArrayList<SBChannel>();
	private SBDevice mDevice = null;
	private String mSelRoomId = null;
	private String mRoomRedSatelliteId = null;
	/**
	 * Set by regObserver so onDestroy only unregisters an observer that was actually registered.
	 */
	private boolean isRegister = false;
	private boolean isSuccAddNormalChannel = false;
	private NormalDialog dialog;
	/**
	 * Edit mode shows stored channels, follows device updates and lets the back key close without
	 * the confirm dialog.
	 */
	private boolean isModify = false;

	/***************************
	 * activity 生命周期
	 ***************************/
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.assi_activity_set_normal_channel);
		
		getDataFromParent();
	}

	/**
	 * 从父类中得到数据
	 */
	private void getDataFromParent() {
		mContext = this;
		Intent data = getIntent();
		Bundle info = data.getBundleExtra("KEY_BUNDLE");
		if (info == null) {
			ToastUtils.show(mContext, "bundle is null.");
			finish();
		} else {
			mDevice = info.getParcelable("KEY_APP_DEV");
			// initView reads mDevice.mDevInfo, so the screen closes before reaching it when no
			// device was passed.
			if (mDevice == null) {
				finish();
				return;
			}
			mSelRoomId = info.getString("roomID", "0");
			mRoomRedSatelliteId = info.getString("ROOM_CONTROLLER_ID", "-1");
			LogMgr.getInstance().i(TAG, "mSelRoomId = " + mSelRoomId + " mRoomRedSatelliteId = " + mRoomRedSatelliteId);
			isModify = info.getBoolean("isModify", false);
			if (isModify) {//进行修改操作
				// Leaves the list null when the extra is missing. initNormalChannel skips null,
				// and setNormalChannel recreates the list.
				mAddChannels = info.getParcelableArrayList("KEY_APP_DEV_CHANNEL_LIST");
			}
			initView();
		}
	}
	
	/*****************************
	 * init View && operate
	 *****************************/
	/**
	 * 初始化View
	 */
	private void initView () {
		String devName = mDevice.mDevInfo.mDevName + "(" + mDevice.mDevInfo.mBrandName + ")";
		initTitleView("返回", devName, "保存");
		mParent = (LinearLayout) findViewById(R.id.normal_channel_parent);
		initChannelView();
		// Registered during setup, before the save button can be used, so the observer is in place
		// for the set-channel reply.
		regObserver();
		
		if (isModify) {
			initNormalChannel(mAddChannels);
		}
	}

	/**
	 * 初始化 常用频道，18个频道
	 */
	private void initChannelView() {
		// Slot index is row*6 + column - 1. For example, row 2 with channel_num4/channel_name4
		// lands at 2*6+3 = 15. Each name label gets its own listener bound to that index.
		for (int i = 0; i < CHANNEL_DOUBLE_RAW_TOTAL; i++) {
			View v = View.inflate(mContext, R.layout.assi_layout_normal_channel_raw, null);
			mChannelNums[i*6+0] = (EditText) v.findViewById(R.id.channel_num1);
			mChannelNums[i*6+1] = (EditText) v.findViewById(R.id.channel_num2);
			mChannelNums[i*6+2] = (EditText) v.findViewById(R.id.channel_num3);
			mChannelNums[i*6+3] = (EditText) v.findViewById(R.id.channel_num4);
			mChannelNums[i*6+4] = (EditText) v.findViewById(R.id.channel_num5);
			mChannelNums[i*6+5] = (EditText) v.findViewById(R.id.channel_num6);
			mChannelNames[i*6+0] = (TextView) v.findViewById(R.id.channel_name1);
			mChannelNames[i*6+0].setOnClickListener(new NormalChannelNameClick(i*6+0));
			mChannelNames[i*6+1] = (TextView) v.findViewById(R.id.channel_name2);
			mChannelNames[i*6+1].setOnClickListener(new NormalChannelNameClick(i*6+1));
			mChannelNames[i*6+2] = (TextView) v.findViewById(R.id.channel_name3);
			mChannelNames[i*6+2].setOnClickListener(new NormalChannelNameClick(i*6+2));
			mChannelNames[i*6+3] = (TextView) v.findViewById(R.id.channel_name4);
			mChannelNames[i*6+3].setOnClickListener(new NormalChannelNameClick(i*6+3));
			mChannelNames[i*6+4] = (TextView) v.findViewById(R.id.channel_name5);
			mChannelNames[i*6+4].setOnClickListener(new NormalChannelNameClick(i*6+4));
			mChannelNames[i*6+5] = (TextView) v.findViewById(R.id.channel_name6);
			mChannelNames[i*6+5].setOnClickListener(new NormalChannelNameClick(i*6+5));
			mParent.addView(v);
		}
	}
	
	/**
	 * 显示已经添加的常用频道
	 */
	private void initNormalChannel(ArrayList<SBChannel> channels) {
		if (channels != null) {
			// Fills the first min(size, 18) slots in order; the i <= 17 bound keeps extra channels
			// from overrunning the arrays.
			for (int i = 0; i < channels.size() && i <= 17; i++) {
				mChannelNames[i].setText(mAddChannels.get(i).mChannelName);
				mChannelNums[i].setText(mAddChannels.get(i).mChannelNum);
			}
			// Clears the slots after the last channel so text from an earlier fill doesn't remain.
			// With 18 or more channels this loop does not run.
			for (int i = channels.size(); i <= 17; i++) {
				mChannelNames[i].setText("");
				mChannelNums[i].setText("");
			}
		}
	}
	
	@Override
	public void onClick(View view) {
		int id = view.getId();
		if (id == R.id.title_left_btn) {
			finish();
		} else if (id == R.id.title_right_tv_btn) {
			setNormalChannel();
		}
	}
	
	/**
	 * 得到频道名称
	 * @param selIndex index
	 */
	private void getChannelName(int selIndex) {
		// Passes the names already used so the picker hides them. The slot index goes out and
		// comes back so onActivityResult knows which label to write.
		Intent intent = new Intent(mContext, SelectNormalChannelActivity.class);
		intent.putExtra("index", selIndex);
		intent.putStringArrayListExtra("selectNames", getAllSelectChannelName());
		startActivityForResult(intent, SetChannelActvity.TO_SELECT_NORMAL_CHANNEL_GET_CHANNEL_NAME);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		LogMgr.getInstance().i(TAG, "requestCode = " + requestCode + " resultCode = " + resultCode);
		// Checks the result code, not the request code. When the picker is left without a tap,
		// Android reports RESULT_CANCELED and the slot stays unchanged.
		if (resultCode == TO_SELECT_NORMAL_CHANNEL_GET_CHANNEL_NAME) {
			String selectChannelName = data.getStringExtra("channelName");
			int index = data.getIntExtra("index", -1);
			setChannelName(index, selectChannelName);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * 设置频道名称
	 * @param index 频道索引值
	 * @param selectChannelName 频道名称
	 */
	private void setChannelName(int index, String selectChannelName){
		mChannelNames[index].setText(selectChannelName);
	}
	
	/**
	 * 设置常用频道
	 */
	private void setNormalChannel() {
		// The list can be null after edit mode got no channel extra, so it is recreated. Otherwise
		// it is cleared so repeated saves don't append duplicates.
		if (mAddChannels == null) {
			mAddChannels = new ArrayList<SBChannel>();
		} else {
			mAddChannels.clear();
		}
		
		// Empty name slots are skipped, so the list has no gaps: names only in slots 1 and 4 give
		// a two-item list. A named slot without a number makes getSelectChannel show a toast and
		// return null, and the save stops without sending anything.
		for (int i = 0; i < mChannelNames.length; i++) {
			SBChannel channel = getSelectChannel(mChannelNames[i], i + 1);
			if (channel != null) {
				mAddChannels.add(channel);
			} else if (mChannelNames[i].getText().toString().trim().length() > 0) {
				return;
			}
		}
		
		// A fresh device object carries the same info with only the collected channels, so mDevice
		// itself keeps its channel list.
		SBDevice dev = new SBDevice();
		dev.mDevInfo = mDevice.mDevInfo;
		dev.mChannels = mAddChannels;
		
		// The outcome is handled by the observer registered in regObserver, which listens for
		// RET_ASK_SET_NORMAL_CHANNEL.
		AssistantServiceUtils.AppEngineSetNormalChannel(dev);
	}
	
	/**
	 * 得到已经选择的频道名称
	 * @return ArrayList<String>
	 */
	private ArrayList<String> getAllSelectChannelName () {
		ArrayList<String> selectNames = new ArrayList<String>();
		// Collects the untrimmed text of every non-empty name label in slot order.
		for (TextView temp : mChannelNames) {
			if (temp != null) {
				String tempName = temp.getText().toString();
				if (tempName != null && tempName.length() > 0) {
					selectNames.add(tempName);
				}
			}
		}
		return selectNames;
	}
	
	/**
	 * 根据具体的频道名称，设置此名称频道的频道码
	 * @param selectText 频道名称
	 * @param index 设置频道码的频道名称的索引值
	 * @return SBChannel
	 */
	private SBChannel getSelectChannel (TextView selectText, int index) {
		SBChannel channel = null;
		if (selectText != null) {
			String selChannelName = selectText.getText().toString().trim();
			if (selChannelName != null && selChannelName.length() > 0) {
				String selChannelNum = "";
				// index is one-based, so case INDEX_N reads mChannelNums[N-1]. For example, array
				// slot 14 is called with index 15 and reads mChannelNums[14]. Any other index
				// leaves the number empty, which counts as missing.
				switch (index) {
				case INDEX_ONE:
					selChannelNum = mChannelNums[0].getText().toString().trim();
					break;
				case INDEX_TWO:
					selChannelNum = mChannelNums[1].getText().toString().trim();
					break;
				case INDEX_THR:
					selChannelNum = mChannelNums[2].getText().toString().trim();
					break;
				case INDEX_FOU:
					selChannelNum = mChannelNums[3].getText().toString().trim();
					break;
				case INDEX_FIV:
					selChannelNum = mChannelNums[4].getText().toString().trim();
					break;
				case INDEX_SIX:
					selChannelNum = mChannelNums[5].getText().toString().trim();
					break;
				case INDEX_SEV:
					selChannelNum = mChannelNums[6].getText().toString().trim();
					break;
				case INDEX_EIG:
					selChannelNum = mChannelNums[7].getText().toString().trim();
					break;
				case INDEX_NIN:
					selChannelNum = mChannelNums[8].getText().toString().trim();
					break;
				case INDEX_TEN:
					selChannelNum = mChannelNums[9].getText().toString().trim();
					break;
				case INDEX_ELE:
					selChannelNum = mChannelNums[10].getText().toString().trim();
					break;
				case INDEX_TWE:
					selChannelNum = mChannelNums[11].getText().toString().trim();
					break;
				case INDEX_THI:
					selChannelNum = mChannelNums[12].getText().toString().trim();
					break;
				case INDEX_FOUR:
					selChannelNum = mChannelNums[13].getText().toString().trim();
					break;
				case INDEX_FIF:
					selChannelNum = mChannelNums[14].getText().toString().trim();
					break;
				case INDEX_SIXT:
					selChannelNum = mChannelNums[15].getText().toString().trim();
					break;
				case INDEX_SEVE:
					selChannelNum = mChannelNums[16].getText().toString().trim();
					break;
				case INDEX_EIGH:
					selChannelNum = mChannelNums[17].getText().toString().trim();
					break;
				default:
					break;
				}
				
				// A name without a number shows the toast and returns null, which setNormalChannel
				// treats as a reason to abort the save.
				if (selChannelNum.length() <= 0) {
					ToastUtils.show(mContext, "请填写频道对应的频道号码");
				} else {
					channel = new SBChannel();
					channel.mChannelName = selChannelName;
					channel.mChannelNum = selChannelNum;
				}
			}
		}
		return channel;
	}
	
	/**********************************
	 * Observer
	 *********************************/
	/**
	 * 注册观察者
	 */
	private void regObserver() {
		// Only the set-channel reply is subscribed, so onChanged receives just that action.
		List<String> events = new ArrayList<String>();
		events.add(AssiContacts.AppAction.RET_ASK_SET_NORMAL_CHANNEL);
		ObserverFactory.objectSubject().registerObserver(observer, events);
		isRegister = true;
	}
	
	/**
	 * Sends the add-infrared-device success event to the shared subject. It is raised both after a
	 * successful save and when the user confirms leaving without channels.
	 */
	private void addInfraredDevSucc () {
		Intent intent = new Intent();
		intent.setAction(AssiContacts.AppAction.RET_ASK_ADD_INFRARED_DEV_SUCC);
		ObserverFactory.objectSubject().notifyChanged(intent, AssiContacts.AppAction.RET_ASK_ADD_INFRARED_DEV_SUCC);
	}
	
	/**
	 * 观察者UI更新
	 */
	private IEngineObserver observer = new IEngineObserver(new WeakReference<>(this)) {
		@Override
		protected void onChanged(Object e) {
			Intent intent = (Intent) e;
			LogMgr.getInstance().i(TAG, "action = " + intent.getAction());
			if (AssiContacts.AppAction.RET_ASK_SET_NORMAL_CHANNEL.equals(intent.getAction())) {
				String result = intent.getStringExtra("KEY_RESULT");
				// Only the exact KEY_RESULT_SUCC string counts as success. Any other or missing
				// result shows a failure toast and keeps the screen open for another try.
				if ("KEY_RESULT_SUCC".equals(result)) {
					ToastUtils.show(mContext, "添加常用频道成功.");
					addInfraredDevSucc();
					finish();
				} else {
					ToastUtils.show(mContext, "添加常用频道失败.");
				}
			}
		}
	};
	
	/**
	 * 常用频道点击
	 */
	class NormalChannelNameClick implements android.view.View.OnClickListener {

		/**
		 * Array position 0 to 17 of the name label this listener is attached to.
		 */
		private int mSelectIndex;
		
		public NormalChannelNameClick (int index) {
			mSelectIndex = index;
		}
		
		@Override
		public void onClick(View v) {
			getChannelName(mSelectIndex);
		}
	}
	
	/**
	 * 监听返回按键
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		int keyCode = event.getKeyCode();
		// Only in add mode does back show the confirm dialog, and the key is consumed.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN && !isModify) {
			showConfigDialog();
			return true;
		}
		
		return super.dispatchKeyEvent(event);
	}
	
	/**
	 * 显示常用频道未配置的对话框
	 */
	private void showConfigDialog(){
		// Created on the first back press and reused on later ones.
		if(dialog == null){
			dialog = new NormalDialog(mContext,"退出","你还未添加常用频道，确认退出？退出将回到房间列表页面.");
			dialog.setOnButtonOkListener(okListener);
		}
		dialog.showNormalDialog();
	}
	
	private NormalDialog.OnButtonOkListener okListener = new NormalDialog.OnButtonOkListener() {

		@Override
		public void onClick() {
			// Confirming the exit sends the same success event as a completed save before closing.
			addInfraredDevSucc();
			finish();
		}
	};
	
	@Override
	protected void onDestroy() {
		if (isRegister) {
			ObserverFactory.objectSubject().unregisterObserver(observer);
		}
		super.onDestroy();
	}
	
	/**
	 * 监听发现更新通知
	 */
	@Override
	protected void onUpdateRoom(ArrayList<SBRoom> roomList,
			ArrayList<SBDevice> deviceList) {
		// Only edit mode follows updates; in add mode the slots keep what the user entered.
		if (isModify) {
			modifyDevice(deviceList);
		}
	}
	
	@Override
	protected void onUpdateDevice(ArrayList<SBRoom> roomList,
			ArrayList<SBDevice> deviceList) {
		if (isModify) {
			modifyDevice(deviceList);
		}
	}
	
	private void modifyDevice(ArrayList<SBDevice> deviceList) {
		SBDevice dev = getUpdateDeviceFromXMPP(mDevice, deviceList);
		// The device is no longer in the update list, so the screen closes.
		if (dev == null) {
			finish();
		} else {
			mDevice = dev;
			mSelRoomId = mDevice.mRoomID;
			// Replaces the shown slots with the device's current channels, overwriting unsaved
			// edits.
			mAddChannels = mDevice.mChannels;
			initNormalChannel(mAddChannels);
		}
	}
	
	/**
	 * 得到最新设备
	 * @param device 
	 * @param deviceList
	 * @return
	 */
	private SBDevice getUpdateDeviceFromXMPP (SBDevice device, ArrayList<SBDevice> deviceList) {
		if (device != null) {
			// Matches by mDevInfo.mId and returns the first match. It returns null when device is
			// null or nothing matches.
			for (SBDevice dev : deviceList) {
				if (dev != null && dev.mDevInfo.mId.equals(device.mDevInfo.mId)) {
					return dev;
				}
			}
		}
		return null;
	}
}
