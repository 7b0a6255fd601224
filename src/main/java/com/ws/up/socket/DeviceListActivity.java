/*
 * Lists every plug the device manager knows and refills that list each time the screen comes to
 * the front. onCreate wires the back button and puts a SocketDeviceAdapter on the list view;
 * onResume then rebuilds devices from the manager and tells the adapter to redraw.
 */
package com.ws.up.socket;

import android.os.Bundle;
import android.widget.ListView;

import com.ws.up.R;
import com.ws.up.frame.CoreData;
import com.ws.up.frame.devices.BaseDevice;
import com.ws.up.frame.devices.slaves.StandardSlave;
import com.ws.up.ui.activity.BaseActivity2;

import java.util.ArrayList;
import java.util.List;

/**
 * The plugs the module knows, each with an on/off switch and a way to its timers.
 */
public class DeviceListActivity extends BaseActivity2 {
    final List<SocketDeviceItem> devices = new ArrayList<>();
    private SocketDeviceAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.device_list_layout);
        findViewById(R.id.ivBack).setOnClickListener(v -> finish());
        adapter = new SocketDeviceAdapter(this);
        ((ListView) findViewById(R.id.lvDevices)).setAdapter(adapter);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Clearing first keeps plugs from appearing twice when the screen resumes again.
        devices.clear();
        for (BaseDevice d : CoreData.getInstance().deviceManager.all()) {
            if (d.getType() != StandardSlave.TYPE_PLUG) continue;
            // A device with two or more socket names counts as a strip; one name or none gives a
            // single plug.
            SocketDeviceItem.Type type = d.getSocketNames().length > 1 ? SocketDeviceItem.Type.Sockets : SocketDeviceItem.Type.SingleSocket;
            devices.add(new SocketDeviceItem(d.getDeviceId(), d.getName(), type));
        }
        adapter.notifyDataSetChanged();
    }
}
