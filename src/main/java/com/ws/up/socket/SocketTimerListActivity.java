/*
 * Shows the timer tasks of one device in a list and lets the user add, edit, delete, fold and
 * switch them, while countdown rows tick once per refresh cycle. onResume rebuilds a TimerAdapter
 * from the SDK timer controller, keeping only tasks whose devId matches the "dev_id" extra. It
 * then starts a cyclic pool task whose runs post updateCountdowns to the main thread, and onPause
 * cancels that task. The adapter builds a normal row or a day/night row depending on its AddType,
 * and attaches listeners that push save or delete commands to the shared task pool, with results
 * arriving in callbacks. Rows, listeners and pickers share state through the TimerItem objects:
 * enabled, folded, the times and durations, and the cached row and detail views.
 */
package com.ws.up.socket;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.ws.commons.os.MainHandler;
import com.ws.commons.types.AddType;
import com.ws.sdk.WsSdk;
import com.ws.up.R;
import com.ws.up.frame.CoreData;
import com.ws.up.frame.UniId;
import com.ws.up.frame.devices.BaseDevice;
import com.ws.up.frame.devices.slaves.TimerController;
import com.ws.up.frame.group.GroupCtrlItem;
import com.ws.up.ui.activity.BaseActivity2;
import com.ws.up.ui.config.UiHelper;
import com.ws.up.ui.view.SimpleSwitch;
import com.ws.utils.LogUtil;
import com.ws.utils.TaskPool;

import java.util.Map;
import java.util.Set;

public class SocketTimerListActivity extends BaseActivity2 {

	private static final String TAG = SocketTimerListActivity.class
			.getSimpleName();

	private ListView listView;
	private TimerAdapter adapter;
	private BaseDevice device;
	/**
	 * Device id read from the "dev_id" extra, 0 when absent; it filters the loaded timers and is
	 * forwarded to the adapter and to both editor activities.
	 */
	long devId;

	/**
	 * Handles click on the back button.
	 */
	final void onBackClicked (View v) {
		this.finish();
	}

	void onAddClicked (View v) {
		showTaskTypeDialog();
	}


	/**
	 * Handles the task type picked in the task type selection
	 * dialog box.
	 */
	final void onTaskTypeSelected (DialogInterface dialog, int which) {
		// which is the index picked from R.array.timer_task_types: 0 opens the alarm editor, 1 the
		// countdown editor, and any other index starts nothing; the chosen editor receives devId
		// under "dev_id".
		Intent i = null;
		switch (which) {
			case 0:
				i = new Intent(this, EditAlarmActivity.class);
				break;
	
			case 1:
				i = new Intent(this, EditCountdownActivity.class);
				break;
		}
		
		if (i != null) {
			i.putExtra("dev_id", devId);
			startActivity(i);
		}
	}

	/**
	 * Creates a new, empty adapter on every call, which happens on every resume, so the list
	 * always reflects the SDK timer controller's current content rather than rows left over from
	 * before.
	 */
	private void loadTimerItems () {
		adapter = new TimerAdapter(this,
				R.layout.timer_list_item,
				getLayoutInflater(),
				AddType.ADD_NORM,
				devId);
		listView.setAdapter(adapter);

		// Store all the corresponding items into the adapter

		for (Map.Entry c : (Set<Map.Entry>) WsSdk.getDevManager().getTimerController().getAllTimerTasks().entrySet()) {
			// Only the timers of the device the list was opened for
			if (((TimerController.TimerItem) c.getValue()).devId != devId) continue;
			// Adds a task only when its id is not yet in the adapter, so each id appears at most
			// once.
			if (adapter.findItemById((Long) c.getKey()) == null) {
				TimerController.TimerItem newItem = (TimerController.TimerItem) c.getValue();
				adapter.add(newItem);
				adapter.notifyDataSetChanged();
				LogUtil.d("trace", "added an item:" + newItem);
			} else {
				LogUtil.d("trace", "already contains key:" + c.getKey());
			}
		}
	}

	/**
	 * Runs on a task pool thread as the cyclic task pushed in onResume and cancelled in onPause;
	 * it touches no views itself and hands over to postRefresh.
	 */
	private Runnable refreshTask = new Runnable() {

		@Override
		public void run() {
			postRefresh();
		}
	};

	private void showTaskTypeDialog () {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setItems(R.array.timer_task_types, this::onTaskTypeSelected);
		builder.create().show();
	}

	// Runs the countdown update on the main thread
	final void postRefresh () {
		MainHandler.getInstance().post(this::updateCountdowns);
	}

