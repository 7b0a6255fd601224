// Stand-in for the vendor SDK's group controller (not served by any registry): sends one command to
// every member of the active group.
package com.ws.up.frame.group;

import com.ws.up.frame.CoreData;
import com.ws.up.frame.devices.slaves.StandardSlave;
import com.ws.up.frame.devices.slaves.X_Light;

import java.util.ArrayList;
import java.util.List;

public class GroupController {
    public List<GroupCtrlItem> getCtrlItems() {
        return getItems();
    }

    public ArrayList<GroupCtrlItem> getItems() {
        return new ArrayList<>(CoreData.activeGroup().getItems());
    }

    /** Returns how many members carried the command out. */
    public int sendCmd(StandardSlave.SwitchCmd cmd) {
        int done = 0;
        for (GroupCtrlItem item : getItems()) {
            if (item.getSlave().execute(cmd) == 0) done++;
        }
        return done;
    }

    public int broadcast(X_Light.ControlData data) {
        int done = 0;
        for (GroupCtrlItem item : getItems()) {
            if (item.getSlave().setColor(data.color) == 0) done++;
        }
        return done;
    }
}
