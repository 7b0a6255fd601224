/*
 * Backs a reminder list for one box, keeping the engine-side SBRemindInfo objects in mData and a
 * parallel list of UI-side RemindInfo copies in mRemindData, which is what the rows display.
 * mSelectMap holds each event ID's checkbox state. In normal mode, tapping a row's execute icon
 * flips that reminder locally and sends an update to the box engine. In delete mode, deleteEvent
 * gathers the checked reminders into mDeleteRemind and sends a delete request. The anonymous
 * observer receives the engine's replies: it undoes a failed toggle, or it removes the deleted
 * entries from every list. The execute and delete paths require the adapter's Context to be a
 * BoxRemindActivity, because both cast it to read the box serial number.
 */
package com.callator.smart360.assistant.devicemanager;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.callator.smart360.Smart360Application;
import com.callator.smart360.assistant.common.AssiContacts;
import com.callator.smart360.assistant.common.AssiUtils;
import com.callator.smart360.assistant.model.observer.IEngineObserver;
import com.callator.smart360.assistant.model.observer.ObserverFactory;
import com.callator.smart360.assistant.model.service.AssistantServiceUtils;
import com.callator.smart360.util.LogMgr;
import com.callator.smart360.util.ToastUtils;
import com.briroto.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 盒子提醒信息Adapter
 */
public class BoxRemindAdapter extends BaseAdapter {

    /**
     * Mode constants stored in mItemType; getView shows the execute icon in ITEM_TYPE_NORMAL and
     * the select icon in ITEM_TYPE_DELETE.
     */
    public final int ITEM_TYPE_NORMAL = 0;
    public final int ITEM_TYPE_DELETE = 1;
    public final int old_type = ITEM_TYPE_NORMAL, new_type = ITEM_TYPE_DELETE;
    private final String TAG = BoxRemindAdapter.class.getSimpleName();

    /**
     * Current mode, read by getView on every bind, so a mode change only shows after
     * notifyDataSetChanged.
     */
    private int mItemType = ITEM_TYPE_NORMAL;

    /**各提醒事件的选中状态*/
    private HashMap<String, Boolean> mSelectMap = null;

    /**
     * Engine-side reminders; deleteEvent looks up the selected entries here to build the delete
     * request, and the objects it finds are the same instances later removed from this list.
     */
    private ArrayList<SBRemindInfo> mData;
    /**
     * UI rows, built one per mData entry and in the same order; getCount, getItem and getView all
     * read this list.
     */
    private ArrayList<RemindInfo> mRemindData;
    private MyClickListener mClickListener = null;
    private Context mContext;
    /**
     * The reminder whose execute flag was last flipped; the observer uses it to roll the flip back
     * when the engine reports failure.
     */
    private RemindInfo mSelectRemind = null;
    /**
     * Reminders sent in the latest delete request, kept until the delete reply arrives so the same
     * entries can be removed locally.
     */
    private ArrayList<SBRemindInfo> mDeleteRemind = null;

    /**
     * 需要监听的事件
     */
    private List<String> events = null;
    /**
     * Row icons are cycled by position modulo the array length, so the colours repeat every three
     * rows.
     */
    private int[] imgResArrays = new int[]{R.drawable.icon_memo_red, R.drawable.icon_memo_blue, R.drawable.icon_memo_yellow};

    /**
     * The two reply actions are listed before any request is made, because both request paths
     * register the observer with this list.
     */
    public BoxRemindAdapter(Context ctx, ArrayList<SBRemindInfo> data) {
        this.mContext = ctx;
        mSelectMap = new HashMap<String, Boolean>();
        events = new ArrayList<String>();
        events.add(AssiContacts.BoxAction.RET_ASK_UPDATE_REMIND);
        events.add(AssiContacts.BoxAction.RET_ASK_DELETE_REMIND);
        setListData(data, ITEM_TYPE_NORMAL);
    }

    /**
     * 设置显示的数据
     * @param data
     * @param itemType
     */
    private void setListData(ArrayList<SBRemindInfo> data, int itemType) {
        // A null list becomes an empty one; otherwise the list is copied, so later changes to the
        // caller's list do not reach the adapter.
        if(data == null){
            mData = new ArrayList<SBRemindInfo>();
        }else {
            mData = new ArrayList<SBRemindInfo>(data);
        }

        // Each event ID starts unselected; an ID that was already in the map is reset to false.
        for(SBRemindInfo mInfo : mData){
            if(mInfo != null) {
                mSelectMap.put(mInfo.mEventId, false);
            }
        }

        // Rebuilds the UI rows from the new data before the mode is applied.
        initRemindListData(mData);
        mItemType = itemType;
    }