	final void updateCountdowns () {
		// Goes through the visible children only, offsetting each child index by the first visible position.
		final int itemCount = listView.getChildCount();
		for (int count=0; count<itemCount; ++count) {
			// The adapter position is the first visible position plus the child index, e.g. with
			// first visible position 4, child 2 reads item 6.
			TimerController.TimerItem t = (TimerController.TimerItem)adapter.getItem(listView.getFirstVisiblePosition() + count);

			// Only type 0 items, the type EditClickListener opens in EditCountdownActivity, are
			// ticked; rows of other types keep their static text.
			if (t.type == 0) {
				long curTime = System.currentTimeMillis();

				if (t.detailView != null) {
					TextView timeView = (TextView)t.detailView.findViewById(R.id.tv_countdown_time);

					// Once the end time has passed, the row falls back to the item's stored
					// timeText instead of a running value.
					if (t.endTime < curTime) {
						timeView.setText(t.timeText);
					} else {
						if (timeView != null) {
							// Worked example: 3725000 ms left gives 3725 s, hour 1, hourRemains
							// 125, min 2, sec 5, shown as "01:02:05".
							long seconds = (t.endTime - curTime)/1000;
							int hour = (int)(seconds / 3600);
							int hourRemains = (int)(seconds % 3600);
							int min = (int)(hourRemains / 60);
							int sec = (int)(seconds % 60);

							timeView.setText(String.format("%02d:%02d:%02d", hour, min, sec));
						}
					}
				}
			}
		}
	}

	/**
	 * Holds TimerItem rows and builds their views itself; every bind creates fresh listener
	 * objects bound to the item at that position, so a recycled view ends up with listeners for
	 * its current item only.
	 */
	public static class TimerAdapter extends ArrayAdapter implements 
	AdapterView.OnItemClickListener {
		/**
		 * Set by EditClickListener to the item whose editor was last opened.
		 */
		public TimerController.TimerItem editingItem;
		private LayoutInflater inflater;
		private AddType addType;
		private long devId;		

		/**
		 * Edits the wake-up or sleep duration of a day/night row. onClick records the old values
		 * and opens a NumberPicker dialog, onValueChange writes each change straight into the
		 * item, and confirming or cancelling the dialog ends in onCancel, which resends the tasks
		 * only if something changed.
		 */
		class ValuePickerListener implements DialogInterface.OnCancelListener,
		View.OnClickListener, NumberPicker.OnValueChangeListener {

			private TimerController.TimerItem item;
			private TimerAdapter adapter;
			private int viewId;

			private int oldStart;
			private int oldStop;

			public ValuePickerListener(TimerController.TimerItem item, TimerAdapter adapter) {
				this.item = item;
				this.adapter = adapter;
			}

			/**
			 * Resends only for an enabled item whose durations differ from those captured in
			 * onClick; the resend goes through the TimerSwitchListener kept in the switch's tag,
			 * whose toggle removes the tasks and saves them again.
			 */
			private void notifyIfChanged () {
				if (item.enabled) {
					if (oldStart != item.getUpLast || oldStop != item.sleepLast) {
						SimpleSwitch ss = (SimpleSwitch)item.view.findViewById(R.id.ss_start_stop);
						Object obj = ss.getTag();
						if (obj != null) {
							if (obj instanceof TimerSwitchListener) {
								((TimerSwitchListener)obj).toggleAsync(ss);
							}
						}
					}
				}
			}

			final void onConfirm (final NumberPicker np, DialogInterface dialog, int which) {
				// Clears focus so a value typed into the picker's text field is taken in before
				// getValue is read.
				np.clearFocus();

				if (viewId == R.id.tv_get_up_last) {
					item.getUpLast = np.getValue();
				} else if (viewId == R.id.tv_go_to_sleep_last) {
					item.sleepLast = np.getValue();
				}

				// cancel rather than dismiss, so the OnCancelListener registered in onClick fires
				// and notifyIfChanged compares the new value against the old one.
				dialog.cancel();
			}

			@Override
			public void onCancel(DialogInterface dialog) {
				notifyIfChanged();
			}

			@Override
			public void onClick(View v) {
				// Captured before editing so notifyIfChanged can tell whether this dialog changed
				// anything.
				oldStart = item.getUpLast;
				oldStop = item.sleepLast;

				// The clicked view's id decides which of the two durations the picker and every
				// later callback edit.
				viewId = v.getId();

				NumberPicker np = new NumberPicker(CoreData.appContext);
				np.setOnValueChangedListener(this);
				// Allowed range is 3 to 60 inclusive; the item's current value becomes the
				// starting position.
				np.setMinValue(3);
				np.setMaxValue(60);

				if (viewId == R.id.tv_get_up_last) {
					np.setValue(item.getUpLast);
				} else if (viewId == R.id.tv_go_to_sleep_last) {
					np.setValue(item.sleepLast);
				}

				AlertDialog.Builder builder = new AlertDialog.Builder(v.getContext());

				builder.setView(np);
				builder.setPositiveButton(R.string.confirm, (di, which) -> onConfirm(np, di, which));

				AlertDialog dialog = builder.create();
				dialog.setOnCancelListener(this);
				dialog.show();
			}

			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				if (viewId == R.id.tv_get_up_last) {
					item.getUpLast = newVal;
				} else if (viewId == R.id.tv_go_to_sleep_last) {
					item.sleepLast = newVal;
				}

				// Rebinds the rows so the edited duration shows immediately while the dialog is
				// still open.
				adapter.notifyDataSetChanged();
			}
		}

