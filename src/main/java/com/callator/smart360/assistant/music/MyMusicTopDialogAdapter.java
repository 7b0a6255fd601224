/*
 * Shows a private copy of a box list as rows of location plus name, the online or offline label,
 * and a mark on the row whose serial number equals mDefBoxSN. setData and setDefBoxSN each replace
 * their state and call notifyDataSetChanged. Rows are recycled through the ViewHolder stored as
 * the view's tag.
 */
package com.callator.smart360.assistant.music;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.callator.smart360.assistant.devicemanager.SBBoxInfo;
import com.briroto.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The boxes of the "select box" popup of the music screen: environment and name, online state,
 * and a mark on the box whose music is shown (defBoxSN). The row's tag is its ViewHolder.
 */
public class MyMusicTopDialogAdapter extends BaseAdapter {

    private Context mContext;
    private List<SBBoxInfo> mBoxInfos;
    /**
     * null marks no row, because getView only matches a non-null serial number.
     */
    private String mDefBoxSN;

    public MyMusicTopDialogAdapter(Context context, List<SBBoxInfo> boxInfos, String defBoxSN) {
        mContext = context;
        mDefBoxSN = defBoxSN;
        setBoxInfos(boxInfos);
    }

    private void setBoxInfos(List<SBBoxInfo> boxInfos) {
        // Copies the list, so later changes by the caller do not reach the rows until setData. A
        // null list becomes an empty one and getCount returns 0.
        mBoxInfos = boxInfos == null ? new ArrayList<SBBoxInfo>() : new ArrayList<SBBoxInfo>(boxInfos);
    }

    public void setData(List<SBBoxInfo> boxInfos) {
        setBoxInfos(boxInfos);
        notifyDataSetChanged();
    }

    public void setDefBoxSN(String defBoxSN) {
        mDefBoxSN = defBoxSN;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mBoxInfos.size();
    }

    @Override
    public Object getItem(int position) {
        return mBoxInfos.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder vh;
        if (convertView == null) {
            convertView = View.inflate(mContext, R.layout.assi_dialog_my_music_list_item, null);
            vh = new ViewHolder();
            vh.nameTv = (TextView) convertView.findViewById(R.id.assi_box_list_item_name);
            vh.stateTv = (TextView) convertView.findViewById(R.id.assi_box_list_item_onoff);
            vh.smartSelectedIv = (ImageView) convertView.findViewById(R.id.my_music_top_item_selected_iv);
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }
        SBBoxInfo boxInfo = mBoxInfos.get(position);
        String env = boxInfo.mEnvironment == null ? "" : boxInfo.mEnvironment;
        // The environment and the name are joined with no separator. A missing part simply drops
        // out, and if both are missing the row shows nothing.
        vh.nameTv.setText(env + (boxInfo.mName == null ? "" : boxInfo.mName));
        vh.stateTv.setText(boxInfo.mIsOnline ? "在线" : "离线");
        // The label and colour are set on every bind, because a recycled row may still carry the
        // other state.
        vh.stateTv.setTextColor(boxInfo.mIsOnline ? Color.parseColor("#FE6869") : Color.parseColor("#999999"));
        boolean selected = mDefBoxSN != null && mDefBoxSN.equals(boxInfo.mSn);
        // INVISIBLE rather than GONE keeps the mark's space, so rows with and without the mark
        // keep the same layout.
        vh.smartSelectedIv.setVisibility(selected ? View.VISIBLE : View.INVISIBLE);
        return convertView;
    }

    public static class ViewHolder {
        public TextView nameTv;
        public TextView stateTv;
        /** Visible on the box whose music is shown. */
        public ImageView smartSelectedIv;
    }
}
