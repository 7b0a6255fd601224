// Stand-in for the vendor SDK's connection manager (not served by any registry): the links of the
// known devices, found by device address (MAC).
package com.ws.up.base.comm;

import com.ws.up.frame.CoreData;
import com.ws.up.frame.devices.BaseDevice;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ConnectionManager {
    private final Map<String, CommConnection> byAddress = new ConcurrentHashMap<>();

    public void register(CommConnection c) {
        byAddress.put(c.getAddress(), c);
    }

    /** The link of a known device, or null. */
    public CommConnection getConnection(String address) {
        if (address == null) return null;
        CommConnection c = byAddress.get(address);
        if (c == null) {
            for (BaseDevice d : CoreData.instance().deviceManager.all()) {
                if (address.equals(d.getAddress())) {
                    c = new CommConnection(d);
                    byAddress.put(address, c);
                }
            }
        }
        return c;
    }

    public CommConnection findConn(String mac) {
        return getConnection(mac);
    }

    /** Drops links of forgotten devices and reopens those of the active group. */
    public void refresh() {
        for (CommConnection c : byAddress.values()) {
            if (CoreData.instance().deviceManager.getDevice(c.device.getUniId()) == null) byAddress.remove(c.getAddress());
        }
        CoreData.activeGroup().commit();
    }
}
