// Stand-in for LitePal's org.litepal.util.LogUtil (LitePal is not served by any registry): debug
// logging.
package org.litepal.util;

import android.util.Log;

public class LogUtil {
    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }
}
