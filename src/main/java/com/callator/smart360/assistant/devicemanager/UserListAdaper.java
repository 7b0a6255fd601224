/*
 * Shows a list of users, with name and phone number, in one row each. The adapter keeps its own
 * copy of the supplied list, so only setData changes what is shown. getView reuses row views
 * through a ViewHolder and indents each row's bottom divider, except on the last row, where it
 * spans the full width. The divider spacing requires the Context to be a BaseActivity, because it
 * reads the screen density from it.
 */
package com.callator.smart360.assistant.devicemanager;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.callator.smart360.base.BaseActivity;
import com.briroto.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 用户列表适配器
 */
public class UserListAdaper extends BaseAdapter {

    private final String TAG = UserListAdaper.class.getSimpleName();
    private List<SBUserInfo> mUserListData = null;
    private Context mContext;

    public UserListAdaper(Context context,List<SBUserInfo> userInfos){
        this.mContext = context;
        setUserInfosList(userInfos);
    }

    /**
     * 设置当前要显示的数据
     * @param userInfos
     */
    private void setUserInfosList(List<SBUserInfo> userInfos){
        // A null list becomes an empty one; otherwise the list is copied.
        if (userInfos == null) {
            mUserListData = new ArrayList<SBUserInfo>();
        } else {
            mUserListData = new ArrayList<SBUserInfo>(userInfos);
        }
    }

    /**
     * 设置Adapter当前要显示的数据
     * @param userInfos
     */
    public void setData(List<SBUserInfo> userInfos){
        setUserInfosList(userInfos);
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (null == convertView) {
            holder = new ViewHolder();
            convertView = View.inflate(mContext, R.layout.box_user_listview_item, null);
            holder.name = (TextView) convertView.findViewById(R.id.user_item_name_txv);
            holder.phone = (TextView) convertView.findViewById(R.id.user_item_phone_txv);
            holder.belowDivierView = convertView.findViewById(R.id.user_item_below_divier);
            convertView.setTag(holder);
        } else {
            holder =  (ViewHolder) convertView.getTag();
        }

        holder.position = position;
        holder.phone.setText(mUserListData.get(position).mPhoneNum);
        holder.name.setText(mUserListData.get(position).mUserName);

        // Visibility is reset on every bind because the row view may be recycled.
        holder.belowDivierView.setVisibility(View.VISIBLE);
        LinearLayout.LayoutParams param = (LinearLayout.LayoutParams)holder.belowDivierView.getLayoutParams();

        // For example, with a screen density of 2.0 the non-last rows get a 30 px left margin,
        // while the last row's divider gets 0.
        if(position == mUserListData.size() - 1){
            param.leftMargin = 0;
        }else{
            param.leftMargin = (int)(((BaseActivity)mContext).getScreenDensity() * 15);
        }

        return convertView;
    }

    @Override
    public int getCount() {
        return mUserListData.size();
    }

    @Override
    public Object getItem(int position) {
        return mUserListData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Static, so a holder keeps no reference to the adapter; it caches the row's child views
     * looked up at inflation.
     */
    static class ViewHolder {
        private int position;
        private View belowDivierView;
        private TextView name;
        private TextView phone;
    }
}