		/**
		 * Edits the wake-up or sleep time of a day/night row, stored as seconds since midnight.
		 * The flow matches ValuePickerListener: record old values, edit live through
		 * onTimeChanged, commit in onConfirm, and resend from onCancel when the item is enabled
		 * and a time changed.
		 */
		class TimePickerListener implements DialogInterface.OnCancelListener,
		View.OnClickListener, TimePicker.OnTimeChangedListener {

			private TimerController.TimerItem item;
			private TimerAdapter adapter;
			private int viewId;
			private long oldStart;
			private long oldStop;

			private boolean firstChange = false;

			public TimePickerListener(TimerController.TimerItem item, TimerAdapter adapter) {
				this.item = item;
				this.adapter = adapter;
			}

			/**
			 * Seconds since midnight, e.g. 7:30 gives 7*3600 + 30*60 = 27000.
			 */
			private long toSeconds (int hour, int minute) {
				return 0 + hour*60*60 + minute*60;
			}

			private void notifyIfChanged () {
				if (item.enabled) {
					if (item.getUpTime != oldStart || item.sleepTime != oldStop) {
						SimpleSwitch ss = (SimpleSwitch)item.view.findViewById(R.id.ss_start_stop);
						Object obj = ss.getTag();
						if (obj != null) {
							if (obj instanceof TimerSwitchListener) {
								((TimerSwitchListener)obj).toggleAsync(ss);
							}
						}
					}
				}
			}


			final void onConfirm (final TimePicker tp, DialogInterface dialog, int which) {

				tp.clearFocus();

				// Reads the picker in 24-hour form, as set in onClick, so hour ranges over 0 to
				// 23.
				int hour = tp.getCurrentHour();
				int min = tp.getCurrentMinute();

				if (viewId == R.id.tv_get_up_time) {
					item.getUpTime = toSeconds(hour, min);
				} else if (viewId == R.id.tv_sleep_time) {
					item.sleepTime = toSeconds(hour, min);
				}

				LogUtil.d("lucky", "hour:" + hour + ", minute:" + min);

				// Rebinds the row so the new time shows and a new TimerSwitchListener built from
				// it replaces the one in the switch's tag; cancel then runs onCancel and its
				// change check.
				adapter.notifyDataSetChanged();
				dialog.cancel();
			}

			@Override
			public void onCancel(DialogInterface dialog) {
				notifyIfChanged();
			}

			@Override
			public void onClick(View v) {
				oldStart = item.getUpTime;
				oldStop = item.sleepTime;

				// Reset for each new dialog so its first time-change callback is skipped again.
				firstChange = false;

				viewId = v.getId();

				AlertDialog.Builder builder = new AlertDialog.Builder(v.getContext());

				TimePicker timePicker = new TimePicker(CoreData.appContext);
				timePicker.setOnTimeChangedListener(this);
				timePicker.setIs24HourView(true);

				if (viewId == R.id.tv_get_up_time) {
					// A zero time counts as unset and is replaced by the current time of day, so
					// the picker opens on the present time and the row shows it.
					if (item.getUpTime == 0) {
						item.getUpTime = TimerController.currentTimeOfDay();
					}
				} else if (viewId == R.id.tv_sleep_time) {
					if (item.sleepTime == 0) {
						item.sleepTime = TimerController.currentTimeOfDay();
					}
				}

				adapter.notifyDataSetChanged();

				if (viewId == R.id.tv_get_up_time) {
					if (item.getUpTime != 0) {
						// Splits seconds since midnight back into hour and minute, e.g. 27000
						// gives hour 7 and minute 450 % 60 = 30.
						timePicker.setCurrentHour((int)item.getUpTime / 3600);
						timePicker.setCurrentMinute((int)(item.getUpTime / 60 % 60));
					}
				} else if (viewId == R.id.tv_sleep_time) {
					if (item.sleepTime != 0) {
						timePicker.setCurrentHour((int)item.sleepTime / 3600);
						timePicker.setCurrentMinute((int)(item.sleepTime / 60 % 60));
					}
				}

				builder.setView(timePicker);

				builder.setPositiveButton(R.string.confirm, (di, which) -> onConfirm(timePicker, di, which));

				AlertDialog dialog = builder.create();
				dialog.setOnCancelListener(this);
				dialog.show();
			}

			@Override
			public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
				// The first call only sets the flag, later calls are applied to the item
				if (firstChange == false) {
					firstChange = true;
				} else {
					// Unfolds the item so the edited row stays expanded when it is rebuilt.
					item.folded = false;
					if (viewId == R.id.tv_get_up_time) {
						item.getUpTime = toSeconds(hourOfDay, minute);
					} else if (viewId == R.id.tv_sleep_time) {
						item.sleepTime = toSeconds(hourOfDay, minute);
					}
					adapter.notifyDataSetChanged();
				}
			}
		}

		/**
		 * Switch listener for a day/night row. It turns the item's times into two device tasks, a
		 * start task and a stop task, and chains the save or delete commands for both through pool
		 * callbacks, each step starting only after the previous one reports success.
		 */
		public class TimerSwitchListener extends SimpleSwitch.SwitchStateListener {

			private TimerController.TimerItem startTask = new TimerController.TimerItem();
			private TimerController.TimerItem stopTask = new TimerController.TimerItem();


			TimerController.TimerItem item;

			public TimerSwitchListener(TimerController.TimerItem _item, TimerAdapter _adapter) {

				this.item = _item;

				// Both tasks are snapshots taken when the row is bound: action 1 carries getUpTime
				// and getUpLast, action 2 carries sleepTime and sleepLast, both have type 2 and
				// weekdays -1, which sets every bit.
				startTask.action = 1;
				startTask.type = 2;
				startTask.time = _item.getUpTime;
				startTask.weekdays = -1;
				startTask.getUpLast = _item.getUpLast;

				stopTask.action = 2;
				stopTask.type = 2;
				stopTask.time = _item.sleepTime;
				stopTask.weekdays = -1;
				stopTask.sleepLast = _item.sleepLast;
			}

			/**
			 * Turning on saves the start task first; onStartResult saves the stop task only if
			 * that succeeds.
			 */
			private void sendStartCommand (final int orig_status,
					final SimpleSwitch ss, final GroupCtrlItem gc) {
				TimerController.SaveCmd cmdSave = new TimerController.SaveCmd(
						gc.getDevice().getUniId(), startTask);

				cmdSave.setCallback(error -> onStartResult(ss, orig_status, gc, error));

				TaskPool.DefTaskPool().PushTask(cmdSave);
			}

			final void onStartResult (SimpleSwitch ss, int orig_status, GroupCtrlItem gc,
					int error) {
				// A failed save restores the switch to its state before the request and reverts
				// the enabled flag toggled in onSwitchAction.
				if (error != 0) {
					UiHelper.showToastRes(R.string.alert_update_failed,
							false);

					ss.setState(orig_status);

					item.enabled = ! item.enabled;
				} else {
					TimerController.SaveCmd cmdSave = new TimerController.SaveCmd(
							gc.getDevice().getUniId(), stopTask);

					cmdSave.setCallback(stopError -> onStopResult(ss, orig_status, gc, stopError));

					TaskPool.DefTaskPool().PushTask(cmdSave);
				}
			}				

			final void onDeleteResult (SimpleSwitch ss,
					int orig_status,
					GroupCtrlItem gc,
					int errorCode,
					TimerController.TimerNode tn) {
				// error code 7 is handled like success
				if (errorCode != 0) {
					if (errorCode != 7) {
						ss.setState(orig_status);
						item.enabled = ! item.enabled;  // simply invert the state

						UiHelper.showToastRes(R.string.alert_delete_failed, false);
						return;
					}
				}

				// Once the start task is gone, the stop task is deleted too and
				// SocketTimerToggleCallback receives that result together with the switch and its
				// original state.
				TimerController.DeleteCmd cmdDelete
					= new TimerController.DeleteCmd(gc.getDevice().getUniId(), stopTask);
				cmdDelete.setCallback(new SocketTimerToggleCallback(this, ss, orig_status, gc));
				TaskPool.DefTaskPool().PushTask(cmdDelete);
			}

			/**
			 * Turning off deletes the start task first; onDeleteResult then deletes the stop task.
			 */
			private void sendStopCommand (final int orig_status,
					final SimpleSwitch ss, final GroupCtrlItem gc) {
				TimerController.DeleteCmd cmdDelete
					= new TimerController.DeleteCmd(gc.getDevice().getUniId(), startTask);
				cmdDelete.setCallback((error, node) -> onDeleteResult(ss, orig_status, gc, error, node));
				TaskPool.DefTaskPool().PushTask(cmdDelete);
			}

			/**
			 * Monitor that toggleAndWait waits on; wait returns after 3000 ms or earlier if
			 * another thread calls notify on this same object.
			 */
			Object lock = new Object();

			// Removes the timers, waits up to 3 s, then saves them again if the switch is OFF
			final void toggleAndWait (SimpleSwitch ss) {
				// Runs on a pool thread through toggleAsync, so the wait below does not block the
				// UI thread.
				onSwitchAction(SimpleSwitch.OFF_REQUESTED, SimpleSwitch.ON, ss);


				synchronized (lock) {
					try {
						lock.wait(3000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}

				// Saving again only when the switch reports OFF keeps a failed removal from
				// being followed by a second save.
				if (ss.getState() == SimpleSwitch.OFF) {
					onSwitchAction(SimpleSwitch.ON_REQUESTED, SimpleSwitch.OFF, ss);
				}

			}


			final void onStopResult (final SimpleSwitch ss, final int orig_status,
					final GroupCtrlItem gc, int error) {
				if (error != 0) {
					UiHelper.showToastRes(R.string.alert_update_failed, false);
					ss.setState(orig_status);
					item.enabled = ! item.enabled; // toggle the state
				} else {
					// Both saves succeeded: the switch shows ON and the device's start and stop
					// nodes in CoreData.timers are marked enabled.
					ss.setState(SimpleSwitch.ON);

					UniId sid = gc.getDevice().getUniId();

					TimerController.TimerNode save = CoreData.timers.getStartNode(sid);
					TimerController.TimerNode delete = CoreData.timers.getStopNode(sid);

					save.enabled = true;
					delete.enabled = true;

					UiHelper.showToastRes(R.string.alert_update_success,
							false);
				}
			}

			@Override
			public void onSwitchAction (final int action, final int orig_status,
					final SimpleSwitch ss) {

				// A null control item means the device has no entry in the group manager; that
				// case only shows a not-connected message and leaves the enabled flag and switch
				// unchanged.
				GroupCtrlItem gc = CoreData.getGroupManager().getCtrlItem(item.devId);

				// The enabled flag is toggled before the command goes out and is reverted in the
				// failure callbacks. Actions other than ON_REQUESTED and OFF_REQUESTED are ignored.
				switch (action) {
					case SimpleSwitch.ON_REQUESTED:
						if (gc == null) {
							showDeviceNotConnected(item.devName);
						} else {
							item.enabled = !item.enabled; // toggle the state
							sendStartCommand(orig_status, ss, gc);
						}
						break;

					case SimpleSwitch.OFF_REQUESTED:
						if (gc == null) {
							showDeviceNotConnected(item.devName);
						} else {
							item.enabled = !item.enabled; // toggle the state
							sendStopCommand(orig_status, ss, gc);
						}
						break;
				}
			}

			public void toggleAsync(SimpleSwitch ss) {
				// Hands toggleAndWait to the task pool so its wait of up to 3 s happens off the
				// caller's thread.
				TaskPool.DefTaskPool().PushTask(() -> toggleAndWait(ss));
			}

		}


		public static void showDeviceNotConnected (String name) {
			// Builds the message from two string resources with the device name between them,
			// separated by single spaces.
			Resources r = CoreData.appContext.getResources();

			String notConn =  r.getString(R.string.device)
								+ " "
								+ name
								+ " "
								+ r.getString(R.string.not_connected);

			UiHelper.showToast(notConn, false);
		}


		/**
		 * Switch listener for a normal row. Both ON and OFF requests send the same DeleteCmd for
		 * the item, and SocketTimerSwitchCallback receives the result together with the switch,
		 * the control item and the original state.
		 */
		public class SimpleSwitchListener extends SimpleSwitch.SwitchStateListener {

			TimerController.TimerItem item;
			private TimerAdapter adapter;

			public SimpleSwitchListener(TimerAdapter adapter, TimerController.TimerItem item2) {
				this.item = item2;
				this.adapter = adapter;
			}

			private void sendSwitchTask (final int orig_status, final SimpleSwitch ss, final GroupCtrlItem gc) {
				TimerController.DeleteCmd cmdStartStop = new TimerController.DeleteCmd(gc.getDevice().getUniId(), item);
				cmdStartStop.setCallback(new SocketTimerSwitchCallback(this, ss, gc, orig_status));
				TaskPool.DefTaskPool().PushTask(cmdStartStop);
			}

			@Override
			public void onSwitchAction(int action, final int orig_status, final SimpleSwitch ss) {

				GroupCtrlItem gc = CoreData.getGroupManager().getCtrlItem(item.devId);

				switch (action) {
					case SimpleSwitch.ON_REQUESTED:
					case SimpleSwitch.OFF_REQUESTED:
						if (gc == null) {
							showDeviceNotConnected(item.devName);
						} else {
							sendSwitchTask(orig_status, ss, gc);
						};
						break;

					default:
						break;
				}
			}
		};
		
		private View buildDayNightView (final int position, View convertView, final ViewGroup parent) {
		
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.timer_list_day_night, null);
			}
			
			// Removes any click handler a recycled view may still carry from earlier use.
			convertView.setOnClickListener(null);

			TimerController.TimerItem item = (TimerController.TimerItem) getItem(position);
			// Caches the row view on the item so the pickers' notifyIfChanged can find this row's
			// switch.
			item.view = convertView;

			LogUtil.d("getDayNightView", "called with item:" + item + ", pos:" + position);

			SimpleSwitch ss = (SimpleSwitch)convertView.findViewById(R.id.ss_start_stop);
			ss.setState(item.enabled ? SimpleSwitch.ON : SimpleSwitch.OFF);

			TimerSwitchListener sl = new TimerSwitchListener(item, this);
			// Clearing first keeps only this item's listener on a recycled switch.
			ss.listeners.clear();
			ss.listeners.add(sl);
			// The tag lets notifyIfChanged reach this listener from the switch view.
			ss.setTag(sl);

			TextView tvName = (TextView)convertView.findViewById(R.id.tv_dev_name);
			tvName.setText(item.devName);

			TextView tvWakeUp = (TextView)convertView.findViewById(R.id.tv_get_up_time);
			TextView tvSleep = (TextView)convertView.findViewById(R.id.tv_sleep_time);
			TextView tvWakeUpLast = (TextView)convertView.findViewById(R.id.tv_get_up_last);
			TextView tvSleepLast = (TextView)convertView.findViewById(R.id.tv_go_to_sleep_last);

			tvWakeUp.setText(TimerController.formatTime(item.getUpTime));
			tvSleep.setText(TimerController.formatTime(item.sleepTime));

			// Set OnTimePickerListener
			tvWakeUp.setOnClickListener(new TimePickerListener(item, this));
			tvSleep.setOnClickListener(new TimePickerListener(item, this));

			// Set OnNumberPickerListener
			tvWakeUpLast.setOnClickListener(new ValuePickerListener(item, this));
			tvSleepLast.setOnClickListener(new ValuePickerListener(item, this));

			// "%2d" pads to two characters with a leading space, e.g. 5 shows as " 5".
			tvWakeUpLast.setText(String.format("%2d", item.getUpLast));
			tvSleepLast.setText(String.format("%2d", item.sleepLast));

			return convertView;
		}

		/**
		 * Sends a delete for its item when the delete icon is tapped; without a control item for
		 * the device it only shows a toast, and the command result goes to
		 * SocketTimerDeleteCallback.
		 */
		class DeleteClickListener implements View.OnClickListener {
			TimerController.TimerItem item;
			TimerAdapter adapter;
			
			public DeleteClickListener (TimerController.TimerItem item, TimerAdapter adapter) {
				this.item = item;
				this.adapter = adapter;
			}
			
			@Override
			public void onClick(View arg0) {
				GroupCtrlItem gc = CoreData.getGroupManager().getCtrlItem(item.devId);
				
				if (gc == null) {
					UiHelper.showToastRes(R.string.alert_device_not_connected, true);
					return;
				}
				
				TimerController.DeleteCmd cmdDelete
					= new TimerController.DeleteCmd(gc.getDevice().getUniId(), item);
				cmdDelete.setCallback(new SocketTimerDeleteCallback(this));
				TaskPool.DefTaskPool().PushTask(cmdDelete);
			}
		}

		private View buildNormView (final int position, View convertView, final ViewGroup parent) {
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.timer_list_item, null);
			}

			// Resets the background on every bind because the view may be recycled.
			convertView.setBackgroundColor(0xFFFFFFFF);

			LogUtil.d(TAG, "getView called pos:"+position);

			TimerController.TimerItem item = (TimerController.TimerItem) getItem(position);

			// Tags the row with its item; the tag can be null when getItem returns null.
			convertView.setTag(item);

			if (item != null) {
				item.view = convertView;

				RelativeLayout upperPanel = (RelativeLayout)convertView.findViewById(R.id.upper_panel);
				upperPanel.setOnClickListener(new ExpandClickListener(this, item));

				TextView tvName = (TextView)convertView.findViewById(R.id.tv_countdown_task_name);
				tvName.setText(item.name);

				ImageView ivType = (ImageView)convertView.findViewById(R.id.iv_type);
				ivType.setImageResource(item.type == 1 ? R.drawable.icon_clock : R.drawable.icon_countdown);

				// Set OnDeleteListener

				ImageView ivDelete = (ImageView)convertView.findViewById(R.id.iv_del);
				ivDelete.setOnClickListener(new DeleteClickListener(item, this));


				// Set OnToggleListener

				SimpleSwitch ss = (SimpleSwitch)convertView.findViewById(R.id.ss_start_stop);
				ss.listeners.clear();
				SimpleSwitchListener ssl = new SimpleSwitchListener(this, item);
				ss.listeners.add(ssl);
				if (item.enabled) {
					ss.setState(SimpleSwitch.ON);
				} else {
					ss.setState(SimpleSwitch.OFF);
				}

				// Open the editor matching the item type

				ImageView ivSettings = (ImageView)convertView.findViewById(R.id.iv_settings);
				ivSettings.setOnClickListener(new EditClickListener(this, item));

				// Delete previous countdown layout

				LinearLayout llTimerEntry = (LinearLayout)convertView.findViewById(R.id.ll_timer_row);

				// A recycled row may still hold another item's detail view, so it is removed first
				// and each row holds at most one.
				View eidtorRow = llTimerEntry.findViewById(R.id.rl_timer_detail);
				if (eidtorRow != null) {
					llTimerEntry.removeView(eidtorRow);
				}

				if (item.folded) {
					// Folding detaches the detail view from whatever parent holds it and drops the
					// reference, so updateCountdowns skips this item.
					if (item.detailView != null) {
						LinearLayout lm = (LinearLayout)item.detailView.getParent();
						if (lm != null) {
							lm.removeView(item.detailView);
						}

						item.detailView = null;
					}

				} else {

					// add child view
					if (item.detailView != null) {
						// Both branches inflate a new detail view; an existing one is first reset
						// through resetDetailView.
						item.resetDetailView();
						item.detailView = inflater.inflate(R.layout.timer_list_item_detail_socket, null);
						llTimerEntry.addView(item.detailView);
					} else {
						item.detailView = inflater.inflate(R.layout.timer_list_item_detail_socket, null);
						llTimerEntry.addView(item.detailView);
					}


					TextView tvCountdown = (TextView)item.detailView.findViewById(R.id.tv_countdown_time);
					TextView tvDesc = (TextView)item.detailView.findViewById(R.id.tv_desc);


					tvCountdown.setText(item.timeText);
					tvDesc.setText(item.desc);

					LinearLayout ll = (LinearLayout)item.detailView.findViewById(R.id.ll_weekdays);
					// Only type 1 items, which get the clock icon and open the alarm editor, show
					// the weekday labels.
					if (item.type == 1) {
						ll.setVisibility(View.VISIBLE);
						TextView[] days = new TextView[] {
								(TextView)ll.findViewById(R.id.tv_mon),
								(TextView)ll.findViewById(R.id.tv_tue),
								(TextView)ll.findViewById(R.id.tv_wed),
								(TextView)ll.findViewById(R.id.tv_thu),
								(TextView)ll.findViewById(R.id.tv_fri),
								(TextView)ll.findViewById(R.id.tv_sat),
								(TextView)ll.findViewById(R.id.tv_sun),
								(TextView)ll.findViewById(R.id.tv_repeat)
						};
						setWeekdayColors(days, item);
					} else {
						ll.setVisibility(View.GONE);
					}

				}
			}

			return convertView;
		}


		private void setWeekdayColors (TextView[] days, final TimerController.TimerItem item) {
			// Bit i of weekdays colours days[i] red and a clear bit black; with the array order
			// Monday to Sunday and then repeat, weekdays 133 (bits 0, 2 and 7) marks Monday,
			// Wednesday and repeat. Any array whose length is not 8 is left unchanged.
			if (days.length == 8) {
				for (int i=0;i<8;++i) {
					if ((item.weekdays & (1<<i)) != 0) {
						days[i].setTextColor(0xFFFF0000);
					} else {
						days[i].setTextColor(0xFF000000);
					}
				}
			}
		}

		/**
		 * Toggles a normal row between folded and expanded and rebinds it, so buildNormView adds
		 * or removes the detail view.
		 */
		private class ExpandClickListener implements View.OnClickListener {

			private TimerController.TimerItem item;
			TimerAdapter adapter;

			public ExpandClickListener(TimerAdapter timerAdapter,
					TimerController.TimerItem item) {
				this.item = item;
				this.adapter = timerAdapter;
			}

			@Override
			public void onClick(View v) {
				adapter.dumpData("OnFolderChangedListener");
				item.folded = !item.folded;  // toggle the folding status.

				// Mirrors the new folded state into the CoreData.timers node with the same id, if
				// there is one.
				TimerController.TimerNode tn = (TimerController.TimerNode) CoreData.timers.nodes.get(item.id);
				if (tn != null) {
					tn.folded = item.folded;
				}

				adapter.notifyDataSetChanged();
			}
		}

		public TimerController.TimerItem findItemById (long id) {
			// Linear scan by id; returns null when no item matches.
			for (int j=0;j<getCount();++j) {
				TimerController.TimerItem f = (TimerController.TimerItem)getItem(j);
				if (f.id == id) {
					return f;
				}
			}
			return null;
		}

		public void dumpData (String from) {
			// Logs every adapter item and every CoreData.timers node, to compare the two after a
			// fold or edit.
			LogUtil.d("dumpData", "===================start dump===================");
			LogUtil.d("dumpData", "from:" + from);
			LogUtil.d("dumpData", ">>>start adapter dump");
			for (int j=0;j<getCount();++j) {
				TimerController.TimerItem clock = (TimerController.TimerItem)getItem(j);

				LogUtil.d("dumpData", "adapter contained item:" + clock);
			}

			LogUtil.d("dumpData", ">>>end adapter dump");
			LogUtil.d("dumpData", ">>>start node dump");

			for (Long key : (Set<Long>) CoreData.timers.nodes.keySet()) {
				LogUtil.d("dumpData", "core data node:" +
						CoreData.timers.nodes.get(key));
			}

			LogUtil.d("dumpData", ">>>end node dump");
			LogUtil.d("dumpData", "===================end dump=====================");
		}

		/**
		 * Opens the editor that matches the item's type, but only while the device has a control
		 * item.
		 */
		private class EditClickListener implements View.OnClickListener {

			private TimerController.TimerItem item;
			private TimerAdapter adapter;
			public EditClickListener(TimerAdapter adapter, TimerController.TimerItem item) {
				this.item = item;
				this.adapter = adapter;
			}

			@Override
			public void onClick(View v) {
				UiHelper.AnimUtils.clickAnim(v).start();

				adapter.dumpData("OnEditClickedListner");

				GroupCtrlItem gc = CoreData.getGroupManager().getCtrlItem(item.devId);

				if (gc == null) {
					Toast.makeText(CoreData.appContext, R.string.alert_device_not_connected, Toast.LENGTH_SHORT).show();
				} else {
					adapter.editingItem = item;

					// Type 0 opens the countdown editor and type 1 the alarm editor, each given
					// the device id and the item id under "start_with_id"; any other type opens
					// nothing.
					switch (item.type) {
						case 0: {
							Intent i = new Intent(CoreData.appContext, EditCountdownActivity.class);

							i.putExtra("dev_id", adapter.devId);
							i.putExtra("start_with_id", item.id);

							v.getContext().startActivity(i);
						}
						break;

						case 1: {
							Intent i = new Intent(CoreData.appContext, EditAlarmActivity.class);

							i.putExtra("dev_id", adapter.devId);
							i.putExtra("start_with_id", item.id);

							v.getContext().startActivity(i);
						}
						break;

					}


				}
			}
		};

		public TimerAdapter(Context context, int textViewResourceId,
				LayoutInflater inflater,
				AddType addType, long devId) {
			// The resource id only goes to ArrayAdapter; getView inflates its own layouts.
			super(context, textViewResourceId);
			this.inflater = inflater;
			this.addType = addType;
			this.devId = devId;
		}

		@Override
		public void onItemClick(AdapterView parent, View view, int position,
				long id) {
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View result = null;
			// addType decides which layout and which set of listeners every row gets.
			switch (addType) {
				case ADD_NORM:
					result = buildNormView(position, convertView, parent);
					break;

				case ADD_DAYNIGHT:

					result = buildDayNightView(position, convertView, parent);
					break;
			}

			return result;
		}

		void removeById (long id) {
			LogUtil.d("zxcv", "adapter trying to remove:" + id);
			TimerController.TimerItem item = null;
			for (int i=0;i<getCount();++i) {
				item = (TimerController.TimerItem) getItem(i);
				LogUtil.d("zxcv", "adapter contained an item:" + item.id);
				if (item.id == id) {
					break;
				} else {
					// Non-matching items are cleared so that after the loop item is non-null only
					// on a match and nothing is removed when no id matches.
					item = null;
				}
			}
			if (item != null) remove(item);
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_socket_timer_list);

		findViewById(R.id.ivBack).setOnClickListener(this::onBackClicked);
		findViewById(R.id.tvAdd).setOnClickListener(this::onAddClicked);

		// A long press on the add button goes to SocketTimerLongClickListener.
		findViewById(R.id.tvAdd).setOnLongClickListener(new SocketTimerLongClickListener(this));
		
		listView = (ListView)findViewById(R.id.lvTimerList);

		// Without the extra devId stays 0, the device-name lookup is skipped and only timers with
		// devId 0 are listed.
		devId = getIntent().getLongExtra("dev_id", 0);
		
		if (devId != 0) {
			TextView tvDevice = (TextView)findViewById(R.id.tvDeviceName);
			device = CoreData.getInstance().devices.find(new UniId(devId));
			if (device != null) tvDevice.setText(device.getName());
		}
	}
	
	@Override
	protected void onPause () {
		super.onPause();
		// Stops the cyclic refresh so no update is posted for views while the activity is paused.
		TaskPool.DefTaskPool().CancelCycTask(refreshTask);
	}
	
	@Override
	protected void onResume () {
		super.onResume();
		// The adapter is rebuilt before the refresh cycle starts, so updateCountdowns always reads
		// the current adapter.
		this.loadTimerItems();
		TaskPool.DefTaskPool().PushCycTask(refreshTask, 1000, 0);
	}
}
