/*
 * Feeds a list view with one row per SBDeviceInfo, showing its mBrandName. The adapter keeps its
 * own copy of the list, which setData replaces whole. getView reuses rows through a ViewHolder
 * kept in the row's tag and sets each row's divider margin from its position.
 */
package com.callator.smart360.assistant.smarthome;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.callator.smart360.assistant.devicemanager.SBDeviceInfo;
import com.briroto.R;

import java.util.ArrayList;
import java.util.List;

/**
 * One row per smart-device brand found by the box (its brand name).
 */
public class SearchSmartDevAdapter extends BaseAdapter {

	private Context mContext;
	private List<SBDeviceInfo> mDevList;

	public SearchSmartDevAdapter(Context context, List<SBDeviceInfo> devList) {
		mContext = context;
		setDevList(devList);
	}

	private void setDevList(List<SBDeviceInfo> devList) {
		// Copies the list, so later changes to the caller's list do not reach the adapter until
		// setData is called again. A null list becomes an empty one, so getCount returns 0 instead
		// of failing.
		mDevList = devList == null ? new ArrayList<SBDeviceInfo>() : new ArrayList<SBDeviceInfo>(devList);
	}

	public void setData(List<SBDeviceInfo> devList) {
		setDevList(devList);
		// Without this the list view keeps drawing the old rows.
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mDevList.size();
	}

	@Override
	public Object getItem(int position) {
		return mDevList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A recycled row already carries its holder in its tag, so findViewById runs only when a
		// row is first inflated.
		if (convertView == null) {
			convertView = View.inflate(mContext, R.layout.assi_layout_list_item, null);
			holder = new ViewHolder();
			holder.name = (TextView) convertView.findViewById(R.id.item_title);
			holder.divider = convertView.findViewById(R.id.item_divider);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.name.setText(mDevList.get(position).mBrandName);
		// Rows are separated by an indented divider; the last row's runs full width.
		if (holder.divider != null && holder.divider.getLayoutParams() instanceof LinearLayout.LayoutParams) {
			LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) holder.divider.getLayoutParams();
			// The margin is set on every bind because a recycled row may have been the last row
			// before. The indent is 15 dp in pixels: at density 2.0 it is 30 px. With 3 rows,
			// position 2 gets 0.
			param.leftMargin = position == mDevList.size() - 1 ? 0
					: (int) (15 * mContext.getResources().getDisplayMetrics().density);
			holder.divider.setLayoutParams(param);
		}
		return convertView;
	}

	private static class ViewHolder {
		TextView name;
		View divider;
	}
}
