/*
 * Shows a device list from which the user picks one or more device names, grouped under
 * first-letter headers and reachable through a letter index bar. At start the activity reads the
 * incoming plug list and mode flags from the intent. It turns the plugs into the name list
 * mSelDevData, registers the engine observer and asks the engine for the device list. When the
 * list reply arrives, the observer filters it, builds sorted letter entries and hands them to
 * SmartDevAdapter. Row taps then edit mSelDevData and push a copy of it to the adapter. In normal
 * mode the back button returns the picked names as plugs to the caller; in modify mode the right
 * button sends them to the engine, and the observer finishes the screen on success.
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
import com.callator.smart360.assistant.common.CharacterParser;
import com.callator.smart360.assistant.devicemanager.SBDevice;
import com.callator.smart360.assistant.devicemanager.SBDeviceInfo;
import com.callator.smart360.assistant.devicemanager.SortDeviceInfo;
import com.callator.smart360.assistant.model.observer.IEngineObserver;
import com.callator.smart360.assistant.model.observer.ObserverFactory;
import com.callator.smart360.assistant.model.service.AssistantServiceUtils;
import com.callator.smart360.base.BaseActivity;
import com.callator.smart360.util.LogMgr;
import com.callator.smart360.util.ToastUtils;
import com.callator.smart360.view.customview.MyLetterListView;
import com.briroto.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * The title bar views pass this class to setOnClickListener, so the View.OnClickListener interface
 * behind onClick comes from the superclass.
 */
public class AddParamDeviceActivity extends AssiSmartHomeActivity implements AdapterView.OnItemClickListener, MyLetterListView.OnTouchingLetterChangedListener {
	private final String TAG = AddParamDeviceActivity.class.getSimpleName();
	private LinearLayout back;
	private TextView title;
	private TextView rightBtn;
	private ListView mListView = null;
	private SmartDevAdapter mAdapter = null;

