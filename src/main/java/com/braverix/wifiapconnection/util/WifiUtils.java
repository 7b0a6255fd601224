package com.braverix.wifiapconnection.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Handler;

import java.util.List;

/**
 * Scans for, joins and leaves Wi-Fi networks through WifiManager. Where the platform refuses to
 * let the app add a network, connectWifi asks the screen (handler message 51) to have the user
 * join it by hand; a failed join is reported with message 53.
 */
public class WifiUtils {

    /** Handler message: the user has to join the network in the system settings. */
    public static final int MSG_CONNECT_MANUALLY = 51;
    /** Handler message: joining the network failed. */
    public static final int MSG_CONNECT_FAIL = 53;

    private static WifiManager getWifiManager(Context context) {
        return (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }

    private static String quoted(String s) {
        return "\"" + s + "\"";
    }

    public static void startScan(Context context) {
        WifiManager wifiManager = getWifiManager(context);
        if (wifiManager != null) {
            wifiManager.startScan();
        }
    }

    /** True when the last scan saw a network called ssid. */
    public static boolean searchWifi(Context context, String ssid) {
        try {
            List<ScanResult> results = getWifiManager(context).getScanResults();
            if (results != null) {
                for (ScanResult result : results) {
                    if (ssid.equals(result.SSID)) {
                        return true;
                    }
                }
            }
        } catch (SecurityException e) {
            // no location permission: nothing can be seen
        }
        return false;
    }

    /** True when the phone is connected through Wi-Fi. */
    public static boolean isConnectWifi(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getApplicationContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.getType() == ConnectivityManager.TYPE_WIFI && info.isConnected();
    }

    /** True when the phone is connected to the Wi-Fi called ssid. */
    public static boolean isConnectWifi(Context context, String ssid) {
        return ssid != null && isConnectWifi(context) && ssid.equals(WifiInfoUtils.getWifiSsid(context));
    }

    private static WifiConfiguration findConfiguration(WifiManager wifiManager, String ssid) {
        try {
            List<WifiConfiguration> configs = wifiManager.getConfiguredNetworks();
            if (configs != null) {
                for (WifiConfiguration config : configs) {
                    if (quoted(ssid).equals(config.SSID)) {
                        return config;
                    }
                }
            }
        } catch (SecurityException e) {
            // saved networks are not readable for this app
        }
        return null;
    }

    /**
     * Joins the network ssid with the password and security type (see WifiSecurity). Returns
     * false when the join could not be started.
     */
    public static boolean connectWifi(Context context, Handler handler, String ssid, String pwd, int encryptType) {
        WifiManager wifiManager = getWifiManager(context);
        if (wifiManager == null) {
            return false;
        }
        if (!wifiManager.isWifiEnabled()) {
            wifiManager.setWifiEnabled(true);
        }
        removeWifiConfiguration(context, ssid);
        WifiConfiguration config = new WifiConfiguration();
        config.SSID = quoted(ssid);
        if (encryptType == WifiSecurity.SECURITY_WEP) {
            config.wepKeys[0] = quoted(pwd);
            config.wepTxKeyIndex = 0;
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
            config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
            config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.SHARED);
        } else if (encryptType == WifiSecurity.SECURITY_NONE) {
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
        } else {
            config.preSharedKey = quoted(pwd);
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
        }
        int netId = wifiManager.addNetwork(config);
        if (netId == -1) {
            // Newer systems do not let apps add networks: the user joins it and the caller keeps
            // waiting for the connection.
            if (handler != null) {
                handler.sendEmptyMessage(MSG_CONNECT_MANUALLY);
            }
            return true;
        }
        boolean ok = wifiManager.enableNetwork(netId, true);
        if (ok) {
            wifiManager.reconnect();
        } else if (handler != null) {
            handler.sendEmptyMessage(MSG_CONNECT_FAIL);
        }
        return ok;
    }

    /** Forgets the saved network ssid. */
    public static void removeWifiConfiguration(Context context, String ssid) {
        WifiManager wifiManager = getWifiManager(context);
        WifiConfiguration config = wifiManager == null ? null : findConfiguration(wifiManager, ssid);
        if (config != null) {
            wifiManager.removeNetwork(config.networkId);
            wifiManager.saveConfiguration();
        }
    }

    /** Rejoins a saved network, by netId or, when that is -1, by its ssid. */
    public static boolean connectToConfigredWifi(Context context, String ssid, int netId) {
        WifiManager wifiManager = getWifiManager(context);
        if (wifiManager == null) {
            return false;
        }
        if (netId == -1 && ssid != null) {
            WifiConfiguration config = findConfiguration(wifiManager, ssid);
            netId = config == null ? -1 : config.networkId;
        }
        if (netId == -1) {
            return false;
        }
        boolean ok = wifiManager.enableNetwork(netId, true);
        if (ok) {
            wifiManager.reconnect();
        }
        return ok;
    }
}
