package com.braverix.wifiapconnection.util;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

/**
 * Reads the Wi-Fi network the phone is connected to.
 */
public class WifiInfoUtils {

    private static WifiInfo getConnectionInfo(Context context) {
        WifiManager wifiManager = (WifiManager) context.getApplicationContext()
                .getSystemService(Context.WIFI_SERVICE);
        return wifiManager == null ? null : wifiManager.getConnectionInfo();
    }

    /** The network id of the current Wi-Fi, -1 when there is none. */
    public static int getWifiNetWorkId(Context context) {
        WifiInfo info = getConnectionInfo(context);
        return info == null ? -1 : info.getNetworkId();
    }

    /** The SSID of the current Wi-Fi without the quotes, "" when there is none. */
    public static String getWifiSsid(Context context) {
        WifiInfo info = getConnectionInfo(context);
        String ssid = info == null ? null : info.getSSID();
        if (ssid == null || "<unknown ssid>".equals(ssid) || "0x".equals(ssid)) {
            return "";
        }
        if (ssid.length() >= 2 && ssid.startsWith("\"") && ssid.endsWith("\"")) {
            ssid = ssid.substring(1, ssid.length() - 1);
        }
        return ssid;
    }
}
