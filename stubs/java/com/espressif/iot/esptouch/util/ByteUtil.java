// Stand-in for the Espressif ESP-Touch library (com.espressif.iot.esptouch, not served by any registry):
// byte helpers.
package com.espressif.iot.esptouch.util;

import java.nio.charset.Charset;

public class ByteUtil {

    /** The UTF-8 bytes of s (empty for null). */
    public static byte[] getBytesByString(String s) {
        return s == null ? new byte[0] : s.getBytes(Charset.forName("UTF-8"));
    }
}
