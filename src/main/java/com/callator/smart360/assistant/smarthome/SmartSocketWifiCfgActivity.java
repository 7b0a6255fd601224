/*
 * Puts a smart power strip onto the phone's current Wi-Fi network and registers it. At start,
 * valiWifiChangeView polls once a second until the phone is on a usable network, then fills in the
 * SSID and any saved password. Save starts SmartLink with those credentials, a repeating UDP scan
 * and a 60-second timeout. The first scanned device not in the existing-device list claims the
 * synchronized alreayDiscover flag and is handed to the main thread. handleScanedDevice names it,
 * stops all scanning through cancelOprerate and sends its access info to SmartSocketBiz.addDevice.
 * cancelOprerate is also reached from the timeout, the dialog's back key and onDestroy.
 */
package com.callator.smart360.assistant.smarthome;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.callator.smart360.base.BaseActivity;
import com.callator.smart360.exception.BaseException;
import com.callator.smart360.exception.UserIdIsNullException;
import com.callator.smart360.model.user.UserEntity;
import com.callator.smart360.util.LogMgr;
import com.callator.smart360.util.ToastUtils;
import com.braverix.wifiapconnection.util.WifiInfoUtils;
import com.braverix.wifiapconnection.util.WifiSecurity;
import com.braverix.wifiapconnection.util.WifiUtils;
import com.briroto.R;
import com.ws.sdk.WsSdk;
import com.ws.sdk.api.ConnectionType;
import com.ws.sdk.api.OnNewDeviceScannedListener;
import com.ws.up.frame.UniId;
import com.ws.utils.TaskPool;

import java.util.ArrayList;

