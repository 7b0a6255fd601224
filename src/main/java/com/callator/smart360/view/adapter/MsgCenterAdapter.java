/*
 * Feeds a message list view in which each row shows a type icon, title, creation date and intro
 * text, plus a selection radio that appears only in delete mode. The adapter keeps its own copies
 * of the message list and of a map from position to selected state. changeData replaces both,
 * together with the mode, and then redraws. A caller changes selection by passing a new map, not
 * by editing one it already holds. Row views are recycled through a holder stored as each view's
 * tag.
 */
package com.callator.smart360.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.callator.smart360.model.msg.MessageBasePkg;
import com.briroto.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class MsgCenterAdapter extends BaseAdapter {

    /**
     * Row modes: normal hides the selection radio, and delete shows it with its checked state.
     */
    public static final int ITEM_STATUS_NORMAL = 1;
    public static final int ITEM_STATUS_DELETE = 2;

    private Context mContext;
    private LayoutInflater mInflater;

    private ArrayList<MessageBasePkg> mList;
    /**
     * Keys are list positions. A missing key reads as unselected in getView.
     */
    private Map<Integer, Boolean> mSelectedMap;

    private int itemStatus = ITEM_STATUS_NORMAL;

    /**
     * state is expected to be ITEM_STATUS_NORMAL or ITEM_STATUS_DELETE. Any other value acts like
     * normal, because getView only tests for delete.
     */
    public MsgCenterAdapter(Context context, ArrayList<MessageBasePkg> list,
                            Map<Integer, Boolean> selectedMap, int state) {
        mContext = context;
        mInflater = LayoutInflater.from(mContext);
        setmList(list);
        setmSelectedMap(selectedMap);
        this.itemStatus = state;
    }

    public void setmSelectedMap(Map<Integer, Boolean> selectedMap) {
        if (selectedMap == null) {
            mSelectedMap = new HashMap<Integer, Boolean>();
        } else {
            // Copied, so later edits to the caller's map are not seen until changeData passes a
            // map again.
            mSelectedMap = new HashMap<Integer, Boolean>(selectedMap);
        }
    }

    public void setmList(ArrayList<MessageBasePkg> list) {
        if (list == null) {
            mList = new ArrayList<MessageBasePkg>();
        } else {
            // A null list becomes an empty one, so getCount returns 0 instead of throwing.
            mList = new ArrayList<MessageBasePkg>(list);
        }
    }

    /**
     * @param list          - 数据源
     * @param selectedMap   - 每个数据前面选取框的选中状态, true为选中，false为未选中
     * @param state         - 列表项状态，ITEM_STATUS_NORMAL 或 ITEM_STATUS_DELETE
     */
    public void changeData(ArrayList<MessageBasePkg> list,
                           Map<Integer, Boolean> selectedMap, int state) {
        setmList(list);
        setmSelectedMap(selectedMap);
        itemStatus = state;
        // The redraw comes after all three fields are set, so rows see a matching list, map and
        // mode.
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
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
            // Views are looked up once per inflated row and cached in the holder, so recycled rows
            // skip the lookups.
            convertView = mInflater.inflate(R.layout.msg_center_listview_item, null);
            vh.msgCenterItemLayout = (LinearLayout) convertView.findViewById(R.id.msg_center_msg_item_layout);
            vh.msgCenterItemIconIv = (ImageView) convertView.findViewById(R.id.msg_center_msg_icon_iv);
            vh.msgCenterItemDeleteIv = (ImageView) convertView.findViewById(R.id.msg_center_msg_delete_radio);
            vh.msgCenterItemTitleTv = (TextView) convertView.findViewById(R.id.msg_center_msg_title_tv);
            vh.msgCenterItemTimeTv = (TextView) convertView.findViewById(R.id.msg_center_msg_time_tv);
            vh.msgCenterItemContentDescTv = (TextView) convertView.findViewById(R.id.msg_center_msg_desc_tv);
            vh.msgCenterDivierview = convertView.findViewById(R.id.msg_center_msg_divier_view);
            vh.msgCenterLastview = convertView.findViewById(R.id.msg_center_msg_below_view);
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }
        MessageBasePkg msg = mList.get(position);
        // 当为删除状态时才显示选取框
        if (itemStatus == ITEM_STATUS_DELETE) {
            vh.msgCenterItemDeleteIv.setVisibility(View.VISIBLE);
            try {
                // Unboxing a missing key throws a NullPointerException, which the catch below
                // turns into the unchecked radio. For example, an empty map in delete mode shows
                // every radio unchecked.
                boolean isCheck = mSelectedMap.get(position);
                if (isCheck) {
                    vh.msgCenterItemDeleteIv.setImageResource(R.drawable.radio_pressed);

                } else {
                    vh.msgCenterItemDeleteIv.setImageResource(R.drawable.radio_normal);
                }
            } catch (Exception e) {
                vh.msgCenterItemDeleteIv.setImageResource(R.drawable.radio_normal);
            }

        } else {
            vh.msgCenterItemDeleteIv.setVisibility(View.GONE);
        }
        // Only the last row shows the bottom view instead of the divider. With 3 messages, that is
        // row 2.
        if (position == mList.size() - 1) {
            vh.msgCenterLastview.setVisibility(View.VISIBLE);
            vh.msgCenterDivierview.setVisibility(View.GONE);
        } else {
            vh.msgCenterLastview.setVisibility(View.GONE);
            vh.msgCenterDivierview.setVisibility(View.VISIBLE);
        }

        // A type that is not a number keeps the default 1, the notice icon. Numbers outside 1 to 5
        // match no case, so no icon is set here.
        int type = 1;
        try {
            type = Integer.parseInt(msg.getType());
        } catch (Exception e) {

        }
        switch (type) {
            case 1:
                vh.msgCenterItemIconIv.setImageResource(R.drawable.msg_center_notice);
                break;
            case 2:
                vh.msgCenterItemIconIv.setImageResource(R.drawable.msg_center_money);
                break;
            case 3:
                vh.msgCenterItemIconIv.setImageResource(R.drawable.msg_center_order);
                break;
            case 4:
                vh.msgCenterItemIconIv.setImageResource(R.drawable.msg_center_integral);
                break;
            case 5:
                vh.msgCenterItemIconIv.setImageResource(R.drawable.msg_center_vouchers);
                break;
        }
        // Only the date part is shown; Date reads getCreateTime as milliseconds since the epoch.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        String time = sdf.format(new Date(msg.getCreateTime()));

        vh.msgCenterItemTitleTv.setText(msg.getTitle());
        vh.msgCenterItemTimeTv.setText(time);
        vh.msgCenterItemContentDescTv.setText(msg.getContentIntro());

        return convertView;
    }

    private class ViewHolder {
        LinearLayout msgCenterItemLayout;
        ImageView msgCenterItemIconIv;
        ImageView msgCenterItemDeleteIv;
        TextView msgCenterItemTitleTv;
        TextView msgCenterItemTimeTv;
        TextView msgCenterItemContentDescTv;
        View msgCenterDivierview;
        View msgCenterLastview;
    }
}
