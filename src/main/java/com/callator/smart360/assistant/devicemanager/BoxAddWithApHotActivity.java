/*
 * Configures a device's Wi-Fi from the phone and then binds the device to the logged-in user,
 * along one of two paths picked at the save button by the EXTRA_KEY_BOX_CONFIG_TYPE intent extra.
 * With value 2, ApConnectionClient drives a chain of events through connectionNotifyCallbk: find
 * the device hotspot, join it, send the Wi-Fi details, rejoin the phone's own network, confirm the
 * device is online, then bind. Otherwise EsptouchAsyncTask4 broadcasts the credentials, a TCP
 * exchange with the found device fetches its SN, and mHandler message 55 starts binding. doBind
 * posts to the server and, on success, opens the area-configuration screen, while failures lead to
 * startConfigFailActivity.
 */
package com.callator.smart360.assistant.devicemanager;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.drawable.AnimationDrawable;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.espressif.iot.esptouch.EsptouchTask;
import com.espressif.iot.esptouch.IEsptouchListener;
import com.espressif.iot.esptouch.IEsptouchResult;
import com.espressif.iot.esptouch.IEsptouchTask;
import com.espressif.iot.esptouch.util.ByteUtil;
import com.espressif.iot.esptouch.util.EspNetUtil;
import com.callator.smart360.assistant.common.AssiContacts;
import com.callator.smart360.assistant.common.AssiUtils;
import com.callator.smart360.assistant.model.observer.IEngineObserver;
import com.callator.smart360.assistant.model.observer.ObserverFactory;
import com.callator.smart360.assistant.model.service.AssistantServiceUtils;
import com.callator.smart360.base.BaseActivity;
import com.callator.smart360.base.HttpPostJsonRequest;
import com.callator.smart360.exception.BaseException;
import com.callator.smart360.model.control.ControlMgr;
import com.callator.smart360.model.control.RobotBindContent;
import com.callator.smart360.model.user.UserEntity;
import com.callator.smart360.util.LogMgr;
import com.callator.smart360.util.ToastUtils;
import com.callator.smart360.view.HomeActivity;
import com.callator.smart360.view.esptouch.EspUtils;
import com.callator.smart360.view.fragment.util.ToastUtil3;
import com.braverix.wifiapconnection.TranSportInfo;
import com.braverix.wifiapconnection.assi.ApConnectionClient;
import com.braverix.wifiapconnection.util.WifiInfoUtils;
import com.braverix.wifiapconnection.util.WifiSecurity;
import com.braverix.wifiapconnection.util.WifiUtils;
import com.briroto.R;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;
import org.litepal.util.LogUtil;

/**
 * Screen that collects the SSID and password of the phone's current network and pushes them to a
 * device. The form is shown only while the phone sits on an ordinary Wi-Fi network. Shared fields
 * such as boxSn, the request ids and mTask carry progress between the asynchronous callbacks,
 * which arrive on the main handler, an OkHttp callback thread and an AsyncTask.
 */
public class BoxAddWithApHotActivity extends BaseActivity {

    private final static String TAG = "BoxAddWithApHotActivity";
    /**
     * Static copy of the latest created instance, set in onCreate; the static showCloseWifiDialog
     * needs it as a dialog context and doBind reads the phone IP through it.
     */
    private static Context mContext;
    public static boolean bWifiClosed = false;
    /**
     * Device IP found by the Esptouch run, written in onPostExecute and read when mHandler handles
     * message 52 to start the TCP SN query.
     */
    public static String mBoxIp = "";
    // 密钥长度必须是16位
    private static final String AES_SECRET_KEY = "1234567890123456";
    private static final boolean AES_ENABLE = false; // enable AES or not

    private LinearLayout back;
    private LinearLayout mOpenWifiBtnParent;
    private Button openWifiBtn;
    private LinearLayout addBoxParent;
    private EditText ssidNameEdt;
    private EditText ssidPwdEdt;
    private Button saveBtn;
    /**
     * Spinner dialog reused for every step of the hotspot flow, each step replacing the tip text;
     * set to null in onDestroy so that showProgressDialog becomes a no-op afterwards.
     */
    private MyProgressDialog progressDialog;
    /**
     * Animated dialog shown only while the hotspot search from configStart runs.
     */
    private ScanApHotDialog scanApHotDialog;
    /**
     * Plain main-thread handler used only to drive the one-second checkWifiTask poll, separate
     * from mHandler which handles the numbered flow messages.
     */
    private Handler handler;
    /**
     * Request code passed with the permission request raised by checkPermission.
     */
    private static final int WIFI_SCAN_PERMISSION_CODE = 0x25;
    /**
     * Request code for the Wi-Fi settings screen opened from the SSID field; onActivityResult
     * re-reads the network when it returns.
     */
    private final int REQUESTCODE_SETING = 0;

    private ApConnectionClient connectionClient;
    /**
     * SSID, network id and security type of the phone's own network as read by initData; the
     * hotspot flow uses them to rejoin that network after talking to the device, and -1 means not
     * read yet.
     */
    private String ssid = "";
    private int netWorkId = -1;
    private int encryptType = -1;
    /**
     * Ids returned by each ApConnectionClient request, kept so cancelOprerate can cancel every
     * stage of the hotspot flow at once.
     */
    private int searchRequestId = -1;
    private int connectRequestId = -1;
    private int reConnectWifiRequestId = -1;
    private int sendWifiInfoRequestId = -1;
    private int checkBoxWifiStateRequestId = -1;
    /**
     * Serial number of the device being added. Set from SEND_WIFI_INFO_SUCCESS,
     * CHECK_BOX_CONNECT_WIFI_STATE_OK or the TCP reply, cleared by most hotspot events and by back
     * presses on the dialogs; configBoxParam passes it to the next screen.
     */
    protected String boxSn;

    /**
     * Listener handed to the EsptouchTask in doInBackground; each device result reported during
     * the broadcast is forwarded to onEsptoucResultAddedPerform.
     */
    private IEsptouchListener myListener = new IEsptouchListener() {

        @Override
        public void onEsptouchResultAdded(final IEsptouchResult result) {
            onEsptoucResultAddedPerform(result);
        }
    };

