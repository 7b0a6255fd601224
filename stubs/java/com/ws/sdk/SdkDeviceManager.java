// Stand-in for the vendor SDK's device manager (not served by any registry). Besides the registry it
// keeps the stand-in Wi-Fi network: the power strips on the LAN. A strip in pairing mode joins the
// network when it is given the Wi-Fi credentials (smart link), and a scan then finds it.
package com.ws.sdk;

import com.ws.sdk.api.ConnectionType;
import com.ws.sdk.api.IController;
import com.ws.sdk.api.IDeviceManager;
import com.ws.sdk.api.IDeviceScanner;
import com.ws.sdk.api.IGroup;
import com.ws.sdk.api.ITimerController;
import com.ws.sdk.api.OnNewDeviceScannedListener;
import com.ws.up.frame.CoreData;
import com.ws.up.frame.UniId;
import com.ws.up.frame.devices.BaseDevice;
import com.ws.up.frame.devices.slaves.StandardSlave;
import com.ws.up.frame.devices.slaves.TimerController;
import com.ws.utils.TaskPool;

import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

class SdkDeviceManager implements IDeviceManager, IDeviceScanner {
    static final int STRIP_OUTLETS = 3;
    /** How long a strip takes to join the network after the smart link starts. */
    static final long JOIN_DELAY_MS = 2000;

    private final TimerController timerController = new TimerController();
    private final List<StandardSlave> lan = new CopyOnWriteArrayList<>();
    private final Random random = new Random();
    private Runnable scanTask;
    private Runnable joinTask;

    private static com.ws.up.frame.devices.DeviceManager registry() {
        return CoreData.instance().deviceManager;
    }

    @Override
    public BaseDevice getDevice(UniId id) {
        return registry().getDevice(id);
    }

    @Override
    public IController getDeviceController(UniId id) {
        BaseDevice d = getDevice(id);
        return d instanceof StandardSlave ? (StandardSlave) d : null;
    }

    @Override
    public ITimerController getTimerController() {
        return timerController;
    }

    @Override
    public IDeviceScanner getDeviceScanner() {
        return this;
    }

    @Override
    public DeviceAccessInfo getDeviceAccessInfo(UniId id) {
        BaseDevice d = getDevice(id);
        return d == null ? null : d.getAccessInfo();
    }

    @Override
    public int getDeviceConnectionStatus(UniId id) {
        BaseDevice d = getDevice(id);
        return d == null ? 0 : d.getConnectionStatus();
    }

    @Override
    public void connectDevice(UniId id) {
        BaseDevice d = getDevice(id);
        if (d != null) d.connect();
    }

    @Override
    public String getDeviceName(UniId id) {
        BaseDevice d = getDevice(id);
        return d == null ? "" : d.getName();
    }

    /** The strip with this id is the user's and sits on the network, whether or not it was seen. */
    @Override
    public void buildDevice(DeviceAccessInfo info) {
        if (info == null || info.id == null) return;
        BaseDevice d = getDevice(info.id);
        if (d == null) {
            StandardSlave s = onLan(info.id);
            if (s == null) {
                s = new StandardSlave(info.id, info.mac.isEmpty() ? randomMac() : info.mac,
                        StandardSlave.TYPE_PLUG, info.name, STRIP_OUTLETS);
                s.setSsid(info.ssid);
                lan.add(s);
            }
            registry().add(s);
            d = s;
        }
        if (!info.name.isEmpty()) d.setName(info.name);
        if (!info.firmwareVer.isEmpty()) d.setVersion(info.firmwareVer);
        if (info.slotNames.length > 0) d.setSocketNames(info.slotNames);
    }

    @Override
    public void delete(UniId id) {
        registry().remove(id);
    }

    @Override
    public IGroup getDefaultGroup() {
        return CoreData.activeGroup();
    }

    // ---- scanner ----

    /**
     * Looks for the strips on the network every periodMs. Each strip is reported once per scan; one
     * the SDK did not know yet is made known and reported as a first detection.
     */
    @Override
    public synchronized void startScan(ConnectionType type, int periodMs, OnNewDeviceScannedListener listener) {
        stopScan();
        Set<UniId> reported = new HashSet<>();
        scanTask = () -> {
            for (StandardSlave s : lan) {
                boolean first = getDevice(s.getUniId()) == null;
                if (first) registry().add(s);
                if (reported.add(s.getUniId()) && listener != null) listener.onNewDevice(s.getUniId(), first);
            }
        };
        TaskPool.DefTaskPool().PushCycTask(scanTask, Math.max(periodMs, 200), 0);
    }

    @Override
    public synchronized void stopScan() {
        if (scanTask != null) TaskPool.DefTaskPool().CancelCycTask(scanTask);
        scanTask = null;
    }

    /** A strip waiting for credentials receives them and joins the network a moment later. */
    @Override
    public synchronized void startSmartLink(String ssid, String password) {
        stopSmartLink();
        Runnable join = new Runnable() {
            @Override
            public void run() {
                synchronized (SdkDeviceManager.this) {
                    if (joinTask != this) return;
                    joinTask = null;
                }
                StandardSlave s = new StandardSlave(UniId.random(), randomMac(), StandardSlave.TYPE_PLUG,
                        "Smart Socket", STRIP_OUTLETS);
                s.setSsid(ssid);
                lan.add(s);
            }
        };
        joinTask = join;
        TaskPool.DefTaskPool().PushTask(join, JOIN_DELAY_MS);
    }

    @Override
    public synchronized void stopSmartLink() {
        joinTask = null;
    }

    private StandardSlave onLan(UniId id) {
        for (StandardSlave s : lan) {
            if (s.getUniId().equals(id)) return s;
        }
        return null;
    }

    private String randomMac() {
        StringBuilder b = new StringBuilder("AC:CF:23");
        for (int i = 0; i < 3; i++) b.append(String.format(":%02X", random.nextInt(256)));
        return b.toString();
    }
}
