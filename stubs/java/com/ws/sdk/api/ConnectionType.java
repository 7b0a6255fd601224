// Stand-in for the vendor SDK's com.ws.sdk.api.ConnectionType (not served by any registry): which
// links a device scan uses.
package com.ws.sdk.api;

public enum ConnectionType {
    UDP,
    BLE,
    ALL
}