    /**
     * Registered in onCreate for NETWORK_STATE_CHANGED_ACTION and unregistered in onDestroy, it
     * keeps mApSsid, mApSsidTag and mApBssid in step with the network the phone is on. The
     * WifiInfo extra may be absent, in which case onWifiChanged receives null and clears them.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action != null) {
                if (action.equalsIgnoreCase(WifiManager.NETWORK_STATE_CHANGED_ACTION)) {
                    WifiInfo wifiInfo = intent.getParcelableExtra(WifiManager.EXTRA_WIFI_INFO);
                    onWifiChanged(wifiInfo);
                }
            }
        }
    };

    /**
     * Order matters here: handler must exist before valiWifiChangeView posts checkWifiTask, and
     * setupView must run first because valiWifiChangeView and initData use the views it binds.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.assi_activity_add_box_with_ap);
        Log.i(TAG,"onCreate() : enter");
        handler = new Handler();
        // ApConnectionClient reports to mHandler, the same handler that takes the numbered
        // messages below.
        connectionClient = new ApConnectionClient(context,mHandler);
        setupView();
        addListeners();
        // true so that, if Wi-Fi is usable, the SSID and saved password are filled in at once;
        // otherwise the one-second poll starts.
        valiWifiChangeView(true);

        mContext = this;
        // Must run before the save button can reach configStartEsp32, which reads the connection
        // through mWifiManager.
        initEsp32();

        IntentFilter filter = new IntentFilter(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        registerReceiver(this.mReceiver, filter);
    }

    /**
     * Snapshots the phone's current network into ssid, netWorkId and encryptType and fills the
     * form. Security type 0 clears the password box; for any other type the password last saved
     * for this SSID by configStart is restored, and a missing saved value leaves the box as it
     * was.
     */
    private void initData() {
        netWorkId = WifiInfoUtils.getWifiNetWorkId(this);
        ssid = WifiInfoUtils.getWifiSsid(this);
        Log.i(TAG,"initData() : ssid = " + ssid);
        encryptType = WifiSecurity.getCurrentWifiSecurity(this);
        this.ssidNameEdt.setText(ssid);
        if (encryptType == 0) {
            this.ssidPwdEdt.setText("");
        }else {
            String pwd = UserEntity.getInstance().getSSIDPwdFromPref(ssid);
            if (pwd != null) {
                this.ssidPwdEdt.setText(pwd);
            }
        }
    }

    /**
     * The activity itself is the click listener for all four views, and onClick dispatches on the
     * view id. Tapping the SSID field opens system Wi-Fi settings instead of editing it.
     */
    private void addListeners() {
        this.openWifiBtn.setOnClickListener(this);
        this.saveBtn.setOnClickListener(this);
        this.back.setOnClickListener(this);
        this.ssidNameEdt.setOnClickListener(this);
    }

    /**
     * Binds the views and builds both dialogs; regFilter is called here so the observer starts
     * listening for RET_ASK_BIND_BOX as soon as the screen exists, and onDestroy unregisters it.
     */
    private void setupView() {
        this.back = (LinearLayout) findViewById(R.id.title_left_iv);

        this.mOpenWifiBtnParent = (LinearLayout) findViewById(R.id.network_parent);
        this.openWifiBtn = (Button) findViewById(R.id.network_open);

        this.addBoxParent = (LinearLayout) findViewById(R.id.add_box_parent);
        this.ssidNameEdt = (EditText) findViewById(R.id.add_box_wifi_name_edt);
        this.ssidPwdEdt = (EditText) findViewById(R.id.add_box_wifi_psw_edt);
        this.saveBtn = (Button) findViewById(R.id.add_box_save_btn);
        this.progressDialog = new MyProgressDialog(this.context);
        this.scanApHotDialog = new ScanApHotDialog(this.context);
        this.progressDialog.setCanceledOnTouchOutside(false);
        this.scanApHotDialog.setCanceledOnTouchOutside(false);
        regFilter();
    }

    /**
     * Returns true only when the phone is on Wi-Fi, that network is not the hard-coded hotspot
     * name, and an SSID can be read; then the form is shown and polling stops. Otherwise the "open
     * Wi-Fi" panel is shown and another check is scheduled one second later, so the screen keeps
     * re-testing until a usable network appears.
     */
    private boolean valiWifiChangeView(boolean isInitData){
        boolean isConnectedWifi = WifiUtils.isConnectWifi(this.context);
        Log.i(TAG, "valiWifiChangeView() : isConnectedWifi = " + isConnectedWifi);
        if (isConnectedWifi && !WifiUtils.isConnectWifi(this.context,"alex-ap")
                && !TextUtils.isEmpty(WifiInfoUtils.getWifiSsid(this.context))) {
            this.addBoxParent.setVisibility(View.VISIBLE);
            this.mOpenWifiBtnParent.setVisibility(View.GONE);
            // Stops the poll loop that the failing branch below keeps re-posting.
            this.handler.removeCallbacks(checkWifiTask, null);
            if(isInitData) {
                initData();
            }
            return true;
        }else {
            this.addBoxParent.setVisibility(View.GONE);
            this.mOpenWifiBtnParent.setVisibility(View.VISIBLE);
            // Each failing check re-posts checkWifiTask, forming a one-second loop that ends only
            // when a check succeeds or onDestroy removes the callback.
            this.handler.postDelayed(checkWifiTask, 1000);
        }
        return false;
    }

    /**
     * Poll step for valiWifiChangeView; it passes true so that the form is filled from the network
     * the moment it becomes usable.
     */
    private Runnable checkWifiTask = new Runnable() {
        @Override
        public void run() {
            valiWifiChangeView(true);
        }
    };

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.title_left_iv) {
            finish();
        } else if (id == R.id.add_box_wifi_name_edt) {
            // Started for a result so onActivityResult, seeing REQUESTCODE_SETING, can re-read the
            // network the user picked.
            Intent intent = new Intent("android.settings.WIFI_SETTINGS");
            startActivityForResult(intent, REQUESTCODE_SETING);
        } else if (id == R.id.network_open) {
            // No result needed here: the panel is visible only while the poll loop runs, and that
            // loop notices the new network.
            Intent intent = new Intent("android.settings.WIFI_SETTINGS");
            startActivity(intent);
        } else if (id == R.id.add_box_save_btn) {
            Log.i(TAG,"onClick().add_box_save_btn");
            hiddenInputMethod();
            // false keeps initData from overwriting the password the user has just typed while
            // still confirming Wi-Fi is usable.
            boolean isAvailiable = valiWifiChangeView(false);
            Log.i(TAG,"onClick(add_box_save_btn) : isAvailiable = " + isAvailiable);
            if(isAvailiable) {
                // When any permission is missing a request is raised and this tap ends; the user
                // must press save again after answering.
                boolean isCheck = checkPermission();
                Log.i(TAG,"onClick(add_box_save_btn) : isCheck = " + isCheck);
                if (!isCheck) {
                    return;
                }
                // 从热点引导（类型2）进入时，通过米奇机器人的热点配网
                if (getIntent().getIntExtra("EXTRA_KEY_BOX_CONFIG_TYPE", 0) == 2) {
                    configStart();
                } else {
                    // Any other value of the extra, including its default 0, takes the Esptouch
                    // broadcast path.
                    configStartEsp32();
                }
            }
        }
    }

    /**
     * Each of the six slots is filled only when that permission is missing, so a null slot means
     * granted. Returns true only when all six slots stay null; any missing permission triggers a
     * runtime permission request under WIFI_SCAN_PERMISSION_CODE and returns false.
     */
    private boolean checkPermission(){

        String[] permission = new String[6];
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            permission[0] = Manifest.permission.ACCESS_FINE_LOCATION;
        }
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            permission[1] = Manifest.permission.ACCESS_COARSE_LOCATION;
        }
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_WIFI_STATE) != PackageManager.PERMISSION_GRANTED) {
            permission[2] = Manifest.permission.ACCESS_WIFI_STATE;
        }
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CHANGE_WIFI_STATE) != PackageManager.PERMISSION_GRANTED) {
            permission[3] = Manifest.permission.CHANGE_WIFI_STATE;
        }
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CHANGE_WIFI_MULTICAST_STATE) != PackageManager.PERMISSION_GRANTED) {
            permission[4] = Manifest.permission.CHANGE_WIFI_MULTICAST_STATE;
        }
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CHANGE_NETWORK_STATE) != PackageManager.PERMISSION_GRANTED) {
            permission[5] = Manifest.permission.CHANGE_NETWORK_STATE;
        }
        Log.i(TAG,"checkPermission() : permission[0] = " + permission[0] + ", permission[1] = " + permission[1]
                  +", permission[2] = " + permission[2] + ", permission[3] = " + permission[3] + ", permission[4] = "
                  + permission[4] + ", permission[5] = " + permission[5]);

        if ((permission[0] != null || permission[1] != null) || (permission[2] != null || permission[3] != null) || (permission[4] != null || permission[5] != null)) {
            Log.i(TAG,"requestPermissions() start");
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, WIFI_SCAN_PERMISSION_CODE);
            Log.i(TAG,"requestPermissions() end");
            return false;
        }else {
            return true;
        }
    }

    /**
     * Starts the hotspot flow: the search result comes back as SEARCH_HAVE_AP or
     * SEARCH_NOT_HAVE_AP in connectionNotifyCallbk. The SSID sent later is the ssid field read by
     * initData, not the text box, while the password comes from the box.
     */
    private void configStart() {

        String pwd = this.ssidPwdEdt.getText().toString().trim();

        Log.i(TAG,"configStart() : pwd length = " + pwd.length());
        this.searchRequestId = this.connectionClient.startSearchAp(this.connectionNotifyCallbk);
        Log.i(TAG,"configStart() : searchRequestId = " + searchRequestId);
        // Open networks (type 0) have no password to remember; for others the trimmed password is
        // stored per SSID so initData can refill it next time.
        if (this.encryptType != 0){
            UserEntity.getInstance().saveSSIDPwd(ssid, pwd);
        }
        showScanDialog("正在寻找热点...");
    }
