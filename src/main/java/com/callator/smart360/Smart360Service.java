/*
 * Keeps a long-lived Smack connection alive for the current user and turns the push packets it
 * delivers into app broadcasts, shared static data and custom notifications. onCreate logs in
 * through SmackHelper, registers a receiver for login and Wi-Fi changes, and hands its Handler to
 * SmackPostMan so packets arrive in handleMessage. A Timer resets the helper's retry count to 5
 * ten seconds after start and then once a minute. Push messages download their image on a worker
 * thread, shrink it to an icon, and post the notification from the main looper.
 */
package com.callator.smart360;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.WindowManager;
import android.widget.RemoteViews;

import com.google.gson.Gson;
import com.callator.smart360.assistant.model.service.AssistantServiceUtils;
import com.callator.smart360.assistant.model.smartboxengine.SmartBoxEngine;
import com.callator.smart360.base.FTPUploadClient;
import com.callator.smart360.model.msg.MessageBiz;
import com.callator.smart360.model.msg.PushMessageContentPkg;
import com.callator.smart360.model.service.ServiceBannerPkg;
import com.callator.smart360.model.service.ServiceLeavePkg;
import com.callator.smart360.model.service.ServiceMainItemPkg;
import com.callator.smart360.model.user.UserEntity;
import com.callator.smart360.o2o.talker.SmackHelper;
import com.callator.smart360.o2o.talker.SmackPostMan;
import com.callator.smart360.o2o.talker.SmackTask;
import com.callator.smart360.util.HttpUtils;
import com.callator.smart360.util.LogMgr;
import com.callator.smart360.view.Html5Activity;
import com.callator.smart360.view.talk.AllInformation;
import com.callator.smart360.view.talk.HistoryPkg;
import com.braverix.wifiapconnection.util.WifiUtils;
import com.briroto.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.HttpEntity;
import org.json.JSONArray;
import org.json.JSONObject;

public class Smart360Service extends Service implements Handler.Callback{

	/**
	 * Registered in onCreate and unregistered in onDestroy, so it only listens while the service
	 * exists.
	 */
	private Smart360Receiver mReceiver;
	/**
	 * Replaced by each loginSmack call; the timer, receiver and onDestroy all use whichever helper
	 * is current.
	 */
	private SmackHelper helper;
	private Handler mHandler;
	private Timer mTimer;
	/**
	 * Public static so other classes can read the latest pushed items; handleMessage rebuilds it
	 * and onDestroy empties it.
	 */
	public static ArrayList<ServiceMainItemPkg> pushHomePageList = new ArrayList<ServiceMainItemPkg>();
	public static ServiceBannerPkg pushBannerPkg;
	public static ServiceLeavePkg leavePkg;
	/**
	 * Serves as both the PendingIntent request code and the notification id, and is incremented
	 * per notification, so a new push never replaces an earlier one.
	 */
	private int notifyId = 1;

	@Override
	public IBinder onBind(Intent intent) {
		// Binding is not supported; the service is only started.
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// 长连接
		loginSmack();
		// 广播接收器
		mReceiver = new Smart360Receiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("BROADCAST_ACTION_LOGIN_STATUS_CHANGE");
		filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
		registerReceiver(mReceiver, filter);
		// 报文处理的mHandler
		mHandler = new Handler(this);
		// SmackPostMan bindHandler to mHandler
		SmackPostMan.getInstance().setNotificationHandler(mHandler);
		mTimer = new Timer();
		// First run after 10 s; each run then reschedules itself 60 s later, so the cycle ends
		// only when onDestroy cancels the timer.
		mTimer.schedule(getTimerTask(), 10000);
	}
	
	
	private TimerTask getTimerTask(){
		TimerTask task = new TimerTask() {
			
			@Override
			public void run() {
		        // Restores the retry budget so that earlier failures cannot stop reconnect
		        // attempts for good.
		        helper.setRetryTime(5);
		        mTimer.schedule(getTimerTask(), 60000);
			}
		};
		return task;
	}

