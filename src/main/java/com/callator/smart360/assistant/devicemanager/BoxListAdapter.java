/*
 * Backs a ListView of boxes, some of which are smart sockets whose online state is polled rather
 * than taken from the box data. The adapter copies the given list and maps each smart socket's
 * UniId to its row index. A background AsyncTask, started in the constructor, loops every three
 * seconds checking each mapped device's connection through WsSdk, then rewrites the status label
 * of visible rows on the UI thread. getView reads the same cached results, so rows redrawn later
 * agree with the polling. The index map is replaced and iterated only under the task's class lock,
 * and close() stops the loop.
 */
package com.callator.smart360.assistant.devicemanager;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.callator.smart360.assistant.entity.BoxEntity;
import com.callator.smart360.assistant.smarthome.SmartSocketListActivity;
import com.callator.smart360.base.BaseActivity;
import com.callator.smart360.util.LogMgr;
import com.briroto.R;
import com.ws.sdk.WsSdk;
import com.ws.sdk.api.ConnectionType;
import com.ws.up.frame.UniId;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class BoxListAdapter extends BaseAdapter {
    private final String TAG = BoxListAdapter.class.getSimpleName();

    private Context mContext;
    /**
     * A private copy of the caller's list, so later changes to the caller's list show only after
     * setData.
     */
    private List<SBBoxInfo> mBoxListData = null;
    /**
     * The row index of each smart socket, keyed by UniId; ordinary boxes never appear here. It is
     * rebuilt whole on each setData.
     */
    private Map<UniId, Integer> mDevUidMap = null;

    private String mDefaultBoxSn = null;

    private CheckSmartSocketConnectionTask checkConnectionTask;

    private ListView listview;

    /**
     * setBoxInfosList must run before the task is built, because the task's constructor already
     * calls checkConnection, which iterates mDevUidMap.
     */
    public BoxListAdapter(Context context, List<SBBoxInfo> boxInfos, ListView listview) {
        this.listview = listview;
        mContext = context;
        setBoxInfosList(boxInfos);
        checkConnectionTask = new CheckSmartSocketConnectionTask();
        // THREAD_POOL_EXECUTOR lets this endless loop run without occupying AsyncTask's serial
        // default executor.
        checkConnectionTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private void setBoxInfosList(List<SBBoxInfo> boxInfos) {
        if (null == boxInfos) {
            mBoxListData = new ArrayList<SBBoxInfo>();
        } else {
            mBoxListData = new ArrayList<SBBoxInfo>(boxInfos);
        }

        // The map is swapped and filled under the same class lock that checkConnection and
        // onProgressUpdate hold while iterating, so a poll never walks a half-built map.
        synchronized (CheckSmartSocketConnectionTask.class) {
            mDevUidMap = new ConcurrentHashMap<UniId, Integer>();
            for (int i = 0; i < mBoxListData.size(); i++) {
                SBBoxInfo boxInfo = mBoxListData.get(i);
                // For example, the list [box A, socket B, box C, socket D] gives the map {B→1,
                // D→3}.
                if (boxInfo.isSmartSocket) {
                    mDevUidMap.put(boxInfo.uniId, i);
                }
            }
        }
    }

    /**
     * Rebuilds the map, then checks connections at once on the calling thread, so getView has
     * fresh results before the list redraws.
     */
    public void setData(List<SBBoxInfo> boxInfos) {
        setBoxInfosList(boxInfos);
        checkConnectionTask.checkConnection();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mBoxListData.size();
    }

    @Override
    public Object getItem(int pos) {
        return mBoxListData.get(pos);
    }

    @Override
    public long getItemId(int pos) {
        return pos;
    }

    @Override
    public View getView(final int pos, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = View.inflate(mContext, R.layout.assi_box_list_item, null);

            viewHolder.name = (TextView) convertView.findViewById(R.id.assi_box_list_item_name);
            viewHolder.onOffLine = (TextView) convertView.findViewById(R.id.assi_box_list_item_onoff);
            viewHolder.next = (ImageView) convertView.findViewById(R.id.assi_box_list_item_next);

            viewHolder.redot = (ImageView) convertView.findViewById(R.id.assi_box_list_item_redot);
            viewHolder.belowDivierView = convertView.findViewById(R.id.box_item_below_divier);
            viewHolder.rightBtn = (LinearLayout) convertView.findViewById(R.id.assi_box_list_right_layout);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // The position is stored in the holder and the holder is attached to the next arrow; the
        // row's data is then read back through this position.
        viewHolder.position = pos;
        viewHolder.next.setTag(viewHolder);

        final SBBoxInfo boxInfo = mBoxListData.get(viewHolder.position);
        LogMgr.getInstance().i(TAG, boxInfo.mEnvironment + boxInfo.mName);
        viewHolder.name.setText(boxInfo.mEnvironment + boxInfo.mName);
        boolean isOnline = boxInfo.mIsOnline;

        // For smart sockets, the box's own mIsOnline is replaced by the last polled result. A
        // socket not yet polled reads as offline.
        if (boxInfo.isSmartSocket) {
            isOnline = checkConnectionTask.isConnected(boxInfo.uniId);
        }

        if (isOnline) {
            viewHolder.onOffLine.setBackgroundResource(R.drawable.icon_box_online);
            viewHolder.onOffLine.setText("在线");
            // With no selected SN, the red dot is hidden.
            if (BoxEntity.getInstance().getSelBoxSN() == null || BoxEntity.getInstance().getSelBoxSN().equals("")) {
                viewHolder.redot.setVisibility(View.GONE);
            } else {
                // The red dot marks only the online row whose SN matches the selected SN in
                // BoxEntity; offline rows never show it.
                if (BoxEntity.getInstance().getSelBoxSN().equals(boxInfo.mSn)) {
                    viewHolder.redot.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.redot.setVisibility(View.GONE);
                }
            }
        } else {
            viewHolder.onOffLine.setBackgroundResource(R.drawable.icon_box_offline);
            viewHolder.onOffLine.setText("离线");
            viewHolder.redot.setVisibility(View.GONE);
        }

        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) viewHolder.belowDivierView.getLayoutParams();
        // The last row's divider spans the full width. Other rows are inset by 15 dp converted to
        // pixels, e.g. 30 px at density 2.0. The cast requires mContext to be a BaseActivity.
        if (pos == mBoxListData.size() - 1) {
            layoutParams.leftMargin = 0;
        } else {
            layoutParams.leftMargin = (int) (15f * ((BaseActivity) mContext).getScreenDensity());
        }

        viewHolder.rightBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Smart sockets open the socket list with their UniId passed as a long. Other
                // boxes open the detail screen with the box serialized under the bundle keys that
                // screen reads.
                if (boxInfo.isSmartSocket) {
                    WsSdk.getDevManager().getDeviceConnectionStatus(boxInfo.uniId);
                    Intent intent = new Intent(mContext, SmartSocketListActivity.class);
                    intent.putExtra("EXTRA_KEY_SMART_SOCKET_ID", boxInfo.uniId.toLong());
                    mContext.startActivity(intent);
                } else {
                    Intent intent = new Intent(mContext, BoxInfoDetailActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("KEY_BOX_INFO", boxInfo);
                    intent.putExtra("KEY_BUNDLE", bundle);
                    mContext.startActivity(intent);
                }
            }
        });
        return convertView;
    }

    static class ViewHolder {
        private TextView name;
        private TextView onOffLine;
        private ImageView next;
        private ImageView redot;
        private LinearLayout rightBtn;

        private int position; // 该item的位置
        private View belowDivierView;
    }

    /**
     * Repaints only the status label of a row already on screen. It turns the adapter index into a
     * child index by subtracting the first visible position, so index 5 with first visible 3 is
     * child 2. A row scrolled off screen has no child, so the lookup throws and the catch leaves
     * that row to getView. The text and background change only when the label text differs.
     */
    public void updateItem(ListView listView, int index, boolean isConnected) {
        try {
            LogMgr.getInstance().i("BoxListAdapter", "BoxListAdapter::updateItem()::index:" + index + ";isConnected:" + isConnected);
            if (listView != null) {
                int visibleFirstPosi = listView.getFirstVisiblePosition();
                View convertView = listView.getChildAt(index - visibleFirstPosi);
                TextView onOffLineView = (TextView) convertView.findViewById(R.id.assi_box_list_item_onoff);
                if (isConnected) {
                    if (!onOffLineView.getText().toString().equals("在线")) {
                        onOffLineView.setBackgroundResource(R.drawable.icon_box_online);
                        onOffLineView.setText("在线");
                    }
                } else {
                    if (!onOffLineView.getText().toString().equals("离线")) {
                        onOffLineView.setBackgroundResource(R.drawable.icon_box_offline);
                        onOffLineView.setText("离线");
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The only shown way to end the polling loop; until it is called, the loop keeps running.
     */
    public void close() {
        checkConnectionTask.stopTask();
    }

    /**
     * Each pass refreshes connectionMap for every mapped socket. publishProgress then makes
     * onProgressUpdate repaint the visible rows on the UI thread.
     */
    private class CheckSmartSocketConnectionTask extends AsyncTask<Void, Void, Void> {
        private boolean isRunning;
        private Thread workThread;
        /**
         * The last known connection of each socket. The worker writes it and getView reads it on
         * the UI thread, hence the concurrent map.
         */
        Map<UniId, Boolean> connectionMap = new ConcurrentHashMap<UniId, Boolean>();

        public CheckSmartSocketConnectionTask() {
            checkConnection();
            setRunning(true);
        }

        /**
         * Synchronized so that the flag set by stopTask from the UI thread is seen by the worker
         * loop.
         */
        public synchronized void setRunning(boolean flag) {
            isRunning = flag;
        }

        public synchronized boolean isRunning() {
            return isRunning;
        }

        @Override
        protected Void doInBackground(Void... arg0) { // 完成后自动调用 onPostExecute()
            // Saved so stopTask can interrupt the three-second sleep.
            workThread = Thread.currentThread();
            while (isRunning()) {
                checkConnection();
                publishProgress();
                try {
                    Thread.sleep(3000);
                } catch (InterruptedException e) {

                }
            }
            return null;
        }

        public void checkConnection() {
            synchronized (CheckSmartSocketConnectionTask.class) {
                for (Map.Entry<UniId, Integer> entry : mDevUidMap.entrySet()) {
                    // Status 4 counts as connected. Any other status triggers connectDevice, and
                    // the socket is recorded as disconnected until a later pass sees 4. A failed
                    // timer sync is printed and does not stop the loop over the other sockets.
                    int status = WsSdk.getDevManager().getDeviceConnectionStatus(entry.getKey());
                    try {
                        WsSdk.getDevManager().getTimerController().syncTimerWithDevice(entry.getKey());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    boolean connected = false;
                    if (status == 4) {
                        connected = true;
                    } else {
                        WsSdk.getDevManager().connectDevice(entry.getKey());
                    }
                    connectionMap.put(entry.getKey(), connected);
                }

                // The UDP scan, with a 2000 ms argument, starts only when at least one smart
                // socket is mapped.
                if (!mDevUidMap.isEmpty()) {
                    LogMgr.getInstance().i(TAG, "BoxListAdapter::checkConnection()::startScan::");
                    WsSdk.getDevManager().getDeviceScanner().startScan(ConnectionType.UDP, 2000, null);
                }
            }
        }

        public boolean isConnected(UniId id) {
            boolean result = false;
            try {
                // get returns null for a socket never checked. Unboxing that null throws, and the
                // catch leaves the result false, so unknown sockets read as offline.
                result = connectionMap.get(id);
            } catch (Exception e) {
            }

            return result;
        }

        @Override
        protected void onProgressUpdate(Void... values) {
            synchronized (CheckSmartSocketConnectionTask.class) {
                // Runs on the UI thread after each pass. Holding the class lock keeps setData from
                // swapping the map in the middle of this loop.
                for (Map.Entry<UniId, Integer> entry : mDevUidMap.entrySet()) {
                    updateItem(listview, entry.getValue(), isConnected(entry.getKey()));
                }
            }
        }

        public void stopTask() {
            try {
                // workThread is null if the task never reached doInBackground, and the catch
                // covers that. Clearing connectionMap afterwards makes every socket read as
                // offline.
                workThread.interrupt();
            } catch (Exception e) {
            }
            setRunning(false);
            connectionMap.clear();
        }
    }

    public void setDefaultBoxSn(String sn) {
        mDefaultBoxSn = sn;
        notifyDataSetChanged();
    }
}
