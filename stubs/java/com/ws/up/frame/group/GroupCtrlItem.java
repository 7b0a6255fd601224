// Stand-in for the vendor SDK's com.ws.up.frame.group.GroupCtrlItem (not served by any registry): a
// device as a member of a group.
package com.ws.up.frame.group;

import com.ws.up.frame.UniId;
import com.ws.up.frame.devices.BaseDevice;
import com.ws.up.frame.devices.slaves.StandardSlave;

public class GroupCtrlItem {
    private final StandardSlave slave;

    public GroupCtrlItem(StandardSlave slave) {
        this.slave = slave;
    }

    public UniId getId() {
        return slave.getUniId();
    }

    public UniId getUniId() {
        return slave.getUniId();
    }

    public StandardSlave getSlave() {
        return slave;
    }

    /** The device commands go to. */
    public BaseDevice getTarget() {
        return slave;
    }

    public BaseDevice getDevice() {
        return slave;
    }

    /** The device's entry as a group member (its address). */
    public BaseDevice getGroupObj() {
        return slave;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof GroupCtrlItem && ((GroupCtrlItem) o).getId().equals(getId());
    }

    @Override
    public int hashCode() {
        return getId().hashCode();
    }
}
