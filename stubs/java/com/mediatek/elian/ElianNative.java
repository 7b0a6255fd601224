// Stand-in for MediaTek's Elian SmartConnection wrapper com.mediatek.elian.ElianNative (not served
// by any registry; the original drives a native library). It hands the Wi-Fi credentials to the
// stand-in Wi-Fi devices through the device SDK's smart link, so no native code is loaded.
package com.mediatek.elian;

import com.ws.sdk.WsSdk;

public class ElianNative {
    private boolean initialised;
    private boolean sending;

    /** Prepares a session; the key and modes are those of the Elian protocol. Returns 0 on success. */
    public int InitSmartConnection(String key, int sendV1, int sendV4) {
        initialised = true;
        return 0;
    }

    /** Starts sending the credentials; returns 0 on success, -1 before InitSmartConnection. */
    public int StartSmartConnection(String ssid, String password, String custom, byte authMode) {
        if (!initialised) return -1;
        sending = true;
        WsSdk.getDevManager().getDeviceScanner().startSmartLink(ssid, password);
        return 0;
    }

    public int StopSmartConnection() {
        if (sending) WsSdk.getDevManager().getDeviceScanner().stopSmartLink();
        sending = false;
        return 0;
    }

    public boolean isSending() {
        return sending;
    }
}
