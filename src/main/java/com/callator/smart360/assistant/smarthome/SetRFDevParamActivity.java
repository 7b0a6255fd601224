/*
 * Lets the user pick which devices a smart socket or power strip is linked to, then saves that
 * link through the assistant service. onCreate reads the device from the launching intent's bundle
 * and closes the screen if it is missing. Otherwise it builds the view and registers an observer
 * for the modify-plug reply. Tapping the device row opens AddParamDeviceActivity for a result; the
 * returned list is kept in mAddPlugInfo and shown as space-joined names. Save sends that list with
 * the device ids and keeps a non-cancelable progress dialog up until the observer gets the reply,
 * which toasts the outcome and closes the screen on success.
 */
package com.callator.smart360.assistant.smarthome;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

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

public class SetRFDevParamActivity extends AssiBaseActivity {

	private final String TAG = SetRFDevParamActivity.class.getSimpleName();
	
	private Context mContext;
	
	private SBDeviceInfo mDeviceInfo;
	
	/**
	 * Devices chosen in the picker; stays null until a non-null list comes back, and save is
	 * refused while it is null.
	 */
	private ArrayList<SBPlugInfo> mAddPlugInfo = null;
	
	/**
	 * Set only once regObserver has run, which happens only when the device info was found, so
	 * onDestroy unregisters only an observer that was registered.
	 */
	private boolean isRegister = false;
	
	private LinearLayout mRoomParent = null;
	private LinearLayout mDevParent = null; 
	
	private TextView mDevTxv = null;
	
