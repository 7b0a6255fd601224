// Stand-in for the vendor's com.ws.utils.ISRUtil (not served by any registry): typed helpers that
// store a field under a key and read it back, keeping the current value when the key is absent.
package com.ws.utils;

import java.util.Map;

public class ISRUtil {
    public static void saveField(Object value, String key, Map map) {
        map.put(key, value);
    }

    public static int restoreField(int current, String key, Map map) {
        Object v = map.get(key);
        return v instanceof Number ? ((Number) v).intValue() : current;
    }

    public static long restoreField(long current, String key, Map map) {
        Object v = map.get(key);
        return v instanceof Number ? ((Number) v).longValue() : current;
    }

    public static double restoreField(double current, String key, Map map) {
        Object v = map.get(key);
        return v instanceof Number ? ((Number) v).doubleValue() : current;
    }

    public static boolean restoreField(boolean current, String key, Map map) {
        Object v = map.get(key);
        return v instanceof Boolean ? (Boolean) v : current;
    }

    public static Object restoreField(Object current, String key, Map map) {
        Object v = map.get(key);
        return v != null ? v : current;
    }
}
