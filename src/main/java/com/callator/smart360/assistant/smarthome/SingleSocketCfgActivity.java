/*
 * Shows the timer (alarm) and countdown tasks of one socket on a multi-socket smart plug, and lets
 * the user switch that socket on or off and add, edit or delete its tasks. onCreate reads the
 * device id, socket index and on/off bitmask from the intent, then builds the list and loads tasks
 * through WsSdk. Tasks are kept in two lists filtered by a per-socket bit, and itemType chooses
 * which list the adapter shows. The on/off bitmask is shared by the broadcast receiver, the switch
 * button and header drawing. Header and add-button views are passed in through showHeadView and
 * handleAddButton, which wire their clicks to onClick.
 */
package com.callator.smart360.assistant.smarthome;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.callator.smart360.assistant.common.StringUtils;
import com.callator.smart360.base.BaseActivity;
import com.callator.smart360.util.LogMgr;
import com.callator.smart360.util.ToastUtils;
import com.callator.smart360.view.customview.CommonConfirmDialog;
import com.briroto.R;
import com.ws.sdk.WsSdk;
import com.ws.sdk.api.IOperationCallBack;
import com.ws.sdk.api.TimerConfiguration;
import com.ws.sdk.api.TimerType;
import com.ws.up.frame.UniId;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 单个智能插座控制配置Activity
 */
public class SingleSocketCfgActivity extends BaseActivity {
	/**
	 * Tab and task-type codes, sent to the timing-set screen as the "type" extra and passed to the
	 * adapter.
	 */
	public static final int ITEM_TYPE_TIMING = 1;
	public static final int ITEM_TYPE_DELAY = 2;
	private static final String TAG = "SingleSocketCfgActivity";
	private static final int HANDLER_DELAY_COUNTDOWN_WHAT = 2;
	/**
	 * Interval in milliseconds between header refreshes while the countdown tab is shown.
	 */
	private static final int COUNTDOWN_TIME_SPAN = 500;
	private int itemType;
	/**
	 * Index of this socket on the device; -1 until getIntentData reads a valid position.
	 */
	private int whichSocket = -1;
	private Button timeingBtn;
	private Button delayBtn;

	private Button addTimingBtn;
	private Button addDelayBtn;

	private ListView listview;
	private ArrayList<TimerConfiguration> delayList;
	private ArrayList<TimerConfiguration> timingList;
	private SingleSocketCfgAdapter adapter;
	private ImageView controlBtn;
	private LinearLayout socketNameBtn;
	private TextView socketNameTv;
	private CommonConfirmDialog confirmDialog;
	/**
	 * Index into the current tab's list, set when the delete dialog opens and read by delete()
	 * once it is confirmed.
	 */
	private int deletePosition;
	UniId devUniId;

	/**
	 * Countdown ticker: each tick refreshes the list and posts the next tick, so it keeps running
	 * until the message is removed when the user switches to the timing tab or in onDestroy.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case HANDLER_DELAY_COUNTDOWN_WHAT:
				changeHeadData();
				handler.sendEmptyMessageDelayed(HANDLER_DELAY_COUNTDOWN_WHAT, COUNTDOWN_TIME_SPAN);
				break;
			default:
				break;
			}
		}
	};

	private BroadcastReceiver statusReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// A missing extra gives -1, which is stored too, so the switch reports abnormal status
			// until a valid value arrives; the list is refreshed only for valid values.
			int status = intent.getIntExtra("status", -1);
			setOnOffStatus(status);
			LogMgr.getInstance().i(TAG, "SingleSocketCfgActivity::onReceive()::Status:" + status);
			if (status != -1) {
				changeHeadData();
			}
		}
	};

	private int onOffStatus = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.assi_activity_single_socket_cfg);
		// The receiver is registered only when all extras are valid; otherwise the activity closes
		// at once.
		boolean getIntentDataSuccess = getIntentData();
		if (getIntentDataSuccess) {
			IntentFilter intentFilter = new IntentFilter("BROADCAST_ACTION_SMART_SOCKET_STATUS");
			registerReceiver(statusReceiver, intentFilter);
			setupView();
			addListeners();
			initListData();
			changeHeadData();
		} else {
			finish();
		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Reloads the tasks when returning from the add, edit or rename screens, which may have
		// changed them.
		initListData();
	}

	private void changeHeadData() {
		Log.i(TAG, "SingleSocketCfgActivity::changeHeadData():: call");
		// Passes the current tab's list to the adapter again; used after status changes, deletions
		// and on each countdown tick.
		ArrayList<TimerConfiguration> listData = itemType == ITEM_TYPE_TIMING ? timingList : delayList;
		adapter.changeData(listData, null, itemType);
	}

	/**
	 * Guarded by the instance lock, shared with getOnOffStatus and updateSwitchBtn, so reads and
	 * writes of the bitmask do not interleave.
	 */
	public synchronized void setOnOffStatus(int onOffStatus) {
		this.onOffStatus = onOffStatus;
	}

