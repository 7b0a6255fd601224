// Stand-in for the vendor SDK's com.ws.sdk.api.IDeviceManager (not served by any registry): the SDK
// facade's device calls.
package com.ws.sdk.api;

import com.ws.up.frame.UniId;
import com.ws.up.frame.devices.BaseDevice;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public interface IDeviceManager {
    /** A known device, or null. */
    BaseDevice getDevice(UniId id);

    IController getDeviceController(UniId id);

    ITimerController getTimerController();

    IDeviceScanner getDeviceScanner();

    DeviceAccessInfo getDeviceAccessInfo(UniId id);

    /** 4 = connected, 8 = reachable, 2 = not reachable, 0 = unknown device. */
    int getDeviceConnectionStatus(UniId id);

    void connectDevice(UniId id);

    String getDeviceName(UniId id);

    /** Makes a device known again from its stored access info. */
    void buildDevice(DeviceAccessInfo info);

    void delete(UniId id);

    IGroup getDefaultGroup();

    /** What the app stores to reach a device again: its id, names and firmware, as JSON. */
    class DeviceAccessInfo {
        public UniId id;
        public String name = "";
        public String deviceType = "socket";
        public String firmwareVer = "";
        public String mac = "";
        public String ssid = "";
        public String[] slotNames = new String[0];

        public static DeviceAccessInfo of(BaseDevice d) {
            DeviceAccessInfo a = new DeviceAccessInfo();
            a.id = d.getUniId();
            a.name = d.getName();
            a.firmwareVer = d.getVersion();
            a.mac = d.getMac();
            a.ssid = new String(d.getSSID(), java.nio.charset.StandardCharsets.UTF_8);
            a.slotNames = d.getSocketNames();
            return a;
        }

        /** Reads the JSON of toString(); false when it is not access info. */
        public boolean fromString(String json) {
            try {
                JSONObject o = new JSONObject(json);
                UniId parsed = UniId.parse(o.getString("deviceID"));
                if (parsed == null) return false;
                id = parsed;
                name = o.optString("name", "");
                deviceType = o.optString("deviceType", deviceType);
                firmwareVer = o.optString("firmwareVer", "");
                mac = o.optString("mac", "");
                ssid = o.optString("ssid", "");
                JSONArray names = new JSONArray(o.optString("slotNames", "[]"));
                slotNames = new String[names.length()];
                for (int i = 0; i < slotNames.length; i++) slotNames[i] = names.getString(i);
                return true;
            } catch (JSONException | RuntimeException e) {
                return false;
            }
        }

        @Override
        public String toString() {
            try {
                JSONArray names = new JSONArray();
                for (String n : slotNames) names.put(n);
                return new JSONObject()
                        .put("deviceID", String.valueOf(id))
                        .put("name", name)
                        .put("deviceType", deviceType)
                        .put("firmwareVer", firmwareVer)
                        .put("mac", mac)
                        .put("ssid", ssid)
                        .put("slotNames", names.toString())
                        .toString();
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
