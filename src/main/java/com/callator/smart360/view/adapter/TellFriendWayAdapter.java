/*
 * Shows a list of share-way labels, one text view per row. The labels come from an array held by
 * reference, and changeData replaces it and redraws.
 */
package com.callator.smart360.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.briroto.R;

public class TellFriendWayAdapter extends BaseAdapter {

    private Context mContext;
    private LayoutInflater mInflater;

    private String[] ways;

    public TellFriendWayAdapter(String[] ways, Context context) {
        // A null array becomes an empty one, so getCount returns 0 and the list shows no rows.
        setWays(ways);
        mContext = context;
        mInflater = LayoutInflater.from(mContext);
    }

    public void setWays(String[] ways) {
        if (ways == null) {
            this.ways = new String[] {};
        } else {
            this.ways = ways;
        }
    }

    /**
     * @param ways - 数据源
     */
    public void changeData(String[] ways) {
        setWays(ways);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return ways.length;
    }

    @Override
    public Object getItem(int position) {
        return ways[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder vh;
        if (convertView == null) {
            // Rows are inflated once and reused, and the holder caches the text view lookup.
            convertView = mInflater.inflate(R.layout.tell_friend_way_list_item, null);
            vh = new ViewHolder();
            vh.WayNameTv = (TextView) convertView
                    .findViewById(R.id.tell_friend_way_name_tv);
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }
        // Concatenating with "" shows a null entry as the text "null".
        vh.WayNameTv.setText("" + ways[position]);
        return convertView;
    }

    private class ViewHolder {
        TextView WayNameTv;
    }
}