// esp32

    private WifiManager mWifiManager;
    /**
     * At most one broadcast task is kept here: configStartEsp32 cancels the previous one before
     * creating a new one, and onPostExecute, onWifiChanged and onDestroy clear it.
     */
    private EsptouchAsyncTask4 mTask;

    private void initEsp32() {
        mWifiManager = (WifiManager) getSystemService(WIFI_SERVICE);
    }

    /**
     * Network details for the Esptouch broadcast, kept by onWifiChanged. mApSsid is the SSID text
     * without quotes, mApSsidTag its raw bytes, which configStartEsp32 prefers when set, and
     * mApBssid the access point's BSSID string.
     */
    private String mApSsid = "";
    private String mApBssid = "";
    private Object mApSsidTag = null;
    private Object mApBssidTag = null;

    private String getConnectionBssid() {
        WifiInfo wifiInfo = mWifiManager.getConnectionInfo();
        return wifiInfo != null ? wifiInfo.getBSSID() : null;
    }

    /**
     * Builds the four byte arrays for EsptouchAsyncTask4 and starts it; doInBackground reads them
     * by position as SSID, BSSID, password and device count, so the order in executeOnExecutor
     * must not change.
     */
    private void configStartEsp32() {
        // If the receiver has not reported a network yet, the current connection is read directly
        // so the BSSID and SSID bytes are available.
        if (TextUtils.isEmpty(mApBssid)) {
            onWifiChanged(mWifiManager.getConnectionInfo());
        }
        byte[] ssid;
        if (mApSsidTag == null) {
            ssid = ByteUtil.getBytesByString(mApSsid);
        } else {
            ssid = (byte[]) mApSsidTag;
        }

        byte[] password = ByteUtil.getBytesByString(this.ssidPwdEdt.getText().toString().trim());
        byte[] bssid = EspNetUtil.parseBssid2bytes(mApBssid);
        // The count is sent as text; doInBackground parses "1" back to 1, asking the broadcast to
        // stop after one device answers.
        byte[] deviceCount = "1".getBytes();
        // Cancelling first prevents two broadcasts from running at once when save is tapped
        // repeatedly.
        if (mTask != null) {
            mTask.cancelEsptouch();
        }
        mTask = new EsptouchAsyncTask4(this);
        Log.i(TAG,"configStartEsp32() : ssid = " + new String(ssid) + ", bssid = " + new String(bssid)
                + ", deviceCount = " + new String(deviceCount));
        // A fresh cached pool lets the task start at once instead of waiting behind other
        // AsyncTasks on the default serial executor.
        mTask.executeOnExecutor(Executors.newCachedThreadPool(), ssid, bssid, password, deviceCount);
    }

    /**
     * A null WifiInfo means the phone left its network: the stored details are cleared and a
     * running broadcast is stopped, with an alert shown only when a task was actually running.
     * Otherwise the SSID, its raw bytes and the BSSID are refreshed.
     */
    private void onWifiChanged(WifiInfo info) {
        if (info == null) {
            mApSsid = "";
            mApSsidTag = null;
            mApBssid = "";
            if (mTask != null) {
                mTask.cancelEsptouch();
                mTask = null;

                new AlertDialog.Builder(BoxAddWithApHotActivity.this)
                        .setMessage("Wifi已断线，或已被切换")
                        .setNegativeButton(android.R.string.cancel, null)
                        .show();
            }
        } else {
            String ssid = info.getSSID();
            // The platform reports a plain-text SSID wrapped in quotes, so "\"Home\"" becomes
            // Home; a value without both quotes is kept as is.
            if (ssid.startsWith("\"") && ssid.endsWith("\"")) {
                ssid = ssid.substring(1, ssid.length() - 1);
            }

            mApSsid = ssid;
            mApSsidTag = ByteUtil.getBytesByString(ssid);

            // The raw bytes from EspUtils replace the UTF-8 encoding made just above, and
            // configStartEsp32 sends these bytes in preference to mApSsid.
            byte[] ssidOriginalData = EspUtils.getOriginalSsidBytes(info);
            mApSsidTag = ssidOriginalData;

            String bssid = info.getBSSID();
            mApBssid = bssid;
            Log.i(TAG,"onWifiChanged() : mApBssid = " + mApBssid);
        }
    }

    /**
     * Called once per device as results arrive during the broadcast; it only logs, and the IP used
     * for binding is taken in onPostExecute instead.
     */
    private void onEsptoucResultAddedPerform(final IEsptouchResult result) {
        Log.i(TAG,"onEsptoucResultAddedPerform() : result = " + result.getBssid());
    }

