/*
 * Feeds the socket devices held in DeviceListActivity.devices to a list view and wires each row's
 * controls. getView fills the icon and name, closes any open action row, and attaches a row click
 * that toggles the action row and a switch listener that pushes on/off changes to the device. A
 * device is found in two steps, from its id to a UniId and from that to a StandardSlave. The
 * switch command is queued on the default task pool rather than sent from the listener itself.
 */
package com.ws.up.socket;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ws.up.R;
import com.ws.up.frame.CoreData;
import com.ws.up.frame.UniId;
import com.ws.up.frame.devices.slaves.StandardSlave;
import com.ws.up.ui.view.CustomSwitch;
import com.ws.utils.TaskPool;

class SocketDeviceAdapter extends BaseAdapter {
    final DeviceListActivity activity;

    SocketDeviceAdapter(DeviceListActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public int getCount() {
        // Count and items come straight from the activity's list; this adapter keeps no copy of
        // its own.
        return activity.devices.size();
    }

    @Override
    public Object getItem(int i) {
        return activity.devices.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The row id is the device's UniId as a long; a device the manager cannot resolve gets
        // INVALID_ROW_ID, which openTimerList would then pass on as dev_id.
        SocketDeviceItem item = activity.devices.get(i);
        UniId unid = CoreData.getInstance().deviceManager.findUniId(item.devId);
        return unid != null ? unid.toLong() : AdapterView.INVALID_ROW_ID;
    }

    final void openTimerList(int i, View view) {
        // Starts SocketTimerListActivity with the row's id in the "dev_id" extra.
        Intent intent = new Intent(activity, SocketTimerListActivity.class);
        intent.putExtra("dev_id", getItemId(i));
        activity.startActivity(intent);
    }

    // shows the action row on the first click and hides it on the next
    final void toggleActions(FrameLayout flActions, ViewGroup vgCaller, int i, View view) {
        // An empty frame means no action row is open; the Edit listener is given this adapter and
        // the row position.
        int count = flActions.getChildCount();
        if (count == 0) {
            LayoutInflater inflater = activity.getLayoutInflater();
            View actions = inflater.inflate(R.layout.socket_actions_layout, vgCaller, false);
            flActions.addView(actions);
            RelativeLayout rlEdit = actions.findViewById(R.id.rlEdit);
            rlEdit.setOnClickListener(SocketEditClickListener.create(this, i));
        } else {
            flActions.removeAllViews();
        }
    }

    static void setSlaveOn(StandardSlave slave, int nOn) {
        // Only nOn equal to 1 turns the slave on; 0 or any other value turns it off.
        slave.execute(new StandardSlave.SwitchCmd(nOn == 1));
    }

    static void pushSwitchState(SocketDeviceItem device, int nOnOff) {
        // If the id has no UniId or the UniId has no device, the change is dropped with no
        // message; the cast requires the found device to be a StandardSlave.
        UniId unid = CoreData.getInstance().deviceManager.findUniId(device.devId);
        if (unid != null) {
            StandardSlave slave = (StandardSlave) CoreData.getInstance().deviceManager.findDevice(unid);
            if (slave != null) {
                TaskPool.DefTaskPool().PushTask(SocketOnOffTask.create(slave, nOnOff));
            }
        }
    }

    @Override
    public View getView(int i, View itemView, ViewGroup vgCaller) {
        if (itemView == null) {
            LayoutInflater inflater = activity.getLayoutInflater();
            itemView = inflater.inflate(R.layout.socket_device_item, vgCaller, false);
        }
        SocketDeviceItem item = (SocketDeviceItem) getItem(i);
        ImageView ivIcon = itemView.findViewById(R.id.ivIcon);
        // Types other than SingleSocket and Sockets keep whatever icon the row view already had,
        // which on a recycled view may be the previous device's.
        switch (item.type) {
            case SingleSocket:
                ivIcon.setImageResource(R.drawable.icon_socket);
                break;
            case Sockets:
                ivIcon.setImageResource(R.drawable.icon_sockets);
                break;
        }
        TextView tvDevName = itemView.findViewById(R.id.tvDevName);
        tvDevName.setText(item.name);
        FrameLayout flActions = itemView.findViewById(R.id.flActions);
        // Clearing here closes any action row left over from the recycled view's earlier position,
        // so every row starts collapsed after a redraw.
        flActions.removeAllViews();
        itemView.setOnClickListener(SocketActionsClickListener.create(this, flActions, vgCaller, i));
        CustomSwitch csOnOff = itemView.findViewById(R.id.csOnOff);
        csOnOff.setOnStateChangedListener(SocketSwitchListener.create(item));
        return itemView;
    }
}