	private void loginSmack() {
		// A logged-out user gets a helper without credentials and no login task.
		if(!UserEntity.getInstance().isLogin()) {
			helper = SmackHelper.getHelper();
		}else{
			// 长连接登录 连接到Openfire服务器
			helper = SmackHelper.getHelper(
					UserEntity.getInstance().getUserPhone(),
					UserEntity.getInstance().getPassword());
	        helper.setRetryTime(5);
	        helper.addNewTask(new SmackTask(SmackTask.TASK_TYPE.TASK_LOGIN));
		}
		// Done in both branches so the helper always has a Context; onDestroy sets it back to
		// null.
		helper.setContext(this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		unregisterReceiver(mReceiver);
		helper.setContext(null);
		// Queued after the context is cleared, then the shared push state is reset so a later
		// service instance starts empty.
		helper.addNewTask(new SmackTask(SmackTask.TASK_TYPE.TASK_CLEAN));
        pushBannerPkg = null;
        pushHomePageList.clear();
        mTimer.cancel();
	}

	@Override
	public boolean handleMessage(Message msg) {
		try {
			// msg.obj must be a JSON string holding "pkgType" and "content"; a missing key throws
			// a JSONException, which the catch below logs, and the packet is dropped.
			String msgContent = (String) msg.obj;
			LogMgr.getInstance().i("Smart360Service",
					"==>Smart360Service::handleMessage()::message:"
							+ msgContent);
			LogMgr.getInstance()
					.iSaveLocal(
							"Smart360Service::handleMessage()::msgContent:"
									+ msgContent, this);

			JSONObject jobj = new JSONObject(msgContent);
			String type = jobj.getString("pkgType");

			String content = jobj.getString("content");
			// Types are matched by suffix, so any pkgType ending in "order" counts, whatever its
			// prefix. All four types raise the unread count and broadcast, but only pushMessage
			// also shows a notification.
			if (type.endsWith("pushMessage") || type.endsWith("coupon")
					|| type.endsWith("order") || type.endsWith("balance")) {
				MessageBiz.getInstance().addNewMessage();
				sendBroadcast(new Intent(
						"BROADCAST_ACTION_PUSH_MESSAGE"));
				if (type.endsWith("pushMessage")) {
					parsePushMessageAndNotification(content);
				}
			}else if (type.endsWith("adColumn")) {
				pushBannerPkg = new Gson().fromJson(content,ServiceBannerPkg.class);
				sendBroadcast(new Intent(
						"BROADCAST_ACTION_PUSH_BANNER"));
			}else if (type.endsWith("homePage")) {
				JSONArray array = new JSONArray(content);
				// An empty array keeps the previous list, though the broadcast below still fires.
				if(array.length()>0) {
					pushHomePageList.clear();
					for(int i = 0 ;i<array.length();i++) {
						String homePage = array.getString(i);
						pushHomePageList.add(new Gson().fromJson(homePage, ServiceMainItemPkg.class));
					}
				}
				sendBroadcast(new Intent(
						"BROADCAST_ACTION_PUSH_HOME_PAGE"));
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		// Returning false lets the Handler's own handleMessage run as well.
		return false;
	}

	/**
	 * Downloads the file at url on a new thread under a time-based name, records a received speech
	 * history entry, and broadcasts the local path. msg must contain receiveTime, a content object
	 * and pkgSeqId, or the exception is printed and nothing is broadcast.
	 */
	private void downLoadXMsg(final JSONObject msg,final String url){
		new Thread() {
			public void run() {
				super.run();
				try {
					String filepath = FTPUploadClient.getInstance().downLoad(
							Smart360Service.this,url, "/voice_"
									+ System.currentTimeMillis());
					AllInformation.getInstance().onHistory(
							new HistoryPkg(msg.getLong("receiveTime"),
									HistoryPkg.TYPE_XMPP_SPEECH, HistoryPkg.DIRECTION_RECEIVED,
									msg.getJSONObject("content").toString(),
									9, msg.getString("pkgSeqId")));
					Intent intent = new Intent("BROADCAST_ACTION_LUYAN_MESSAGE");
					intent.putExtra("filepath", filepath);
					sendBroadcast(intent);
				} catch (Exception e) {
					e.printStackTrace();
				}
			};
		}.start();
	}

	/**
	 * 获取屏幕的密度值
	 * 
	 * @return 屏幕密度
	 */
	public synchronized  float getScreenDensity() {
		// Synchronized and called from the image thread to size the notification icon.
		WindowManager manager = (WindowManager) getSystemService(WINDOW_SERVICE);
		DisplayMetrics dm = new DisplayMetrics();
		manager.getDefaultDisplay().getMetrics(dm);
		return dm.density;
	}

	/**
	 * Parses the push body on the calling thread, so malformed JSON is thrown back to
	 * handleMessage; the network and file work run on a new thread.
	 */
	private void parsePushMessageAndNotification(String content)
			throws Exception {
		PushMessageContentPkg messageContentPkg = new Gson().fromJson(content,
				PushMessageContentPkg.class);

		String notificationTitle = TextUtils.isEmpty(messageContentPkg
				.getNotificationTheme()) ? "" : messageContentPkg
				.getNotificationTheme();
		String notificationContent = TextUtils.isEmpty(messageContentPkg
				.getNotificationContent()) ? "" : messageContentPkg
				.getNotificationContent();
		final String finalUrl = messageContentPkg.getContentUrl();
		final String imgUrl = messageContentPkg.getNotificationImgUrl();
		// An empty URL becomes "NoUrl"; a URL containing "toReceiveCoupon" gets the user id
		// appended, e.g. "a?x=1" with user 7 becomes "a?x=1&smartUid=7".
		final String url = TextUtils.isEmpty(finalUrl) ? "NoUrl" : finalUrl.contains("toReceiveCoupon")?(finalUrl + "&smartUid=" + UserEntity.getInstance().getUserId()):finalUrl;
		final String title = notificationTitle;
		final String notificationContent1 = notificationContent;
		

		new Thread(){
			@Override
			public void run() {
				Bitmap bitmapTemp;
				// Launcher icon is the fallback; if any step below throws, the notification still
				// shows with it.
				Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher);
				InputStream in = null;
				FileOutputStream fos = null;
				File saveFile = null;
				try {
					HttpEntity entity = HttpUtils.getEntitywithGetMethod(imgUrl,
							null);
					in = entity.getContent();
					File cacheDir;
					// Writes to external cache only when storage is mounted, otherwise to internal
					// files.
					if (Environment.getExternalStorageState().equals(
							Environment.MEDIA_MOUNTED)) {
						cacheDir = getExternalCacheDir();
					} else {
						cacheDir = getFilesDir();
					}
					if (!cacheDir.exists()) {
						if (!cacheDir.mkdirs()) {
							throw new Exception();
						}
					}
					saveFile = new File(cacheDir, "" + System.currentTimeMillis());
					fos = new FileOutputStream(saveFile);
					byte[] buf = new byte[1024 * 3];
					for (int n; (n = in.read(buf)) != -1;) {
						fos.write(buf, 0, n);
					}
					// Streams are closed here before decoding; the finally block closes them again
					// and ignores errors.
					fos.close();
					in.close();
					// 解析图片
					BitmapFactory.Options options = new BitmapFactory.Options();
					// 缩放图片的处理
					options.inJustDecodeBounds = true;
					BitmapFactory.decodeFile(saveFile.getAbsolutePath(), options);
					int width = options.outWidth;
					int height = options.outHeight;
					// With density 2 the target is 100 px; a 1000x600 image gives 10 and 6, so
					// inSampleSize is 10, which the decoder may round down to a power of two. An
					// image smaller than the target yields 0, which decodes at full size.
					width = width / (int) (getScreenDensity() * 50);
					height = height / (int) (getScreenDensity() * 50);
					options.inSampleSize = Math.max(width, height);
					options.inJustDecodeBounds = false;
					bitmapTemp = BitmapFactory.decodeFile(saveFile.getAbsolutePath(), options);
					// Forces a square icon of density*50 px, ignoring aspect ratio.
					bitmap = Bitmap.createScaledBitmap(bitmapTemp,
							(int) (getScreenDensity() * 50),
							(int) (getScreenDensity() * 50), true);
					bitmapTemp.recycle();
				} catch (Exception e) {
					e.printStackTrace();
					LogMgr.getInstance()
							.e(
									"[Smart360Service]",
									"==>Smart360Service::parsePushMessageAndNotification()::run()::"
											+ e);
				} finally {
					try {
						if (fos != null) {
							fos.close();
						}
					} catch (Exception ignored) {
					}
					try {
						if (in != null) {
							in.close();
						}
					} catch (Exception ignored) {
					}
					if (saveFile != null) {
						// The downloaded file is only a temporary, removed whether decoding
						// succeeded or not.
						saveFile.delete();
					}
				}
				final Bitmap bm = bitmap;
				LogMgr.getInstance()
						.i("[Smart360Service]",
								"==>Smart360Service::parsePushMessageAndNotification()::run()::bitmap:"
										+ bm);
				// RemoteViews and the notify call are done on the main looper, and this is also
				// the only place notifyId is incremented.
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					
					@Override
					public void run() {
						RemoteViews viewCustom = new RemoteViews(getPackageName(),R.layout.view_custom);
						viewCustom.setImageViewBitmap(R.id.custom_icon, bm);
						viewCustom.setTextViewText(R.id.tv_custom_title,title);
						viewCustom.setTextViewText(R.id.tv_custom_content, notificationContent1);

						// Shows the posting time, not the time the packet was sent.
						SimpleDateFormat format = new SimpleDateFormat("HH:mm");
						viewCustom.setTextViewText(R.id.tv_custom_time,
								format.format(new Date()));

						NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
								Smart360Service.this);
						PendingIntent pendingIntent = PendingIntent
								.getActivity(
										Smart360Service.this,
										notifyId,
										new Intent(Smart360Service.this,
												Html5Activity.class).putExtra(
												"EXTRA_KEY_HTML5_URL_STRING", url),
										16);
						mBuilder.setContent(viewCustom)
								.setContentIntent(pendingIntent)
								.setAutoCancel(true).setTicker(title)
								.setWhen(System.currentTimeMillis())
								.setOngoing(false).setDefaults(3)
								.setSmallIcon(R.drawable.ic_launcher);
						Notification notification = mBuilder.build();
						// Sets the custom layout again directly on the built Notification.
						notification.contentView = viewCustom;
						NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
						mNotificationManager.notify(notifyId++, notification);
					}
				});
			}
		}.start();

	}

	/**
	 * 接收处理外部广播的BroadCastReceiver
	 * 
	 * 
	 */
	private class Smart360Receiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// A true login status rebuilds the helper with the new credentials; any other value
			// queues a logout on the current helper.
			if (action.equals("BROADCAST_ACTION_LOGIN_STATUS_CHANGE")) {
				boolean isLogin = intent.getBooleanExtra(
						"EXTRA_KEY_LOGIN_STATUS_ISLOGIN_BOOLEAN", false);
				if (isLogin) {
					// 注册到长连接
					loginSmack();
				} else {
					helper.addNewTask(new SmackTask(SmackTask.TASK_TYPE.TASK_LOGOUT));
				}
			}else if (action.equals(WifiManager.NETWORK_STATE_CHANGED_ACTION)) {
				Parcelable parcelableExtra = intent
						.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
				// Handles only broadcasts that carry a NetworkInfo; others are ignored.
				if (null != parcelableExtra) {
					NetworkInfo networkInfo = (NetworkInfo) parcelableExtra;
					boolean isAvailable = networkInfo.isAvailable();
					if(isAvailable){
						// An available network resets the retry budget, so reconnect attempts can
						// resume.
						helper.setRetryTime(5);
					}
					boolean isConnected = networkInfo.isConnected();
					// The box list is fetched only on a live connection and only when
					// WifiUtils.isConnectWifi returns false for "alex-ap".
					if (isConnected
							&& !WifiUtils.isConnectWifi(context,
									"alex-ap")) {
						LogMgr.getInstance().i("Smart360Service","To obtain a list box when the network becomes available.");
						AssistantServiceUtils.BoxEngineGetBoxList();
					}
					// Reported on every network-state broadcast, whether connected or not.
					SmartBoxEngine.WifiStatusChanged(isConnected);
				}
			}
		}
	}
}
