/*
 * Shows wallet entry names in a list, one per row, with a normal divider under each row. The last
 * row shows a bottom divider instead. The name array is held by reference, and changeData replaces
 * it and redraws the list.
 */
package com.callator.smart360.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.briroto.R;

public class WalletItemAdapter extends BaseAdapter {

    private Context mContext;
    private LayoutInflater mInflater;

    private String[] mItemNames;

    public WalletItemAdapter(Context context,String[] itemNames) {
        mContext = context;
        mInflater = LayoutInflater.from(mContext);
        setmItemNames(itemNames);
    }

    /**
     * @param itemNames - 数据源
     */
    public void changeData(String[] itemNames) {
        setmItemNames(itemNames);
        notifyDataSetChanged();
    }

    /**
     * 设置mItemNames
     * @param itemNames
     */
    private void setmItemNames(String[] itemNames){
        // A null array becomes an empty one, so the list shows no rows and getCount returns 0.
        if (itemNames != null) {
            mItemNames = itemNames;
        } else {
            mItemNames = new String[]{};
        }
    }

    @Override
    public int getCount() {
        return mItemNames.length;
    }

    @Override
    public Object getItem(int position) {
        return mItemNames[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder vh;
        if (convertView == null) {
            // Views are looked up once per new row and kept in the holder stored as the view's
            // tag.
            convertView = mInflater.inflate(R.layout.wallet_list_item, null);
            vh = new ViewHolder();
            convertView.setTag(vh);
            vh.itemName = (TextView) convertView.findViewById(R.id.wallet_list_item_name_tv);
            vh.dividerView = convertView.findViewById(R.id.wallet_list_item_divider_view);
            vh.lastDividerView = convertView.findViewById(R.id.wallet_list_item_last_divider_view);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }

        // Both dividers are set on every bind, since recycled rows keep their earlier visibility.
        // With 4 names, only row 3 shows the bottom divider.
        if(position == mItemNames.length - 1){
        	vh.dividerView.setVisibility(View.GONE);
            vh.lastDividerView.setVisibility(View.VISIBLE);
        } else{
        	vh.dividerView.setVisibility(View.VISIBLE);
            vh.lastDividerView.setVisibility(View.GONE);
        }
        
        String name = mItemNames[position];
        
        vh.itemName.setText(name);
        return convertView;
    }

    private class ViewHolder {
        TextView itemName;
        View dividerView;
        View lastDividerView;
    }
}
