package com.ws.up.ui.frags;

import com.ws.sdk.WsSdk;
import com.ws.sdk.api.ConnectionType;
import com.ws.up.frame.CoreData;
import com.ws.up.frame.UniId;
import com.ws.up.frame.devices.BaseDevice;
import com.ws.up.frame.devices.slaves.StandardSlave;
import com.ws.up.frame.group.GroupCtrlItem;

/**
 * Looks for Wi-Fi devices on the network (such as a plug just set up through smart connect) and adds
 * the new ones to the list of devices found. The scan stops once the fragment is no longer in front.
 */
class WifiCheckTask implements Runnable {
    final BulbSelectFragment fragment;

    WifiCheckTask(BulbSelectFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        WsSdk.getDevManager().getDeviceScanner().startScan(ConnectionType.UDP, 3000, this::onFound);
    }

    private void onFound(UniId id, boolean firstDetect) {
        if (!fragment.isResumed()) {
            WsSdk.getDevManager().getDeviceScanner().stopScan();
            return;
        }
        BaseDevice d = CoreData.instance().deviceManager.getDevice(id);
        if (d instanceof StandardSlave && !fragment.connectedGroup.contains(id)) {
            fragment.connectedGroup.add(new GroupCtrlItem((StandardSlave) d));
            fragment.dirty = true;
            fragment.refreshBulbs();
        }
    }
}
