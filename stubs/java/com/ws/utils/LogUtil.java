// Stand-in for the vendor's com.ws.utils.LogUtil (not served by any registry): debug logging.
package com.ws.utils;

import android.util.Log;

public class LogUtil {
    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void debug(String tag, String msg) {
        Log.d(tag, msg);
    }
}
