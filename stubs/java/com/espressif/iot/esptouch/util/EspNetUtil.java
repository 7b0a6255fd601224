// Stand-in for the Espressif ESP-Touch library (com.espressif.iot.esptouch, not served by any registry):
// network helpers.
package com.espressif.iot.esptouch.util;

public class EspNetUtil {

    /** "aa:bb:cc:dd:ee:ff" to 6 bytes; missing or bad digits give 0. */
    public static byte[] parseBssid2bytes(String bssid) {
        byte[] out = new byte[6];
        if (bssid == null) {
            return out;
        }
        String[] parts = bssid.split(":");
        for (int i = 0; i < parts.length && i < 6; i++) {
            try {
                out[i] = (byte) Integer.parseInt(parts[i], 16);
            } catch (NumberFormatException e) {
                out[i] = 0;
            }
        }
        return out;
    }
}
