package com.ws.up.ui.frags;

import com.ws.up.frame.CoreData;
import com.ws.up.frame.UniId;
import com.ws.up.frame.devices.BaseDevice;
import com.ws.up.frame.group.Group;

/**
 * Runs a while after a new selection was committed: the devices of the previous active group that
 * are no longer selected give up their links.
 */
class ApplyGroupTask implements Runnable {
    final BulbSelectFragment fragment;
    final Group previous;

    ApplyGroupTask(BulbSelectFragment fragment, Group previous) {
        this.fragment = fragment;
        this.previous = previous;
    }

    @Override
    public void run() {
        for (UniId id : previous.getIds()) {
            if (CoreData.activeGroup().contains(id)) continue;
            BaseDevice d = CoreData.instance().deviceManager.getDevice(id);
            if (d != null) d.disconnect();
        }
    }
}
