/*
 * Lists socket devices by UniId with an online or offline badge that a background poll keeps
 * current. The constructor copies the device list and starts CheckConnectionTask. The task reads
 * each device's status through WsSdk, asks WsSdk to connect any device whose status is not 4, and
 * records the result in connectionMap. Every 5 seconds it publishes progress so updateItem can
 * repaint visible rows. getView reads the same map when it binds a row.
 */
package com.callator.smart360.assistant.smarthome;

import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.callator.smart360.base.BaseActivity;
import com.callator.smart360.util.LogMgr;
import com.briroto.R;
import com.ws.sdk.WsSdk;
import com.ws.up.frame.UniId;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

@SuppressWarnings("deprecation")
public class SmartSocketDevAdapter extends BaseAdapter {
	class CheckConnectionTask extends AsyncTask<Void, Void, Void> {

		Map<UniId, Boolean> connectionMap = new ConcurrentHashMap<UniId, Boolean>();
		private volatile Thread workThread;
		private boolean isRunning;

		/**
		 * The first pass runs on the constructing thread, so getView has statuses before the first
		 * background round.
		 */
		public CheckConnectionTask() {
			for (int i = 0; i < mDevUidList.size(); i++) {
				int status = WsSdk.getDevManager().getDeviceConnectionStatus(mDevUidList.get(i));
				boolean isConnected = false;
				// Only status 4 counts as connected. Any other status triggers a connect attempt,
				// and the device shows offline until a later round sees 4.
				if (status == 4) {
					isConnected = true;
				} else {
					WsSdk.getDevManager().connectDevice(
							mDevUidList.get(i));
				}
				connectionMap.put(mDevUidList.get(i), isConnected);
			}
			setRunning(true);

		}

		public synchronized void setRunning(boolean isRunning) {
			this.isRunning = isRunning;
		}

		public synchronized boolean isRunning() {
			return isRunning;
		}

		@Override
		protected Void doInBackground(Void... params) {

			workThread = Thread.currentThread();
			while (isRunning()) {
				// The volatile list is read once per round, so a changeData call during a round
				// does not mix two lists.
				List<UniId> devs = mDevUidList;
				for (int i = 0; i < devs.size(); i++) {
					int status = WsSdk.getDevManager().getDeviceConnectionStatus(devs.get(i));
					boolean isConnected = false;
					if (status == 4) {
						isConnected = true;
					} else {
						WsSdk.getDevManager().connectDevice(devs.get(i));
					}
					connectionMap.put(devs.get(i), isConnected);
				}
				publishProgress();
				try {
					// An interrupt from stopTask cuts this wait short. The exception is swallowed,
					// so the while check then sees isRunning false.
					Thread.sleep(5000);
				} catch (InterruptedException e) {
				}
			}
			return null;
		}

		public boolean isConnected(UniId uniId) {
			boolean isConnected = false;
			try {
				// get returns null for an id not yet polled. Unboxing null throws, and the catch
				// yields false, so unknown devices show offline.
				isConnected = connectionMap.get(uniId);
			} catch (Exception e) {
			}
			return isConnected;
		}

		@Override
		protected void onProgressUpdate(Void... values) {
			for (int i = 0; i < mDevUidList.size(); i++) {
				updateItem(listview, i, isConnected(mDevUidList.get(i)));
			}
		}

		public void stopTask() {
			setRunning(false);
			try {
				// workThread is null if doInBackground has not started yet. The resulting
				// exception is ignored, and because isRunning is already false the loop exits as
				// soon as it starts.
				workThread.interrupt();
			} catch (Exception e) {
			}
			connectionMap.clear();
		}
	}

	static class ViewHolder {
		private TextView name;
		private TextView onOffLine;
		private ImageView next;
		private View belowDivierView;
		private int position;
		public CheckConnectionTask task;
	}

	private BaseActivity mContext;
	private LayoutInflater inflater;
	private volatile List<UniId> mDevUidList = null;
	private ListView listview;
	private CheckConnectionTask checkConnectionTask;

	public SmartSocketDevAdapter(BaseActivity context, List<UniId> devs, ListView listview) {
		mContext = context;
		inflater = LayoutInflater.from(context);
		this.listview = listview;
		setDevList(devs);
		checkConnectionTask = new CheckConnectionTask();
		// The poll loops until close(): on the pool, so it does not hold up every other AsyncTask.
		checkConnectionTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

	}

	public void updateItemData(UniId uniId, boolean isConnected) {
	}

	private void setDevList(List<UniId> data) {
		if (data == null) {
			mDevUidList = new ArrayList<UniId>();
		} else {
			// Copies the list, so later changes to the caller's list do not reach the adapter.
			mDevUidList = new ArrayList<UniId>(data);
		}
	}

	public void changeData(List<UniId> boxInfos) {
		setDevList(boxInfos);
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(mContext, R.layout.assi_box_list_item, null);
			holder.name = (TextView) convertView.findViewById(R.id.assi_box_list_item_name);
			holder.onOffLine = (TextView) convertView.findViewById(R.id.assi_box_list_item_onoff);
			holder.next = (ImageView) convertView.findViewById(R.id.assi_box_list_item_next);
			holder.belowDivierView = convertView.findViewById(R.id.box_item_below_divier);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.position = position;
		holder.next.setTag(holder);
		UniId devUniId = mDevUidList.get(holder.position);
		holder.name.setText(WsSdk.getDevManager().getDeviceName(devUniId));
		if (checkConnectionTask.isConnected(devUniId)) {
			holder.onOffLine.setBackgroundResource(R.drawable.icon_box_online);
			holder.onOffLine.setText("在线");
		} else {
			holder.onOffLine.setBackgroundResource(R.drawable.icon_box_offline);
			holder.onOffLine.setText("离线");
		}
		LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) holder.belowDivierView.getLayoutParams();
		// The last row's divider spans the full width. Other rows are inset by 15 times
		// getScreenDensity(), for example 30 at a density of 2.0.
		if (position == mDevUidList.size() - 1) {
			param.leftMargin = 0;
		} else {
			param.leftMargin = (int) (15 * mContext.getScreenDensity());
		}
		return convertView;
	}

	@Override
	public int getCount() {
		return mDevUidList.size();
	}

	@Override
	public Object getItem(int position) {
		return mDevUidList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public void close() {
		checkConnectionTask.stopTask();
	}

	private void updateItem(final ListView listview, final int index, final boolean isConnected) {
		LogMgr.getInstance().i("SmartSocketDevAdapter",
				"SmartSocketDevAdapter::updateItem()::index:" + index + ";isConnected:" + isConnected);
		if (listview != null) {
		
			int firstVisiblePosition = listview.getFirstVisiblePosition();
			// getChildAt counts only attached rows, starting at the first visible one. With first
			// visible position 3, index 5 maps to child 2, while rows off screen give an
			// out-of-range index and therefore null.
			View child = listview.getChildAt(index - firstVisiblePosition);
			// items scrolled out of view have no child view
			if (child == null) {
				return;
			}
			TextView txt = (TextView) child
					.findViewById(R.id.assi_box_list_item_onoff);
			if (isConnected) {
				// The text serves as the current state, so the background and text are only reset
				// when the state changes.
				if (!(txt.getText().toString().equals("在线"))) {
					txt.setBackgroundResource(R.drawable.icon_box_online);
					txt.setText("在线");
				}
			} else {
				if (!(txt.getText().toString().equals("离线"))) {
					txt.setBackgroundResource(R.drawable.icon_box_offline);
					txt.setText("离线");
				}
			}

		}
	}
}
