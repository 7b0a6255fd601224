/*
 * Lets the user put a box on a Wi-Fi network: in add mode it pushes the phone's current SSID and
 * password to the box via the Cooee library, and in modify mode it sends a new network to an
 * already known box. In add mode a send thread repeats the credentials while a server thread waits
 * for the box to report back on port 8300. The server thread then connects to the address the box
 * gives, sends the user's id and phone, and asks the engine to bind the box's serial number.
 * Engine replies come back through the registered observer, which opens the area setup screen or
 * the failure screen. Canceling the progress dialog is the shared stop signal: it clears
 * isContinue and closes the server socket, which ends both threads.
 */
package com.callator.smart360.assistant.devicemanager;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.broadcom.cooee.Cooee;
import com.callator.smart360.assistant.AssiBaseActivity;
import com.callator.smart360.assistant.common.AssiContacts;
import com.callator.smart360.assistant.common.AssiUtils;
import com.callator.smart360.assistant.common.SharedPrefrenceUtils;
import com.callator.smart360.assistant.entity.BoxEntity;
import com.callator.smart360.assistant.model.observer.IEngineObserver;
import com.callator.smart360.assistant.model.observer.ObserverFactory;
import com.callator.smart360.assistant.model.service.AssistantServiceUtils;
import com.callator.smart360.assistant.view.NormalDialog;
import com.callator.smart360.model.user.UserEntity;
import com.callator.smart360.util.LogMgr;
import com.callator.smart360.util.ToastUtils;
import com.briroto.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.lang.ref.WeakReference;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;

import org.litepal.util.LogUtil;

public class BoxAddActivity extends AssiBaseActivity implements DialogInterface.OnCancelListener {

	private final String TAG = BoxAddActivity.class.getSimpleName();
	private LinearLayout back;
	private boolean isModify = false;
	private int netType = -1;

	private EditText ssidNameEdt = null, ssidPswEdt = null;
	private ImageView selSsidImg = null;
	private Button saveBtn = null;

	/**
	 * Written on the UI and socket threads and read by the send loop, so it is volatile; while
	 * true the loop keeps sending, and it also blocks a second start of the smart link.
	 */
	private volatile boolean isContinue = false;
	Thread mThread = null;
	/**
	 * Holds the IP that WifiInfo reports for this phone, set by getWifiSSid; it stays -1 until
	 * then and is passed on each Cooee.send call.
	 */
	int mLocalIp = -1;
	NormalDialog dialog = null;
	ServerSocket serverSocket = null;
	private Context mContext;

	MyThread mSocketThread = null;
	private boolean isRegister = false;
	List<ScanResult> result = null;
	List<SBWifiInfo> ssidList = new ArrayList<SBWifiInfo>();
	private ListView ssidLiv = null;
	private ListDialogAdapter listDialogAdapter = null;
	private Dialog ssidDialog = null;
	private String boxSN = null;
	private TextView title;
	private ViewStub viewStub = null;
	private Button openWifiBtn = null;
	private LinearLayout mOpenWifiBtnParent = null;
	private LinearLayout addBoxParent = null;
	
