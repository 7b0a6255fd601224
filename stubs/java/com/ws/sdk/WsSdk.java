// Stand-in for the vendor's device SDK facade com.ws.sdk.WsSdk (not served by any registry): the
// entry point the host app and the lighting module use to reach the devices.
package com.ws.sdk;

import android.content.Context;

import com.ws.sdk.api.IDeviceManager;
import com.ws.up.frame.CoreData;

public class WsSdk {
    /** How the lighting module runs: as the stand-alone X-Light app, and with Wi-Fi devices. */
    public static class Conf {
        public boolean isXLightApp = true;
        public boolean isWifiSupported = true;
    }

    /** Called back by the module when its host takes over a screen. */
    public interface Callback {
        void onCallback();
    }

    private static final Conf CONF = new Conf();
    private static SdkDeviceManager devManager;

    /** Set by a host app that shows its own music screen instead of the module's. */
    public static Callback onEnteringMusic;

    public static void init(Context context) {
        CoreData.init(context);
    }

    public static Conf getConf() {
        return CONF;
    }

    public static synchronized IDeviceManager getDevManager() {
        if (devManager == null) devManager = new SdkDeviceManager();
        return devManager;
    }
}