    /**
     * 从盒子引擎端提醒实体转换成UI端提醒实体
     * @param remindInfoList
     */
    private void initRemindListData(ArrayList<SBRemindInfo> remindInfoList){

        // The existing list is cleared rather than replaced, so the same list object serves every
        // data refresh.
        if(mRemindData == null){
            mRemindData = new ArrayList<RemindInfo>();
        }else {
            mRemindData.clear();
        }

        for(SBRemindInfo remidInfo : remindInfoList) {
            mRemindData.add(sbRemindInfoParse2RemindInfo(remidInfo));
        }
    }

    /**
     * Replaces both lists and the mode, then redraws the view.
     */
    public void setData(ArrayList<SBRemindInfo> data, int itemType) {
        setListData(data, itemType);
        notifyDataSetChanged();
    }

    /**
     * 改变item类型
     * @param itemType 传入ITEM_TYPE_NORMAL改变为可操作状态，传入ITEM_TYPE_DELETE改变为可删除状态
     */
    public void changeStatue(int itemType) {
        // Going back to ITEM_TYPE_NORMAL clears every checkbox, so a later delete mode starts with
        // nothing checked.
        mItemType = itemType;
        //当改变为可操作状态时，所有选项不可选并重置
        if(mItemType == ITEM_TYPE_NORMAL) {
            selectAllItem(false);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mRemindData.size();
    }

    @Override
    public Object getItem(int position) {
        return mRemindData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * 获得当前Adapter的状态
     * @return
     */
    public int getItemType() {
        return mItemType;
    }

    /**
     * 适配器的视图holder
     */
    class ViewHolder {

        ImageView mItemImg;
        TextView mEventContentTxv;
        TextView mEventTimeTxv;
        ImageView mItemExecuteImg;
        ImageView mItemSelectImg;
        /**当前item代表的事件ID*/
        String mEventId;

        int position;
    }

    /**
     * 点击监听器
     */
    class MyClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {

            // getView sets this ViewHolder as the tag on both icons, so the click handler knows
            // which row was tapped.
            ViewHolder holder = (ViewHolder) v.getTag();

            if (holder == null) {
                return;
            }

            int id = v.getId();

            // Flips the selection and swaps the icon directly, without a full refresh; for
            // example, an unselected row shows list_item_select_detel and its map value becomes
            // true.
            if (id == R.id.mrd_item_event_select) {
                boolean isSelect = getItemSelect(holder.mEventId);
                //如果当前状态是选中状态
                if (isSelect) {
                    ((ImageView) v).setImageResource(R.drawable.list_item_select_normal);
                } else {
                    ((ImageView) v).setImageResource(R.drawable.list_item_select_detel);
                }
                mSelectMap.put(holder.mEventId, !isSelect);
            } else if (id == R.id.mrd_item_event_execute) {
                // The holder's position was last set in getView, so it indexes the row currently
                // bound to this view.
                notifyItemExecute(holder.position);
            }

        }
    }

    /**
     * 为ItemView填充数据
     *
     * @param position
     * @param convertView
     * @param parent
     * @return
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        RemindInfo mInfo = null;
        ViewHolder mHolder = null;
        // A new row view is inflated only when there is no recycled view; otherwise the holder
        // stored in its tag is reused.
        if (convertView == null) {
            mHolder = new ViewHolder();
            convertView = View.inflate(mContext, R.layout.assi_mrd_item_layout, null);
            mHolder.mItemImg = (ImageView) convertView
                    .findViewById(R.id.mrd_item_img);
            mHolder.mEventContentTxv = (TextView) convertView.findViewById(R.id.mrd_item_event_content);
            mHolder.mEventTimeTxv = (TextView) convertView.findViewById(R.id.mrd_item_event_time);
            mHolder.mItemSelectImg = (ImageView) convertView.findViewById(R.id.mrd_item_event_select);
            mHolder.mItemExecuteImg = (ImageView) convertView.findViewById(R.id.mrd_item_event_execute);
            convertView.setTag(mHolder);
        } else {
            mHolder = (ViewHolder) convertView.getTag();
        }

        //初始化数据
        mInfo = mRemindData.get(position);

        // The select icon is drawn from mSelectMap on every bind, so a recycled view never shows
        // the previous row's state.
        itemSelectState(mInfo.mEventId, mHolder.mItemSelectImg);
        mHolder.mItemImg.setImageResource(getImgResByPosition(position));
        mHolder.mEventTimeTxv.setText(mInfo.mParseTime);
        mHolder.mEventContentTxv.setText(mInfo.mEventContent);
        mHolder.mItemExecuteImg.setImageResource(mInfo.mIsExecute ? R.drawable.list_item_select_on : R.drawable.list_item_select_off);
        // A recycled view may have held another row, so the position and event ID are rewritten on
        // every bind before the icons are tagged.
        mHolder.position = position;
        mHolder.mEventId = mInfo.mEventId;
        mHolder.mItemSelectImg.setTag(mHolder);
        mHolder.mItemExecuteImg.setTag(mHolder);

        // One listener instance is created lazily and shared by every row.
        if(mClickListener == null){
            mClickListener = new MyClickListener();
        }
        mHolder.mItemSelectImg.setOnClickListener(mClickListener);
        mHolder.mItemExecuteImg.setOnClickListener(mClickListener);

        //如果是默认状态
        if (mItemType == ITEM_TYPE_NORMAL) {
            mHolder.mItemExecuteImg.setVisibility(View.VISIBLE);
            mHolder.mItemSelectImg.setVisibility(View.GONE);
        } else {
            //如果是删除状态
            mHolder.mItemExecuteImg.setVisibility(View.GONE);
            mHolder.mItemSelectImg.setVisibility(View.VISIBLE);
        }

        return convertView;
    }

    /**
     * 填充当前item被选中的图标
     * @param eventId
     * @param view
     */
    private void itemSelectState(String eventId, ImageView view){

        if (mSelectMap != null) {
            boolean isSelect = getItemSelect(eventId);

            if (isSelect) {
                view.setImageResource(R.drawable.list_item_select_detel);
            } else {
                view.setImageResource(R.drawable.list_item_select_normal);
            }
        }
    }

    /**
     * 通过事件的key值，判断是否被选中
     * @param eventId
     * @return
     */
    private boolean getItemSelect(String eventId){

        // An ID missing from the map makes get return null, and unboxing that null throws; the
        // catch turns this case into false.
        boolean isSelect = false;
        try {
            isSelect = mSelectMap.get(eventId);
        } catch (Exception e) {

        }

        return isSelect;
    }

    /**
     * 执行提醒操作
     * @param position
     */
    private void notifyItemExecute(int position){
        // Item position comes from the tapped row's holder.
        RemindInfo item = mRemindData.get(position);
        if(item != null) {

            mSelectRemind = item;
            // The flag is flipped before the engine call, so the row reflects the change
            // immediately, and the observer undoes the flip if the update fails.
            mSelectRemind.mIsExecute = !mSelectRemind.mIsExecute;

            //注册需要修改监听事件的监听器
            ObserverFactory.objectSubject().registerObserverOnce(observer, events);

            //调用引擎接口
            AssistantServiceUtils.BoxEngineUpdateRemind(((BoxRemindActivity)mContext).getBoxSN()
                    , remindParse2SBRemindInfo(item));
        }
    }

    /**
     * 当提醒更新监听的回调
     * @param item
     */
    private void notifyItemData(RemindInfo item){
        // mSelectRemind is itself an element of mRemindData, so on success the matching entry
        // already holds the new flag; this loop copies the flag by event ID and the list is then
        // redrawn.
        if(item != null) {

            for(RemindInfo i : mRemindData){
                if(i == null){continue;}
                if(item.mEventId.equals(i.mEventId)){
                    i.mIsExecute = item.mIsExecute;
                    break;
                }
            }

            //通知适配器刷新数据
            notifyDataSetChanged();
        }
    }

    /**
     * 删除被选中的提醒信息
     * @param dataList
     */
    private void notifyItemData(ArrayList<SBRemindInfo> dataList){

        //从mRemindData中删除当前的条目信息
        deleteItemData(mDeleteRemind);

        //清空mDeleteRemind
        if(mDeleteRemind != null) {
            // Each deleted reminder's checkbox entry is dropped and it is removed from mData,
            // keeping the selection map, mData and mRemindData in step.
            for (SBRemindInfo info : mDeleteRemind) {
                if (info != null) {
                    mSelectMap.remove(info.mEventId);
                    mData.remove(info);
                }
            }
            // Clearing the list means a repeated reply removes nothing more.
            mDeleteRemind.clear();
        }

        //通知适配器刷新数据
        notifyDataSetChanged();
    }

    /**
     * For each reminder, removes the first UI row with the same event ID; entries with a null or
     * empty ID on either side are skipped, which also covers a null entry in the input list.
     */
    private void deleteItemData(ArrayList<SBRemindInfo> dataList){

        //从mRemindData中删除当前的条目信息
        RemindInfo i;
        for(SBRemindInfo sbRemindInfo : dataList){
            if(sbRemindInfo == null || sbRemindInfo.mEventId == null || sbRemindInfo.mEventId.length() == 0){
                continue;
            }
            for(int m = 0;m < mRemindData.size();m ++){
                i = mRemindData.get(m);

                if(i == null || i.mEventId == null|| i.mEventId.length() == 0){
                    continue;
                }

                if(i.mEventId.equals(sbRemindInfo.mEventId)){
                    mRemindData.remove(i);
                    break;
                }
            }
        }
    }

    /**
     * 此Adapter的Observer，分别用来处理
     * 更新单条提醒数据的请求和删除单条提醒数据的请求
     */
    private IEngineObserver observer = new IEngineObserver(
            new WeakReference<Smart360Application>(
                    Smart360Application.instance)) {

        @Override
        protected void onChanged(Object data) {
            // Replies arrive as Intents; the action decides whether the reply is for an update or
            // a delete.
            Intent intent = (Intent) data;
            String action = intent.getAction();

            //接收更新单条提醒数据的回调
            if (AssiContacts.BoxAction.RET_ASK_UPDATE_REMIND.equals(action)) {

                // A KEY_RESULT of KEY_RESULT_SUCC keeps the optimistic toggle; any other result
                // flips it back and shows KEY_ERR_MSG in a toast.
                if (intent.getStringExtra("KEY_RESULT").equals("KEY_RESULT_SUCC")) {
                    notifyItemData(mSelectRemind);
                } else {
                    if (mSelectRemind != null) {
                        mSelectRemind.mIsExecute = !mSelectRemind.mIsExecute;
                        notifyDataSetChanged();
                    }
                    String errMsg = intent.getStringExtra("KEY_ERR_MSG");
                    ToastUtils.show(mContext, errMsg);
                }
            } else if (AssiContacts.BoxAction.RET_ASK_DELETE_REMIND.equals(action)) {
                //接收提醒删除回调
                if (intent.getStringExtra("KEY_RESULT").equals("KEY_RESULT_SUCC")) {
                    // On a successful delete, the pending entries are removed locally; on failure
                    // the lists stay unchanged and only the error is shown.
                    notifyItemData(mDeleteRemind);
                } else {
                    String errMsg = intent.getStringExtra("KEY_ERR_MSG");
                    ToastUtils.show(mContext, errMsg);
                }
            }
        }
    };

    /**
     * 将所有条目设置为指定的选中状态
     */
    public boolean selectAllItem(boolean isSelectAll) {

        // Only IDs already present in the map are updated; rows are never added here.
        if (mSelectMap == null) {
            return false;
        }

        Set<String> events = mSelectMap.keySet();
        Iterator<String> event = events.iterator();
        String eventId;

        // put on a key that already exists only replaces its value and is not a structural change,
        // so iterating over the key set at the same time is allowed.
        while (event.hasNext()) {
            eventId = event.next();
            mSelectMap.put(eventId, isSelectAll);
        }

        notifyDataSetChanged();

        return true;
    }

    /**
     * 判断是否全部被选中了
     * @return
     */
    public boolean isSelectAll(){
        // With an empty map the loop never runs, so the method returns true even when there are no
        // rows.
        boolean isSelect = false;
        Set<Map.Entry<String, Boolean>> sets =  mSelectMap.entrySet();
        Iterator<Map.Entry<String, Boolean>> iterator = sets.iterator();
        Map.Entry<String, Boolean> entry;

        while (iterator.hasNext()){
            entry = iterator.next();
            isSelect = entry.getValue();
            if(!isSelect){
                return false;
            }
        }

        return true;
    }

    /**
     * 删除选中的事件
     */
    public void deleteEvent() {
        //获取所有被选中的事件及其Map
        if(mDeleteRemind == null){
            // The list is reused and cleared, so only rows that are currently checked are sent.
            mDeleteRemind = new ArrayList<SBRemindInfo>();
        }
        mDeleteRemind.clear();
        getSeletedRemind(mDeleteRemind);

        // When nothing is checked, no request is made and no observer is registered.
        if(mDeleteRemind == null || mDeleteRemind.size() == 0){
            LogMgr.getInstance().i(TAG, "The selected item is null.");
            return;
        }

        //添加提醒删除监听
        ObserverFactory.objectSubject().registerObserverOnce(observer, events);

        //调用引擎删除提醒接口
        AssistantServiceUtils.BoxEngineDeleteRemind(((BoxRemindActivity)mContext).getBoxSN(), mDeleteRemind);
    }

    /**
     * 获取所有被选中的提醒
     */
    private void getSeletedRemind(ArrayList<SBRemindInfo> remindList){
        // For each checked ID, adds the matching mData entry, or null when no entry has that ID.
        boolean isSelect = false;
        Set<Map.Entry<String, Boolean>> sets =  mSelectMap.entrySet();
        Iterator<Map.Entry<String, Boolean>> iterator = sets.iterator();
        Map.Entry<String, Boolean> entry;

        while (iterator.hasNext()){
            entry = iterator.next();
            isSelect = entry.getValue();
            if(isSelect) {
                remindList.add(getSBRemindByEventId(entry.getKey()));
            }
        }
    }

    /**
     * 通过事件ID从当前列表拿到此事件对应的实体
     * @param eventId
     * @return
     */
    private SBRemindInfo getSBRemindByEventId(String eventId){
        // Linear scan by event ID that skips entries with a null or empty ID and returns the first
        // match.
        for(SBRemindInfo info : mData){
            if(info == null || info.mEventId == null || info.mEventId.length() == 0){
                continue;
            }

            if(info.mEventId.equals(eventId)){
                return info;
            }
        }

        return null;
    }

    /**
     * 当前列表使用的UI专用实体，提醒实体类
     */
    class RemindInfo {

        /**执行的时间*/
        public String mExecuteTime;
        /**格式化后的执行时间*/
        public String mParseTime;
        /**事件的ID*/
        public String mEventId;
        /**事件类型*/
        public String mEventType;
        /**事件详细内容*/
        public String mEventContent;
        /**是否已经执行*/
        public boolean mIsExecute;
        /**是否已经过期*/
        public boolean mIsOverDue;
    }

    /**
     * 从SBRemindInfo 到 RemindInfo 的转换
     */
    private RemindInfo sbRemindInfoParse2RemindInfo(SBRemindInfo info){
        // Copies the fields and also stores mExecuteTime formatted by AssiUtils.formatTimeStr for
        // display.
        RemindInfo ri = new RemindInfo();
        ri.mEventContent = info.mEventContent;
        ri.mEventId = info.mEventId;
        ri.mEventType = info.mEventType;
        ri.mExecuteTime = info.mExecuteTime;
        ri.mParseTime = AssiUtils.getInstance().formatTimeStr(info.mExecuteTime);
        ri.mIsExecute = info.mIsExecute;
        ri.mIsOverDue = info.mIsOverDue;

        return ri;
    }

    /**
     * 从RemindInfo到SBRemindInfo的转换
     */
    private SBRemindInfo remindParse2SBRemindInfo(RemindInfo info){

        // A null input returns null; otherwise every field except the formatted time is copied
        // back.
        if(info == null){
            return null;
        }

        SBRemindInfo i = new SBRemindInfo();
        i.mEventContent = info.mEventContent;
        i.mEventId = info.mEventId;
        i.mEventType = info.mEventType;
        i.mExecuteTime = info.mExecuteTime;
        i.mIsExecute = info.mIsExecute;
        i.mIsOverDue = info.mIsOverDue;

        return i;
    }

    /**
     * 根据位置分配图片
     * @param position
     * @return
     */
    private int getImgResByPosition(int position){
        // For example, position 4 gives 4 % 3 = 1, which selects icon_memo_blue.
        return imgResArrays[position % imgResArrays.length];
    }
}
