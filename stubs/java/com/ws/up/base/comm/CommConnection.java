// Stand-in for the vendor SDK's com.ws.up.base.comm.CommConnection (not served by any registry): the
// link to one device; its status follows the stand-in device's state.
package com.ws.up.base.comm;

import com.ws.up.frame.devices.BaseDevice;

public class CommConnection {
    protected final BaseDevice device;

    public CommConnection(BaseDevice device) {
        this.device = device;
    }

    public String getAddress() {
        return device.getAddress();
    }

    /** 4 = connected, 8 = reachable (in range, no link), 2 = gone. */
    public int ConnStatus() {
        return device.getConnectionStatus();
    }
}
