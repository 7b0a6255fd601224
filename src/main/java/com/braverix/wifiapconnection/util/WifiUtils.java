/*
 * Wraps WifiManager calls for the Wi-Fi setup flow. connectWifi first drops any saved entry for
 * the SSID, builds a fresh WifiConfiguration whose key settings follow the WifiSecurity type, then
 * adds, enables and reconnects it. A refused add or a failed enable is reported to the caller's
 * Handler. Saved entries are matched by their quoted SSID, while scan results and the current SSID
 * are compared unquoted. startScan only triggers a scan, and searchWifi reads whatever results the
 * system holds afterwards.
 */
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
 * 通过WifiManager扫描、连接和删除Wi-Fi网络。系统不允许应用添加网络时，connectWifi通知界面
 * （handler消息51）让用户手动连接；连接失败以消息53通知
 */
public class WifiUtils {

    /** handler消息：用户需在系统设置中手动连接该网络 */
    public static final int MSG_CONNECT_MANUALLY = 51;
    /** handler消息：连接网络失败 */
    public static final int MSG_CONNECT_FAIL = 53;

    private static WifiManager getWifiManager(Context context) {
        return (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }

    /**
     * Saved configurations keep the SSID and text keys inside double quotes, so Home becomes
     * "Home"; both the saved-entry lookup and the new configs use this form.
     */
    private static String quoted(String s) {
        return "\"" + s + "\"";
    }

    public static void startScan(Context context) {
        WifiManager wifiManager = getWifiManager(context);
        if (wifiManager != null) {
            wifiManager.startScan();
        }
    }

    /** 上次扫描是否发现名为ssid的网络 */
    public static boolean searchWifi(Context context, String ssid) {
        try {
            // Scan result SSIDs carry no quotes, so ssid is compared as passed; these are the
            // results of an earlier scan, not a new one.
            List<ScanResult> results = getWifiManager(context).getScanResults();
            if (results != null) {
                for (ScanResult result : results) {
                    if (ssid.equals(result.SSID)) {
                        return true;
                    }
                }
            }
        } catch (SecurityException e) {
            // 没有定位权限：扫描结果不可见
        }
        return false;
    }

    /** 手机是否通过Wi-Fi联网 */
    public static boolean isConnectWifi(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getApplicationContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.getType() == ConnectivityManager.TYPE_WIFI && info.isConnected();
    }

    /** 手机是否已连接名为ssid的Wi-Fi */
    public static boolean isConnectWifi(Context context, String ssid) {
        // Needs an active, connected Wi-Fi network and a matching SSID; WifiInfoUtils gives the
        // SSID unquoted, or "" when unknown, so a null or unmatched ssid gives false.
        return ssid != null && isConnectWifi(context) && ssid.equals(WifiInfoUtils.getWifiSsid(context));
    }

    private static WifiConfiguration findConfiguration(WifiManager wifiManager, String ssid) {
        try {
            List<WifiConfiguration> configs = wifiManager.getConfiguredNetworks();
            if (configs != null) {
                for (WifiConfiguration config : configs) {
                    // Returns the first saved entry whose quoted SSID matches; null when none
                    // match or the list cannot be read.
                    if (quoted(ssid).equals(config.SSID)) {
                        return config;
                    }
                }
            }
        } catch (SecurityException e) {
            // 本应用不能读取已保存的网络
        }
        return null;
    }

    /**
     * 用密码和加密类型（见WifiSecurity）连接网络ssid，无法开始连接时返回false
     */
    public static boolean connectWifi(Context context, Handler handler, String ssid, String pwd, int encryptType) {
        WifiManager wifiManager = getWifiManager(context);
        if (wifiManager == null) {
            return false;
        }
        if (!wifiManager.isWifiEnabled()) {
            wifiManager.setWifiEnabled(true);
        }
        // Removing the old entry first makes the new password and type take effect, rather than a
        // stale saved profile.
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
            // 新系统不允许应用添加网络：由用户手动连接，调用方继续等待连接
            if (handler != null) {
                handler.sendEmptyMessage(MSG_CONNECT_MANUALLY);
            }
            return true;
        }
        // Passing true disables the other saved networks so the phone joins this one, and
        // reconnect starts the attempt; a false result is both sent as MSG_CONNECT_FAIL and
        // returned, and a null handler only skips the message.
        boolean ok = wifiManager.enableNetwork(netId, true);
        if (ok) {
            wifiManager.reconnect();
        } else if (handler != null) {
            handler.sendEmptyMessage(MSG_CONNECT_FAIL);
        }
        return ok;
    }

    /** 删除已保存的网络ssid */
    public static void removeWifiConfiguration(Context context, String ssid) {
        WifiManager wifiManager = getWifiManager(context);
        WifiConfiguration config = wifiManager == null ? null : findConfiguration(wifiManager, ssid);
        if (config != null) {
            wifiManager.removeNetwork(config.networkId);
            // Persists the removal so the entry stays deleted.
            wifiManager.saveConfiguration();
        }
    }

    /** 重新连接已保存的网络：按netId，netId为-1时按ssid查找 */
    public static boolean connectToConfigredWifi(Context context, String ssid, int netId) {
        WifiManager wifiManager = getWifiManager(context);
        if (wifiManager == null) {
            return false;
        }
        // A known netId is used as is; only -1 triggers the lookup by SSID, and a failed lookup
        // leaves -1, which returns false.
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
