/*
 * Hosts the main screen: it installs a right-side sliding menu and the home fragment, starts the
 * background service, and on creation runs its startup steps in a fixed order. initToken first
 * fills the static auth header fields, then two asynchronous JSON POSTs reuse those headers. The
 * upgrade check runs its callback on an OkHttp thread and posts message 51 to mHandler, which
 * fills and shows the update dialog on the main thread. The push step asks for server addresses on
 * a new thread and configures the MPush client with the first address returned. The running
 * instance is published through getInstance, and every touch is first passed to registered
 * listeners.
 */
package com.callator.smart360.view;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentTransaction;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.callator.smart360.Smart360Application;
import com.callator.smart360.Smart360Service;
import com.callator.smart360.assistant.model.service.AssistantServiceUtils;
import com.callator.smart360.base.HttpPostJsonRequest;
import com.callator.smart360.model.db4o.PatternSerializableManager;
import com.callator.smart360.model.user.UserEntity;
import com.callator.smart360.o2o.talker.SmackDebugManager;
import com.callator.smart360.util.AccessTokenUtils;
import com.callator.smart360.util.GlobalConst;
import com.callator.smart360.util.ToastUtils;
import com.callator.smart360.view.fragment.MyFragment;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;
import com.briroto.R;
import com.mpush.android.MPush;
import com.mpush.android.Notifications;
import com.mpush.client.ClientConfig;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeActivity extends SlidingFragmentActivity implements
		View.OnClickListener {

	private static final String TAG = "[HomeActivity]";

	private int screenWidth = -1;
	private int screenHeight = -1;
	private float screenDensity = -1.0f;
	/**
	 * Assigned in onCreate, so getInstance returns the most recently created activity, or null
	 * before any onCreate has run.
	 */
	private static HomeActivity mInstance;
	// fragment
	private RightMenuFragment mFrag;
	/**
	 * Auth header values shared by both HTTP requests and filled by initToken; they stay empty
	 * strings until initToken succeeds, and if it throws partway, the fields set before the
	 * failure keep their new values.
	 */
	public static String mNonce = "";
	public static String mCreatedTime = "";
	public static String mKey = "";
	public static String mPrivateKey = "";
	/**
	 * Written on the OkHttp callback thread in checkUpdate and read on the main thread by mHandler
	 * and onClick.
	 */
	public static String mServerAppVersion = "";
	public static String mUpdateContent = "";
	public static String mUpdateUrl = "";
	/**
	 * Starts at 0, so the first back press always lands in the toast branch, because the current
	 * time minus 0 exceeds 2000 ms.
	 */
	private long lastTime;// 上次点击返回键的时间戳
	private Dialog mUpdateDialog;
	private boolean mDestroyed;// 应答晚于销毁（关闭或重建）时窗口已不在，不再弹出对话框
	private TextView mUpdateText;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Smart360Application.getInstance().addActivity(this);
		setBehindContentView(R.layout.menu_frame);
		// Runs after setBehindContentView so the menu container is in place, and it receives the
		// saved state to decide whether to create a new menu fragment or reuse the restored one.
		initSlidingMenu(savedInstanceState);
		setContentView(R.layout.content_frame);

		mInstance = this;
		// The box engine is created only for a logged-in user; otherwise nothing happens here.
		initBoxEngineByUserIsLogin();

		// Unlike the menu fragment, the home fragment is replaced on every creation, including
		// recreation from saved state.
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.main_page_content_framelayout, new HomeFragment()).commit();
		setSlidingActionBarEnabled(false);
		PatternSerializableManager psm = new PatternSerializableManager(
				HomeActivity.this);

		startService(new Intent(HomeActivity.this, Smart360Service.class));
		// Must run before checkUpdate and initMPush, because both copy the static header fields
		// into their requests when they build them.
		initToken();
		//初始化MPush推送
		initMPush();
		// Built before checkUpdate so that mUpdateText and mUpdateDialog exist by the time message
		// 51 reaches mHandler.
		initUpdateDialog();
		checkUpdate();
	}

	public static HomeActivity getInstance() {
		return mInstance;
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// The menu is closed first. The action "onH5Mark" forwards its "h5Mark" extra to
		// HomeFragment, "fromNotification" switches HomeFragment to page 0, and any other action
		// only closes the menu.
		getSlidingMenu().showContent();
		if ("onH5Mark".equals(intent.getAction())) {
			HomeFragment.getInstance().onH5Mark(intent.getStringExtra("h5Mark"));
		} else if ("fromNotification".equals(intent.getAction())) {
			HomeFragment.getInstance().setCurrentPage(0);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	/**
	 * 获取屏幕宽度
	 * 
	 * @return 宽度，单位是像素
	 */
	public synchronized int getScreenWidthPx() {
		// The value is cached after the first query, with -1 as the not-yet-read marker, so later
		// calls do not read the display again. The height and density getters below follow the
		// same pattern.
		if (screenWidth <= 0) {
			WindowManager manager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
			DisplayMetrics dm = new DisplayMetrics();
			manager.getDefaultDisplay().getMetrics(dm);
			screenWidth = dm.widthPixels;
		}
		return screenWidth;
	}

	/**
	 * 获取屏幕高度
	 * 
	 * @return 高度，单位是像素
	 */
	public synchronized int getScreenHeightPx() {
		if (screenHeight <= 0) {
			WindowManager manager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
			DisplayMetrics dm = new DisplayMetrics();
			manager.getDefaultDisplay().getMetrics(dm);
			screenHeight = dm.heightPixels;
		}
		return screenHeight;
	}

	/**
	 * 获取屏幕密度
	 * 
	 * @return 屏幕密度
	 */
	public synchronized float getScreenDensity() {
		if (screenDensity <= 0) {
			WindowManager manager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
			DisplayMetrics dm = new DisplayMetrics();
			manager.getDefaultDisplay().getMetrics(dm);
			screenDensity = dm.density;
		}
		return screenDensity;
	}

	private void initUpdateDialog() {
		// Both dialog buttons route to this activity's onClick, which handles them by view id.
		View view = getLayoutInflater().inflate(
				R.layout.dialog_update_layout, null);
		mUpdateText = (TextView) view.findViewById(R.id.update_content);
		view.findViewById(R.id.update_cancel).setOnClickListener(this);
		view.findViewById(R.id.update_confirm).setOnClickListener(this);
		mUpdateDialog = new Dialog(this, R.style.transparentFrameWindowStyle);
		mUpdateDialog.setContentView(view, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		mUpdateDialog.setCanceledOnTouchOutside(false);
		Window window = mUpdateDialog.getWindow();
		WindowManager.LayoutParams wl = window.getAttributes();
		// The dialog is 70% of the screen width; for example, 1080 px gives (int)(756.0), which is
		// 756 px.
		wl.width = (int) (getScreenWidthPx() * 0.7);
		mUpdateDialog.onWindowAttributesChanged(wl);
	}

	/**
	 * Sends an upgrade-check command signed with the static headers. The response decides,
	 * together with two saved preferences, whether the update dialog is shown.
	 */
	private void checkUpdate() {
		final SharedPreferences sf = getSharedPreferences("settings",
				Context.MODE_PRIVATE);
		final SharedPreferences.Editor sfEditor = sf.edit();
		JSONObject object = new JSONObject();
		try {
			object.put("osType", "android");
			// The request body carries a fixed appVersion string, but the decision to show the
			// dialog compares against the installed versionName read in the callback.
			object.put("appVersion", "1.9");
			object.put("protocolVersion", "2.0.0.0");
			object.put("requestId", System.currentTimeMillis() + "");
			object.put("userId", UserEntity.getInstance().getUserPhone());
			object.put("appId", HttpPostJsonRequest.REQUEST_HEAD_APPID_VALUE);
			object.put("robotId", HttpPostJsonRequest.REQUEST_HEAD_ROOTID_VALUE);
			object.put("sn", "");

			JSONObject contentObj = new JSONObject();
			contentObj.put("commandType", "assistantUpgradeCheckCmd");
			object.put("content", contentObj);
		} catch (JSONException e) {
			Log.e(TAG, "checkUpdate() : Exception = " + e);
		}
		Log.i(TAG, "checkUpdate() : object.toString() = " + object.toString());
		OkHttpClient okHttpClient = new OkHttpClient();
		final MediaType JSON = MediaType
				.parse("application/json; charset=utf-8");
		RequestBody requestBody = RequestBody.create(JSON, object.toString());

		Request request = new Request.Builder()
				.url("http://update.example:8680/DeviceServer/app").addHeader("nonce", mNonce)
				.addHeader("createdTime", mCreatedTime)
				.addHeader("key", mKey).addHeader("privateKey", mPrivateKey)
				.post(requestBody).build();
		okhttp3.Call call = okHttpClient.newCall(request);
		// The callbacks run on an OkHttp worker thread, so the response handler touches no views
		// and hands off to mHandler instead.
		call.enqueue(new okhttp3.Callback() {

			@Override
			public void onFailure(okhttp3.Call call, IOException exception) {
				Log.i(TAG, "checkUpdate().onFailure() : exception = "
						+ exception.toString());
			}

			@Override
			public void onResponse(okhttp3.Call call, Response response)
					throws IOException {
				String res = response.body().string();
				Log.i(TAG, "checkUpdate().onResponse() : res = " + res);
				try {
					JSONObject object = new JSONObject(res);
					Boolean isSuccess = object.getBoolean("success");
					Log.i(TAG, "checkUpdate().onResponse() : isSuccess = "
							+ isSuccess);
					if (isSuccess) {
						mServerAppVersion = object.getJSONObject("content").getString("version");
						mUpdateContent = object.getJSONObject("content")
								.getString("desc");
						// The download URL is rootPath and filePath joined directly, with no
						// separator added.
						mUpdateUrl = object.getJSONObject("content").getString("rootPath")
								+ object.getJSONObject("content").getString("filePath");
						String appVersion = Smart360Application.getInstance().getVersionName();
						Log.i(TAG, "checkUpdate().onResponse() : mServerAppVersion = " + mServerAppVersion + ", mUpdateContent = " + mUpdateContent + ", mUpdateUrl = " + mUpdateUrl + ", appVersion = " + appVersion);

						// Preferences default to "0.0.0" and false. The code treats a positive
						// compareVersion result as the first version being higher.
						String lastServerAppVersion = sf.getString("last_server_app_version", "0.0.0");
						boolean isIngoreUpdate = sf.getBoolean("is_ignore_update", false);
						Log.i(TAG, "checkUpdate().onResponse() : lastServerAppVersion = " + lastServerAppVersion + ", isIngoreUpdate = " + isIngoreUpdate);
						// Skips when the server version is not newer than the last one seen and
						// the user chose to ignore it. Example: stored "2.0" with ignore true and
						// server "2.0" gives a skip; server "2.1" is newer, so "2.1" is stored
						// with ignore reset to false, and if the installed version is "2.0",
						// message 51 is sent.
						if (MyFragment.compareVersion(mServerAppVersion, lastServerAppVersion) <= 0 && isIngoreUpdate) {
							Log.i(TAG, "checkUpdate().onResponse() : tag01");
						} else {
							if (MyFragment.compareVersion(mServerAppVersion, lastServerAppVersion) > 0) {
								Log.i(TAG, "checkUpdate().onResponse() : tag02");
								// A newer server version clears any earlier ignore choice, so each
								// new release is offered at least once.
								sfEditor.putString("last_server_app_version", mServerAppVersion);
								sfEditor.putBoolean("is_ignore_update", false);
								sfEditor.commit();
							}
							int result = MyFragment.compareVersion(mServerAppVersion, appVersion);
							Log.i(TAG, "checkUpdate().onResponse() : result = " + result);
							if (result > 0) {
								// 51 is the only what-code mHandler acts on; it shows the update
								// dialog.
								mHandler.sendEmptyMessage(51);
							}
						}
					}
				} catch (JSONException e) {
					Log.i(TAG, "checkUpdate().onResponse() : JSONException = " + e);
				} catch (Exception e) {
					Log.i(TAG, "checkUpdate().onResponse() : Exception = " + e);
				}
			}
		});
	}

	private void doUpdate(String updateUrl) {
		Log.i(TAG, "doUpdate() : updateUrl = " + updateUrl);
		try {
			// The download is handed to whatever app handles ACTION_VIEW for the URL. If starting
			// that app throws, for example when no app can open the link, the error is only
			// logged.
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(updateUrl));
			startActivity(intent);
		} catch (Exception e) {
			Log.e(TAG, "doUpdate() : Exception = " + e);
		}
	}

	/**
	 * "back" finishes the activity. Cancel stores is_ignore_update=true, so the same server
	 * version is not offered again until a newer one arrives. Confirm saves the update text before
	 * opening the download link.
	 */
	@Override
	public void onClick(View v) {
		int i = v.getId();
		if (i == R.id.back) {
			finish();
		} else if (i == R.id.update_cancel) {
			SharedPreferences sf = getSharedPreferences("settings",
					Context.MODE_PRIVATE);
			SharedPreferences.Editor sfEditor = sf.edit();
			sfEditor.putBoolean("is_ignore_update", true);
			sfEditor.commit();
			mUpdateDialog.dismiss();

		} else if (i == R.id.update_confirm) {
			mUpdateDialog.dismiss();
			SharedPreferences sf = getSharedPreferences("settings",
					Context.MODE_PRIVATE);
			SharedPreferences.Editor sfEditor = sf.edit();
			sfEditor.putString("update_content", mUpdateContent);
			sfEditor.commit();
			doUpdate(mUpdateUrl);
		}
	}

	private void initSlidingMenu(Bundle savedInstanceState) {
		// check if the content frame contains the menu frame
		if (savedInstanceState == null) {
			// On a fresh start a new menu fragment is added. After recreation the restored one is
			// looked up instead, which avoids adding a duplicate.
			FragmentTransaction t = this.getSupportFragmentManager()
					.beginTransaction();
			mFrag = new RightMenuFragment();
			t.replace(R.id.main_page_menu_framelayout, mFrag);
			t.commit();
		} else {
			mFrag = (RightMenuFragment) this.getSupportFragmentManager()
					.findFragmentById(R.id.main_page_menu_framelayout);
		}
		SlidingMenu sm = getSlidingMenu();
		sm.setMode(SlidingMenu.RIGHT);
		sm.setShadowWidthRes(R.dimen.menu_shadow_width);
		sm.setShadowDrawable(R.drawable.user_account_shadow_bg);
		sm.setBehindOffsetRes(R.dimen.main_behindOffset);
		sm.setBehindScrollScale(0);
		sm.setFadeDegree(0.35f);
		// Margin touch mode lets a swipe open the menu only when it starts near the screen edge.
		sm.setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);// 滑动菜单状态
	}
	
	/**
	 * Reapplies the same menu settings as initSlidingMenu, restoring margin swipe;
	 * setTouchModeHide differs only in TOUCHMODE_NONE, which stops swipes from opening the menu.
	 */
	public void setTouchModeShow() {
		SlidingMenu sm = getSlidingMenu();
		sm.setMode(SlidingMenu.RIGHT);
		sm.setShadowWidthRes(R.dimen.menu_shadow_width);
		sm.setShadowDrawable(R.drawable.user_account_shadow_bg);
		sm.setBehindOffsetRes(R.dimen.main_behindOffset);
		sm.setBehindScrollScale(0);
		sm.setFadeDegree(0.35f);
		sm.setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);// 滑动菜单状态
	}

	public void setTouchModeHide() {
		SlidingMenu sm = getSlidingMenu();
		sm.setMode(SlidingMenu.RIGHT);
		sm.setShadowWidthRes(R.dimen.menu_shadow_width);
		sm.setShadowDrawable(R.drawable.user_account_shadow_bg);
		sm.setBehindOffsetRes(R.dimen.main_behindOffset);
		sm.setBehindScrollScale(0);
		sm.setFadeDegree(0.35f);
		sm.setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);// 滑动菜单状态
	}
	
	/**
	 * Back-key cases are checked in order: menu showing, then full screen, then the double-press
	 * exit. Example: a press at 10000 ms with lastTime 0 shows the toast and sets lastTime to
	 * 10000. A press at 11500 (1500 ≤ 2000) exits, while a press at 12500 (2500 > 2000) shows the
	 * toast again. The full-screen and toast branches return true, so the key is consumed.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean b = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			long currentTime = System.currentTimeMillis();
			if (getSlidingMenu().isMenuShowing()) {
				getSlidingMenu().showMenu();
				b = super.onKeyDown(keyCode, event);
			} else if (GlobalConst.isFullScreen) {
				// In full screen, back only broadcasts a request to return to normal mode and does
				// not count toward the exit.
				Intent intent = new Intent("COM.SETSCREEM.NORMAL");
				sendBroadcast(intent);
			} else if (currentTime - lastTime > 2 * 1000) {
				lastTime = currentTime;
				ToastUtils.show(HomeActivity.this, "再按一次返回键退出米奇");
			} else {
				Smart360Application.exit();
				ToastUtils.cancel();
				b = super.onKeyDown(keyCode, event);
			}
		} else {
            b = super.onKeyDown(keyCode, event);
        }
		return b;
	}



	private void initBoxEngineByUserIsLogin() {
		if (UserEntity.getInstance().isLogin()) {
			AssistantServiceUtils.BoxEngineCreate();
		}
	}

	/**
	 * Created while the activity is constructed on the main thread, so messages from the OkHttp
	 * thread are handled on the main thread. The text is set even after destruction, but the
	 * dialog is shown only while mDestroyed is false.
	 */
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			Log.i(TAG, "mHandler.handleMessage() : msg.what = " + msg.what);
			switch (msg.what) {
				case 51:
                    mUpdateText.setText(mUpdateContent);
                    if (!mDestroyed) {
                        mUpdateDialog.show();
                    }
					break;
				default:
					break;
			}

		};
	};

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Every registered listener sees each event before normal dispatch, and none of them can
		// consume it. A listener must not register or unregister from inside onTouchEvent, because
		// the list is being iterated at that moment.
		for (MyTouchListener listener : myTouchListeners) {
			listener.onTouchEvent(ev);
		}
		return super.dispatchTouchEvent(ev);
	}
	
	@Override
	protected void onDestroy() {
		Log.i(TAG, "onDestroy()");
		// Set before anything else so that a late update response finds the flag and does not show
		// the dialog.
		mDestroyed = true;
		super.onDestroy();
		// Unbinds the push account bound in initPush; the debug manager is released only in XMPP
		// debug mode.
		MPush.I.unbindAccount();
		if (Smart360Application.getInstance().isXMPPDebugMode) {
			SmackDebugManager.getInstance().release();
		}
	}
	
	public interface MyTouchListener {
        void onTouchEvent(MotionEvent ev);
    }

	/**
	 * A plain list on the main thread: registering the same listener twice delivers events to it
	 * twice, and each unregister removes one occurrence.
	 */
	private ArrayList<MyTouchListener> myTouchListeners = new ArrayList<>();

	public void registerMyTouchListener(MyTouchListener listener) {
		myTouchListeners.add(listener);
	}

	public void unRegisterMyTouchListener(MyTouchListener listener) {
		myTouchListeners.remove(listener);
	}

	/**
	 * Static, so it can refresh the headers without an instance. It makes a 32-character nonce, a
	 * creation time and the user's phone as key, then derives privateKey from those three. Any
	 * exception is only logged.
	 */
	public static void initToken() {
		try {
			mNonce = AccessTokenUtils.generateNonceStr(32);
			mCreatedTime = AccessTokenUtils.getCreated(new Date());
			mKey = UserEntity.getInstance().getUserPhone();
			mPrivateKey = AccessTokenUtils.doPasswordDigest(mNonce, mCreatedTime, mKey);
			Log.i(TAG, "initToken() : mNonce = " + mNonce + ", mCreatedTime = " +
					mCreatedTime + ", mKey = " + mKey);
		} catch (Exception e) {
			Log.i(TAG, "initToken() : Exception = " + e);
		}
	}

	private void initMPush() {
		// Notifications are set up on the calling thread, while the server lookup runs on a new
		// thread, and its callback then runs on an OkHttp thread, where initPush is called.
		Notifications.I.init(getApplicationContext());
		new Thread(new Runnable(){
			@Override
			public void run() {
				requestMPushServers();
			}
		}).start();
	}

	private void requestMPushServers() {
		JSONObject object = new JSONObject();
		try {
			object.put("osType", "android");
			object.put("protocolVersion", "2.0.0.0");
			object.put("requestId", System.currentTimeMillis() + "");
			object.put("userId", UserEntity.getInstance().getUserPhone());
			object.put("appId", HttpPostJsonRequest.REQUEST_HEAD_APPID_VALUE);
			object.put("robotId", HttpPostJsonRequest.REQUEST_HEAD_ROOTID_VALUE);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Log.i(TAG, "requestMPushServers() : object.toString() = " + object.toString());
		OkHttpClient okHttpClient = new OkHttpClient();
		final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
		RequestBody requestBody = RequestBody.create(JSON, object.toString());
		// Uses the same four auth headers as checkUpdate, so initToken must already have run.
		Request request = new Request.Builder()
				.url("http://push.example:9134/open-api/fetchMessageServers")
				.addHeader("nonce", mNonce)
				.addHeader("createdTime", mCreatedTime)
				.addHeader("key", mKey)
				.addHeader("privateKey", mPrivateKey)
				.post(requestBody).build();
		okhttp3.Call call = okHttpClient.newCall(request);
		call.enqueue(new okhttp3.Callback() {
			@Override
			public void onFailure(okhttp3.Call call, IOException exception) {
				Log.i(TAG, "requestMPushServers().onFailure() : exception = " + exception.toString());
				exception.printStackTrace();
			}

			@Override
			public void onResponse(okhttp3.Call call, Response response) throws IOException {
				String res = response.body().string();
				Log.i(TAG, "requestMPushServers().onResponse() : res = " + res);
				try {
					JSONObject object = new JSONObject(res);
					String statusCode = object.getString("statusCode");
					Log.i(TAG, "requestMPushServers().onResponse() : statusCode = " + statusCode);
					// statusCode is compared case-insensitively, and "content" is a JSON string
					// that is parsed a second time. An empty data array throws JSONException,
					// which is logged, and push is not started.
					if ("OK".equalsIgnoreCase(statusCode)) {
						/**
						 * 返回的content里面的data可能有多个备选的连接服务器，这里只取第一个
						 */
						JSONArray dataArray = new JSONObject(object.getString("content")).getJSONArray("data");
						JSONObject dataObject = dataArray.getJSONObject(0);
						String ip = dataObject.getString("ip");
						int port = dataObject.getInt("port");
						Log.i(TAG, "requestMPushServers().onResponse() : ip = " + ip + ", port = " + port);
						initPush(ip, port);
					}
				} catch (JSONException e) {
					Log.i(TAG, "requestMPushServers().onResponse() : JSONException = " + e);
				} catch (Exception e) {
					Log.i(TAG, "requestMPushServers().onResponse() : Exception = " + e);
				}
			}
		});
	}

	private void initPush(String ip, int port) {
		String publicKey = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCghPCWCobG8nTD24juwSVataW7iViRxcTkey/B792VZEhuHjQvA3cAJgx2Lv8GnX8NIoShZtoCg3Cx6ecs+VEPD2fBcg2L4JK7xldGpOJ3ONEAyVsLOttXZtNXvyDZRijiErQALMTorcgi79M5uVX9/jMv2Ggb2XAeZhlLD28fHwIDAQAB";
		// The push user id joins app id, robot id and phone with "###".
		String userId = HttpPostJsonRequest.REQUEST_HEAD_APPID_VALUE + "###"
				+ HttpPostJsonRequest.REQUEST_HEAD_ROOTID_VALUE + "###"
				+ UserEntity.getInstance().getUserPhone() ;
		Log.i(TAG, "initPush() : ip = " + ip + ", port = " + port + ", userId = " + userId);
		ClientConfig cc = ClientConfig.build()
				.setPublicKey(publicKey)
				.setServerHost(ip)
				.setServerPort(port)
				.setDeviceId(getDeviceId_2())
				.setClientVersion("2.8.2")
				.setEnableHttpProxy(true)
				.setUserId(userId);

		// The config is set before startPush, so the client connects with this host, port and user
		// id.
		MPush.I.checkInit(getApplicationContext()).setClientConfig(cc);
		MPush.I.checkInit(getApplication())
				.startPush();
		// The tag suffix is (int)(Math.random()*10); since Math.random() is in [0,1), the result
		// is always a number from 0 to 9.
		MPush.I.bindAccount(userId, "mpush:" + (int)(Math.random()*10));
	}

	private String getDeviceId_2() {
		TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		// If the telephony id is empty, the fallback is the hour count since the epoch written
		// twice. For example, 1,800,000,000,000 ms / 3,600,000 = 500000 gives "500000500000",
		// which stays the same for the whole hour.
		String deviceId = tm.getDeviceId();
		if (TextUtils.isEmpty(deviceId)) {
			String time = Long.toString(System.currentTimeMillis() / (1000 * 60 * 60));
			deviceId = time + time;
		}
		return deviceId;
	}


	/**
	 * Unbinds first, then repeats the full startup: a fresh server lookup, a new config and a new
	 * account bind.
	 */
	public void reConnectMPush() {
		MPush.I.unbindAccount();
		initMPush();
	}
}
