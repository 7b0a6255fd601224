// Stand-in for the vendor's com.ws.commons.thread.MainThread (not served by any registry): access to
// the main thread's handler.
package com.ws.commons.thread;

import android.os.Handler;
import android.os.Looper;

import com.ws.commons.os.MainHandler;

public class MainThread {
    public static Handler getHandler() {
        return MainHandler.getInstance();
    }

    public static boolean isMain() {
        return Looper.myLooper() == Looper.getMainLooper();
    }
}
