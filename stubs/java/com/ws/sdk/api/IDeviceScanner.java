// Stand-in for the vendor SDK's device scanner (not served by any registry): finds devices on the
// network and hands Wi-Fi credentials to a device waiting to join ("smart link").
package com.ws.sdk.api;

public interface IDeviceScanner {
    void startScan(ConnectionType type, int periodMs, OnNewDeviceScannedListener listener);

    void stopScan();

    void startSmartLink(String ssid, String password);

    void stopSmartLink();
}
