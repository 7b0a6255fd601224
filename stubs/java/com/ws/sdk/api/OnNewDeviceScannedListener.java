// Stand-in for the vendor SDK's com.ws.sdk.api.OnNewDeviceScannedListener (not served by any
// registry): told about each device a scan finds, on the scanner's thread.
package com.ws.sdk.api;

import com.ws.up.frame.UniId;

public interface OnNewDeviceScannedListener {
    void onNewDevice(UniId id, boolean isFirstDetect);
}
