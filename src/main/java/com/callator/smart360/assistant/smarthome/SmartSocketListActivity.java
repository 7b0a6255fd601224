/*
 * Shows the on/off state and timer flags of a three-outlet smart plug and keeps them current by
 * polling the device SDK. onCreate reads the device id and starts a worker HandlerThread. It then
 * builds the list and its adapter, loads names, timers and switch state once under a progress
 * dialog, and starts two polling loops on the main-thread handler. Switch state is read every 3 s
 * on the worker thread and handed to the adapter through RunTaskInMainThread, while timer flags
 * are read every 5 s on the main thread. The last plug status is kept in a synchronized field that
 * the adapter checks before acting on a click, and it is also broadcast.
 */
package com.callator.smart360.assistant.smarthome;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;

import com.callator.smart360.assistant.common.StringUtils;
import com.callator.smart360.base.BaseActivity;
import com.callator.smart360.util.LogMgr;
import com.callator.smart360.view.customview.XListView;
import com.briroto.R;
import com.ws.sdk.WsSdk;
import com.ws.sdk.api.IController;
import com.ws.sdk.api.TimerConfiguration;
import com.ws.sdk.api.TimerType;
import com.ws.up.frame.UniId;

import java.util.ArrayList;
import java.util.List;

/**
 * 类描述：智能插座三个插孔的开关与定时状态列表页面类
 */
public class SmartSocketListActivity extends BaseActivity implements XListView.IXListViewListener {

	private XListView listview;
	private SmartSocketListAdapter adapter;
	private UniId devUniId;
	final static private String TAG = "SmartSocketListActivity";
	private ArrayList<SingleSocketBean> switchItems;
	private static final int HANDLER_LOAD_SWITCH_DATA_WHAT = 1;
	private static final int HANDLER_LOAD_TIMING_DATA_WHAT = 2;
	private static final int LOAD_SWITCH_DATA_TIME_SPAN = 3000;
	private static final int LOAD_TIMING_TIME_SPAN = 5000;
	private ArrayList<SingleSocketBean> timingItems;
	private String[] socketNames;
	private ImageButton titleRightBtn;
	private ArrayList<String> socketNameItems;
	private HandlerThread workThread;
	/**
	 * Drives both polling loops. Message 1 hands the switch read to the worker thread, whose task
	 * re-sends message 1 after 3000 ms once the read returns, so a slow read delays the next one
	 * instead of overlapping it. Message 2 reads timers right here on the main thread and re-arms
	 * itself every 5000 ms.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case HANDLER_LOAD_SWITCH_DATA_WHAT:
				loadSwitchHandler.post(loadSwitchTask);
				break;
			case HANDLER_LOAD_TIMING_DATA_WHAT:
				loadTimingData();
				handler.sendEmptyMessageDelayed(HANDLER_LOAD_TIMING_DATA_WHAT,
						LOAD_TIMING_TIME_SPAN);
				break;
			default:
				break;
			}
		};
	};

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.assi_activity_smart_socket_list);
		// Without a valid device id the screen closes and no thread or polling is started.
		if (getIntentData()) {
			workThread = new HandlerThread("loadSwitchThread");
			workThread.start();
			// Must be ready before the first message 1 arrives, because the handler posts
			// loadSwitchTask to this worker-thread handler.
			loadSwitchHandler = new Handler(workThread.getLooper());
			setupView();
			addListener();
			// Runs its three loads synchronously on the main thread before the delayed polling
			// messages take over.
			initData();
			handler.sendEmptyMessageDelayed(HANDLER_LOAD_SWITCH_DATA_WHAT,
					LOAD_SWITCH_DATA_TIME_SPAN);
			handler.sendEmptyMessageDelayed(HANDLER_LOAD_TIMING_DATA_WHAT,
					LOAD_TIMING_TIME_SPAN);
		} else {
			finish();
		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Names are not polled, so they are re-read each time the activity comes back from being
		// stopped; switch and timer data are already refreshed by the loops.
		loadSocketNames();
	}

	private boolean getIntentData() {
		long longId = this.getIntent().getLongExtra(
				"EXTRA_KEY_SMART_SOCKET_ID", -1);
		LogMgr.getInstance().i(TAG,
				"SmartSocketListActivity::getIntentData()::uniId long:"
						+ longId);

		boolean havingIntent = true;

		// The default -1 marks a missing extra, and any negative id is treated as missing too.
		if (longId <= -1) {
			havingIntent = false;
		} else {
			devUniId = new UniId(longId);
			// This device lookup only feeds the log; a failure is ignored and does not reject the
			// id.
			try {
				String name = WsSdk.getDevManager().getDevice(devUniId)
						.getName();
				Log.i(TAG, "==>SmartSocketListActivitygetIntentData()"
						+ "::devUniId:" + devUniId + ";name::" + name);
			} catch (Exception e) {
			}
		}
		return havingIntent;
	}

	/**
	 * Written by loadSwitchData, which also runs on the worker thread, and read by the adapter's
	 * click listener on the main thread, hence the synchronized accessors.
	 */
	public int onOffStatus = -1;// 插座开关状态，-1表示未获取到