	public synchronized int getOnOffStatus() {
		return this.onOffStatus;
	}
	private boolean getIntentData() {
		long longId = getIntent().getLongExtra("EXTRA_KEY_SMART_SOCKET_ID", -1);
		LogMgr.getInstance().i(TAG, "SingleSocketCfgActivity::getIntentData()::uniId long:" + longId);
		whichSocket = getIntent().getIntExtra("EXTRA_KEY_SMART_SOCKET_POSITION", -1);
		LogMgr.getInstance().i(TAG, "SingleSocketCfgActivity::getIntentData()::position:" + whichSocket);
		int onOffStatus = getIntent().getIntExtra("onOffStatus", -1);
		boolean returnValue = false;
		// All three extras must be present: id and position not negative and status not -1.
		// devUniId is set only here, and onDestroy relies on that to know the receiver was
		// registered.
		if (longId > -1 && whichSocket > -1 && onOffStatus != -1) {
			setOnOffStatus(onOffStatus);
			devUniId = new UniId(longId);
			returnValue = true;
		}
		return returnValue;
	}

	private void addListeners() {
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				List<TimerConfiguration> dataList = itemType == SingleSocketCfgActivity.ITEM_TYPE_TIMING ? timingList
						: delayList;
				// Row 0 is the list header and row size+1 is the footer; with 3 tasks, rows 1 to 3
				// map to indexes 0 to 2 and row 4 is ignored.
				if (position == 0 || dataList.size() + 1 == position) {
					// 第一项或者最后一项属于listview的头或者尾
				} else {
					int realPosition = position - 1;
					if (itemType == ITEM_TYPE_TIMING) {
						Intent intent = new Intent(context, SingleSocketTimingSetActivity.class);
						intent.putExtra("type", ITEM_TYPE_TIMING);
						// The task is identified to the edit screen by its __position, not by its
						// index in the list.
						intent.putExtra("taskId", timingList.get(realPosition).__position);
						intent.putExtra("isModify", true);
						intent.putExtra("EXTRA_KEY_SMART_SOCKET_ID", devUniId.toLong());
						intent.putExtra("EXTRA_KEY_SMART_SOCKET_POSITION", whichSocket);
						startActivity(intent);
					} else {
						Intent intent = new Intent(context, SingleSocketTimingSetActivity.class);
						intent.putExtra("type", ITEM_TYPE_DELAY);
						intent.putExtra("taskId", delayList.get(realPosition).__position);
						intent.putExtra("isModify", true);
						intent.putExtra("EXTRA_KEY_SMART_SOCKET_ID", devUniId.toLong());
						intent.putExtra("EXTRA_KEY_SMART_SOCKET_POSITION", whichSocket);
						startActivity(intent);
					}
				}
			}

		});
		listview.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				List<TimerConfiguration> dataList = itemType == ITEM_TYPE_TIMING ? timingList : delayList;
				// Returning false for header and footer lets the long press pass on; task rows
				// open the delete confirmation.
				if (position == 0 || dataList.size() + 1 == position) {
					return false;
				} else {
					int realPosition = position - 1;
					Log.i(TAG, "==>SingleSocketCfgActivity::onItemLongClick()::" + realPosition);
					deleteWithConfirm(realPosition);
				}
				return true;
			}
		});
	}

	public void deleteWithConfirm(int position) {
		confirmDialog.show("删除任务", "确定要删除任务吗？");
		// Only the index is stored here; deletion happens when the dialog's confirm button reaches
		// onClick.
		deletePosition = position;
	}

	protected void delete() {
		Log.i(TAG, "SingleSocketCfgActivity::delete()::call:");
		TimerConfiguration timerLongid = null;
		try {
			// If the list shrank after the dialog opened, get throws; the exception is caught,
			// leaving null and the "not found" toast.
			timerLongid = itemType == ITEM_TYPE_TIMING ? timingList.get(deletePosition) : delayList
					.get(deletePosition);
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (timerLongid == null) {
			ToastUtils.show(context, "数据不存在");
		} else {
			showProgressDialogCanCancel(R.string.common_setting_toast);
			// Id and tab are captured now, so the callback removes the task by id from the right
			// list even if the user switches tabs meanwhile.
			final int deletedId = timerLongid.__position;
			final int deleteType = itemType;
			Log.i(TAG, "SingleSocketCfgActivity::delete()::timerLongid:" + timerLongid);
			WsSdk.getDevManager().getTimerController().deleteTimerTask(timerLongid, new IOperationCallBack() {
				@Override
				public void onSucceeded() {
					dismissProgressDialog();
					// List removal and toasts are posted through RunTaskInMainThread. The entry
					// removed is the task that was chosen for deletion.
					RunTaskInMainThread(new Runnable() {
						@Override
						public void run() {
							ArrayList<TimerConfiguration> list = deleteType == ITEM_TYPE_TIMING ? timingList : delayList;
							for (int i = 0; i < list.size(); i++) {
								if (list.get(i).__position == deletedId) {
									list.remove(i);
									break;
								}
							}
							changeHeadData();
							ToastUtils.show(context, "删除成功");
						}
					});
				}

				@Override
				public void onFailed(String message) {
					dismissProgressDialog();
					RunTaskInMainThread(new Runnable() {
						@Override
						public void run() {
							ToastUtils.show(context, "删除失败");
						}
					});
				}

			});
		}
	}

	public void initListData() {
		List<TimerConfiguration> timerAndDelayList = null;
		try {
			// An exception here is treated like a null result and shows the load-failure toast.
			timerAndDelayList = WsSdk.getDevManager().getTimerController().getTimerTasks(devUniId);
		} catch (Exception exception) {
			exception.printStackTrace();
		}
		if (timerAndDelayList == null) {
			ToastUtils.show(context, "获取数据失败");
		} else {
			Log.i(TAG, "==>SingleSocketCfgActivity::initListData()::timerAndDelayList::" + timerAndDelayList
					+ "devUniId:" + devUniId);

			// Existing lists are cleared in place; they are created only on the first successful
			// load.
			if (timingList != null && delayList != null) {
				timingList.clear();
				delayList.clear();
			} else {
				timingList = new ArrayList<TimerConfiguration>();
				delayList = new ArrayList<TimerConfiguration>();
			}
			for (int position = 0; position < timerAndDelayList.size(); position++) {
				TimerConfiguration tmpConfig = timerAndDelayList.get(position);
				int timerTask = tmpConfig.timerTask;
				// The mask is padded to 32 binary digits, so index i holds bit 31-i; the character
				// read at 15-whichSocket is bit 16+whichSocket, e.g. socket 0 reads index 15,
				// which is bit 16.
				String binaryString = Integer.toBinaryString(timerTask);
				binaryString = StringUtils.leftPad(binaryString, 32, '0');
				// 任务所属插座位于timerTask的低16位
				char charAt = binaryString.charAt(15 - whichSocket);
				if (tmpConfig != null && devUniId.equals(tmpConfig.devId) && charAt == '1') {
					// Only ALARM tasks go to the timing tab and COUNTDOWN tasks to the delay tab;
					// tasks of any other type are left out.
					if (tmpConfig.timerType.equals(TimerType.ALARM)) {
						timingList.add(tmpConfig);
					} else if (tmpConfig.timerType.equals(TimerType.COUNTDOWN)) {
						delayList.add(tmpConfig);
					}
				}
			}
			ArrayList<TimerConfiguration> listData = itemType == ITEM_TYPE_TIMING ? timingList : delayList;
			adapter.changeData(listData, null, itemType);
		}
	}

	private void setupView() {
		initTitle("返回", "设置条件");
		confirmDialog = new CommonConfirmDialog(context);
		// The screen always opens on the timing tab, and the adapter starts with no data until
		// initListData fills it.
		itemType = SingleSocketCfgActivity.ITEM_TYPE_TIMING;
		listview = (ListView) findViewById(R.id.single_socket_timing_lv);
		listview.setSelector(new ColorDrawable(Color.TRANSPARENT));
		adapter = new SingleSocketCfgAdapter(this, itemType, whichSocket, null, null);
		listview.setAdapter(adapter);
	}

	private synchronized boolean updateSwitchBtn() {
		// status是1的时候开关是开，0的时候是关
		boolean targetStatus = false;
		if (getOnOffStatus() != -1) {
			// Tests bit whichSocket of the status; e.g. socket 1 with status 2 (binary 10) gives
			// 2, so the switch shows on. When the status is -1 the image is left as is and false
			// is returned.
			int finalStatus = getOnOffStatus() & (1 << whichSocket);
			if (finalStatus == 0) {
				controlBtn.setImageResource(R.drawable.smart_socket_switch_off);
				targetStatus = false;
			} else {
				controlBtn.setImageResource(R.drawable.smart_socket_switch_on);
				targetStatus = true;
			}
		}
		return targetStatus;
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.dialog_common_cancel_btn) {
			if (confirmDialog != null && !isFinishing()) {
				confirmDialog.dismiss();
			}
		} else if (id == R.id.dialog_common_confirm_btn) {
			if (confirmDialog != null && !isFinishing()) {
				confirmDialog.dismiss();
			}
			delete();
		} else if (id == R.id.title_left_btn) {
			finish();
		} else if (id == R.id.single_socket_cfg_timing_btn) {
			if (itemType != ITEM_TYPE_TIMING) {
				itemType = ITEM_TYPE_TIMING;
				adapter.changeData(timingList, null, itemType);
				handler.removeMessages(HANDLER_DELAY_COUNTDOWN_WHAT, null);
			}
		} else if (id == R.id.single_socket_cfg_delay_btn) {
			if (itemType != ITEM_TYPE_DELAY) {
				itemType = ITEM_TYPE_DELAY;
				adapter.changeData(delayList, null, itemType);
				handler.sendEmptyMessageDelayed(HANDLER_DELAY_COUNTDOWN_WHAT, COUNTDOWN_TIME_SPAN);
			}
		} else if (id == R.id.single_socket_cfg_add_timing_btn) {
			Intent intent = new Intent(context, SingleSocketTimingSetActivity.class);
			intent.putExtra("type", ITEM_TYPE_TIMING);
			intent.putExtra("EXTRA_KEY_SMART_SOCKET_ID", devUniId.toLong());
			intent.putExtra("EXTRA_KEY_SMART_SOCKET_POSITION", whichSocket);
			startActivity(intent);
		} else if (id == R.id.single_socket_cfg_add_delay_btn) {
			Intent intent = new Intent(context, SingleSocketTimingSetActivity.class);
			intent.putExtra("type", ITEM_TYPE_DELAY);
			intent.putExtra("EXTRA_KEY_SMART_SOCKET_ID", devUniId.toLong());
			intent.putExtra("EXTRA_KEY_SMART_SOCKET_POSITION", whichSocket);
			startActivity(intent);
		} else if (id == R.id.single_socket_control_btn) {
			// 开关处理逻辑
			WsSdk.getDevManager().getDeviceConnectionStatus(devUniId);
			if (getOnOffStatus() == -1) {
				ToastUtils.show(context, " 状态信息异常,请稍候");
			} else {
				// Reads the current state and redraws the switch before building the command.
				boolean currentStatus = updateSwitchBtn();
				char[] statusString = new char[32];
				Arrays.fill(statusString, '0');
				// Builds a 32-digit mask: bit 16+whichSocket marks which socket is addressed, and
				// bit whichSocket carries the new state. E.g. switching socket 2 on sets indexes
				// 13 and 29, which is bits 18 and 2, giving 262148.
				statusString[statusString.length - 1 - 16 - whichSocket] = '1';
				if (currentStatus) {
					// 如果是开的话，就把状态改成0，表示关掉插座
					statusString[statusString.length - 1 - whichSocket] = '0';
				} else {
					// 如果当前是关的，就把状态改成1，表示开启插座
					statusString[statusString.length - 1 - whichSocket] = '1';
				}
				String setStatus = new String(statusString);
				Log.i(TAG, "==>SingleSocketCfgActivity::setStatus::" + setStatus);
				// Parses the digits in base 2 into the value sent to the device.
				int result = Integer.parseInt(setStatus, 2);
				try {
					WsSdk.getDevManager().getDeviceController(devUniId).setPlugValue(result);
					// The local status is replaced by the command value as soon as setPlugValue
					// returns without throwing, so bits of other sockets read 0 until a broadcast
					// updates them.
					setOnOffStatus(result);
					changeHeadData();
				} catch (Exception e) {
					e.printStackTrace();
					ToastUtils.show(context, "操作失败");
				}
			}
		} else if (id == R.id.item_cfg_socket_name_btn) {
			WsSdk.getDevManager().getDeviceConnectionStatus(devUniId);
			Intent intent = new Intent(context, SmartSocketRenameActivity.class);
			intent.putExtra("EXTRA_KEY_SMART_SOCKET_ID", devUniId.toLong());
			intent.putExtra("EXTRA_KEY_SMART_SOCKET_POSITION", whichSocket);
			startActivity(intent);
		}
	}

	/**
	 * Binds the header widgets to this activity's click handler, colours the selected tab, redraws
	 * the switch and shows this socket's name.
	 */
	public void showHeadView(View header, int itemType) {
		timeingBtn = (Button) header.findViewById(R.id.single_socket_cfg_timing_btn);
		delayBtn = (Button) header.findViewById(R.id.single_socket_cfg_delay_btn);

		controlBtn = (ImageView) header.findViewById(R.id.single_socket_control_btn);
		socketNameBtn = (LinearLayout) header.findViewById(R.id.item_cfg_socket_name_btn);
		socketNameTv = (TextView) header.findViewById(R.id.item_cfg_socket_name_tv);

		timeingBtn.setOnClickListener(this);
		delayBtn.setOnClickListener(this);

		controlBtn.setOnClickListener(this);

		socketNameBtn.setOnClickListener(this);

		if (itemType == ITEM_TYPE_TIMING) {
			timeingBtn.setBackgroundResource(R.drawable.tab_bg_01);
			timeingBtn.setTextColor(Color.parseColor("#ffffff"));

			delayBtn.setBackgroundColor(Color.parseColor("#00ffffff"));
			delayBtn.setTextColor(Color.parseColor("#ff6868"));
		} else {
			timeingBtn.setBackgroundColor(Color.parseColor("#00ffffff"));
			delayBtn.setTextColor(Color.parseColor("#ffffff"));
			delayBtn.setBackgroundResource(R.drawable.tab_bg_02);
			timeingBtn.setTextColor(Color.parseColor("#ff6868"));

		}
		updateSwitchBtn();

		// An index outside the names array is caught, leaving the name empty.
		String[] socketNames = WsSdk.getDevManager().getDevice(devUniId).getSocketNames();
		String socketName = "";
		try {
			socketName = socketNames[whichSocket];
		} catch (Exception e) {

		}
		socketNameTv.setText(socketName);
	}

	public void handleItem(LinearLayout itemContainer) {

	}

	/**
	 * The add buttons open the timing-set screen with no taskId or isModify, so it creates a new
	 * task.
	 */
	public void handleAddButton(View addButtons) {
		addTimingBtn = (Button) addButtons.findViewById(R.id.single_socket_cfg_add_timing_btn);
		addDelayBtn = (Button) addButtons.findViewById(R.id.single_socket_cfg_add_delay_btn);

		addTimingBtn.setOnClickListener(this);
		addDelayBtn.setOnClickListener(this);
	}

	@Override
	protected void onDestroy() {
		// Clears pending countdown ticks so the handler cannot refresh the list after the activity
		// is destroyed.
		handler.removeCallbacksAndMessages(null);
		// 接收器只在取到有效的插座数据后才注册
		if (devUniId != null) {
			unregisterReceiver(statusReceiver);
		}
		super.onDestroy();
	}

}
