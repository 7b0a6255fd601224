// Stand-in for the vendor SDK's com.ws.up.frame.devices.IdManager (not served by any registry):
// tells listeners when a device appears, goes away, changes its link or its name.
package com.ws.up.frame.devices;

import com.ws.up.frame.UniId;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class IdManager {
    public interface Listener {
        void onDeviceChanged(UniId id);
    }

    private final List<Listener> listeners = new CopyOnWriteArrayList<>();

    public void addListener(Listener l) {
        if (!listeners.contains(l)) listeners.add(l);
    }

    public void removeListener(Listener l) {
        listeners.remove(l);
    }

    void notifyChanged(UniId id) {
        for (Listener l : listeners) l.onDeviceChanged(id);
    }
}
