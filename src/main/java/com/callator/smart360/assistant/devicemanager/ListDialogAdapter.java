/*
 * Adapter that shows a list of SBWifiInfo as text rows in a picker. It holds a private copy of the
 * list, which the constructor fills and setData replaces before the view is told to redraw. Each
 * row shows the network's SSID.
 */
package com.callator.smart360.assistant.devicemanager;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.briroto.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of Wi-Fi names (the networks a box can see) for the SSID picker. The row layout
 * assi_dialog_list_item is a single TextView.
 */
public class ListDialogAdapter extends BaseAdapter {

    private Context mContext;
    private List<SBWifiInfo> mWifiList;

    public ListDialogAdapter(Context context, List<SBWifiInfo> wifiList) {
        mContext = context;
        setWifiList(wifiList);
    }

    private void setWifiList(List<SBWifiInfo> wifiList) {
        // A null list becomes empty and any other list is copied, so later changes to the caller's
        // list do not show until setData is called again.
        mWifiList = wifiList == null ? new ArrayList<SBWifiInfo>() : new ArrayList<SBWifiInfo>(wifiList);
    }

    public void setData(List<SBWifiInfo> wifiList) {
        setWifiList(wifiList);
        // This asks the attached view to query getCount and getView again for the new copy.
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mWifiList.size();
    }

    @Override
    public Object getItem(int position) {
        return mWifiList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position serves as the id, so ids are not stable across setData.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // A recycled row is reused as is; only a fresh row is inflated.
            convertView = View.inflate(mContext, R.layout.assi_dialog_list_item, null);
        }
        // A null entry shows as an empty row, and the cast below relies on the row layout's root
        // being the TextView.
        SBWifiInfo info = mWifiList.get(position);
        ((TextView) convertView).setText(info == null ? "" : info.mSsid);
        return convertView;
    }
}
