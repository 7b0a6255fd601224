// Stand-in for the vendor SDK's group manager (not served by any registry). Group 0 is the active
// group, whose members the app controls and keeps linked; group 1 holds every device found nearby.
package com.ws.up.frame.group;

import com.ws.up.frame.CoreData;
import com.ws.up.frame.UniId;
import com.ws.up.frame.devices.BaseDevice;
import com.ws.up.frame.devices.slaves.StandardSlave;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class GroupManager {
    public static final int ACTIVE = 0;
    public static final int NEARBY = 1;

    private final Map<Integer, Group> groups = new ConcurrentHashMap<>();

    public Group getGroup(int index) {
        return groups.computeIfAbsent(index, i -> new Group());
    }

    /** A committed active group gets its members' links opened. */
    void commit(Group g) {
        if (g != getGroup(ACTIVE)) return;
        for (GroupCtrlItem item : g.getItems()) {
            if (CoreData.instance().deviceManager.getDevice(item.getId()) != null) item.getSlave().connect();
        }
    }

    /** Forgets a device in every group. */
    public void removeDevice(UniId id) {
        for (Group g : groups.values()) g.remove(id);
    }

    /** The member entry of a device whose link is open, or null when it is not connected. */
    public GroupCtrlItem getCtrlItem(long deviceId) {
        BaseDevice d = CoreData.instance().deviceManager.getDevice(new UniId(deviceId));
        if (!(d instanceof StandardSlave) || !d.isConnected()) return null;
        return new GroupCtrlItem((StandardSlave) d);
    }
}
