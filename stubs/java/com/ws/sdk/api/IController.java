// Stand-in for the vendor SDK's com.ws.sdk.api.IController (not served by any registry): the outlets
// of a plug or power strip.
package com.ws.sdk.api;

public interface IController {
    /** Bit i set = outlet i on; -1 when the device cannot be reached. */
    int getPlugStatus();

    /** Bits 16+i select outlet i, bit i gives its new state. */
    void setPlugValue(int value);
}
