package com.braverix.wifiapconnection.util;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;

import java.util.List;

/**
 * Works out the security type of a Wi-Fi network: 0 open, 1 WEP, 2 WPA/WPA2 PSK, 3 EAP, -1
 * unknown.
 */
public class WifiSecurity {

    public static final int SECURITY_UNKNOWN = -1;
    public static final int SECURITY_NONE = 0;
    public static final int SECURITY_WEP = 1;
    public static final int SECURITY_PSK = 2;
    public static final int SECURITY_EAP = 3;

    private static WifiManager getWifiManager(Context context) {
        return (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }

    /** The security of a scan result, from its capabilities string. */
    public static int getSecurity(ScanResult result) {
        String cap = result.capabilities == null ? "" : result.capabilities;
        if (cap.contains("WEP")) {
            return SECURITY_WEP;
        } else if (cap.contains("PSK")) {
            return SECURITY_PSK;
        } else if (cap.contains("EAP")) {
            return SECURITY_EAP;
        }
        return SECURITY_NONE;
    }

    /** The security of a saved network. */
    public static int getSecurity(WifiConfiguration config) {
        if (config.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.WPA_PSK)) {
            return SECURITY_PSK;
        }
        if (config.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.WPA_EAP)
                || config.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.IEEE8021X)) {
            return SECURITY_EAP;
        }
        return (config.wepKeys != null && config.wepKeys[0] != null) ? SECURITY_WEP : SECURITY_NONE;
    }

    /** The security of the network called ssid among the last scan results, -1 if not seen. */
    public static int getCipherTypeFromScanResult(Context context, String ssid) {
        WifiManager wifiManager = getWifiManager(context);
        List<ScanResult> results = null;
        try {
            results = wifiManager == null ? null : wifiManager.getScanResults();
        } catch (SecurityException e) {
            // no location permission: the scan results stay unknown
        }
        if (results != null && ssid != null) {
            for (ScanResult result : results) {
                if (ssid.equals(result.SSID)) {
                    return getSecurity(result);
                }
            }
        }
        return SECURITY_UNKNOWN;
    }

    /** The security of the network the phone is connected to, -1 if it cannot be told. */
    public static int getCurrentWifiSecurity(Context context) {
        String ssid = WifiInfoUtils.getWifiSsid(context);
        if (ssid.length() == 0) {
            return SECURITY_UNKNOWN;
        }
        int security = getCipherTypeFromScanResult(context, ssid);
        if (security != SECURITY_UNKNOWN) {
            return security;
        }
        WifiManager wifiManager = getWifiManager(context);
        int netId = WifiInfoUtils.getWifiNetWorkId(context);
        try {
            List<WifiConfiguration> configs = wifiManager.getConfiguredNetworks();
            if (configs != null) {
                for (WifiConfiguration config : configs) {
                    if (config.networkId == netId || ("\"" + ssid + "\"").equals(config.SSID)) {
                        return getSecurity(config);
                    }
                }
            }
        } catch (SecurityException e) {
            // saved networks are not readable for this app
        }
        return SECURITY_UNKNOWN;
    }
}