// esp32 end

    @Override
    protected void onDestroy() {
        if (mTask != null) {
            mTask.cancelEsptouch();
            mTask = null;
        }
        cancelOprerate();
        dismissDialog();
        connectionClient.release();
        handler.removeCallbacks(checkWifiTask, null);
        ObserverFactory.objectSubject().unregisterObserver(observer);
        // With the dialogs nulled, showScanDialog and showProgressDialog skip any late callback
        // instead of showing a dialog for a destroyed activity.
        progressDialog = null;
        scanApHotDialog = null;
        unregisterReceiver(this.mReceiver);
        super.onDestroy();
    }

    /**
     * Binds only when an SN is present and a user is logged in; an empty or null SN, or a
     * logged-out user, closes the dialogs, shows an error toast and goes to the failure screen.
     */
    private void bindBoxBySN(final String sn) {
        String userId = "" + UserEntity.getInstance().getUserId();
        Log.i(TAG,"bindBoxBySN() : sn = " + sn + ", userId = " + userId);
        if(!TextUtils.isEmpty(sn) && UserEntity.getInstance().isLogin()) {
            doBind(userId,sn);
        }else {
            dismissDialog();
            ToastUtils.show(context, "获取的机器人信息错误");
            startConfigFailActivity();
        }
    }

    /**
     * Asks the configured device for its serial number over TCP on a new thread, since socket I/O
     * is not allowed on the main thread. The reply string goes to mHandler as message 55, and any
     * exception is reported as message 56.
     */
    private void startTCPClientGetSn(final String ip) {
        Log.i(TAG,"startTCPClientGetSn() : ip = " + ip);
        final String host = ip;
        new Thread(new Runnable() {
            @Override
            public void run() {
                // create socket
                Socket s = null;
                Message msg = new Message();
                try {
                    // connect to Server
                    s = new Socket(host, 9099);
                    if(s.isConnected()) {
                        Log.i(TAG,"startTCPClientGetSn() : connect to Server success");
                    }
                    // Later reads give up after 8 seconds, raising an IOException that ends in
                    // message 56 instead of blocking the thread forever.
                    s.setSoTimeout(8000);
                    // create JSON object
                    JSONObject queryObject = new JSONObject();
                    String sendStr = "";
                    try {
                        queryObject.put("phoneNumber", UserEntity.getInstance().getUserPhone());
                        queryObject.put("userId", ""+UserEntity.getInstance().getUserId());
                        sendStr = queryObject.toString();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    Log.i(TAG,"startTCPClientGetSn() : sendStr = " + sendStr);
                    // turn JSON to data flow
                    byte[] sendBuffer = sendStr.getBytes("UTF-8");
                    // get socket output stream, to send data
                    final DataOutputStream dataOutputStream = new DataOutputStream(s.getOutputStream());
                    // write data
                    dataOutputStream.writeInt(sendBuffer.length);
                    dataOutputStream.write(sendBuffer);
                    dataOutputStream.flush();

                    // wait for receive
                    int revDataLen = 0;
                    InputStream in = s.getInputStream();
                    DataInputStream dis = new DataInputStream(in);
                    // The reply uses the same framing, so its first four bytes give the body
                    // length.
                    revDataLen = dis.readInt();
                    ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                    byte[] revBuffer = new byte[1024];
                    int len = 0, tempLen = 0;
                    // Reads until at least revDataLen bytes have arrived or the stream ends; a
                    // 20-byte body arriving as 12 then 8 bytes gives tempLen 12, then 20, and the
                    // loop breaks.
                    while ((len = dis.read(revBuffer)) != -1) { // receive data from Server
                        byteArrayOutputStream.write(revBuffer, 0, len);
                        tempLen += len;
                        if (tempLen >= revDataLen) {
                            break;
                        }
                    }
                    byteArrayOutputStream.flush();
                    // Only the first revDataLen bytes are decoded, dropping anything beyond the
                    // announced length; if the stream ended with fewer bytes, this constructor
                    // throws and the generic catch sends message 56.
                    String receData = new String(byteArrayOutputStream.toByteArray(), 0, revDataLen);

                    Log.i(TAG,"startTCPClientGetSn() : receData = " + receData);
                    msg.what = 55;
                    msg.obj = receData;
                    mHandler.sendMessage(msg);
                } catch (IOException e) {
                    e.printStackTrace();
                    Log.e(TAG,"startTCPClientGetSn() : IOException = " + e.toString());
                    mHandler.sendEmptyMessage(56);
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e(TAG,"startTCPClientGetSn() : Exception = " + e.toString());
                    mHandler.sendEmptyMessage(56);
                }finally {
                    if (s != null) {
                        try {
                            s.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }).start();
    }

    /**
     * Builds the bind request and posts it asynchronously. The robot id is picked by the first
     * marker found in the SN, checked in the order DQMQ, DQMN, DQDB, DQSP, so an SN containing
     * DQDB gets the third id; with no marker the current default header value is used. The payload
     * nests content.UserInfo carrying the device SN and the user's phone number.
     */
    private void doBind(String userId,String sn) {
        JSONObject object = new JSONObject();

        String robotId = HttpPostJsonRequest.REQUEST_HEAD_ROOTID_VALUE;
        try {
            if(sn.contains("DQMQ")){
                Log.i(TAG,"doBind() : tag01 DQMQ");
                robotId = "<ROBOT_ID_DQMQ>";
            }else if(sn.contains("DQMN")) {
                Log.i(TAG,"doBind() : tag02 DQMN");
                robotId = "<ROBOT_ID_DQMN>";
            }else if(sn.contains("DQDB")) {
                Log.i(TAG,"doBind() : tag03 DQDB");
                robotId = "<ROBOT_ID_DQDB>";
            }else if(sn.contains("DQSP")) {
                Log.i(TAG,"doBind() : tag04 DQSP");
                robotId = "<ROBOT_ID_DQSP>";
            }

            object.put("appId", HttpPostJsonRequest.REQUEST_HEAD_APPID_VALUE);
            object.put("robotId", robotId);
            object.put("appVersion", "1.9");
            object.put("boxVersion", "1.0.1.51");
            object.put("protocolVersion", "2.0.0.0");
            object.put("osType", "android");
            object.put("userId", UserEntity.getInstance().getUserPhone());
            object.put("sn", sn);

            JSONObject contentObj = new JSONObject();
            contentObj.put("commandType", "assistantBindCmd");
            JSONObject userObj = new JSONObject();
            userObj.put("deviceSN", sn);
            userObj.put("deviceType", "app");
            userObj.put("phoneNumber", UserEntity.getInstance().getUserPhone());
            userObj.put("phoneIP", AssiUtils.Phone.getIP(mContext));
            userObj.put("userName", UserEntity.getInstance().getUserPhone());
            userObj.put("bindRole", "ADMIN");
            userObj.put("bindRelation", "爸爸");
            userObj.put("remark", "我是你大大");

            contentObj.put("UserInfo",userObj);

            object.put("content", contentObj);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Log.i(TAG,"doBind() : queryObject.toString() = " + object.toString());
        //第一步
        //获取OkHttpClient对象
        OkHttpClient okHttpClient = new OkHttpClient();

        MediaType JSON = MediaType.parse("application/json; charset=utf-8");
        RequestBody requestBody = RequestBody.create(JSON, object.toString());

        // If any of the four auth header values held by HomeActivity is empty, initToken is asked
        // to rebuild them before they are read below.
        if (HomeActivity.mNonce.isEmpty()||HomeActivity.mCreatedTime.isEmpty()||
                HomeActivity.mKey.isEmpty()||HomeActivity.mPrivateKey.isEmpty()){
            Log.i(TAG,"doBind() : find head empty");
            HomeActivity.initToken();
        }

        Log.i(TAG,"doBind() : mNonce = " + HomeActivity.mNonce + ", mCreatedTime = " + HomeActivity.mCreatedTime);

        Request request = new Request.Builder()
                .url("http://device-server.example:8680/DeviceServer/app")
                .addHeader("nonce", HomeActivity.mNonce)
                .addHeader("createdTime", HomeActivity.mCreatedTime)
                .addHeader("key", HomeActivity.mKey)
                .addHeader("privateKey", HomeActivity.mPrivateKey)
                .post(requestBody)
                .build();
        //第二步
        okHttpClient.newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.i(TAG,"doBind().onFailure() : exception = " + e.toString());
                dismissDialog();
                startConfigFailActivity();
            }

            //请求成功执行的方法
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                dismissDialog();
                //获取服务器端返回的数据
                String res = response.body().string();
                Log.i(TAG,"doBind().onResponse() : res = " + res);

                try {
                    JSONObject resObject = new JSONObject(res);
                    // Only a true "success" field counts as bound. A missing field or an
                    // unparsable body throws JSONException and is handled like a false result:
                    // message 56 and the failure screen.
                    boolean result = resObject.getBoolean("success");
                    Log.i(TAG,"doBind().onResponse() : result = " + result);
                    if(result) {
                        // Message 57 shows the success toast and sets the global robot-id header
                        // from boxSn; configBoxParam then opens the area screen and the box list
                        // is refreshed.
                        mHandler.sendEmptyMessage(57);
                        configBoxParam();
                        AssistantServiceUtils.BoxEngineGetBoxList();
                    }else {
                        mHandler.sendEmptyMessage(56);
                        startConfigFailActivity();
                    }
                }catch (JSONException e) {
                    Log.i(TAG,"doBind().onResponse() : exception = " + e);
                    mHandler.sendEmptyMessage(56);
                    startConfigFailActivity();
                }
            }
        });
    }

    /**
     * Binds or unbinds through ControlMgr and reacts to its callback. On a result, a toast
     * matching isBind is shown and, if boxSn is known, the flow continues to the area screen as in
     * doBind; a null boxSn sends the user to the failure screen. On an exception the toast text is
     * network error, or operation failed when it is a BaseException.
     */
    public void setBindRobot(final boolean isBind,final String sn, RobotBindContent content) {
        ControlMgr.getInstance().setRobortBindOrUnBind(isBind, content, new ControlMgr.IControlCallBack() {
            @Override
            public void onEvent(int message, final Object param) {
                switch (message) {
                    case CALLBACK_TYPE_SET_BINDORUNBING_RESULT:
                        if (isBind) {
                            ToastUtils.show(getApplicationContext(), "绑定成功");
                        }else {
                            ToastUtils.show(getApplicationContext(), "解绑成功");
                        }
                        if(boxSn != null) {
                            configBoxParam();
                            AssistantServiceUtils.BoxEngineGetBoxList();
                        }else {
                            LogMgr.getInstance().i(TAG, "RET_ASK_BIND_BOX >>> 米奇机器人SN不正确");
                            ToastUtils.show(context, "米奇机器人网络配置失败,米奇机器人SN不正确");
                            startConfigFailActivity();
                        }
                        break;
                    case CALLBACK_TYPE_SET_BINDORUNBING_EXCEPTION:
                        String textres = getResources().getString(R.string.common_network_exception);
                        Exception e = (Exception) param;
                        if (e instanceof BaseException) {
                            textres = getResources().getString(R.string.common_operate_fail);
                        }
                        ToastUtil3.showToast(BoxAddWithApHotActivity.this, textres);
                        break;
                    default:
                        break;
                }
            }
        });
    }

    /**
     * Observer registered by regFilter for RET_ASK_BIND_BOX only and holding the activity weakly.
     * On that event it closes the dialogs and, if an SN is known, opens the area screen and
     * refreshes the box list; otherwise it shows the SN error and goes to the failure screen.
     */
    private IEngineObserver observer = new IEngineObserver(new WeakReference<Object>(this)) {
        @Override
        protected void onChanged(Object data) {
            Intent intent = (Intent) data;
            String action = intent.getAction();

            LogMgr.getInstance().i(TAG, "action name = " + action);
            if (action.equals(AssiContacts.BoxAction.RET_ASK_BIND_BOX)) {
                dismissDialog();
                intent.getStringExtra("KEY_RESULT");
                if(BoxAddWithApHotActivity.this.boxSn != null) {
                    configBoxParam();
                    AssistantServiceUtils.BoxEngineGetBoxList();
                }else {
                    LogMgr.getInstance().i(TAG, "RET_ASK_BIND_BOX >>> 米奇机器人SN不正确");
                    ToastUtils.show(context, "米奇机器人网络配置失败,米奇机器人SN不正确");
                    startConfigFailActivity();
                }
            }
        }
    };

    // event codes are those reported by ApConnectionClient
    private ApConnectionClient.ApConnectionNotifyCallbk connectionNotifyCallbk = new ApConnectionClient.ApConnectionNotifyCallbk() {
        @Override
        public void onEvent(int type, Object data) {
            // boxSn survives only through CONNECT_NORMAL_WIFI_SUCCESS, which hands it to
            // checkBoxConnectWifiState. For SEND_WIFI_INFO_SUCCESS and
            // CHECK_BOX_CONNECT_WIFI_STATE_OK it is cleared here and then set again from data in
            // the switch below.
            if(CONNECT_NORMAL_WIFI_SUCCESS != type) {
                boxSn = null;
            }

            // Each failure or timeout type closes the dialogs; the switch below also gives every
            // one of them a message, so the flow ends on the failure screen.
            if(SEARCH_NOT_HAVE_AP == type || CONNECT_AP_OPERATE_FAIL == type || CONNECT_AP_TIMEOUT == type || SEND_WIFI_INFO_CONN_TIMEOUT == type || SEND_WIFI_INFO_REV_TIMEOUT == type || SEND_WIFI_INFO_DATA_ERROR == type || SEND_WIFI_INFO_OTHER_EXCEPTION == type
                    || CONNECT_NORMAL_WIFI_OPERATE_FAIL == type || CONNECT_NORMAL_WIFI_TIMEOUT == type || CHECK_BOX_CONNECT_WIFI_STATE_DATA_ERROR == type || CHECK_BOX_CONNECT_WIFI_STATE_ERROR == type || CHECK_BOX_CONNECT_WIFI_STATE_TIMEOUT == type){
                dismissDialog();
            }
            // Once the phone has tried to join the device hotspot, it must go back to its own
            // network. After a successful send this reconnect is tracked and reports
            // CONNECT_NORMAL_WIFI_* events; after a failure it is fired without a callback since
            // the flow is ending. CONNECT_AP_SUCCESS is absent because the phone must stay on the
            // hotspot to send the info.
            if (CONNECT_AP_OPERATE_FAIL == type || CONNECT_AP_TIMEOUT == type || SEND_WIFI_INFO_SUCCESS == type || SEND_WIFI_INFO_CONN_TIMEOUT == type || SEND_WIFI_INFO_REV_TIMEOUT == type || SEND_WIFI_INFO_DATA_ERROR == type || SEND_WIFI_INFO_OTHER_EXCEPTION == type) {
                if(SEND_WIFI_INFO_SUCCESS == type) {
                    showProgressDialog("正在恢复网络...");
                    reConnectWifiRequestId = connectionClient.reConnectNormalWifi(ssid, netWorkId, connectionNotifyCallbk);
                }else {
                    connectionClient.reConnectNormalWifiNotCheck(ssid, netWorkId);
                }
            }

            String msg = null;
            Log.i(TAG,"onEvent() : type = " + type);
            switch (type) {
                case SEARCH_HAVE_AP:
                    dismissDialog();
                    showProgressDialog("正在连接热点网络...");
                    connectRequestId = connectionClient.startConnectAp(connectionNotifyCallbk);
                    break;
                case SEARCH_NOT_HAVE_AP:
                    msg = "没有扫描到热点";
                    break;
                case CONNECT_AP_OPERATE_FAIL:
                    msg = "连接热点操作失败";
                    break;
                case CONNECT_AP_SUCCESS:
                    TranSportInfo sportInfo = new TranSportInfo();
                    // Open (0) or unread (-1) security sends no password; every other type sends
                    // the trimmed text from the box.
                    if (encryptType == 0 || encryptType == -1) {

                    }else{
                        sportInfo.setPassword(ssidPwdEdt.getText().toString().trim());
                    }
                    // The SSID and security type come from initData's snapshot, and the phone
                    // number and user id let the device identify its owner.
                    sportInfo.setSSID(ssid);
                    sportInfo.setEncryptType(encryptType);
                    sportInfo.setPhoneNumber(UserEntity.getInstance().getUserPhone());
                    sportInfo.setUserId(""+UserEntity.getInstance().getUserId());
                    showProgressDialog("正在发送用户信息...");
                    Log.i(TAG,"ApConnectionNotifyCallbk.CONNECT_AP_SUCCESS : ssid = " + ssid + ", encryptType = " + encryptType);
                    sendWifiInfoRequestId = connectionClient.sendWifiInfoToBox(sportInfo, connectionNotifyCallbk);
                    break;
                case CONNECT_AP_TIMEOUT:
                    msg = "连接热点超时";
                    break;
                case CONNECT_NORMAL_WIFI_OPERATE_FAIL:
                    msg = "网络恢复操作失败";
                    break;
                case CONNECT_NORMAL_WIFI_SUCCESS:
                    showProgressDialog("正在检查机器人联网状态...");
                    // Passes the SN received with SEND_WIFI_INFO_SUCCESS; it is still set because
                    // the clearing above skips this event type.
                    checkBoxWifiStateRequestId = connectionClient.checkBoxConnectWifiState(boxSn, connectionNotifyCallbk);
                    break;
                case CONNECT_NORMAL_WIFI_TIMEOUT:
                    msg = "网络恢复超时";
                    break;
                case SEND_WIFI_INFO_SUCCESS:
                    // The reconnect for this event has already started above; this case only
                    // captures the SN, and a wrong data type leaves boxSn null.
                    try {
                        TranSportInfo info = (TranSportInfo) data;
                        boxSn = info.getBoxSn();
                    }catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case SEND_WIFI_INFO_CONN_TIMEOUT:
                    msg = "信息发送失败，连接失败或超时";
                    break;
                case SEND_WIFI_INFO_REV_TIMEOUT:
                    msg = "信息发送失败，接收超时";
                    break;
                case SEND_WIFI_INFO_DATA_ERROR:
                    msg = "接收到的数据不正确";
                    break;
                case SEND_WIFI_INFO_OTHER_EXCEPTION:
                    msg = "信息发送失败，连接断开";
                    break;
                case CHECK_BOX_CONNECT_WIFI_STATE_OK:
                    showProgressDialog("正在绑定米奇机器人...");
                    // On success the data is the SN string, which replaces boxSn before binding.
                    boxSn = ((String) data);
                    bindBoxBySN(boxSn);
                    break;
                case CHECK_BOX_CONNECT_WIFI_STATE_ERROR:
                    msg = "检查机器人联网状态操作失败";
                    break;
                case CHECK_BOX_CONNECT_WIFI_STATE_TIMEOUT:
                    msg = "检查机器人联网状态超时";
                    break;
                case CHECK_BOX_CONNECT_WIFI_STATE_DATA_ERROR:
                    msg = "检查机器人联网状态数据异常";
                    break;
                default:
                    break;
            }
            Log.i(TAG,"onEvent() : msg = " + msg);
            // Only failure cases set msg, so each failure ends here with a toast and the failure
            // screen.
            if (msg != null) {
                ToastUtils.show(context, msg + "there");
                startConfigFailActivity();
            }
        }
    };

    /**
     * Created during construction on the main thread, so its messages run there; the TCP thread,
     * the OkHttp callback, onPostExecute and ApConnectionClient all report through it. Codes: 51
     * asks the user to switch Wi-Fi, 52 starts the TCP SN query, 53 and 56 show failure toasts, 55
     * parses the SN reply, 57 marks the bind as done.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Log.i(TAG,"mHandler.handleMessage() : msg.what = " + msg.what);
            switch (msg.what){
                case 51:
                    showCloseWifiDialog();
                    break;
                case 52:
                    Log.i(TAG,"mHandler.handleMessage() : mBoxIp = " + mBoxIp);
                    startTCPClientGetSn(mBoxIp);
                    break;
                case 53:
                    ToastUtil3.showToast(BoxAddWithApHotActivity.this, "网络配置失败，请重新配置");
                    break;
                case 55:
                    String receData = (String) msg.obj;
                    Log.i(TAG,"mHandler.handleMessage() : receData = " + receData);
                    // The reply must be JSON with a deviceSN field; a parse error or missing field
                    // dismisses the dialogs and opens the failure screen, and the break skips the
                    // success toast.
                    try {
                        JSONObject resObject = new JSONObject(receData);
                        boxSn = resObject.getString("deviceSN");
                        Log.i(TAG,"mHandler.handleMessage() : boxSn = " + boxSn);
                        bindBoxBySN(boxSn);
                    }catch (Exception e) {
                        Log.e(TAG,"mHandler.handleMessage(55) : Exception = " + e);
                        dismissDialog();
                        startConfigFailActivity();
                        break;
                    }
                    ToastUtil3.showToast(BoxAddWithApHotActivity.this, "设备数据获取成功");
                    break;
                case 56:
                    ToastUtil3.showToast(BoxAddWithApHotActivity.this, "绑定失败");
                    break;
                case 57:
                    ToastUtil3.showToast(BoxAddWithApHotActivity.this, "绑定成功");
                    // 根据机型设置头
                    if(boxSn.contains("DQMQ")){
                        Log.i(TAG,"mHandler() : tag01 DQMQ");
                        HttpPostJsonRequest.REQUEST_HEAD_ROOTID_VALUE = "<ROBOT_ID_DQMQ>";
                    }else if(boxSn.contains("DQMN")) {
                        Log.i(TAG,"mHandler() : tag02 DQMN");
                        HttpPostJsonRequest.REQUEST_HEAD_ROOTID_VALUE = "<ROBOT_ID_DQMN>";
                    }else if(boxSn.contains("DQDB")) {
                        Log.i(TAG,"mHandler() : tag03 DQDB");
                        HttpPostJsonRequest.REQUEST_HEAD_ROOTID_VALUE = "<ROBOT_ID_DQDB>";
                    }else if(boxSn.contains("DQSP")) {
                        Log.i(TAG,"mHandler() : tag04 DQSP");
                        HttpPostJsonRequest.REQUEST_HEAD_ROOTID_VALUE = "<ROBOT_ID_DQSP>";
                    }
                    break;
            }
        }
    };

    /**
     * Subscribes the observer to the RET_ASK_BIND_BOX event only; onDestroy unregisters it.
     */
    private void regFilter() {
        List<String> events = new ArrayList<>();
        events.add(AssiContacts.BoxAction.RET_ASK_BIND_BOX);
        ObserverFactory.objectSubject().registerObserver(observer, events);
    }

    /**
     * Opens the area-configuration screen for boxSn with request code 2 and isModify false;
     * onActivityResult closes this screen when that one returns result code 2.
     */
    private void configBoxParam() {
        final Intent intent = new Intent(context, BoxConfigAreaActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("KEY_BOX_INFO_SN", boxSn);
        bundle.putBoolean("isModify", false);
        intent.putExtra("KEY_BUNDLE", bundle);
        startActivityForResult(intent,2);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        LogUtil.d(TAG, "requestCode = " + requestCode + " resultCode = " + resultCode);
        // Request code 2 with result code 2 means area setup finished, so adding the device is
        // complete. Other result codes leave this screen open.
        if (requestCode == 2 && resultCode == 2) {
            finish();
        }
        // Back from Wi-Fi settings: the network may have changed, so the check and form refill run
        // again.
        if(requestCode == REQUESTCODE_SETING) {
            valiWifiChangeView(true);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Both show helpers ignore the call once onDestroy has nulled the dialogs.
     */
    private void showScanDialog(String text) {
        if (scanApHotDialog != null){
            scanApHotDialog.show(text);
        }
    }

    private void showProgressDialog(String text) {
        if (progressDialog != null) {
            progressDialog.show(text);
        }
    }

    /**
     * Skipped while finishing, so a callback arriving during teardown does not touch dialogs being
     * closed.
     */
    private void dismissDialog() {
        if (this.scanApHotDialog != null && !this.isFinishing()) {
            this.scanApHotDialog.dismiss();
        }
        if (this.progressDialog != null && !this.isFinishing()) {
            this.progressDialog.dismiss();
        }
    }

    /**
     * Centered spinner dialog for the hotspot steps. Back press cancels every pending request,
     * rejoins the phone's own network and forgets the SN.
     */
    private class MyProgressDialog extends Dialog {

        private TextView tipTv, progressTv;
        private ImageView loadIv;

        public MyProgressDialog(Context context) {
            super(context, R.style.load_style);
        }

        /**
         * super.show() must come first: the first show runs onCreate, which binds tipTv and
         * loadIv, so setting the text earlier would hit null views.
         */
        public void show(String tipText) {
            super.show();
            tipTv.setText(tipText);
            Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.load_animation);
            loadIv.startAnimation(animation);
        }

        @Override
        public void onBackPressed() {
            cancelOprerate();
            boxSn = null;
            super.onBackPressed();
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            //加载显示内容控件
            setContentView(R.layout.dialog_config_box_with_ap_hot);

            LinearLayout mainLayout = (LinearLayout) findViewById(R.id.dialog_config_box_with_ap_main_layout);
            ViewGroup.LayoutParams params = mainLayout.getLayoutParams();
            // The dialog takes 504/720 of the screen width; on a 1080 px screen that is 1080 * 504
            // / 720 = 756 px.
            int width = getScreenWidthPx() * 504 / 720;
            params.width = width;
            mainLayout.setLayoutParams(params);

            tipTv = (TextView) findViewById(R.id.dialog_config_box_with_ap_tip_tv);
            loadIv = (ImageView) findViewById(R.id.dialog_config_box_with_ap_iv);
            progressTv = (TextView) findViewById(R.id.dialog_config_box_with_ap_tv);
            progressTv.setVisibility(View.GONE);
        }
    }

    /**
     * Dialog for the hotspot search, showing a frame animation instead of a rotating image; back
     * press cancels in the same way as MyProgressDialog.
     */
    private class ScanApHotDialog extends Dialog {

        private TextView tipTv, progressTv;
        private ImageView loadIv;

        public ScanApHotDialog(Context context) {
            super(context, R.style.load_style);
        }

        /**
         * As in MyProgressDialog, super.show() runs onCreate first so the views exist before the
         * text and drawable are set.
         */
        public void show(String tipText) {
            super.show();
            tipTv.setText(tipText);
            // The frame animation only runs once start() is called after it is attached to the
            // image view.
            AnimationDrawable animationDrawable = (AnimationDrawable) getResources().getDrawable(R.drawable.scan_ap_hot_anim);
            loadIv.setImageDrawable(animationDrawable);
            animationDrawable.start();
        }

        @Override
        public void onBackPressed() {
            cancelOprerate();
            boxSn = null;
            super.onBackPressed();
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            //加载显示内容控件
            setContentView(R.layout.dialog_scan_ap_hot);

            LinearLayout mainLayout = (LinearLayout) findViewById(R.id.dialog_scan_ap_hot_main_layout);
            ViewGroup.LayoutParams params = mainLayout.getLayoutParams();
            int width = getScreenWidthPx() * 504 / 720;
            params.width = width;
            mainLayout.setLayoutParams(params);

            tipTv = (TextView) findViewById(R.id.dialog_scan_ap_hot_tip_tv);
            loadIv = (ImageView) findViewById(R.id.dialog_scan_ap_hot_iv);
            progressTv = (TextView) findViewById(R.id.dialog_scan_ap_hot_pregress_tv);
            progressTv.setVisibility(View.GONE);
        }
    }

    /**
     * Every failure path ends here: after a 100 ms delay the failure screen is opened with config
     * type 2 and this screen finishes.
     */
    private void startConfigFailActivity() {
        RunTaskInMainThreadDelayed(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(context, BoxAddFailActivity.class);
                intent.putExtra("EXTRA_KEY_BOX_CONFIG_TYPE", 2);
                startActivity(intent);
                finish();
            }
        }, 100);
    }

    /**
     * Cancels all five tracked hotspot requests, then rejoins the phone's own network unchecked so
     * the phone does not stay on the device hotspot.
     */
    private void cancelOprerate() {
        LogMgr.getInstance().i(TAG, "==>BoxAddWithApHotActivity::cancelOprerate()::");
        this.connectionClient.cancelRequest(reConnectWifiRequestId);
        this.connectionClient.cancelRequest(searchRequestId);
        this.connectionClient.cancelRequest(connectRequestId);
        this.connectionClient.cancelRequest(sendWifiInfoRequestId);
        this.connectionClient.cancelRequest(checkBoxWifiStateRequestId);
        this.connectionClient.reConnectNormalWifiNotCheck(ssid, netWorkId);
    }

    /**
     * Static, so it builds the dialog on mContext, the most recently created instance; it runs
     * when mHandler receives message 51.
     */
    public static void showCloseWifiDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);    //先得到构造器
        builder.setTitle(""); //设置标题
        builder.setMessage("请先将wifi手动切换到alex-ap，再点击下面的确定按钮"); //设置内容
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        builder.show();
    }