public class SmartSocketWifiCfgActivity extends BaseActivity {
	private static final String TAG = "SmartSocketWifiCfgActivity";
    /**
     * Overall time allowed for configuration, in milliseconds (60 000).
     */
    private static final int configTimeout = 60 * 1000; 
	private LinearLayout back;
	private LinearLayout mOpenWifiBtnParent;
	private Button openWifiBtn;
	private LinearLayout addBoxParent;
	private EditText ssidNameEdt;
	private EditText ssidPwdEdt;
	private Button saveBtn;
	private String ssid;
	private int encryptType;
	private MyProgressDialog progressDialog;	
	/**
	 * True once a device has been claimed or the operation cancelled; configStart resets it to
	 * false. It is read and written only through the synchronized accessors, because the scanner
	 * callback posts its work to the main thread with RunTaskInMainThread.
	 */
	private boolean alreayDiscover;
	/**
	 * String forms of UniIds of devices already added; getIntentData makes it an empty list rather
	 * than null.
	 */
	private ArrayList<String> exsitsDevs;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.assi_activity_add_box_with_ap);
		// Created before valiWifiChangeView, which may post checkWifiTask to it straight away.
		handler = new Handler();
		getIntentData();
		setupView();
		addListeners();
		valiWifiChangeView();
	}
	
	public synchronized void setAlreayDiscoverOrCancel(boolean alreayDiscover) {
		this.alreayDiscover = alreayDiscover;
	}

	public synchronized  boolean isAlreayDiscoverOrCancel() {
		return alreayDiscover;
	}
		
	private void getIntentData() {
		// The local variable shadows the field; the value reaches the field only through
		// setExsitsDevs.
		ArrayList<String> exsitsDevs = (ArrayList<String>) getIntent().getSerializableExtra("EXTRA_KEY_SMART_SOCKET_EXISTS_DEVICES");
		LogMgr.getInstance().i(TAG,	"==>" + TAG + ": getIntentData():: exsitsDevs::" + exsitsDevs);		
		if(exsitsDevs ==null){
			exsitsDevs = new ArrayList<String>();
		}
		setExsitsDevs(exsitsDevs);
	}
	
	public synchronized void setExsitsDevs(ArrayList<String> exsitsDevs) {
		this.exsitsDevs =  exsitsDevs;
	}

	public ArrayList<String> getExsitsDevs() {
		return exsitsDevs;
	}
   /**
    * Pushed as a repeating task by configStart; each run starts a UDP scan with 3000 as its scan
    * argument and the listener below.
    */
   private Runnable startScan = new Runnable(){

	@Override
	public  void run() {
		LogMgr.getInstance().i(TAG, TAG + "::startScan::");
		WsSdk.getDevManager().getDeviceScanner().startScan(ConnectionType.UDP, 3000,
				new OnNewDeviceScannedListener() {
					@Override
					public void onNewDevice(final UniId uniId, boolean isFirstDetect) {
						LogMgr.getInstance().i(TAG, "==>" + TAG+ "::onNewDevice()::uniId:"+uniId);
						// Later reports are ignored once a device has been taken or the operation
						// cancelled.
						if(isAlreayDiscoverOrCancel() ||uniId==null){
							return;
						}
						// skip devices that were already added before this configuration
						if(getExsitsDevs().contains(uniId.toString())){
							LogMgr.getInstance().i(TAG, "==>" + TAG+ "::onNewDevice()::uniId:list contain");
							return;
						}						
						// The flag is set before posting, so further reports from this or later
						// scan rounds return early and only one device is added.
						setAlreayDiscoverOrCancel(true);
						RunTaskInMainThread(new Runnable() {
							@Override
							public void run() {
								handleScanedDevice(uniId);
							}
						});
					}
				});
	}	   
   };
   /**
    * Sets the flag, stops the scan and SmartLink, removes the pending timeout and cancels the
    * repeating scan by the same runnable reference.
    */
   public synchronized  void cancelOprerate() {
	   LogMgr.getInstance().i(TAG, "==>" + TAG + "::cancelOprerate()::");
		setAlreayDiscoverOrCancel(true);
	    WsSdk.getDevManager().getDeviceScanner().stopScan();
	    WsSdk.getDevManager().getDeviceScanner().stopSmartLink();
		removeTask(timeoutTask);
		TaskPool.DefTaskPool().CancelCycTask(startScan);
	}
   
	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.title_left_iv) {
			finish();
		} else if (id == R.id.network_open) {			
			// Opens the system Wi-Fi settings; when the user returns, the one-second poll in
			// valiWifiChangeView picks up the new network.
			Intent intent = new Intent(
					android.provider.Settings.ACTION_WIFI_SETTINGS);
			startActivity(intent);
		} else if (id == R.id.add_box_save_btn) {
			hiddenInputMethod();
			// Checks Wi-Fi again before starting. If the network is no longer usable, the form is
			// hidden and polling restarts instead.
			boolean isAvailiable = valiWifiChangeView();
			if (isAvailiable) {
				configStart();
			} 
		}
	}

	private void handleScanedDevice( UniId uniId) {
		try {
			// Default names for the strip and its three sockets are set on the local SDK device
			// before its access info is read, so the add request carries them.
			WsSdk.getDevManager().getDevice(uniId).setName("米奇Colorful智能插线板");
			String [] socketNames = {"蓝色插孔","红色插孔","绿色插孔"};
			WsSdk.getDevManager().getDevice(uniId).setSocketNames(socketNames);
			final String deviceInfo = WsSdk.getDevManager().getDeviceAccessInfo(uniId)
					.toString();
			LogMgr.getInstance().i(TAG, "==>" + TAG+ ":onNewDevice()::device uniId:"+uniId);
			// Scanning and the timeout are stopped before the add request, and the same dialog is
			// reused with new text.
			cancelOprerate();
			showProgressDialog("正在添加插排...");				
			SmartSocketBiz.getInstance().addDevice(deviceInfo, new SmartSocketBiz.ISmartSocketCallbk() {
				@Override
				public void onEvent(int type, Object param) {
					// The dialog is closed for every callback type.
					dismissDialog();
					switch (type) {
					case CALLBACK_TYPE_ADD_OR_UPDATE_DEVICE_SUCCESS:						
						ToastUtils.show(context, "添加成功");										
						RunTaskInMainThreadDelayed(new Runnable() {		
							@Override
							public void run() {
								finish();									
							}
						}, 100);						
						break;
					case CALLBACK_TYPE_ADD_OR_UPDATE_DEVICE_EXCEPTION:
						String msg = getString(R.string.common_operate_fail);
						Exception e = (Exception) param;
						if (e instanceof UserIdIsNullException) {
							msg = "您还没有登录";
						} else if (e instanceof BaseException) {
							msg = e.getMessage();
						}
						ToastUtils.show(context, msg);
						break;
					}
				}
			});	
		} catch (Exception e) {
			e.printStackTrace();
		}			
	}

	private void configStart() {
		String pwd = ssidPwdEdt.getText().toString().trim();
		// An open network (encryptType 0) may use an empty password; any other type needs a
		// non-empty one. For example, a secured network with a blank field only shows the prompt
		// toast.
		if (encryptType == 0 || !TextUtils.isEmpty(pwd)) {
			setAlreayDiscoverOrCancel(false);
			LogMgr.getInstance().i(TAG, "==>" + TAG+ ": config start:"+ssid);
			WsSdk.getDevManager().getDeviceScanner().startSmartLink(ssid, pwd);
			// The task pool runs startScan repeatedly with 3*1000 and 0 as its timing arguments;
			// cancelOprerate removes it.
			TaskPool.DefTaskPool().PushCycTask(startScan, 3*1000, 0);	
			// The timeout is posted on the main thread and is removed in cancelOprerate.
			RunTaskInMainThreadDelayed(timeoutTask,configTimeout);
			if (encryptType != 0) {
				// The password is stored per SSID only for secured networks; initData reads it
				// back the next time.
				UserEntity.getInstance().saveSSIDPwd(ssid, pwd);
			}
			showProgressDialog("正在配置插排网络...");
		} else {
			ToastUtils.show(context, "请输入wifi密码");
		}
	}

	private void showProgressDialog(String text) {
		if (progressDialog != null) {
			progressDialog.show(text);
		}
	}

	private void dismissDialog() {
		// Dismissing is skipped while the activity is finishing.
		if (progressDialog != null && !isFinishing()) {
			progressDialog.dismiss();
		}
	}

	private class MyProgressDialog extends Dialog {
		private TextView tipTv;
		private TextView progressTv;
		private ImageView loadIv;

		public MyProgressDialog(Context context) {
			super(context, R.style.load_style);
		}

		public void show(String tipText) {
			// super.show() comes first because the dialog's onCreate, which assigns tipTv and
			// loadIv, runs during its first show.
			super.show();
			tipTv.setText(tipText);
			Animation animation = AnimationUtils.loadAnimation(getContext(),
					R.anim.load_animation);
			loadIv.startAnimation(animation);// 给要展示动画的ImageView控件加上动画
		}

		@Override
		public void onBackPressed() {
			cancelOprerate();
			super.onBackPressed();			
		}
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.dialog_config_box_with_ap_hot);
			LinearLayout mainLayout = (LinearLayout) findViewById(R.id.dialog_config_box_with_ap_main_layout);
			ViewGroup.LayoutParams params = mainLayout.getLayoutParams();
			// The dialog is 504/720 of the screen width, for example 756 px on a 1080 px wide
			// screen.
			params.width = getScreenWidthPx() * 504 / 720;
			mainLayout.setLayoutParams(params);
			tipTv = (TextView) findViewById(R.id.dialog_config_box_with_ap_tip_tv);
			loadIv = (ImageView) findViewById(R.id.dialog_config_box_with_ap_iv);
			progressTv = (TextView) findViewById(R.id.dialog_config_box_with_ap_tv);
			progressTv.setVisibility(View.GONE);
		}
	}

	private Runnable timeoutTask = new Runnable(){
		@Override
		public void run() {
			LogMgr.getInstance().i(TAG, "==>" + TAG+ ": config Timeout");
			// When no new device is found in time, the dialog closes and all scanning stops before
			// the toast is shown.
			dismissDialog();
			cancelOprerate();
			ToastUtils.show(context, "未发现新插排");
		}
	};
	
	private Handler handler;
	private Runnable checkWifiTask = new Runnable() {
		@Override
		public void run() {
			valiWifiChangeView();
		}
	};

	private boolean valiWifiChangeView() {
		boolean available = false;
		boolean isConnectedWifi = WifiUtils.isConnectWifi(context);
		LogMgr.getInstance().i(TAG, "==>" + TAG+ "::valiWifiChangeView()::isConnectedWifi:"+isConnectedWifi);
		// poll until the phone is on a usable wifi network (not the socket's own hotspot)
		if (!isConnectedWifi ||WifiUtils.isConnectWifi(context, "alex-ap")||TextUtils.isEmpty(WifiInfoUtils.getWifiSsid(context))) {
			addBoxParent.setVisibility(View.GONE);
			mOpenWifiBtnParent.setVisibility(View.VISIBLE);
			handler.postDelayed(checkWifiTask,1000);
		} else {
			addBoxParent.setVisibility(View.VISIBLE);
			mOpenWifiBtnParent.setVisibility(View.GONE);
			// A null token removes every pending post of checkWifiTask.
			handler.removeCallbacks(checkWifiTask, null);
			// Runs on every successful check, including the one made on save, so the SSID and
			// encryption type match the current network.
			initData();
			available = true;
		}
		return available;
	}
	private int netWorkId;
	/**
	 * The layout's original hint, kept so it can be restored after an open network has replaced
	 * it.
	 */
	private CharSequence pwdHint;
	private void initData() {
		netWorkId = WifiInfoUtils.getWifiNetWorkId(this);
		ssid = WifiInfoUtils.getWifiSsid(this);
		encryptType = WifiSecurity.getCurrentWifiSecurity(this);
		ssidNameEdt.setText(ssid);
		// Type 0 is handled as an open network: the password is cleared and the field can't take
		// focus.
		if (encryptType == 0) {
			ssidPwdEdt.setHint("当前网络没有加密");
			ssidPwdEdt.setText("");
			ssidPwdEdt.setClickable(false);
			ssidPwdEdt.setFocusableInTouchMode(false);
			ssidPwdEdt.setFocusable(false);
		} else {
			ssidPwdEdt.setHint(pwdHint);
			ssidPwdEdt.setClickable(true);
			ssidPwdEdt.setFocusable(true);
			ssidPwdEdt.setFocusableInTouchMode(true);
			// A saved password is filled in only when the field is empty, so text the user has
			// typed is not overwritten.
			String pwd = UserEntity.getInstance().getSSIDPwdFromPref(ssid);
			if (pwd != null
					&& TextUtils.isEmpty(ssidPwdEdt.getText().toString().trim())) {
				ssidPwdEdt.setText(pwd);
			}
		}
	}

	private void addListeners() {
		openWifiBtn.setOnClickListener(this);
		saveBtn.setOnClickListener(this);
		back.setOnClickListener(this);
	}

	private void setupView() {
		// The back control is a LinearLayout whose id, title_left_iv, is what onClick matches.
		back = (LinearLayout) findViewById(R.id.title_left_iv);
		mOpenWifiBtnParent = (LinearLayout) findViewById(R.id.network_parent);
		openWifiBtn = (Button) findViewById(R.id.network_open);
		addBoxParent = (LinearLayout) findViewById(R.id.add_box_parent);
		ssidNameEdt = (EditText) findViewById(R.id.add_box_wifi_name_edt);
		ssidPwdEdt = (EditText) findViewById(R.id.add_box_wifi_psw_edt);
		pwdHint = ssidPwdEdt.getHint();
		saveBtn = (Button) findViewById(R.id.add_box_save_btn);
		progressDialog = new MyProgressDialog(context);
		// Touching outside the dialog doesn't close it, so only the back key, success or the
		// timeout ends it.
		progressDialog.setCanceledOnTouchOutside(false);
	}
    
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops any running configuration and the Wi-Fi poll so that no posted task runs after the
		// activity is gone.
		cancelOprerate();
		handler.removeCallbacks(checkWifiTask);
	}
}