	/**
	 * Filtered device list kept so that modifyDevice can rebuild the adapter without asking the
	 * engine again.
	 */
	private List<SBDeviceInfo> mSmartDevList = null;
	/**
	 * Sorted rows; onItemClick indexes this list by row position, which matches the adapter
	 * because the adapter holds a copy of this same sorted list.
	 */
	private ArrayList<SortDeviceInfo> mSortDevListData = null;
	private CharacterParser mCharParser = null;
	private MyLetterListView mLetterListView = null;
	/**
	 * The live selection of device names; the adapter only ever holds copies of it.
	 */
	private ArrayList<String> mSelDevData = null;
	/**
	 * Set only by regFilter, so onDestroy unregisters only an observer that was registered.
	 */
	private boolean isRegister = false;
	private boolean isModify = false; //判断是否是来自修改智能版的请求
	private boolean isContainMutil = false; //判断是否支持多选
	private SBDevice mDevice = null; //关联设备需要修改的对象
	private ArrayList<SBPlugInfo> mSelPlug = null;
	private Context mContext = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.assi_activity_search_smart_dev);
		// Must follow setContentView, because it ends in initView, which looks up views in that
		// layout.
		getDataFromParent();
	}

	private void getDataFromParent() {
		mContext = this;
		Intent intent = getIntent();
		mSelPlug = intent.getParcelableArrayListExtra("KEY_APP_PLUG_INFO_LIST");
		isModify = intent.getBooleanExtra("isModify", false);
		// The device to edit is read only in modify mode, so mDevice stays null otherwise and
		// modifyPlug then shows its null toast.
		if (isModify)
			mDevice = (SBDevice) intent.getParcelableExtra("KEY_APP_DEV");
		isContainMutil = intent.getBooleanExtra("isContainMutil", false);
		// Seeds the selection from the caller's plugs before the list exists, so ticks appear as
		// soon as the adapter gets data.
		plugToStringList(mSelPlug);
		initView();
	}

	private void initView() {
		back = (LinearLayout) findViewById(R.id.title_left_iv);
		back.setOnClickListener(this);
		title = (TextView) findViewById(R.id.title_center_tv);
		rightBtn = (TextView) findViewById(R.id.title_right_tv_btn);
		rightBtn.setOnClickListener(this);
		// Both branches set the same title; only the right button's visibility depends on the
		// mode.
		if (isModify) { //说明来自修改智能板
			title.setText("\u9009\u62e9\u8bbe\u5907");
			rightBtn.setVisibility(View.VISIBLE);
		} else {
			title.setText("\u9009\u62e9\u8bbe\u5907");
			rightBtn.setVisibility(View.GONE);
		}
		mLetterListView = (MyLetterListView)findViewById(R.id.search_smart_dev_litter_liv);
		mLetterListView.setVisibility(View.VISIBLE);
		mLetterListView.setOnTouchingLetterChangedListener(this);

		mListView = (ListView) findViewById(R.id.search_smart_dev_liv);
		// Starts with an empty list; real rows arrive in setAdapterData after the engine replies.
		mAdapter = new SmartDevAdapter(mContext, null);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(this);
		mCharParser = new CharacterParser();
		// Registering before the request means the observer is already in place when the list
		// reply arrives.
		regFilter();
		getSmartBrandAndDev();
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// In normal mode back returns the selection to the caller; in modify mode it closes
		// without saving.
		if (id == R.id.title_left_iv) {
			if (!isModify) 
				setResultData();
			else 
				finish();
		} else if (id == R.id.title_right_tv_btn) { //修改按钮
			modifyPlug(mDevice);
		}
	}

	private void plugToStringList(ArrayList<SBPlugInfo> plug) {
		// A new list every time, so a null plug list yields an empty selection.
		mSelDevData = new ArrayList<String>();
		if (plug != null)
			for (SBPlugInfo plugInfo : plug)
				mSelDevData.add(plugInfo.mName);
	}

	/**
	 * A null list leaves mSelPlug untouched. Otherwise mSelPlug is cleared in place. After
	 * modifyDevice, mSelPlug is a copy of mDevice.mBelongs, so that list is left as it is.
	 */
	private void stringToPlugList(ArrayList<String> names) {
		if (names != null) {
			if (mSelPlug != null)
				mSelPlug.clear();
			else 
				mSelPlug = new ArrayList<SBPlugInfo>();
			for (String name : names) {
				SBPlugInfo plugInfo = new SBPlugInfo();
				plugInfo.mName = name;
				mSelPlug.add(plugInfo);
				LogMgr.getInstance().i(TAG, "select device name = " + name);
			}
			LogMgr.getInstance().i(TAG, "select plug information size = " + mSelPlug.size());
		}
	}

	private void modifyPlug(SBDevice device) {
		if (device == null) {
			ToastUtils.show(mContext, "Device is null.");
			return;
		}
		// Sends a request only when the selection differs from the device's saved plugs; otherwise
		// it shows a toast.
		if (isModify(device, mSelDevData)) {
			showCannotCancelProgressDialog("\u4fee\u6539\u5173\u8054\u8bbe\u5907...");
			stringToPlugList(mSelDevData);
			// When this returns false the dialog is closed here; otherwise it stays up until the
			// observer gets RET_ASK_MODIFY_DEVICE_PLUG.
			boolean isComplete = AssistantServiceUtils.AppEngineModifyDevicePlug(device.mDevInfo.mId, device.mDevInfo.mDevID, mSelPlug);
			if(!isComplete) {
				dismissProgressDialog();
			}
		} else {
			ToastUtils.show(mContext, "\u8bf7\u4fee\u6539\u5b8c\u518d\u8fdb\u884c\u4fdd\u5b58.");
		}
	}

	/**
	 * Compares the selected names with the device's saved plug names (none saved counts as empty).
	 * This returns false whenever either argument is null.
	 */
	private boolean isModify(SBDevice device, ArrayList<String> seledNames) {
		boolean isChange = false;
		if (device != null && seledNames != null) { //过滤空指针
			List<String> selectedDevices = seledNames;
			List<String> beforeSelected = new ArrayList<String>();
			for (SBPlugInfo plug : device.mBelongs == null ? new ArrayList<SBPlugInfo>() : device.mBelongs) {
				beforeSelected.add(plug.mName);
			}
			// Compares sizes and then membership, ignoring order: saved [A, B] against selected
			// [B, A] gives no change, while saved [A] against selected [A, B] differs in size.
			if (beforeSelected.size() != selectedDevices.size() || !beforeSelected.containsAll(selectedDevices)) {
				isChange = true;
			}
		}
		return isChange;
	}

	private void setResultData() {
		stringToPlugList(mSelDevData);
		Intent intent = new Intent();
		intent.putParcelableArrayListExtra("KEY_APP_PLUG_INFO_LIST", mSelPlug);
		// The names go back as plugs under the same extra key they came in with, and the result
		// code is 5.
		setResult(5, intent);
		finish();
	}

	@Override
	public void onTouchingLetterChanged(String s) {
		//该字母首次出现的位置
		int position = mAdapter.getPositionForSection(s.charAt(0));
		if (position != -1) {
			mListView.setSelection(position);
		}
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		SBDeviceInfo info = mSortDevListData.get(position).mDeviceInfo;
		if (info != null) {
			SmartDevAdapter.ViewHolder holder = (SmartDevAdapter.ViewHolder) view.getTag();
			if (holder != null) {
				// The row's tick icon holds the visible state: anything not VISIBLE counts as
				// unselected, and the tap flips it.
				boolean isSelect = holder.rightImg.getVisibility() == View.VISIBLE;
				holder.rightImg.setVisibility(isSelect ? View.INVISIBLE : View.VISIBLE);
				boolean isKeep = holder.rightImg.getVisibility() == View.VISIBLE;
				if (isKeep) {
					if (!mSelDevData.contains(info.mDevName)) {
						// In single-select mode the old name is dropped first, so choosing C after
						// A leaves only [C].
						if (!isContainMutil && (mSelDevData != null)) 
							mSelDevData.clear();
						mSelDevData.add(info.mDevName);
					}
				} else {
					if (mSelDevData.contains(info.mDevName))
						mSelDevData.remove(info.mDevName);
				}
				// The adapter takes a fresh copy and redraws, so recycled rows show the right
				// ticks.
				mAdapter.setSeleteInfo(mSelDevData);
			}
		}
	}

	/**
	 * 获取智能设备列表
	 */
	private void getSmartBrandAndDev() {
		AssistantServiceUtils.AppEngineGetDeviceList();
	}
	
	/**
	 * 设置智能设备列表的Adapter数据源
	 */
	private void setAdapterData(List<SBDeviceInfo> devList) {
		//将设备列表转换成设备首字母集合
		mSortDevListData = getSortDevList(devList);
		//对设备首字母集合进行排序
		Collections.sort(mSortDevListData, comparator);
		// The selection is pushed again after new data, so names chosen before the list arrived
		// show as ticked.
		mAdapter.setData(mSortDevListData);
		mAdapter.setSeleteInfo(mSelDevData);
	}

	/**
	 * The observer gets a weak reference to the activity, and onDestroy unregisters it from the
	 * subject.
	 */
	private IEngineObserver observer = new IEngineObserver(new WeakReference<>(this)) {
		@Override
		protected void onChanged(Object engineObj) {
			Intent intent = (Intent) engineObj;
			if (AssiContacts.AppAction.RET_ASK_GET_DEVICE_LIST.equals(
						intent.getAction())) { //获取智能设备列表
				if (intent.getStringExtra("KEY_RESULT").equals(
							"KEY_RESULT_SUCC")) { //平台返回成功
					ArrayList<SBDeviceInfo> devList = intent.getBundleExtra(
							"KEY_BUNDLE").getParcelableArrayList(
								"KEY_APP_DEV_INFO_LIST");
					if (devList != null) {
						// Duplicate names and non-"normal" types are removed before sorting.
						mSmartDevList = delSameNameAndWifiAndInfrared(devList);
						setAdapterData(mSmartDevList);
					}
				} else { //平台返回失败
					ToastUtils.show(mContext, "\u83b7\u53d6\u6240\u6709\u8bbe\u5907\u7c7b\u578b\u5217\u8868\u5931\u8d25");
				}
			} else if (AssiContacts.AppAction.RET_ASK_ADD_SMART_DEVICE.equals(intent.getAction())) { //添加智能设备
			} else if (AssiContacts.AppAction.RET_ASK_MODIFY_DEVICE_PLUG.equals(intent.getAction())) { //修改关联设备
				// Closes the dialog opened by modifyPlug whatever the result; only a success
				// finishes the screen.
				dismissProgressDialog();
				if (intent.getStringExtra("KEY_RESULT").equals("KEY_RESULT_SUCC")) {
					finish();
				} else {
					ToastUtils.show(mContext, "\u4fee\u6539\u5931\u8d25");
				}
			}
		}
	};

	@Override
	protected void onDestroy() {
		if (isRegister)	
			ObserverFactory.objectSubject().unregisterObserver(observer);
		super.onDestroy();
	}


	/**
	 * Equal letters compare as 0, "@" goes before everything and "#" after everything, and other
	 * letters compare alphabetically; for example "#" against "B" returns 1, so "#" rows come
	 * last.
	 */
	Comparator<SortDeviceInfo> comparator = new Comparator<SortDeviceInfo>() {
		@Override
		public int compare(SortDeviceInfo lhs, SortDeviceInfo rhs) {
			//判断是否为“@”“#”
			if (lhs.mSortString.equals(rhs.mSortString)) {
				return 0;
			} else if (lhs.mSortString.equals("@") || rhs.mSortString.equals("#")) {
				return -1;
			} else if (lhs.mSortString.equals("#") || rhs.mSortString.equals("@")) {
				return 1;
			} else {
				return lhs.mSortString.compareTo(rhs.mSortString);
			}
		}
	};

	/**
	 * 将SBDeviceInfo集合转换成SortDeviceInfo集合
	 */
	private ArrayList<SortDeviceInfo> getSortDevList(List<SBDeviceInfo> devList) {
		ArrayList<SortDeviceInfo> sortDevList = new ArrayList<SortDeviceInfo>();
		LogMgr.getInstance().i(TAG, "The device list size = " + devList.size());
		for (SBDeviceInfo deviceInfo : devList) {
			SortDeviceInfo sort = new SortDeviceInfo();
			sort.mDeviceInfo = deviceInfo;
			// Entries whose spelled name is null or empty are left out of the list entirely.
			String oringin = mCharParser.getSelling(deviceInfo.mDevName);
			if (oringin != null && oringin.length() > 0) {
				String sortString = oringin.substring(0, 1).toUpperCase();
				// A first character outside A to Z, for example a digit, files the device under
				// "#".
				if (sortString.matches("[A-Z]")) {
					sort.mSortString = sortString.toUpperCase();
				} else {
					sort.mSortString = "#";
				}
				sortDevList.add(sort);
			}
		}
		LogMgr.getInstance().i(TAG, "The sort device list size = " + sortDevList.size());
		return sortDevList;
	}

	//设备列表的适配器
	class SmartDevAdapter extends BaseAdapter {
		private final String TAG = SmartDevAdapter.class.getSimpleName();
		/**
		 * A private copy, so later changes to the caller's list don't reach the adapter until
		 * setData runs again.
		 */
		private ArrayList<SortDeviceInfo> mData;
		private Context mContext;
		private List<String> mSelNames;

		class ViewHolder { 
			private TextView name;
			private ImageView rightImg;
			TextView mPingYin;
			private View belowDividerView;
		}

		public SmartDevAdapter(Context context, List<SortDeviceInfo> list) {
			mContext = context;
			setDeviceInfo(list);
		}

		private void setDeviceInfo(List<SortDeviceInfo> list) {
			if (list == null) {
				mData = new ArrayList<SortDeviceInfo>();
			} else {
				mData = new ArrayList<SortDeviceInfo>(list);
			}
		}
		
		private void setSeleteInfo(List<String> names) {
			if (names == null) {
				mSelNames = new ArrayList<String>();
			} else {
				// A copy of the names, so later edits to mSelDevData show only after the next
				// call.
				mSelNames = new ArrayList<String>(names);
			}
			notifyDataSetChanged();
		}

		public void setData(List<SortDeviceInfo> list) {
			setDeviceInfo(list);
			notifyDataSetChanged();
		}

		public void refreshSelectState(List<String> selectDevNames) {
			LogMgr.getInstance().i(TAG, "refresh select device state.");
			setSeleteInfo(selectDevNames);
			notifyDataSetChanged();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder vh = null;
			// New rows get a ViewHolder stored in the tag; recycled rows reuse it, and the click
			// handler reads it back.
			if (convertView == null) {
				vh = new ViewHolder();
				convertView = View.inflate(mContext, R.layout.assi_infrared_brand_adapter_item, null);
				vh.name = (TextView) convertView.findViewById(R.id.item_title);
				vh.rightImg = (ImageView) convertView.findViewById(R.id.item_right_img);
				vh.rightImg.setVisibility(View.INVISIBLE);
				vh.mPingYin = (TextView) convertView.findViewById(R.id.catalog);
				vh.belowDividerView = convertView.findViewById(R.id.item_divider);
				convertView.setTag(vh);
			} else {
				vh = (ViewHolder) convertView.getTag();
			}

			String name = mData.get(position).mDeviceInfo.mDevName;
			vh.name.setText(name);
			// Unselected rows use GONE here, while new rows start as INVISIBLE; onItemClick treats
			// both as unselected.
			if ((mSelNames != null) && mSelNames.contains(name)) {
				vh.rightImg.setVisibility(View.VISIBLE);
			} else {
				vh.rightImg.setVisibility(View.GONE);
			}

			// The letter header shows only on the first row of its group; this works because
			// sorting keeps equal letters next to each other.
			int section = getSectionForPosition(position);
			if (position == getPositionForSection(section)) {
				vh.mPingYin.setVisibility(View.VISIBLE);
				vh.mPingYin.setText(mData.get(position).mSortString);
			} else {
				vh.mPingYin.setVisibility(View.GONE);
			}

			/*让最后一行的下划线靠左*/
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) vh.belowDividerView.getLayoutParams();
			// The last divider runs flush left, and the others are indented by 15 times the screen
			// density, so mContext must be a BaseActivity.
			if (position == mData.size() - 1) {
				params.leftMargin = 0;
			} else {
				params.leftMargin = (int) (15 * ((BaseActivity) mContext).getScreenDensity());
			}
			return convertView;
		}

		@Override
		public int getCount() {
			return mData.size();
		}

		@Override
		public Object getItem(int position) {
			return mData.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		//根据ListView的当前位置，获取分类的首字母的Char ASCII值
		public int getSectionForPosition(int position) {
			// Returns the letter's char code, for example 35 for "#".
			return mData.get(position).mSortString.charAt(0);
		}

		//根据分类的首字幕的Char ASCII值定位该字母首次出现的位置
		public int getPositionForSection(int section) {
			// Scans from the top and returns the first row with that letter, or -1 when no row has
			// it.
			for (int i = 0; i < getCount(); i++) {
				String sortStr = mData.get(i).mSortString;
				char firstChar = sortStr.toUpperCase().charAt(0);
				if (firstChar == section) {
					return i;
				}
			}
			return -1;
		}

	}

	/**
	 * 注册事件观察者
	 */
	private void regFilter() {  
		// Subscribes to the list, add and modify replies that the observer handles.
		final List<String> events = new ArrayList<String>();
		events.add(AssiContacts.AppAction.RET_ASK_GET_DEVICE_LIST);
		events.add(AssiContacts.AppAction.RET_ASK_ADD_SMART_DEVICE);
		events.add(AssiContacts.AppAction.RET_ASK_MODIFY_DEVICE_PLUG);
		ObserverFactory.objectSubject().registerObserver(observer, events);
		isRegister = true;
	}  
	
	private ArrayList<SBDeviceInfo> delSameNameAndWifiAndInfrared(ArrayList<SBDeviceInfo> devList) {
		ArrayList<SBDeviceInfo> devTemp = new ArrayList<SBDeviceInfo>();
		if (devList != null) {
			for (SBDeviceInfo deviceInfo : devList) {
				LogMgr.getInstance().i(TAG, "deviceName = " + deviceInfo.mDevName + " >>>> deviceType = " + deviceInfo.mDevType + " >>>> type = " + deviceInfo.mType);
				// Keeps the first device with each name whose type is "normal" in any letter case;
				// for example two "Lamp" entries leave only the first.
				if (!isContain(devTemp, deviceInfo.mDevName) && deviceInfo.mType.equalsIgnoreCase("normal"))
					devTemp.add(deviceInfo);
			}
		}
		return devTemp;
	}	
	
	private boolean isContain(ArrayList<SBDeviceInfo> arrayList, String devName) {
		boolean isContain = false;
		if (arrayList != null && arrayList.size() > 0) {
			for (SBDeviceInfo sbDeviceInfo : arrayList) {
				// Exact, case-sensitive name match with a linear scan.
				if (sbDeviceInfo.mDevName.equals(devName)) {
					isContain = true;
					break;
				}
			}
		}
		return isContain;
	}

	@Override
	protected void onUpdateRoom(ArrayList<SBRoom> roomList, ArrayList<SBDevice> deviceList) {
		// A room update is handled like a device update, and only in modify mode.
		if (isModify) //说明是来自修改智能版界面的请求
			modifyDevice(deviceList);
		
	}

	@Override
	protected void onUpdateDevice(ArrayList<SBRoom> roomList, ArrayList<SBDevice> deviceList) {
		if (isModify) //说明是来自修改智能版界面的请求
			modifyDevice(deviceList);
	}

	private void modifyDevice(ArrayList<SBDevice> deviceList) {
		// Matches by mId; if the device is no longer present, the screen closes.
		SBDevice device = getUpdateDeviceFromXMPP(mDevice, deviceList);
		if (device == null) {
			finish();
			return;
		}
		mDevice = device;
		// Resets the selection to the device's saved plugs from the server, so unsaved ticks are
		// lost.
		mSelPlug = mDevice.mBelongs == null ? null : new ArrayList<SBPlugInfo>(mDevice.mBelongs);
		plugToStringList(mSelPlug);
		// Redraws only when the device list has already arrived; otherwise the first list reply
		// applies the new selection.
		if (mSmartDevList != null)
			setAdapterData(mSmartDevList);
	}
	
	private SBDevice getUpdateDeviceFromXMPP(SBDevice device, ArrayList<SBDevice> deviceList) {
		if (device != null) {
			for (SBDevice sbDevice : deviceList) {
				// Null entries are skipped, and the first entry whose id matches is returned.
				if (sbDevice != null && sbDevice.mDevInfo.mId.equals(device.mDevInfo.mId))
					return sbDevice;
			}
		}
		return null;
	}
}
