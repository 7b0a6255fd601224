/*
 * Lets the user pick a smart-device brand for a room and then find that brand's unregistered
 * devices. The activity needs a non-empty roomID extra and finishes at once without it. After
 * setting up the list, it registers an observer for three service events and asks the assistant
 * service for the device list; the reply is reduced to one wifi entry per brand and shown. Tapping
 * a brand either opens SetSmartDevAccountActivity when the brand needs a password or asks the
 * service for that brand's unregistered devices, whose reply opens SmartDevListActivity. A
 * successful add event closes the screen, and onDestroy removes the observer.
 */
package com.callator.smart360.assistant.smarthome;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.callator.smart360.assistant.AssiBaseActivity;
import com.callator.smart360.assistant.common.AssiContacts;
import com.callator.smart360.assistant.devicemanager.SBDeviceInfo;
import com.callator.smart360.assistant.model.observer.IEngineObserver;
import com.callator.smart360.assistant.model.observer.ObserverFactory;
import com.callator.smart360.assistant.model.service.AssistantServiceUtils;
import com.callator.smart360.util.LogMgr;
import com.callator.smart360.util.ToastUtils;
import com.briroto.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class SearchSmartDevActivity extends AssiBaseActivity implements AdapterView.OnItemClickListener {

	private final String TAG = SearchSmartDevActivity.class.getSimpleName();

	private Context mContext;
	private LinearLayout back;
	private ListView mListView = null;
	private SearchSmartDevAdapter mAdapter = null;
	/**
	 * Backs both the adapter and onItemClick, so a tapped position indexes into this list; it is
	 * replaced whenever a device list reply arrives.
	 */
	private List<SBDeviceInfo> mSmartDevList = null;
	private List<SBDeviceInfo> mAllSmartDevList = null;

	private String mRoomID = null;
	/**
	 * Set only once regFilter runs, and stays false when the activity finishes early for lack of a
	 * roomID, so onDestroy skips unregistering.
	 */
	private boolean isRegister = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.assi_activity_search_smart_dev);
		getDataFromParent();
	}

	private void getDataFromParent() {
		String roomID = getIntent().getStringExtra("roomID");
		// A null or empty roomID ends the activity before any view setup or observer registration.
		if (null == roomID || roomID.length() <= 0) {
			finish();
			return;
		} else {
			mRoomID = roomID;
			initView();
		}
	}

	private void initView() {
		mContext = this;
		back = (LinearLayout) this.findViewById(R.id.title_left_iv);
		back.setOnClickListener(this);
		mListView = (ListView) this.findViewById(R.id.search_smart_dev_liv);
		mAdapter = new SearchSmartDevAdapter(mContext, null);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(this);
		// Registering before initData means the observer is already listening when the device list
		// request goes out.
		regFilter();
		initData();
	}

	private void initData() {
		// Starts empty; the real entries arrive through the RET_ASK_GET_DEVICE_LIST event handled
		// by the observer.
		mSmartDevList = new ArrayList<SBDeviceInfo>();
		getSmartBrandAndDev();
		mAdapter.setData(mSmartDevList);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.title_left_iv) {
			finish();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
		// pos comes from the adapter, which was last given this same list.
		SBDeviceInfo devInfo = mSmartDevList.get(pos);
		if (null != devInfo) {
			LogMgr.getInstance().i(TAG, "select brand name is >>> " + devInfo.mBrandName);
			LogMgr.getInstance().i(TAG,
					"select brand is need password >>> " + devInfo.mIsNeedPsw);
			// Brands that need a password carry the device info and roomID to the account screen;
			// other brands query the service directly for devices.
			if (devInfo.mIsNeedPsw) {
				Intent intent = new Intent(mContext, SetSmartDevAccountActivity.class);
				intent.putExtra("KEY_APP_SMART_DEV_INFO", devInfo);
				intent.putExtra("roomID", mRoomID);
				mContext.startActivity(intent);
			} else {
				getUnRegDevice(devInfo.mBrandName, devInfo.mBrandID);
			}
		}
	}

	private void getSmartBrandAndDev() {
		AssistantServiceUtils.AppEngineGetDeviceList();
	}

	/**
	 * Keeps the first entry of each brand whose type is wifi, ignoring case. The brand check runs
	 * before the type check, so a non-wifi entry does not block a later wifi one: [A ir, A wifi, B
	 * wifi, A wifi] yields [A wifi, B wifi]. A null input gives an empty list.
	 */
	private ArrayList<SBDeviceInfo> delSameBrandAndInfrared(ArrayList<SBDeviceInfo> devs) {

		ArrayList<SBDeviceInfo> temp = new ArrayList<SBDeviceInfo>();
		if (null == devs) {
			return temp;
		}
		for (SBDeviceInfo devInfo : devs) {
			LogMgr.getInstance().i(TAG, "deviceName = " + devInfo.mDevName + " >>>> deviceType = "
					+ devInfo.mDevType + " >>>> type = " + devInfo.mType);
			if (!isContain(temp, devInfo.mBrandName)) {
				if (devInfo.mType.equalsIgnoreCase("wifi")) {
					temp.add(devInfo);
				}
			}
		}
		return temp;
	}

	/**
	 * Linear scan comparing brand names with equals, so the whole filter is quadratic in the list
	 * size; an empty list gives false.
	 */
	private boolean isContain(ArrayList<SBDeviceInfo> temp, String brandName) {
		boolean ret = false;
		if (null == temp || temp.size() <= 0) {
			return ret;
		} else {
			for (SBDeviceInfo deviceInfo : temp) {
				if (deviceInfo.mBrandName.equals(brandName)) {
					ret = true;
					break;
				}
			}
		}
		return ret;
	}

	/**
	 * Holds the activity through a WeakReference and dispatches on the intent action; a KEY_RESULT
	 * of KEY_RESULT_SUCC marks success, and any other value shows a failure toast.
	 */
	private IEngineObserver observer = new IEngineObserver(new WeakReference(this)) {

		@Override
		protected void onChanged(Object data) {
			Intent intent = (Intent) data;
			if (AssiContacts.AppAction.RET_ASK_GET_DEVICE_LIST.equals(intent.getAction())) {
				String ret = intent.getStringExtra("KEY_RESULT");
				if (ret.equals("KEY_RESULT_SUCC")) {
					Bundle bundle = intent.getBundleExtra("KEY_BUNDLE");
					ArrayList<SBDeviceInfo> deviceInfos = bundle
							.getParcelableArrayList("KEY_APP_DEV_INFO_LIST");
					if (null != deviceInfos) {
						mSmartDevList = delSameBrandAndInfrared(deviceInfos);
						mAllSmartDevList = deviceInfos;
						mAdapter.setData(mSmartDevList);
					}
				} else {
					ToastUtils.show(mContext, "获取所有设备类型列表失败");
				}
			} else if (AssiContacts.AppAction.RET_ASK_GET_UNREG_DEVICE.equals(intent.getAction())) {
				// The progress dialog opened in getUnRegDevice is dismissed first, so it closes on
				// every outcome of this reply, including the early return below.
				dismissProgressDialog();
				String ret = intent.getStringExtra("KEY_RESULT");
				if (ret.equals("KEY_RESULT_SUCC")) {
					Bundle bundle = intent.getBundleExtra("KEY_BUNDLE");
					if (bundle == null) {
						LogMgr.getInstance().i(TAG, "RET_ASK_GET_UNREG_DEVICE bundle is null");
					} else {
						boolean isNedPsw = bundle.getBoolean("isNedPsw");
						LogMgr.getInstance().i(TAG, "isNedPsw = " + isNedPsw);
						// When the reply says a password is needed, this screen does nothing
						// further with it.
						if (isNedPsw) {
							LogMgr.getInstance().i(TAG, "isNedPsw = " + isNedPsw + " >>> Then the class don't accept the observer.");
							return;
						} else {
							ArrayList<SBDeviceInfo> deviceInfos = bundle
									.getParcelableArrayList("KEY_APP_DEV_INFO_LIST");
							if (deviceInfos == null) {
								LogMgr.getInstance().i(TAG,
										"RET_ASK_GET_UNREG_DEVICE deviceInfos is null");
							} else {
								// An empty list shows a toast instead of opening the device list
								// screen.
								if (deviceInfos.size() == 0) {
									ToastUtils.show(mContext, "该品牌下无可注册的设备！");
								} else {
									toShowDevList(deviceInfos);
								}
							}
						}
					}
				} else {
					ToastUtils.show(mContext, "获取该品牌下未注册的设备失败！");
				}
			} else if (AssiContacts.AppAction.RET_ASK_ADD_SMART_DEVICE_SUCC.equals(intent.getAction())) {
				LogMgr.getInstance().i(TAG, "Add smart device is success, then close the calss.");
				finish();
			}
		};
	};

	/**
	 * 根据品牌ID获取该品牌下未注册的设备
	 */
	private void getUnRegDevice(String brandName, int brandID) {
		LogMgr.getInstance().i(TAG, "getUnRegDevice brandID = " + brandID);
		// The dialog cannot be cancelled, so the user waits until the RET_ASK_GET_UNREG_DEVICE
		// reply dismisses it.
		showCannotCancelProgressDialog("正在获取您房间内" + brandName  +"智能产品，获取过程会花费您一定时间，请稍候...");
		AssistantServiceUtils.AppEngineGetUnregDevice(brandID);
	}

	private void toShowDevList(ArrayList<SBDeviceInfo> deviceInfos) {
		Intent intent = new Intent(mContext, SmartDevListActivity.class);
		Bundle bundle = new Bundle();
		// The device list and roomID travel together inside the KEY_BUNDLE bundle.
		bundle.putParcelableArrayList("KEY_APP_DEV_INFO_LIST", deviceInfos);
		bundle.putString("roomID", mRoomID);
		intent.putExtra("KEY_BUNDLE", bundle);
		mContext.startActivity(intent);
	}

	private void regFilter() {
		List<String> events = new ArrayList<String>();
		events.add(AssiContacts.AppAction.RET_ASK_GET_DEVICE_LIST);
		events.add(AssiContacts.AppAction.RET_ASK_GET_UNREG_DEVICE);
		events.add(AssiContacts.AppAction.RET_ASK_ADD_SMART_DEVICE_SUCC);
		ObserverFactory.objectSubject().registerObserver(observer, events);
		isRegister = true;
	}

	@Override
	protected void onDestroy() {
		if (isRegister) {
			ObserverFactory.objectSubject().unregisterObserver(observer);
		}
		super.onDestroy();
	}

}
