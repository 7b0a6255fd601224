/*
 * Adapts a list of SBDevice entries for a ListView, showing each device's name with a right-side
 * indicator and a divider below it. The list is copied both on construction and in setData, and
 * setData also makes the view redraw.
 */
package com.callator.smart360.assistant.smarthome;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.callator.smart360.assistant.devicemanager.SBDevice;
import com.callator.smart360.base.BaseActivity;
import com.briroto.R;

import java.util.ArrayList;
import java.util.List;

public class SceneTaskAdapter extends BaseAdapter {
	
	class ViewHolder {
		ImageView rightBar;
		TextView name;
		View belowDividerView;
		int position;
	}
	
	private Context mContext;
	private List<SBDevice> mSceneTaskData;
	public SceneTaskAdapter(Context context, List<SBDevice> list) {
		mContext = context;
		setSceneTask(list);
	}
	/**
	 * Copies the given list so later changes to the caller's list do not reach the adapter; null
	 * becomes an empty list, giving a count of zero.
	 */
	private void setSceneTask(List<SBDevice> list) {
		if (list == null) {
			mSceneTaskData = new ArrayList<SBDevice>();
		} else {
			mSceneTaskData = new ArrayList<SBDevice>(list);
		}
	}
	
	public void setData(List<SBDevice> list) {
		setSceneTask(list);
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Rows are recycled: a new row is inflated and its views cached in a ViewHolder tag only
		// when convertView is null.
		ViewHolder vh = null;
        if(convertView == null) {
        	vh = new ViewHolder();
            convertView = View.inflate(mContext, R.layout.assi_layout_list_item, null);
            vh.name = (TextView) convertView.findViewById(R.id.item_title);
            vh.rightBar = (ImageView) convertView.findViewById(R.id.item_right_bar);
            vh.rightBar.setVisibility(View.VISIBLE);
            vh.belowDividerView = convertView.findViewById(R.id.item_divider);
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }
        vh.position = position;
        vh.name.setText(mSceneTaskData.get(position).mDevInfo.mDevName);
        // The divider spans the full width under the last row and is indented 15 dp elsewhere; for
        // example, a density of 2.0 gives a 30 pixel margin. The cast requires the context to be a
        // BaseActivity.
        LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) vh.belowDividerView.getLayoutParams();
        if (position == mSceneTaskData.size()-1) {
        	param.leftMargin = 0;
        } else {
        	param.leftMargin = (int) (((BaseActivity) mContext).getScreenDensity() * 15);
        }
        return convertView;
	}

	@Override
	public int getCount() {
		return mSceneTaskData.size();
	}

	@Override
	public Object getItem(int position) {
		return mSceneTaskData.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids change when setData reorders the list.
		return position;
	}

}
