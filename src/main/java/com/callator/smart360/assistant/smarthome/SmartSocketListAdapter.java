/*
 * Binds the three outlets of one smart plug to list rows by merging three data sets that the
 * activity supplies separately: switch beans, timer beans and names. Each changeX method copies
 * the incoming list and redraws. getView looks up each set by position and falls back to off icons
 * or an empty name when an entry is missing. Tapping a row opens the per-outlet settings screen,
 * and tapping its switch icon sends a 32-bit control word to the device and flips the local state
 * until the next poll replaces it; both are refused while the activity's status is -1.
 */
package com.callator.smart360.assistant.smarthome;

import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.callator.smart360.assistant.smarthome.SmartSocketListActivity.SingleSocketBean;
import com.callator.smart360.util.ToastUtils;
import com.briroto.R;
import com.ws.sdk.WsSdk;
import com.ws.up.frame.UniId;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * 类描述：智能插座三个插孔的列表适配器
 */
public class SmartSocketListAdapter extends BaseAdapter {

	final private static String TAG = "SmartSocketListAdapter";

	private LayoutInflater inflater;
	private ArrayList<SingleSocketBean> switchItems;
	private ArrayList<String> socketNameItems;
	private ArrayList<SingleSocketBean> timingItems;
	private SmartSocketListActivity context;
	private UniId devUniId;

