/*
 * Lists one outlet's timers between a header row and a footer row, and hands those two rows and
 * each timer row's click handling to SingleSocketCfgActivity. Timer rows show either the alarm
 * time with its repeat days or the countdown left. They also show whether the timer's task mask
 * has the bit for mWhichSocket set. changeData swaps the kind and the list together. A side map of
 * read times, keyed by object identity, lets countdown rows subtract the seconds passed since the
 * timer was read, and it carries over across reloads for timers that are the same objects.
 */
package com.callator.smart360.assistant.smarthome;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.briroto.R;
import com.ws.sdk.api.TimerConfiguration;
import com.ws.sdk.api.TimerType;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.Locale;
import java.util.Map;

/**
 * The list of one socket outlet's timers. Row 0 is the header (tabs, switch and outlet name, set
 * up by the activity's showHeadView), rows 1..n are the timers of the shown kind (alarms on the
 * timing tab, countdowns on the delay tab) and row n+1 holds the "add" buttons.
 */
public class SingleSocketCfgAdapter extends BaseAdapter {

	private static final int TYPE_HEAD = 0;
	private static final int TYPE_TIMING = 1;
	private static final int TYPE_DELAY = 2;
	private static final int TYPE_FOOT = 3;
	/**
	 * Entry i matches bit i of the repeat mask tested in alarmText, starting from bit 0.
	 */
	private static final String[] WEEK_NAMES = { "周一", "周二", "周三", "周四", "周五", "周六", "周日" };

	private final SingleSocketCfgActivity mActivity;
	/**
	 * Bit index into each timer's timerTask: the outlet counts as on when that bit is set.
	 */
	private final int mWhichSocket;
	private int mItemType;
	private ArrayList<TimerConfiguration> mData = new ArrayList<TimerConfiguration>();
	/** When each countdown was read, so that the time left keeps running between reloads. */
	private final Map<TimerConfiguration, Long> mReadAt = new IdentityHashMap<TimerConfiguration, Long>();

	/**
	 * readAt: when the countdowns of data were read from the socket (ms), null for now.
	 */
	public SingleSocketCfgAdapter(SingleSocketCfgActivity activity, int itemType, int whichSocket,
			ArrayList<TimerConfiguration> data, Long readAt) {
		mActivity = activity;
		mItemType = itemType;
		mWhichSocket = whichSocket;
		setData(data, readAt);
	}

	private void setData(ArrayList<TimerConfiguration> data, Long readAt) {
		// readAt is unboxed only when it is non-null; null stamps the list with the current time.
		long time = readAt == null ? System.currentTimeMillis() : readAt;
		mData = data == null ? new ArrayList<TimerConfiguration>() : new ArrayList<TimerConfiguration>(data);
		// Builds the new map from the new list only. A config object already present keeps its
		// first read time and new objects get time. Objects no longer listed drop out, so the map
		// does not grow across reloads. Because keys are compared by identity, an equal but newly
		// read object gets a fresh time.
		Map<TimerConfiguration, Long> kept = new IdentityHashMap<TimerConfiguration, Long>();
		for (TimerConfiguration config : mData) {
			Long seen = mReadAt.get(config);
			kept.put(config, seen == null ? time : seen);
		}
		mReadAt.clear();
		mReadAt.putAll(kept);
	}

	/** Shows data as timers of itemType (SingleSocketCfgActivity.ITEM_TYPE_TIMING or _DELAY). */
	public void changeData(ArrayList<TimerConfiguration> data, Long readAt, int itemType) {
		mItemType = itemType;
		setData(data, readAt);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// Header and footer are always present, so an empty list still gives 2 rows: the head at 0
		// and the foot at 1.
		return mData.size() + 2;
	}

	@Override
	public Object getItem(int position) {
		// Head and foot have no item. With 3 timers, positions 1..3 map to mData 0..2, and
		// positions 0 and 4 give null.
		return position == 0 || position > mData.size() ? null : mData.get(position - 1);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		// Four layouts, so the list view recycles a row only into a row of the same kind.
		// getItemViewType must stay below this count.
		return 4;
	}

