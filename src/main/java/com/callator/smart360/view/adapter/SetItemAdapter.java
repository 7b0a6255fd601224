/*
 * Builds the settings list from an array of labels, held by reference. Row 0 is laid out unlike
 * the rest: its right-hand area shows the current custom service value from the user singleton,
 * and its item layout is hidden. Row 5 may show a marker for an unread update log. The last row
 * swaps the normal divider for a bottom divider.
 */
package com.callator.smart360.view.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.callator.smart360.base.BaseActivity;
import com.callator.smart360.model.user.UserEntity;
import com.briroto.R;

public class SetItemAdapter extends BaseAdapter {

    private BaseActivity mContext;
    private LayoutInflater mInflater;

    private String[] items;

    public SetItemAdapter(BaseActivity context, String[] items) {
        mContext = context;
        setItems(items);
        mInflater = LayoutInflater.from(context);
    }

    public void setItems(String[] items) {
        if (items == null) {
            // A null array becomes an empty one, so getCount returns 0.
            this.items = new String[] {};
        } else {
            this.items = items;
        }
    }

    @Override
    public int getCount() {
        return items.length;
    }

    @Override
    public Object getItem(int position) {
        return items[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder vh;
        if (convertView == null) {
            vh = new ViewHolder();
            convertView = mInflater.inflate(R.layout.set_listview_item, null);
            convertView.setTag(vh);
            vh.nameTv = (TextView) convertView.findViewById(R.id.set_item_name_tv);
            vh.valueTv = (TextView) convertView.findViewById(R.id.set_item_value_tv);
            vh.rightLayout = (LinearLayout) convertView.findViewById(R.id.set_item_right_layout);
            vh.divierView = convertView.findViewById(R.id.set_item_divier_view);
            vh.lastDivierView = convertView.findViewById(R.id.set_item_last_divier_view);
            vh.mItemLayout = (LinearLayout) convertView.findViewById(R.id.set_item_layout);
            vh.newUpdateLogIv = (ImageView) convertView.findViewById(R.id.set_item_name_tv_have_new_update_log_iv);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }
        // Reset first, because a recycled view may still show the marker from row 5.
        vh.newUpdateLogIv.setVisibility(View.GONE);
        // The marker appears only at position 5, and only while the update log is unread.
        if (position == 5 && !UserEntity.getInstance().isReadedUpdateLog(mContext)) {
            vh.newUpdateLogIv.setVisibility(View.VISIBLE);
        }
        if (position == 0) {
            vh.lastDivierView.setVisibility(View.GONE);
            vh.mItemLayout.setVisibility(View.GONE);
            vh.rightLayout.setVisibility(View.VISIBLE);
            vh.valueTv.setText(UserEntity.getInstance().getCurrentCustomService());
        } else {
            // INVISIBLE rather than GONE keeps the space of the right-hand area in rows other than
            // 0.
            vh.rightLayout.setVisibility(View.INVISIBLE);
            vh.lastDivierView.setVisibility(View.VISIBLE);
            vh.mItemLayout.setVisibility(View.VISIBLE);
        }

        vh.nameTv.setText(items[position]);
        //最后一条数据隐藏普通分界线, 显示底部分界线
        if (position == getCount() - 1) {
            // This block runs after the row-0 block, so its lastDivierView setting wins. With a
            // one-label array, row 0 is also the last row and ends with the bottom divider
            // visible.
            vh.divierView.setVisibility(View.GONE);
            vh.lastDivierView.setVisibility(View.VISIBLE);
        } else {
            vh.divierView.setVisibility(View.VISIBLE);
            vh.lastDivierView.setVisibility(View.GONE);
        }
        return convertView;
    }

    private class ViewHolder {
        TextView nameTv;
        TextView valueTv;
        LinearLayout rightLayout;
        View divierView;
        View lastDivierView;
        LinearLayout mItemLayout;
        ImageView newUpdateLogIv;
    }
}