	/**
	 * Receives the three engine actions added in regFilter; the weak reference it is given points
	 * at this activity.
	 */
	private IEngineObserver observer = new IEngineObserver(new WeakReference<Object>(this)) {
		@Override
		protected void onChanged(final Object data) {
			Intent intent = (Intent) data;
			String action = intent.getAction();
			LogMgr.getInstance().i(TAG, "action name = " + action);
			// Bind reply: success with a known serial number opens the area setup screen and
			// refreshes the engine's box list, while any other result opens the failure screen.
			if (action.equals(AssiContacts.BoxAction.RET_ASK_BIND_BOX)) {
				dismissCircleProgressDialog();
				String result = intent
						.getStringExtra("KEY_RESULT");
				if (!result
						.equals("KEY_RESULT_SUCC")) {
					LogMgr.getInstance().i(TAG,
							"RET_ASK_BIND_BOX >>> JNI接口返回失败");
					ToastUtils.show(mContext, "米奇机器人网络配置失败");
					startConfigFailActivity();
				} else {
					// boxSN is set by bindBoxBySN just before the bind request, or by the launch
					// bundle, so a null here means no serial number was ever received.
					if(boxSN != null){
						configBoxParam();
						AssistantServiceUtils.BoxEngineGetBoxList();
					}else{
						LogMgr.getInstance().i(TAG,
								"RET_ASK_BIND_BOX >>> 米奇机器人SN不正确");
						ToastUtils.show(mContext, "米奇机器人网络配置失败,米奇机器人SN不正确");
						startConfigFailActivity();
					}
				}
			} else if (action
					.equals(AssiContacts.BoxAction.RET_ASK_BOX_AROUND_SSID)) {
				Bundle bundle = intent
						.getBundleExtra("KEY_BUNDLE");
				if (bundle != null) {
					@SuppressWarnings("unchecked")
					List<SBWifiInfo> ssidList = (List<SBWifiInfo>) bundle
							.getSerializable("KEY_BOX_SSID_LIST");
					// An empty or missing list keeps the old entries; clear() runs on the old list
					// object before the field is pointed at the new one.
					if (ssidList != null && ssidList.size() > 0) {
						BoxAddActivity.this.ssidList.clear();
						BoxAddActivity.this.ssidList = ssidList;
						listDialogAdapter.setData(BoxAddActivity.this.ssidList);
					}
				}
			} else if (AssiContacts.BoxAction.RET_ASK_SET_BOX_WLAN.equals(action)){
				dismissProgressDialog();
				String result = intent
						.getStringExtra("KEY_RESULT");
				// The constant is compared first, so a missing KEY_RESULT extra counts as a
				// failure instead of throwing.
				if (!"KEY_RESULT_SUCC".equals(result)) {
					ToastUtils.show(mContext, "修改米奇机器人网络失败");
				} else {
					ToastUtils.show(mContext, "修改米奇机器人网络成功，米奇机器人即将切换网络.");
					finish();
				}
			}
		}
	};

