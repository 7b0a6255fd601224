// Stand-in for the Espressif ESP-Touch library (com.espressif.iot.esptouch, not served by any registry):
// one device found by a provisioning run.
package com.espressif.iot.esptouch;

import java.net.InetAddress;

public interface IEsptouchResult {

    /** True when a device answered. */
    boolean isSuc();

    /** The device's BSSID as 12 hex digits. */
    String getBssid();

    /** True when the run was interrupted before any device answered. */
    boolean isCancelled();

    /** The address the device got on the Wi-Fi. */
    InetAddress getInetAddress();
}
