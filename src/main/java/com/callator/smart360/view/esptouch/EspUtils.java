package com.callator.smart360.view.esptouch;

import android.net.wifi.WifiInfo;

import java.lang.reflect.Method;
import java.nio.charset.Charset;

/**
 * Helpers for ESP-Touch provisioning.
 */
public class EspUtils {

    /**
     * The SSID of the connected network as raw bytes. WifiInfo.getSSID() turns names that are
     * not valid UTF-8 into hex or "<unknown ssid>", so the octets are read from the hidden
     * WifiSsid object where the platform has it; otherwise the quoted name is unwrapped and
     * encoded as UTF-8.
     */
    public static byte[] getOriginalSsidBytes(WifiInfo info) {
        try {
            Method getWifiSsid = WifiInfo.class.getMethod("getWifiSsid");
            Object wifiSsid = getWifiSsid.invoke(info);
            if (wifiSsid != null) {
                Method getOctets = wifiSsid.getClass().getMethod("getOctets");
                byte[] octets = (byte[]) getOctets.invoke(wifiSsid);
                if (octets != null && octets.length > 0) {
                    return octets;
                }
            }
        } catch (Exception e) {
            // not available on this platform, fall back to the name
        }
        String ssid = info.getSSID();
        if (ssid == null) {
            return new byte[0];
        }
        if (ssid.length() >= 2 && ssid.startsWith("\"") && ssid.endsWith("\"")) {
            ssid = ssid.substring(1, ssid.length() - 1);
        }
        return ssid.getBytes(Charset.forName("UTF-8"));
    }
}
