// Stand-in for the vendor SDK's com.ws.up.frame.devices.BaseDevice (not served by any registry): a
// device the SDK knows, with its identity, names and link state. The stand-in devices live in memory
// and answer commands themselves (see StandardSlave).
package com.ws.up.frame.devices;

import com.ws.sdk.api.IDeviceManager;
import com.ws.up.frame.CoreData;
import com.ws.up.frame.UniId;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

public class BaseDevice {
    /** Connection states as the SDK reports them. */
    public static final int STATUS_DISCONNECTED = 2;
    public static final int STATUS_CONNECTED = 4;
    public static final int STATUS_REACHABLE = 8;

    /** Result codes sent back by the devices. */
    public static final int RESULT_OK = 0;
    public static final int RESULT_UNSUPPORTED = 1;
    public static final int RESULT_NOT_CONNECTED = 2;
    public static final int RESULT_TIMERS_FULL = 5;
    public static final int RESULT_NOT_FOUND = 7;

    /** Reply to a command sent to a device. */
    public abstract static class Callback {
        public abstract void onResult(int result);
    }

    protected final UniId id;
    protected final String mac;
    protected final int type;
    protected volatile String name;
    protected String version = "1.2.0";
    protected String ssid = "";
    protected String[] socketNames;
    /** In radio or network range, and holding a link. */
    protected volatile boolean inRange = true;
    protected volatile boolean connected = false;

    protected BaseDevice(UniId id, String mac, int type, String name, int slots) {
        this.id = id;
        this.mac = mac;
        this.type = type;
        this.name = name;
        this.socketNames = new String[slots];
        Arrays.fill(socketNames, "");
    }

    public UniId getId() {
        return id;
    }

    public UniId getUniId() {
        return id;
    }

    /** The id as the long form the app passes around. */
    public long getDeviceId() {
        return id.toLong();
    }

    public String getAddress() {
        return mac;
    }

    public String getMac() {
        return mac;
    }

    public int getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
        CoreData.instance().deviceManager.idManager.notifyChanged(id);
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    /** The Wi-Fi network the device joined (empty for radio devices). */
    public byte[] getSSID() {
        return ssid.getBytes(StandardCharsets.UTF_8);
    }

    public void setSsid(String ssid) {
        this.ssid = ssid == null ? "" : ssid;
    }

    public synchronized String[] getSocketNames() {
        return socketNames.clone();
    }

    public synchronized void setSocketNames(String[] names) {
        for (int i = 0; i < socketNames.length && i < names.length; i++) socketNames[i] = names[i];
    }

    public synchronized void setSocketName(String name, int slot) {
        if (slot < 0 || slot >= socketNames.length) throw new IndexOutOfBoundsException("no socket " + slot);
        socketNames[slot] = name;
    }

    public IDeviceManager.DeviceAccessInfo getAccessInfo() {
        return IDeviceManager.DeviceAccessInfo.of(this);
    }

    public int getConnectionStatus() {
        return connected ? STATUS_CONNECTED : (inRange ? STATUS_REACHABLE : STATUS_DISCONNECTED);
    }

    public boolean isInRange() {
        return inRange;
    }

    /** Set by the stand-in world when the device powers up or leaves; leaving drops the link. */
    public void setInRange(boolean inRange) {
        this.inRange = inRange;
        if (!inRange) disconnect();
    }

    public boolean isConnected() {
        return connected;
    }

    /** Opens the link when the device is in range; returns whether it is connected. */
    public boolean connect() {
        if (inRange && !connected) {
            connected = true;
            CoreData.instance().deviceManager.idManager.notifyChanged(id);
        }
        return connected;
    }

    public void disconnect() {
        if (connected) {
            connected = false;
            CoreData.instance().deviceManager.idManager.notifyChanged(id);
        }
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "(" + name + ", " + id + ")";
    }
}
