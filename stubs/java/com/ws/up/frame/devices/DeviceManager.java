// Stand-in for the vendor SDK's device registry (not served by any registry): the devices the SDK
// knows, looked up by UniId or by its long form.
package com.ws.up.frame.devices;

import com.ws.up.frame.UniId;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class DeviceManager {
    public final IdManager idManager = new IdManager();
    private final Map<UniId, BaseDevice> devices = new ConcurrentHashMap<>();

    public void add(BaseDevice device) {
        devices.put(device.getUniId(), device);
        idManager.notifyChanged(device.getUniId());
    }

    public BaseDevice getDevice(UniId id) {
        return id == null ? null : devices.get(id);
    }

    public BaseDevice find(UniId id) {
        return getDevice(id);
    }

    public BaseDevice findDevice(UniId id) {
        return getDevice(id);
    }

    /** The UniId of a known device from its long form, or null. */
    public UniId findUniId(long deviceId) {
        UniId id = new UniId(deviceId);
        return devices.containsKey(id) ? id : null;
    }

    /** Forgets the device; its link is closed. */
    public void remove(long deviceId) {
        remove(new UniId(deviceId));
    }

    public void remove(UniId id) {
        BaseDevice d = devices.remove(id);
        if (d != null) {
            d.disconnect();
            com.ws.up.frame.CoreData.instance().groupManager.removeDevice(id);
            idManager.notifyChanged(id);
        }
    }

    public List<BaseDevice> all() {
        return new ArrayList<>(devices.values());
    }
}