	/**
	 * Used both as the request code for the picker and as the result code it must return before
	 * its list is accepted.
	 */
	public static final int TO_ADD_PARAM_DEV_GET_SELECT_DEV = 5;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.assi_activity_set_smart_dev_param);
		
		getDataFromParent();
	}
	
	private void getDataFromParent() {
		mContext = this;
		Bundle bundle = getIntent().getBundleExtra("KEY_BUNDLE");
		if (bundle == null) {
			ToastUtils.show(mContext, "bundle is null.");
			finish();
		} else {
			mDeviceInfo = (SBDeviceInfo) bundle.getParcelable("KEY_APP_DEV_INFO");
			if (mDeviceInfo == null) {
				ToastUtils.show(mContext, "mDeviceInfo is null.");
				finish();
			} else {
				initView();
			}
		}
	}

	private void initView() {
		initTitleView("返回", "设置", "保存");
		
		mRoomParent = (LinearLayout) findViewById(R.id.select_room_parent);
		mRoomParent.setOnClickListener(this);
		// Room selection is hidden, so only the device row can lead anywhere.
		mRoomParent.setVisibility(View.GONE);
		
		mDevParent = (LinearLayout) findViewById(R.id.select_dev_parent);
		mDevParent.setOnClickListener(this);
		
		mDevTxv    = (TextView) findViewById(R.id.select_dev_txv);
		
		regObserver();
		
		initData();
	}
	
	private void initData() {
		// The device row is made visible only for these three device types; any other type keeps
		// the visibility the layout gives it.
		if ("插座".equals(mDeviceInfo.mDevType) || "小K插座".equals(mDeviceInfo.mDevType)
				|| "插排".equals(mDeviceInfo.mDevType)) {
			// 只有智能插座和智能插排才需要配置关联的设备
			mDevParent.setVisibility(View.VISIBLE);
		}
	}
	
	@Override
	public void onClick(View v) {
		int ID = v.getId();
		if (ID == R.id.title_left_btn) {
			finish();
		} else if (ID == R.id.title_right_tv_btn) {   // 保存
			modifyPlug(mDeviceInfo);
		} else if (ID != R.id.select_room_parent && ID == R.id.select_dev_parent) {
			selectDevice();
		}
		
	}
	
	private void setSelDevName(ArrayList<SBPlugInfo> list) {
		if (list == null) {
			return;
		}
		
		// Builds "A B" from names A and B: each name gets a trailing space, and the last space is
		// cut below.
		String value = "";
		for (SBPlugInfo info : list) {
			value = value + info.mName + " ";
		}
		
		if (value.endsWith(" ")) {
			value = value.substring(0, value.length() - 1);
		}
		
		// An empty list yields an empty label, which modifyPlug then treats as nothing selected.
		mDevTxv.setText(value);
	}
	
	/**
	 * 修改智能插座/智能插排
	 */
	private void modifyPlug(SBDeviceInfo info) {
		if (info == null) {
			ToastUtils.show(mContext, "Device information is null.");
		} else {
			String name = mDevTxv.getText().toString();
			
			// The label text and the kept list must both be present; an empty selection fails the
			// length check.
			if (name == null || name.length() <= 0 || mAddPlugInfo == null) {
				ToastUtils.show(mContext, "请选择插座的关联设备保存.");
			} else {
				showCannotCancelProgressDialog("正在保存...");
				// The dialog cannot be cancelled and stays up until the observer's reply arrives;
				// it is dismissed here only when the request could not be sent.
				boolean result = AssistantServiceUtils.AppEngineModifyDevicePlug(info.mId, info.mDevID, mAddPlugInfo);
				if (!result) {
					dismissProgressDialog();
				}
			}
		}
	}
	
	private void selectDevice() {
		Intent intent = new Intent(mContext, AddParamDeviceActivity.class);
		intent.putParcelableArrayListExtra("KEY_APP_PLUG_INFO_LIST", mAddPlugInfo);
		intent.putExtra("isContainMutil", plugDevContainMulti(mDeviceInfo.mDevType));
		this.startActivityForResult(intent, TO_ADD_PARAM_DEV_GET_SELECT_DEV);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		LogMgr.getInstance().i(TAG, "requestCode = " + requestCode + " resultCode = " + resultCode);
		// Both codes must equal the constant, so a picker closed without setting that result
		// leaves the current selection unchanged.
		if (requestCode == TO_ADD_PARAM_DEV_GET_SELECT_DEV 
				&& resultCode == TO_ADD_PARAM_DEV_GET_SELECT_DEV) {   // 返回结果
			ArrayList<SBPlugInfo> list = data.getParcelableArrayListExtra("KEY_APP_PLUG_INFO_LIST");
			// A missing list keeps the previous selection and label.
			if (list == null) {
				return ;
			}
			
			mAddPlugInfo = list;
			
			setSelDevName(mAddPlugInfo);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * 是否包含多开关
	 */
	private boolean plugDevContainMulti(String devType) {
		// Only the power-strip type returns true; sockets and unknown types return false.
		boolean result = false;
		if ("插座".equals(devType) || "小K插座".equals(devType)) {  // 插座
			result = false;
		} else if ("插排".equals(devType)) {  // 插排
			result = true;
		}
		
		return result;
	}
	
	private void regObserver() {
		List<String> actionList = new ArrayList<String>();
		actionList.add(AssiContacts.AppAction.RET_ASK_MODIFY_DEVICE_PLUG);
		ObserverFactory.objectSubject().registerObserver(observer, actionList);
		
		isRegister = true;
	}
	
	/**
	 * The activity is handed to the observer as a WeakReference.
	 */
	private IEngineObserver observer = new IEngineObserver(new WeakReference<SetRFDevParamActivity>(this)) {

		@Override
		protected void onChanged(Object data) {
			Intent intent = (Intent) data;
			dismissProgressDialog();
			LogMgr.getInstance().i(TAG, "action name = " + intent.getAction());
			if (AssiContacts.AppAction.RET_ASK_MODIFY_DEVICE_PLUG.equals(intent.getAction())) {
				dismissProgressDialog();
				String value = intent.getStringExtra("KEY_RESULT");
				// Only the exact success marker closes the screen; any other or missing value
				// shows the failure toast and leaves the screen open so the user can retry.
				if ("KEY_RESULT_SUCC".equals(value)) {
					ToastUtils.show(mContext, "配置成功");
					finish();
				} else {
					ToastUtils.show(mContext, "配置失败");
				}
			}
		};
	};
	
	@Override
	protected void onDestroy() {
		if (isRegister) {
			ObserverFactory.objectSubject().unregisterObserver(observer);
		}
		super.onDestroy();
	}
}