	/**
	 * Registered only in add mode; it swaps between the credential form and the open-Wi-Fi prompt
	 * as the Wi-Fi state changes.
	 */
	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			boolean isConnected;
			LogMgr.getInstance().i(TAG, "action = " + intent.getAction());
			if (WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(intent
					.getAction())) {
				Parcelable parcelableExtra = intent
						.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
				if (null != parcelableExtra) {
					NetworkInfo networkInfo = (NetworkInfo) parcelableExtra;
					NetworkInfo.State state = networkInfo.getState();
					int nType = networkInfo.getType();
					// A mobile network here ends the activity, because the smart link needs the
					// phone on the Wi-Fi the box will join.
					if(nType == ConnectivityManager.TYPE_MOBILE){
						ToastUtils.show(mContext, "当前网络为无线网络，请更换成WiFi网络.");
						finish();
					}else if(nType == ConnectivityManager.TYPE_WIFI){
						isConnected = state == NetworkInfo.State.CONNECTED;
						LogMgr.getInstance().i(TAG,
								"isConnected" + isConnected + ":: state = "
										+ state);
						if (isConnected) {
			        		// The form is built only the first time; later connects just show it
			        		// again and hide the prompt.
			        		if(addBoxParent == null){
			        			initView();
			        		}else{
			        			addBoxParent.setVisibility(View.VISIBLE);
			        		}
			        		if(mOpenWifiBtnParent != null){
			        			mOpenWifiBtnParent.setVisibility(View.GONE);
			        		}
			        		
			        		// Reloads SSID, IP and saved password, since reconnecting may have
			        		// moved the phone to another network or address.
			        		if(addBoxParent != null){
			        			getWifiSSid();
			        		}
						}
						if (state == NetworkInfo.State.CONNECTING) {
						}
						if (state == NetworkInfo.State.DISCONNECTED) {
							// A ViewStub can be inflated only once, so the prompt is built only
							// while its parent is still null and is just shown afterwards.
							if(mOpenWifiBtnParent == null){
			        			initAddBoxWiFiDisableView();
			        		}else{
			        			mOpenWifiBtnParent.setVisibility(View.VISIBLE);
			        			if(ssidPswEdt != null){
			        				ssidPswEdt.setText("");
			        			}
			        		}
							if(addBoxParent != null){
								addBoxParent.setVisibility(View.GONE);
								// Canceling the progress dialog also runs onCancel, which stops a
								// smart link that may be running when Wi-Fi drops.
								dismissCircleProgressDialog();
							}
						}
					}
				}
			}
		}
	};
	private void initAddBoxWiFiDisableView() {
		viewStub = (ViewStub) findViewById(R.id.add_box_viewstub);
		viewStub.inflate();
		
		mOpenWifiBtnParent = (LinearLayout) findViewById(R.id.network_parent);
		
		openWifiBtn = (Button) findViewById(R.id.network_open);
		// Clicks go to onClick, where network_open opens the system Wi-Fi settings.
		openWifiBtn.setOnClickListener(this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.assi_activity_add_box);
		getDataFromIntent();
	}

	/**
	 * Reads isModify, the network type and the serial number from KEY_BUNDLE; without a bundle the
	 * activity stays in add mode with netType -1.
	 */
	private void getDataFromIntent() {
		mContext = this;
		Intent intent = getIntent();
		Bundle bundle = intent.getBundleExtra("KEY_BUNDLE");
		if (bundle != null) {
			isModify = bundle.getBoolean("isModify", false);
			netType = bundle.getInt("KEY_NETWORK_TYPE");
			boxSN = bundle.getString("KEY_BOX_INFO_SN");
		}
		// Title
		title = (TextView) findViewById(R.id.title_center_tv);
		setTitle(isModify);
		
		// Add mode when launched off Wi-Fi starts on the open-Wi-Fi prompt; modify mode always
		// shows the form, because it sends the network to the box through the engine.
		if(isModify == false && netType != ConnectivityManager.TYPE_WIFI){
			initAddBoxWiFiDisableView();
		}else{
			initView();
		}
		// Runs after the views exist, since the receiver and observer may call into them at once.
		regFilter();
	}

	private void initView() {
		
		back = (LinearLayout) findViewById(R.id.title_left_iv);
		back.setOnClickListener(this);
		addBoxParent = (LinearLayout) findViewById(R.id.add_box_parent);
		addBoxParent.setVisibility(View.VISIBLE);
		// ssid editview
		ssidNameEdt = (EditText) findViewById(R.id.add_box_wifi_name_edt);
		// ssid passwd editview
		ssidPswEdt = (EditText) findViewById(R.id.add_box_wifi_psw_edt);
		// select ssid button
		selSsidImg = (ImageView) findViewById(R.id.add_box_wifi_select_img);
		selSsidImg.setOnClickListener(this);
		// save button
		saveBtn = (Button) findViewById(R.id.add_box_save_btn);
		saveBtn.setOnClickListener(this);

		initData();
	}

	/**
	 * The SSID dialog is built in both modes; modify mode shows the picker and asks the box for
	 * the networks it can see, while add mode fills the form from the phone's own connection.
	 */
	private void initData() {
		initSSIDDialogList();
		if(isModify == true){
			selSsidImg.setVisibility(View.VISIBLE);
			getSSIDList();
		}else{
			updateWifiInfo();
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.add_box_save_btn) {
			if(isModify == true){// modify box wifi
				modifyBoxWiFi();
			}else{// first add box wifi
				// Starts the send and listen threads, then hides the keyboard so the progress
				// dialog is not covered.
				startSmartLink();
				hiddenInputMethod();
			}
		} else if (id == R.id.add_box_wifi_select_img) {
			showSSIDDialog();
		} else if (id == R.id.title_left_iv) {
			finish();
		} else if (id == R.id.dialog_list_bottom_cancel_btn) {
			// ssidDialog is created in initSSIDDialogList, which runs before this cancel button
			// can be clicked.
			ssidDialog.dismiss();
		} else if (id == R.id.network_open) {
			Intent wifiSettingsIntent = new Intent(Settings.ACTION_WIFI_SETTINGS);
			startActivity(wifiSettingsIntent);
		}
	}

	private void modifyBoxWiFi() {
		String ssid = ssidNameEdt.getText().toString();
		String ssidPsw = ssidPswEdt.getText().toString();
		// Only the SSID is checked; an empty password is allowed for open networks. The reply
		// arrives later as RET_ASK_SET_BOX_WLAN.
		if((ssid != null) && (ssid.length() > 0)){
			if(ssidPsw == null){// 如果密码为空，从新赋值字符串
				ssidPsw = "";
			}
			AssistantServiceUtils.BoxEngineSetBoxWlan(
					boxSN, 
					ssid, 
					ssidPsw,"");
					showProgressDialogCannotCancel("正在修改网络...");
		}else{
			ToastUtils.show(mContext, "选择的WiFi信息有误，请重新选择");
		}
	}

	/**
	 * The listening thread is started first so it is ready before the box, having received the
	 * credentials, tries to report back.
	 */
	private void startSmartLink() {
		if (mSocketThread == null) {
			mSocketThread = new MyThread();
			mSocketThread.start();
		}
		if (!isContinue) {
			isContinue = true;
			showCircleProgressDialog();
			final String ssid = ssidNameEdt.getText().toString();
			final String password = ssidPswEdt.getText().toString();
			// Stores the SSID being sent so ssidIsChanged can later spot a different network, and
			// saves the password for that SSID so it is filled in next time.
			setCurrSSid(ssid);
			SharedPrefrenceUtils.getInstance().putSSIDData(mContext, ssid,
					password);
			Cooee.SetPacketInterval(8);
			if (mThread == null) {
				mThread = new Thread() {
					@Override
					public void run() {
						// Sends the SSID, password and local IP every 500 ms until isContinue goes
						// false; canceling the dialog ends it within one sleep.
						while (isContinue) {
							LogMgr.getInstance().i(
									TAG,
									"ssid = >>>" + ssid + " mLocalIp = >>>"
											+ mLocalIp);
							LogMgr.getInstance().i(
									TAG,
									"password length = >>>"
											+ password.length());
							Cooee.send(ssid, password, mLocalIp);

							try {
								Thread.sleep(500);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
						LogMgr.getInstance().i(TAG,
								"The end of the Smart link.");
					}
				};
			}

			mThread.start();
		}
	}

	/**
	 * Called after the 90 second accept timeout; the cancel in dismissCircleProgressDialog also
	 * runs onCancel and so stops the send loop.
	 */
	private void onTimeoutListener() {
		LogMgr.getInstance().i(TAG, "function name = onTimeoutListener");
		dismissCircleProgressDialog();
	}

	/**
	 * cancel() rather than dismiss() is used because only cancel calls onCancel, which holds the
	 * stop logic.
	 */
	private void dismissCircleProgressDialog() {
		LogMgr.getInstance().i(TAG, "dismiss circle progress dialog.");
		if (dialog != null)
			dialog.cancel();
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		// step one: stop smart link
		LogMgr.getInstance().i(TAG, "Step one:: Stop smart link.");
		isContinue = false;
		// Only the references are dropped; the threads stop on their own through isContinue and
		// the closed socket.
		if (mThread != null) {
			mThread = null;
		}
		// step two: close server socket
		LogMgr.getInstance().i(TAG, "Step two:: Close server socket.");
		clockSocket();
		// step three: release mSocketThread
		LogMgr.getInstance().i(TAG,
				"Step three:: Complete receiving SocketServet thread step.");
		if (mSocketThread != null) {
			mSocketThread = null;
		}
	}

	/**
	 * Closing the socket also clears isContinue and mThread, so after a reply from the box the
	 * send loop stops without the dialog being canceled.
	 */
	private void clockSocket() {
		LogMgr.getInstance().i(TAG, "function name = clockSocket");
		if (serverSocket != null) {
			LogMgr.getInstance().i(TAG, "clock server socket.");
			try {
				serverSocket.close();
				serverSocket = null;
			} catch (IOException e) {
				e.printStackTrace();
			}
			isContinue = false;
		}
		mThread = null;
	}

	/**
	 * Used only in add mode; when Wi-Fi is down an alert offers just OK, which closes the
	 * activity.
	 */
	private void updateWifiInfo() {
		// Make sure that connected to a Wi-Fi network
		ConnectivityManager conn = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = conn
				.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		LogMgr.getInstance().i(TAG, "connected: " + networkInfo.isConnected());
		if (!networkInfo.isConnected()) {
			LogMgr.getInstance().i(TAG, "Wi-Fi not connected, abort");
			showErrorDialog();
		} else {
			getWifiSSid();
		}
	}

	/**
	 * Fills the form from the current connection. WifiInfo wraps a named SSID in quotes, so for
	 * example "\"Home\"" becomes Home; the last character is dropped only when the first one is a
	 * quote.
	 */
	private void getWifiSSid() {
		WifiManager wifiMgr = AssiUtils.Phone.getWifiManager(mContext);
		wifiMgr.getScanResults();
		WifiInfo wInfo = wifiMgr.getConnectionInfo();
		mLocalIp = wInfo.getIpAddress(); // Gets the current WLAN network IP

		LogMgr.getInstance().i(TAG, String.format("ip: 0x%x", mLocalIp));
		String ssid = wInfo.getSSID(); // Gets the current WLAN network ssid
		if (ssid.startsWith("\"")) {
			// "MyNetwork" ==> MyNetwork
			// strip the quotes at start and end
			ssid = ssid.substring(1, ssid.length() - 1);
		}

		LogMgr.getInstance().i(TAG, "ssid: " + ssid);
		ssidNameEdt.setText(ssid);
		String ssidPsw = SharedPrefrenceUtils.getInstance().getSSIDData(
				mContext, ssid);
		ssidPswEdt.setText(ssidPsw);
		
		// Always false until a smart link has stored currSSid; afterwards a different Wi-Fi name
		// in the form gives a warning toast.
		boolean isChanged = ssidIsChanged();
		if(isChanged == true){
			ToastUtils.show(mContext, "以检测到WiFi信息变化，可能会导致绑定米奇机器人失败.请退出应用重新启动!");
		}

	}

	/**
	 * Asks the engine for the networks the box can see; the list comes back as
	 * RET_ASK_BOX_AROUND_SSID. Nothing is requested without a serial number.
	 */
	private void getSSIDList() {
		if(boxSN != null){
			AssistantServiceUtils.BoxEngineGetWifiList(boxSN);
		}
	}

	private void initSSIDDialogList() {
		View view = getLayoutInflater().inflate(R.layout.assi_dialog_list_ssid,
				null);
		ssidLiv = (ListView) view.findViewById(R.id.dialog_list_lis);
		ssidLiv.setSelector(new ColorDrawable(Color.TRANSPARENT));
		view.findViewById(R.id.dialog_list_bottom_cancel_btn)
				.setOnClickListener(this);
		listDialogAdapter = new ListDialogAdapter(mContext, null);
		ssidLiv.setAdapter(listDialogAdapter);
		// Reads ssidList by position, so the adapter must show that same list; showSSIDDialog
		// passes it in again before each show.
		ssidLiv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View itemView,
					int position, long itemID) {
				SBWifiInfo info = ssidList.get(position);
				if (info != null) {
					ssidNameEdt.setText(info.mSsid);
					String ssidPsw = SharedPrefrenceUtils.getInstance()
							.getSSIDData(mContext, info.mSsid);
					LogMgr.getInstance().i(TAG,
							"SSID is " + info.mSsid);
					ssidPswEdt.setText(ssidPsw);
				}
				if (ssidDialog != null) {
					ssidDialog.dismiss();
				}
			}
		});

		// The dialog takes the full width and is placed at the bottom by setting y to the display
		// height, with the bottom menu animation.
		ssidDialog = new Dialog(this, R.style.transparentFrameWindowStyle);
		ssidDialog.setContentView(view, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		Window window = ssidDialog.getWindow();
		window.setWindowAnimations(R.style.bottom_menu_animstyle);
		WindowManager.LayoutParams wl = window.getAttributes();
		wl.x = 0;
		wl.y = getWindowManager().getDefaultDisplay().getHeight();
		wl.width = ViewGroup.LayoutParams.MATCH_PARENT;
		wl.height = ViewGroup.LayoutParams.WRAP_CONTENT;
		ssidDialog.onWindowAttributesChanged(wl);
	}

	private void showSSIDDialog() {
		listDialogAdapter.setData(ssidList);
		ssidDialog.show();
	}

	/**
	 * A new dialog is made on each start and this activity is its cancel listener, so any cancel,
	 * including dismissCircleProgressDialog, runs onCancel.
	 */
	private void showCircleProgressDialog() {
		dialog = new NormalDialog(mContext);
		dialog.setOnCancelListener(this);
		dialog.showCircleProgressDialog("正在配置米奇机器人联网，请稍等在此期间请勿退出当前界面");
	}

	private void showErrorDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("Wi-Fi not connected, abort");
		builder.setPositiveButton(android.R.string.ok,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						finish();
					}
				});
		builder.create().show();
	}

	private void acceptAndSendSocket(String str) {
		LogMgr.getInstance().e(TAG, "acceptAndSendSocket str = " + str);
		if (str != null && !str.equals("")) {
			String[] strs = str.split("#_@#!");
			String acceptString = strs[0];
			String sn = strs[1];
			String acceptIp = strs[2];
			String acceptPort = strs[3];
			LogMgr.getInstance().i(TAG, "acceptString = " + acceptString);
			LogMgr.getInstance().i(TAG, "sn = " + sn);
			LogMgr.getInstance().i(TAG, "acceptIp = " + acceptIp);
			LogMgr.getInstance().i(TAG, "acceptPort = " + acceptPort);
			// Only the exact success status goes on to the handshake; the serial number is bound
			// only when the user data was sent without an exception.
			if (acceptIp != null && acceptPort != null
					&& acceptString.equals("connect wifi success")) {
				boolean isSendComplete = startSocket(acceptIp,
						Integer.parseInt(acceptPort));
				if (isSendComplete) {
					bindBoxBySN(sn);
				}
			} else {
				ToastUtils.show(mContext, "链接失败");
			}
		}
	}

	private boolean startSocket(String acceptIp, int acceptPort) {
		boolean isSendComplete;
		isSendComplete = sendSocket(acceptIp, acceptPort);
		LogMgr.getInstance().i(TAG, "isSendComplete = " + isSendComplete);
		return isSendComplete;
	}

	/**
	 * Opens a client connection to the address the box gave, writes one line of user id, phone and
	 * phone joined by the separator, and flushes it. A true result means only that no exception
	 * was thrown while sending.
	 */
	private boolean sendSocket(String acceptIp, int acceptPort) {
		Socket socket = null;
		boolean isSendComplete = false;
		BufferedReader br = null;
		PrintWriter pw = null;
		try {
			LogMgr.getInstance()
					.i(TAG, "send user information to box.");
			LogMgr.getInstance().i(TAG,
					"socket start >>>>>> ip = " + acceptIp + " >>>>>> port = "
							+ acceptPort);

			socket = new Socket(acceptIp, acceptPort);
			LogMgr.getInstance().i(TAG, "socket>>>>>> = " + socket);
			br = new BufferedReader(new InputStreamReader(
					socket.getInputStream()));
			pw = new PrintWriter(socket.getOutputStream());
			// send user information - userID#_@#!userPhone#_@#!userPhone
			String userID = "" + UserEntity.getInstance().getUserId();
			LogMgr.getInstance().i(TAG, "userID = " + userID);
			String userPhone = UserEntity.getInstance().getUserPhone();
			LogMgr.getInstance().i(TAG, "userPhone = " + userPhone);
			String userInfo = userID + "#_@#!"
					+ userPhone + "#_@#!" + userPhone;
			pw.println(userInfo);
			pw.flush();

			isSendComplete = true;
		} catch (Exception e) {
			e.printStackTrace();
			dismissCircleProgressDialog();
			startConfigFailActivity();
		} finally {
			// The streams are closed before the socket; a failure while closing only closes the
			// dialog and keeps the result already set.
			try {
				LogMgr.getInstance().i(TAG, "close......");
				if (br != null) {
					br.close();
				}
				if (pw != null) {
					pw.close();
				}
				if (socket != null) {
					socket.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
				dismissCircleProgressDialog();
			}
		}

		return isSendComplete;
	}

	/**
	 * An empty serial number ends the flow here with no message, leaving the progress dialog open.
	 */
	private void bindBoxBySN(String sN) {
		if(sN == null || sN.length() <= 0){// 米奇机器人SN不正确
			return;
		}
		String userID = "" + UserEntity.getInstance().getUserId();
		if (sN != null && !userID.equals("")) {
			// Stored before the bind request, because the RET_ASK_BIND_BOX handler reads boxSN to
			// open the area setup screen.
			boxSN = sN;
			AssistantServiceUtils.BoxEngineBind(userID, sN);
		} else {
			dismissCircleProgressDialog();
			ToastUtils.show(mContext, "获取的米奇机器人信息错误");
			startConfigFailActivity();
		}
	}

	/**
	 * Waits for one connection from the box on port 8300, with a 90 second accept timeout.
	 */
	class MyThread extends Thread {
		@Override
		public void run() {
			try {
				serverSocket = new ServerSocket(8300);
				serverSocket.setSoTimeout(90 * 1000);// ServerSocket延迟(网络超时时间)
				LogMgr.getInstance().i(TAG, "start accept.");
				Socket socket = serverSocket.accept();
				LogMgr.getInstance().i(TAG, "end accept.");
				// read bytes
				InputStream inputStream = socket.getInputStream();
				int count = 0;
				byte[] buffer = new byte[128];
				StringBuffer sb = new StringBuffer();
				// Reads 128-byte chunks, trims each one and appends it, then splits the whole text
				// again; with fewer than four fields it keeps reading until the rest arrives or
				// the stream ends.
				while ((count = inputStream.read(buffer, 0, buffer.length)) != -1) {
					String input = new String(buffer, 0, count, "UTF-8");
					sb.append(input.trim());
					LogMgr.getInstance().e(TAG,
							"get content:" + sb.toString());
					String replyFields[] = sb.toString().split("#_@#!");
					if (replyFields.length < 4) {// 回复还没收全，等后面的内容
						continue;
					}
					LogMgr.getInstance().i(TAG, "connect result = " + replyFields[0] + " sn = " + replyFields[1] + " ip = " + replyFields[2] + " port = " + replyFields[3]);
					// The server socket is closed before the handshake, which also stops the send
					// loop through isContinue.
					clockSocket();
					acceptAndSendSocket(sb.toString());
				}
				LogMgr.getInstance().i(TAG,
						"Server socket thread is end.");
			} catch (SocketTimeoutException e) {
				LogMgr.getInstance().i(TAG,
						"Socket time out exception.");
				ToastUtils.show(mContext, "网络配置超时");
				onTimeoutListener();
				startConfigFailActivity();
			} catch (IOException e) {// 用户自行关闭
				LogMgr.getInstance().i(TAG, "close server socket by user.");
				if (dialog != null && dialog.isShowing()) {
					dialog.cancel();
				}
				e.printStackTrace();
				startConfigFailActivity();
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		LogUtil.d(TAG, "requestCode = " + requestCode + " resultCode = " + resultCode);
		// Request code 2 is the one configBoxParam uses, so result 2 from the area setup screen
		// also closes this activity.
		if(requestCode == 2 && resultCode == 2){
			finish();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mSocketThread != null) {
			mSocketThread = null;
		}
		// The receiver is unregistered only in add mode, matching regFilter, which registers it
		// only there.
		if (isRegister) {
			ObserverFactory.objectSubject().unregisterObserver(observer);
			if(isModify == false){
				mContext.unregisterReceiver(mReceiver);
			}
		}
	}
	
	/**
	 * isRegister keeps the receiver and observer from being registered twice and tells onDestroy
	 * whether to unregister them.
	 */
	private void regFilter() {
		if (!isRegister) {
			// regFilter
			if (!isModify) {
				IntentFilter intent = new IntentFilter();
				intent.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
				mContext.registerReceiver(mReceiver, intent);
			}
			List<String> events = new ArrayList<String>();
			events.add(AssiContacts.BoxAction.RET_ASK_BIND_BOX);
			events.add(AssiContacts.BoxAction.RET_ASK_BOX_AROUND_SSID);
			events.add(AssiContacts.BoxAction.RET_ASK_SET_BOX_WLAN);
			ObserverFactory.objectSubject().registerObserver(observer, events);
			isRegister = true;
		}
	}
	
	/**
	 * Opens the area setup screen in add mode for the box just bound; its result comes back to
	 * onActivityResult.
	 */
	private void configBoxParam(){
		Intent intent = new Intent(mContext, BoxConfigAreaActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("KEY_BOX_INFO_SN", boxSN);
		bundle.putBoolean("isModify", false);
		intent.putExtra("KEY_BUNDLE", bundle);
		startActivityForResult(intent, 2);
	}
	
	private String currSSid = null;
	public String getCurrSSid() {
		return currSSid;
	}

	public void setCurrSSid(String currSSid) {
		this.currSSid = currSSid;
	}
	
	/**
	 * Compares the SSID in the form with the one last sent by startSmartLink; it is false while
	 * either one is null.
	 */
	private boolean ssidIsChanged(){
		boolean ret = false;
		String ssid = ssidNameEdt.getText().toString();
		if((ssid != null) && (getCurrSSid() != null)){
			if(!ssid.equals(currSSid)){
				ret = true;
			}
		}
		return ret;
	}
	private void setTitle(boolean isModify) {
		if(isModify == true){
			title.setText("修改网络");
		}else{
			title.setText("添加米奇机器人");
		}
	}

	/**
	 * Schedules the failure screen through the base class with a delay of 100 and closes this
	 * activity, so it can be called from the socket thread as well as the UI thread.
	 */
	private void startConfigFailActivity() {
		RunTaskInMainThreadDelayed(new Runnable() {
			
			@Override
			public void run() {
				startActivity(new Intent(context, BoxAddFailActivity.class));
				finish();
			}
		}, 100);
	}
}