	/**
	 * 设置插座开关状态，-1是未初始化
	 * 
	 * @param onOffStatus
	 */
	public synchronized void setOnOffStatus(int onOffStatus) {
		this.onOffStatus = onOffStatus;
	}

	/**
	 * 获取插座开关状态，-1是未初始化
	 */
	public synchronized int getOnOffStatus() {
		return onOffStatus;
	}

	public void initData() {
		LogMgr.getInstance().i(TAG, "SmartSocketListActivity::loadData()::call");
		showProgressDialogCanCancel(R.string.common_update_data);
		loadSocketNames();
		loadTimingData();
		loadSwitchData();
	}

	private void loadTimingData() {
		LogMgr.getInstance().i(TAG,
				"SmartSocketListActivity::loadTimingData()::call");
		List<TimerConfiguration> timerConfigurationList = null;
		try {
			timerConfigurationList = WsSdk.getDevManager()
					.getTimerController().getTimerTasks(devUniId);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (timerConfigurationList != null) {
			// Tasks of any other timer type are dropped.
			ArrayList<TimerConfiguration> timingList = new ArrayList<TimerConfiguration>();
			ArrayList<TimerConfiguration> delayList = new ArrayList<TimerConfiguration>();
			for (int i = 0; i < timerConfigurationList.size(); i++) {
				TimerConfiguration timerConfiguration = timerConfigurationList
						.get(i);
				if (timerConfiguration.timerType.equals(TimerType.ALARM)) {
					timingList.add(timerConfiguration);
				} else if (timerConfiguration.timerType
						.equals(TimerType.COUNTDOWN)) {
					delayList.add(timerConfiguration);
				}
			}
			ArrayList<SingleSocketBean> list = new ArrayList<SingleSocketBean>();
			for (int i = 0; i < 3; i++) {
				SingleSocketBean bean = new SingleSocketBean();
				list.add(bean);

				boolean hasTiming = false;
				for (int j = 0; j < timingList.size(); j++) {
					TimerConfiguration configuration = timingList.get(j);
					int timerTask = configuration.timerTask;
					// Padding to 32 characters makes index 15 - i hold bit 16 + i of timerTask,
					// the mask bit for outlet i. For example, timerTask 0x20000 (bit 17) marks
					// outlet 1 only.
					String binStr = StringUtils.leftPad(
							Integer.toBinaryString(timerTask), 32, '0');
					char c = binStr.charAt(15 - i);
					// 只要有一个该插孔的非重复定时任务即可
					if (configuration != null && c == '1'
							&& configuration.timerType.equals(TimerType.ALARM)
							&& !configuration.isReuseable()) {
						hasTiming = true;
						break;
					}
				}

				boolean hasDelay = false;
				for (int j = 0; j < delayList.size(); j++) {
					TimerConfiguration configuration = delayList.get(j);
					int timerTask = configuration.timerTask;
					String binStr = StringUtils.leftPad(
							Integer.toBinaryString(timerTask), 32, '0');
					char c = binStr.charAt(15 - i);
					// 只要有一个该插孔的非重复延时任务即可
					if (configuration != null && c == '1'
							&& configuration.timerType
									.equals(TimerType.COUNTDOWN)
							&& !configuration.isReuseable()) {
						hasDelay = true;
						break;
					}
				}
				// Both flags are set for every outlet, overriding the bean's true defaults.
				bean.haveDelay = hasDelay;
				bean.haveTiming = hasTiming;
			}
			// If the SDK call throws, this block is skipped and the adapter keeps its previous
			// timer flags.
			adapter.changeTimingData(list);
			LogMgr.getInstance().i(TAG,
					"SmartSocketListActivity::loadTimingData()::call end");
		}
	}

	private void loadSocketNames() {
		LogMgr.getInstance().i(TAG,
				"SmartSocketListActivity::loadSocketNames()::call");
		// Stays as three empty names if the SDK call throws.
		socketNames = new String[] { "", "", "" };
		try {
			socketNames = WsSdk.getDevManager().getDevice(devUniId)
					.getSocketNames();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// 取不到某个插孔的名称时默认为空字符串
		ArrayList<String> list = new ArrayList<String>();
		for (int i = 0; i < 3; i++) {
			String socketName = "";
			try {
				// A null or short name array throws here and leaves that outlet's name empty, so
				// the adapter always receives exactly three entries.
				socketName = socketNames[i];
			} catch (Exception e) {
			}
			list.add(socketName);
		}
		socketNameItems = list;
		adapter.changeSocketNameData(list);
		LogMgr.getInstance().i(TAG,
				"SmartSocketListActivity::loadSocketNames()::call end");
	}

	private Handler loadSwitchHandler = null;

	/**
	 * 循环更新插座开关状态
	 */
	public Runnable loadSwitchTask = new Runnable() {
		@Override
		public void run() {
			// Runs on the worker thread, and the next run is scheduled only after this read
			// returns.
			loadSwitchData();
			handler.sendEmptyMessageDelayed(HANDLER_LOAD_SWITCH_DATA_WHAT,
					LOAD_SWITCH_DATA_TIME_SPAN);
		}
	};

	/**
	 * 获取插座开关状态
	 */
	private void loadSwitchData() {
		LogMgr.getInstance().i(TAG,
				"SmartSocketListActivity::loadSwitchData()::call");
		try {
			IController controller = WsSdk.getDevManager()
					.getDeviceController(devUniId);

			int status = controller.getPlugStatus();
			LogMgr.getInstance().i(TAG,
					"SmartSocketListActivity::loadSwitchData()::Status:" + status);
			// Stored and broadcast before the -1 check, so a failed read still resets the status
			// to -1 and the adapter then refuses clicks.
			setOnOffStatus(status);
			notifyStatusToOther(status);
			// 状态异常
			if (status == -1) {
				throw new Exception("get info error");
			}
			// The progress dialog opened by initData closes on the first read, whether it succeeds
			// or fails.
			dismissProgressDialog();
			final ArrayList<SingleSocketBean> list = new ArrayList<SingleSocketBean>();
			for (int i = 0; i < 3; i++) {
				SingleSocketBean bean = new SingleSocketBean();// 不设置名称，名称单独加载
				// Shift binds tighter than &, so this tests bit i alone. Status 5 (binary 101)
				// gives outlet 0 on, outlet 1 off and outlet 2 on.
				int finalStatus = status & 1 << i;
				if (finalStatus == 0) {
					bean.isOn = false;
				} else {
					bean.isOn = true;
				}
				list.add(bean);
			}
			// The list is handed to the adapter on the main thread because this method also runs
			// from the worker thread.
			RunTaskInMainThread(new Runnable() {
				@Override
				public void run() {
					switchItems = list;
					adapter.changeSwitchData(switchItems);
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
			LogMgr.getInstance().i(TAG,
					"SmartSocketListActivity::initData()::error:" + e);
			dismissProgressDialog();
			RunTaskInMainThread(new Runnable() {
				@Override
				public void run() {
				}
			});
		}
	}

	private void notifyStatusToOther(int status) {
		// Listeners receive every polled status, including -1 after a failed read.
		Intent intent = new Intent("BROADCAST_ACTION_SMART_SOCKET_STATUS");
		intent.putExtra("status", status);
		sendBroadcast(intent);
	}

	private void addListener() {
		titleRightBtn.setOnClickListener(this);
	}

	private void setupView() {
		String name = "";
		try {
			name = WsSdk.getDevManager().getDevice(devUniId).getName();
		} catch (Exception e) {
			e.printStackTrace();
		}
		initTitle("返回", name);
		titleRightBtn = (ImageButton) findViewById(R.id.title_right_btn);
		titleRightBtn.setImageResource(R.drawable.nav_ico_set_selector);
		listview = (XListView) findViewById(R.id.smart_socket_listview);
		listview.setSelector(new ColorDrawable(0));
		listview.setXListViewListener(this);
		listview.setPullLoadEnable(false);
		listview.setPullRefreshEnable(false);
		// The adapter starts with an empty switch list and no timer or name lists, so rows show
		// off icons and blank names until the first loads land.
		adapter = new SmartSocketListAdapter(this, null, devUniId);
		listview.setAdapter(adapter);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.title_left_btn) {
			finish();
		} else if (id == R.id.title_right_btn) {
			Intent intent = new Intent(this, SmartSocketInfoActivity.class);
			intent.putExtra("EXTRA_KEY_SMART_SOCKET_ID", devUniId.toLong());
			startActivity(intent);
		}
	}

	@Override
	public void onRefresh() {

	}

	@Override
	public void onLoadMore() {

	}

	@Override
	protected void onDestroy() {
		try {
			// Clearing pending messages stops both loops from re-arming. The try also absorbs a
			// null workThread when onCreate ended early through finish.
			handler.removeCallbacksAndMessages(null);
			workThread.quit();
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onDestroy();
	}

	/**
	 * Holds one row's data: the switch loader fills only isOn, the timer loader fills only the two
	 * flags, and names travel in a separate string list.
	 */
	public static final class SingleSocketBean {
		public boolean haveTiming = true;
		public boolean haveDelay = true;
		public boolean isOn;
		public String name = "";
	}
}
