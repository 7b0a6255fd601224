// Stand-in for the vendor's com.ws.commons.os.MainHandler (not served by any registry): a handler
// bound to the main looper.
package com.ws.commons.os;

import android.os.Handler;
import android.os.Looper;

public class MainHandler extends Handler {
    private static MainHandler instance;

    private MainHandler() {
        super(Looper.getMainLooper());
    }

    public static synchronized MainHandler getInstance() {
        if (instance == null) instance = new MainHandler();
        return instance;
    }
}