	public SmartSocketListAdapter(SmartSocketListActivity context,
			ArrayList<SingleSocketBean> items, UniId devUniId) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		this.devUniId = devUniId;
		setSwitchItems(items);
	}

	/**
	 * Copies the list so later changes to the caller's list do not alter the rows; null becomes an
	 * empty list.
	 */
	public void setSwitchItems(ArrayList<SingleSocketBean> items) {
		if (items == null) {
			switchItems = new ArrayList<SingleSocketBean>();
		} else {
			switchItems = new ArrayList<SingleSocketBean>(items);
		}
	}

	public void setTimingItems(ArrayList<SingleSocketBean> timingItems) {
		if (timingItems == null) {
			this.timingItems = new ArrayList<SingleSocketBean>();
		} else {
			this.timingItems = new ArrayList<SingleSocketBean>(timingItems);
		}
	}

	public void setSocketNameItems(ArrayList<String> socketNameItems) {
		if (socketNameItems == null) {
			this.socketNameItems = new ArrayList<String>();
		} else {
			this.socketNameItems = new ArrayList<String>(socketNameItems);
		}
	}

	public void changeSwitchData(ArrayList<SingleSocketBean> items) {
		setSwitchItems(items);
		SmartSocketListAdapter.this.notifyDataSetChanged();
	}

	public void changeTimingData(ArrayList<SingleSocketBean> items) {
		setTimingItems(items);
		SmartSocketListAdapter.this.notifyDataSetChanged();
	}

	public void changeSocketNameData(ArrayList<String> items) {
		setSocketNameItems(items);
		SmartSocketListAdapter.this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// The plug has three outlets, so the row count is fixed regardless of how many entries the
		// data lists hold.
		return 3;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View v, ViewGroup parent) {
		ViewHolder vh;
		if (v == null) {
			v = inflater.inflate(R.layout.assi_smart_socket_list_item, null);
			vh = new ViewHolder();
			v.setTag(vh);
			vh.itemLayout = (LinearLayout) v
					.findViewById(R.id.smart_socket_list_item_layout);
			vh.socketNameTv = (TextView) v
					.findViewById(R.id.smart_socket_list_item_socket_name_tv);
			vh.switchIv = (ImageView) v
					.findViewById(R.id.smart_socket_list_item_switch_iv);
			vh.switchTipTv = (TextView) v
					.findViewById(R.id.smart_socket_list_item_switch_tip_tv);
			vh.timingIv = (ImageView) v
					.findViewById(R.id.smart_socket_list_item_timing_iv);
			vh.timingTipTv = (TextView) v
					.findViewById(R.id.smart_socket_list_item_timing_tip_tv);
			vh.delayIv = (ImageView) v
					.findViewById(R.id.smart_socket_list_item_delay_iv);
			vh.delayTipTv = (TextView) v
					.findViewById(R.id.smart_socket_list_item_delay_tip_tv);
			vh.switchBtnIv = (ImageView) v
					.findViewById(R.id.smart_socket_list_item_switch_btn_tv);
		} else {
			vh = (ViewHolder) v.getTag();
		}
		LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) vh.itemLayout
				.getLayoutParams();
		// Reset first because the view may be a recycled row that used to be position 0; only the
		// first row gets a 15 dp top margin.
		layoutParams.topMargin = 0;
		if (position == 0) {
			layoutParams.topMargin = (int) (15 * context.getScreenDensity());
		}

		vh.position = position;
		// The holder is tagged on both clickable views so the shared listener can recover the row
		// position from whichever one was tapped.
		vh.itemLayout.setTag(vh);
		vh.switchBtnIv.setTag(vh);
		vh.itemLayout.setOnClickListener(itemListener);
		vh.switchBtnIv.setOnClickListener(itemListener);
		int switchBtnRes = 0;
		int timimgRes = 0;
		int delayRes = 0;
		int onOffRes = 0;
		int bgRes = 0;
		// Each outlet has its own colour set, used only for the on states; off states share
		// neutral drawables.
		switch (position) {
		case 0:
			switchBtnRes = R.drawable.btn_socket_blue_pressed;
			timimgRes = R.drawable.ico_timing_blue_on;
			delayRes = R.drawable.ico_delay_blue_on;
			onOffRes = R.drawable.ico_switch_blue_on;
			bgRes = R.drawable.bg_blue;
			break;
		case 1:
			switchBtnRes = R.drawable.btn_socket_red_pressed;
			timimgRes = R.drawable.ico_timing_red_on;
			delayRes = R.drawable.ico_delay_red_on;
			onOffRes = R.drawable.ico_switch_red_on;
			bgRes = R.drawable.bg_red;
			break;
		case 2:
			switchBtnRes = R.drawable.btn_socket_green_pressed;
			timimgRes = R.drawable.ico_timing_green_on;
			delayRes = R.drawable.ico_delay_green_on;
			onOffRes = R.drawable.ico_switch_green_on;
			bgRes = R.drawable.bg_green;
			break;
		default:
			break;
		}
		vh.itemLayout.setBackgroundResource(bgRes);
		SingleSocketBean switchBean = null;
		try {
			// timingItems and socketNameItems stay null until their first change call, and any
			// list may be shorter than three, so a lookup can throw; the catch leaves the value
			// null and the row shows defaults.
			switchBean = switchItems.get(position);
		} catch (Exception e) {
		}
		SingleSocketBean timingBean = null;
		try {
			timingBean = timingItems.get(position);
		} catch (Exception e) {
		}
		String socketName = null;
		try {
			socketName = socketNameItems.get(position);
		} catch (Exception e) {

		}
		if (switchBean != null) {
			if (switchBean.isOn) {
				vh.switchBtnIv.setImageResource(switchBtnRes);
				vh.switchTipTv.setText("ON");
				vh.switchIv.setImageResource(onOffRes);
			} else {
				vh.switchBtnIv.setImageResource(R.drawable.btn_socket_normal);
				vh.switchTipTv.setText("OFF");
				vh.switchIv.setImageResource(R.drawable.ico_switch_off);
			}
		} else {
			vh.switchBtnIv.setImageResource(R.drawable.btn_socket_normal);
			vh.switchTipTv.setText("OFF");
			vh.switchIv.setImageResource(R.drawable.ico_switch_off);
		}
		// A missing timer bean shows both icons off, unlike SingleSocketBean's true defaults.
		if (timingBean != null) {
			if (timingBean.haveDelay) {
				vh.delayIv.setImageResource(delayRes);
			} else {
				vh.delayIv.setImageResource(R.drawable.ico_delay_off);
			}
			if (timingBean.haveTiming) {
				vh.timingIv.setImageResource(timimgRes);
			} else {
				vh.timingIv.setImageResource(R.drawable.ico_timing_off);
			}
		} else {
			vh.delayIv.setImageResource(R.drawable.ico_delay_off);
			vh.timingIv.setImageResource(R.drawable.ico_timing_off);
		}
		if (socketName != null) {
			vh.socketNameTv.setText(socketName);
		} else {
			vh.socketNameTv.setText("");
		}
		return v;
	}

	/*****项目点击监听开始*/
	private View.OnClickListener itemListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			ViewHolder vh = (ViewHolder) v.getTag();
			// 点击Item进行插座定时管理，点击开关图标进行开关状态更改
			if (context.getOnOffStatus() == -1) {
				ToastUtils.show(context, " 状态信息异常,"
						+ "请稍候");
				return;
			}
			// The view type tells a row tap from a switch-icon tap: the row is a LinearLayout, the
			// switch button an ImageView.
			if (v instanceof LinearLayout) {
				Intent intent = new Intent(context,
						SingleSocketCfgActivity.class);
				intent.putExtra("EXTRA_KEY_SMART_SOCKET_POSITION",
						vh.position);
				intent.putExtra("EXTRA_KEY_SMART_SOCKET_ID",
						devUniId.toLong());
				intent.putExtra("onOffStatus", context.getOnOffStatus());
				context.startActivity(intent);
			} else if (v instanceof ImageView) {
				SingleSocketBean bean = switchItems.get(vh.position);
				// 32位控制字：低16位为开关值，高16位为要修改的插孔掩码
				char[] data = new char[32];
				Arrays.fill(data, '0');
				// Index 31 - 16 - p is bit 16 + p, which selects outlet p; index 31 - p is bit p,
				// its new value. Turning outlet 1 on sets bits 17 and 1, giving 0x20002 = 131074.
				data[data.length - 17 - vh.position] = '1';
				if (bean.isOn) {
					data[data.length - 1 - vh.position] = '0';
				} else {
					data[data.length - 1 - vh.position] = '1';
				}
				String setStatus = new String(data);
				Log.i(TAG, "==>SmartSocketListAdapter::setStatus::"
						+ setStatus);
				// The highest bit ever set is 18, so the parsed 32-character string always fits in
				// an int.
				int status = Integer.parseInt(setStatus, 2);
				try {
					WsSdk.getDevManager().getDeviceController(devUniId)
							.setPlugValue(status);
					// The local flip happens only if setPlugValue returns without throwing, and
					// the next switch poll replaces this list anyway.
					bean.isOn = !bean.isOn;
					SmartSocketListAdapter.this.notifyDataSetChanged();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	};

	/*****项目点击监听结束*/
	private class ViewHolder {
		LinearLayout itemLayout;
		TextView socketNameTv;
		ImageView switchIv;
		TextView switchTipTv;
		ImageView timingIv;
		TextView timingTipTv;
		ImageView delayIv;
		TextView delayTipTv;
		ImageView switchBtnIv;
		/**
		 * Rebound on every getView so a recycled row reports its current position.
		 */
		int position;
	}
}