	@Override
	public int getItemViewType(int position) {
		if (position == 0) {
			return TYPE_HEAD;
		} else if (position == mData.size() + 1) {
			return TYPE_FOOT;
		}
		// All middle rows share one type, chosen by the tab. After changeData switches tabs, a
		// timing row view is never handed back for a delay row.
		return mItemType == SingleSocketCfgActivity.ITEM_TYPE_TIMING ? TYPE_TIMING : TYPE_DELAY;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int type = getItemViewType(position);
		if (type == TYPE_HEAD) {
			// The header is inflated once and then reused. The activity fills it on every bind, so
			// its tab state follows mItemType.
			if (convertView == null) {
				convertView = View.inflate(mActivity, R.layout.assi_single_socket_cfg_head, null);
			}
			mActivity.showHeadView(convertView, mItemType);
		} else if (type == TYPE_FOOT) {
			if (convertView == null) {
				convertView = View.inflate(mActivity, R.layout.assi_single_socket_cfg_foot, null);
			}
			mActivity.handleAddButton(convertView);
		} else {
			// position - 1 skips the header row.
			TimerConfiguration config = mData.get(position - 1);
			if (type == TYPE_TIMING) {
				if (convertView == null) {
					convertView = View.inflate(mActivity, R.layout.assi_single_socket_timing_item, null);
				}
				bindItem(convertView, R.id.timing_control_time_and_repeat_tv, R.id.timing_control_on_off_tv,
						R.id.timing_on_off_iv, alarmText(config), config);
			} else {
				if (convertView == null) {
					convertView = View.inflate(mActivity, R.layout.assi_single_socket_delay_item, null);
				}
				bindItem(convertView, R.id.delay_control_time_tv, R.id.delay_control_on_off_tv,
						R.id.delay_on_off_iv, countdownText(config), config);
			}
			// handleItem is called only when the row's root view is a LinearLayout.
			if (convertView instanceof LinearLayout) {
				mActivity.handleItem((LinearLayout) convertView);
			}
		}
		return convertView;
	}

	private void bindItem(View item, int timeId, int onOffId, int iconId, String time, TimerConfiguration config) {
		// Example: with mWhichSocket 2, a timerTask of 0b0101 has bit 2 (value 4) set, so the row
		// shows on.
		boolean on = (config.timerTask & (1 << mWhichSocket)) != 0;
		((TextView) item.findViewById(timeId)).setText(time);
		((TextView) item.findViewById(onOffId)).setText(on ? "开启" : "关闭");
		ImageView icon = (ImageView) item.findViewById(iconId);
		if (icon != null) {
			icon.setImageResource(on ? R.drawable.smart_socket_switch_on : R.drawable.smart_socket_switch_off);
		}
	}

	/** "07:30 每天", "07:30 仅一次" or "07:30 周一 周三", in the phone's time zone. */
	private String alarmText(TimerConfiguration config) {
		// Only ALARM timers are converted to the phone's time zone through getClockLocalTZ; other
		// kinds are shown as stored.
		TimerConfiguration local = config.timerType.equals(TimerType.ALARM) ? config.getClockLocalTZ() : config;
		StringBuilder sb = new StringBuilder(String.format(Locale.US, "%02d:%02d ", local.hourOfDay, local.minute));
		// Keeps the low seven bits, one per weekday.
		int days = local.repeatPattern & 0x7f;
		// A timer that is not reusable, or one with no day set, shows as once.
		if (!local.isReuseable() || days == 0) {
			sb.append("仅一次");
		} else if (days == 0x7f) {
			sb.append("每天");
		} else {
			for (int i = 0; i < 7; i++) {
				if ((days & (1 << i)) != 0) {
					sb.append(WEEK_NAMES[i]).append(' ');
				}
			}
		}
		// trim drops the space left after the last day name.
		return sb.toString().trim();
	}

	/** The time left, e.g. "00:04:59后", counting down from when the timer was read. */
	private String countdownText(TimerConfiguration config) {
		Long readAt = mReadAt.get(config);
		// Whole seconds since the timer was read. A config with no read time counts as just read.
		long passed = readAt == null ? 0 : (System.currentTimeMillis() - readAt) / 1000;
		// Clamped at zero, so a finished countdown shows 00:00:00 instead of a negative time.
		long left = Math.max(0, config.countDown - passed);
		// Example: 299 seconds left gives 0 hours, 299 / 60 % 60 = 4 minutes and 299 % 60 = 59
		// seconds.
		return String.format(Locale.US, "%02d:%02d:%02d后", left / 3600, left / 60 % 60, left % 60);
	}
}