// esp32
    private class EsptouchAsyncTask4 extends AsyncTask<byte[], Void, List<IEsptouchResult>> {

        /**
         * The activity is held weakly, and each callback fetches it through get() when it runs.
         */
        private WeakReference<BoxAddWithApHotActivity> mActivity;

        private ProgressDialog mProgressDialog;

        private AlertDialog mResultDialog;

        private IEsptouchTask mEsptouchTask;

        // guards creation and interruption of mEsptouchTask
        private final Object mLock = new Object();

        EsptouchAsyncTask4(BoxAddWithApHotActivity activity) {
            mActivity = new WeakReference<>(activity);
        }

        /**
         * cancel(true) makes AsyncTask skip onPostExecute; the dialogs are closed and the running
         * broadcast is interrupted so executeForResults stops early.
         */
        void cancelEsptouch() {
            cancel(true);
            if (mProgressDialog != null) {
                mProgressDialog.dismiss();
            }
            if (mResultDialog != null) {
                mResultDialog.dismiss();
            }
            if (mEsptouchTask != null) {
                mEsptouchTask.interrupt();
            }
        }

        /**
         * Shows a non-dismissable-by-touch progress dialog; both the back key and its cancel
         * button interrupt the broadcast under mLock, so they cannot race with doInBackground
         * creating mEsptouchTask.
         */
        @Override
        protected void onPreExecute() {
            Log.i(TAG,"onPreExecute() : tag01");
            Activity activity = mActivity.get();
            mProgressDialog = new ProgressDialog(activity);
            mProgressDialog.setMessage("正在进行配网，请稍候...");
            mProgressDialog.setCanceledOnTouchOutside(false);
            mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    synchronized (mLock) {
                        Log.i(TAG, "progress dialog back pressed canceled");
                        if (mEsptouchTask != null) {
                            mEsptouchTask.interrupt();
                        }
                    }
                }
            });
            Log.i(TAG,"onPreExecute() : tag02");
            mProgressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, activity.getText(android.R.string.cancel),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            synchronized (mLock) {
                                Log.i(TAG, "progress dialog cancel button canceled");
                                if (mEsptouchTask != null) {
                                    mEsptouchTask.interrupt();
                                }
                            }
                        }
                    });
            mProgressDialog.show();
            Log.i(TAG,"onPreExecute() : tag03");
        }

        /**
         * Creates the task under mLock, then runs it outside the lock so a cancel from the dialog
         * can take the lock and interrupt it while executeForResults blocks.
         */
        @Override
        protected List<IEsptouchResult> doInBackground(byte[]... params) {
            BoxAddWithApHotActivity activity = mActivity.get();
            int taskResultCount;
            synchronized (mLock) {
                byte[] apSsid = params[0];
                byte[] apBssid = params[1];
                byte[] apPassword = params[2];
                byte[] deviceCountData = params[3];

                Log.i(TAG,"doInBackground() : apSsid = " + new String(apSsid)
                        + ", apBssid = " + new String(apBssid)
                        + ", deviceCountData = " + new String(deviceCountData));
                // An empty count array gives -1; otherwise the text is parsed, so "1" from
                // configStartEsp32 asks for one result.
                taskResultCount = deviceCountData.length == 0 ? -1 : Integer.parseInt(new String(deviceCountData));
                Log.i(TAG,"doInBackground() : taskResultCount = " + taskResultCount);
                Context context = activity.getApplicationContext();
                Log.i(TAG,"doInBackground() : AES_ENABLE = " + AES_ENABLE);
                mEsptouchTask = new EsptouchTask(apSsid, apBssid, apPassword, null,
                        context);
                mEsptouchTask.setEsptouchListener(activity.myListener);
            }
            return mEsptouchTask.executeForResults(taskResultCount);
        }

        /**
         * A null list means the task could not be created, and an error dialog is shown. Otherwise
         * a cancelled first result shows nothing. A success records each result's IP in mBoxIp and
         * sends message 52, stopping after 5 results; otherwise a failure dialog is shown.
         */
        @Override
        protected void onPostExecute(List<IEsptouchResult> result) {
            BoxAddWithApHotActivity activity = mActivity.get();
            mProgressDialog.dismiss();
            mResultDialog = new AlertDialog.Builder(activity)
                    .setPositiveButton(android.R.string.ok, null)
                    .create();
            mResultDialog.setCanceledOnTouchOutside(false);
            if (result == null) {
                mResultDialog.setMessage("配网任务创建失败, 端口有可能被其它线程占用");
                mResultDialog.show();
                return;
            }

            // check whether the task is cancelled and no results received
            IEsptouchResult firstResult = result.get(0);
            if (!firstResult.isCancelled()) {
                int count = 0;
                // max results to be displayed, if it is more than maxDisplayCount,
                // just show the count of redundant ones
                final int maxDisplayCount = 5;
                if (firstResult.isSuc()) {
                    StringBuilder sb = new StringBuilder();
                    for (IEsptouchResult resultInList : result) {
                        sb.append("Esptouch success, bssid = ")
                                .append(resultInList.getBssid())
                                .append(", InetAddress = ")
                                .append(resultInList.getInetAddress().getHostAddress())
                                .append("\n");
                        mBoxIp = resultInList.getInetAddress().getHostAddress();
                        Log.i(TAG,"EsptouchAsyncTask4() : mBoxIp = " + mBoxIp);
                        // mHandler runs message 52 later on the main thread, reading mBoxIp at
                        // that time, so with several results it sees the value written last.
                        mHandler.sendEmptyMessage(52);
                        count++;
                        if (count >= maxDisplayCount) {
                            break;
                        }
                    }
                    if (count < result.size()) {
                        sb.append("\nthere's ")
                                .append(result.size() - count)
                                .append(" more result(s) without showing\n");
                    }
                    mResultDialog.setMessage("配网成功，正在进行绑定...");
                } else {
                    mResultDialog.setMessage("配网失败");
                }
                mResultDialog.show();
            }
            // Clearing mTask means a later save tap does not cancel an already finished task.
            activity.mTask = null;
        }
    }
}
