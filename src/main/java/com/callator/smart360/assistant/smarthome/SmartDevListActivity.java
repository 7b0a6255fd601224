/*
 * Shows a list of device descriptions passed in the launching intent's bundle and lets the user
 * act on one entry. Entries whose type matches one of three listed strings open
 * SetSmartDevParamActivity with the device and room id. Any other entry is wrapped in an SBDevice
 * and handed to AssistantServiceUtils to be added, behind a progress dialog. An observer for two
 * add-result actions is registered once the data loads and unregistered in onDestroy; a result
 * dismisses the dialog and shows a toast, and success rebroadcasts the success action and closes
 * the screen.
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

import com.callator.smart360.assistant.AssiBaseActivity;
import com.callator.smart360.assistant.common.AssiContacts;
import com.callator.smart360.assistant.devicemanager.SBDevice;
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

public class SmartDevListActivity extends AssiBaseActivity implements AdapterView.OnItemClickListener {
	private final String TAG = SmartDevListActivity.class.getSimpleName();

	private List<SBDeviceInfo> mDeviceInfos = null;
	private ListView mSmartDevListView = null;
	private SmartDevListAdapter mDevListAdapter = null;
	/**
	 * Set only after regObserver runs; onDestroy checks it so an activity that finished early for
	 * a missing intent or bundle does not unregister an observer it never registered.
	 */
	private boolean isRegister = false;
	private Context mContext = null;
	private String mRoomId = null;

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.assi_activity_smart_dev_list);

		getDataFromParent();
	}

	/**
	 * Reads everything from the bundle stored under "KEY_BUNDLE"; if the intent or bundle is
	 * missing the activity finishes before initView, so no view, adapter or observer is set up.
	 * The list stays null if its key is absent.
	 */
	private void getDataFromParent() {
		mContext = this;
		Intent intent = getIntent();
		if (intent == null) {
			finish();
			return;
		}

		Bundle bundle = intent.getBundleExtra("KEY_BUNDLE");
		if (bundle == null) {
			finish();
			return;
		}

		mDeviceInfos = bundle.getParcelableArrayList("KEY_APP_DEV_INFO_LIST");
		mRoomId = bundle.getString("roomID");
		initView();
	}

	private void initView() {
		initTitle("返回", "设备列表");

		mSmartDevListView = (ListView) findViewById(R.id.smart_dev_list_liv);

		// The adapter starts empty; initData fills it right afterwards, once the click listener is
		// attached.
		mDevListAdapter = new SmartDevListAdapter(mContext, null);

		mSmartDevListView.setAdapter(mDevListAdapter);
		mSmartDevListView.setOnItemClickListener(this);

		initData();
	}

	private void initData() {
		// 直接填进去
		mDevListAdapter.setData(mDeviceInfos);

		regObserver();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.title_left_btn) {
			finish();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (null != mDeviceInfos) {
			// The click position indexes this activity's list directly; it matches the adapter's
			// rows because the adapter copied this same list in initData.
			SBDeviceInfo mDeviceInfo = mDeviceInfos.get(position);
			// The type is matched by exact string equality; a matching device goes to parameter
			// setup instead of being added here.
			if ("插座".equals(mDeviceInfo.mDevType)
					|| "小K插座".equals(mDeviceInfo.mDevType)
					|| "插排".equals(mDeviceInfo.mDevType)) {
				// 当前项是插座或者插排或小K插座，就参数设置
				toSetDevParam(position);
				return;
			}

			// 其他的情况，全部是直接进行添加的
			addDevice(position);
		}
	}

	private void toSetDevParam(int position) {
		Intent intent = new Intent(mContext, SetSmartDevParamActivity.class);
		Bundle bundle = new Bundle();
		bundle.putParcelable("KEY_APP_DEV_INFO", mDeviceInfos.get(position));
		bundle.putString("roomID", mRoomId);
		intent.putExtra("KEY_BUNDLE", bundle);

		mContext.startActivity(intent);
	}

	private void addDevice(int position) {
		// 把当前的设备给传进去
		SBDevice device = new SBDevice();

		SBDeviceInfo deviceInfo = mDeviceInfos.get(position);
		if (null == deviceInfo) {
			LogMgr.getInstance().i(TAG, "addDevice:: device information is null.");
			return;
		}

		// The new device starts with an empty belongs list, takes its alias from the device name
		// and is tied to the room id from the launching bundle.
		device.mBelongs = new ArrayList<SBPlugInfo>();
		device.mDevInfo = deviceInfo;
		device.mDevAlias = deviceInfo.mDevName;
		device.mRoomID = mRoomId;

		// 请求服务下发命令
		AssistantServiceUtils.AppEngineAddSmartDevice(device);
		// The dialog cannot be cancelled by the user; only the RET_ASK_ADD_SMART_DEVICE result
		// handled in onChanged dismisses it.
		showCannotCancelProgressDialog("正在添加...");
	}

	private void regObserver() {
		List<String> events = new ArrayList<String>();
		events.add(AssiContacts.AppAction.RET_ASK_ADD_SMART_DEVICE_SUCC);
		events.add(AssiContacts.AppAction.RET_ASK_ADD_SMART_DEVICE);

		// Both actions reach the same observer, and onChanged tells them apart by the intent
		// action.
		ObserverFactory.objectSubject().registerObserver(observer, events);
		isRegister = true;
	}

	/**
	 * The activity is passed to IEngineObserver through a WeakReference, while onChanged itself
	 * reaches the activity through the enclosing instance.
	 */
	private IEngineObserver observer = new IEngineObserver(new WeakReference<SmartDevListActivity>(
			SmartDevListActivity.this)) {

		@Override
		protected void onChanged(Object data) {
			Intent intent = (Intent) data;

			// The success action closes this list whoever posts it; addSmartDevSucc below posts it
			// as well.
			if (AssiContacts.AppAction.RET_ASK_ADD_SMART_DEVICE_SUCC.equals(intent.getAction())) {
				LogMgr.getInstance().i(TAG, "Add smart device is success, then close the calss.");
				SmartDevListActivity.this.finish();
			} else if (AssiContacts.AppAction.RET_ASK_ADD_SMART_DEVICE.equals(intent.getAction())) {
				SmartDevListActivity.this.dismissProgressDialog();

				String result = intent.getStringExtra("KEY_RESULT");
				// "KEY_RESULT_SUCC" means added, "KEY_RESULT_ERR" means the room already holds a
				// device that blocks this one, and any other value, including a missing extra,
				// gets the generic failure toast.
				if ("KEY_RESULT_SUCC".equals(result)) {
					ToastUtils.show(mContext, "添加成功");
					addSmartDevSucc();
				} else if ("KEY_RESULT_ERR".equals(result)) {
					ToastUtils.show(mContext, "该房间已有红卫星，不能再添加Pro");
				} else {
					ToastUtils.show(mContext, "添加智能设备失败");
				}
			}
		}
	};

	private void addSmartDevSucc() {
		Intent intent = new Intent(AssiContacts.AppAction.RET_ASK_ADD_SMART_DEVICE_SUCC);
		// Posting to the shared subject notifies every observer registered for this action, this
		// activity's own included, so onChanged may also call finish here.
		ObserverFactory.objectSubject().notifyChanged(intent, AssiContacts.AppAction.RET_ASK_ADD_SMART_DEVICE_SUCC);
		finish();
	}

	@Override
	protected void onDestroy() {
		if (isRegister) {
			ObserverFactory.objectSubject().unregisterObserver(observer);
		}
		super.onDestroy();
	}

	class SmartDevListAdapter extends BaseAdapter {
		private Context mContext;
		private List<SBDeviceInfo> mDeviceInfos;

		public SmartDevListAdapter(Context context, List<SBDeviceInfo> deviceInfos) {
			mContext = context;
			setDeviceInfos(deviceInfos);
		}

		/**
		 * Copies the caller's list so later changes to it do not alter the rows; null becomes an
		 * empty list, so getCount returns 0 instead of throwing.
		 */
		private void setDeviceInfos(List<SBDeviceInfo> deviceInfos) {
			if (deviceInfos == null) {
				mDeviceInfos = new ArrayList<SBDeviceInfo>();
			} else {
				mDeviceInfos = new ArrayList<SBDeviceInfo>(deviceInfos);
			}
		}

		public void setData(List<SBDeviceInfo> deviceInfos) {
			setDeviceInfos(deviceInfos);
			notifyDataSetChanged();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder vh;
			if (convertView == null) {
				vh = new ViewHolder();
				convertView = View.inflate(mContext, R.layout.assi_layout_list_item, null);
				vh.name = (TextView) convertView.findViewById(R.id.item_title);
				vh.rightNext = (ImageView) convertView.findViewById(R.id.item_right_next);
				vh.rightNext.setVisibility(View.VISIBLE);

				vh.belowDividerView = convertView.findViewById(R.id.item_divider);
				convertView.setTag(vh);
			} else {
				// A recycled row reuses the child views cached in its tag, skipping the
				// findViewById lookups.
				vh = (ViewHolder) convertView.getTag();
			}

			vh.position = position;
			vh.name.setText(mDeviceInfos.get(position).mDevName + "  Mac: " + mDeviceInfos.get(position).mDevID);

			// The last row's divider spans the full width; the others are indented 15 dp converted
			// to pixels, e.g. 45 px at density 3.0. This cast needs mContext to be a BaseActivity
			// and the divider to sit in a LinearLayout.
			LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) vh.belowDividerView.getLayoutParams();
			if (position == mDeviceInfos.size() - 1) {
				param.leftMargin = 0;
			} else {
				param.leftMargin = (int) (15 * ((BaseActivity) mContext).getScreenDensity());
			}

			return convertView;
		}

		@Override
		public int getCount() {
			return mDeviceInfos.size();
		}

		@Override
		public Object getItem(int position) {
			return mDeviceInfos.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Row ids are simply positions, so they change whenever setData replaces the list.
			return position;
		}

		class ViewHolder {
			TextView name;
			ImageView rightNext;
			View belowDividerView;
			int position;
		}
	}

}
