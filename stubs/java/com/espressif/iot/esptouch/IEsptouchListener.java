// Stand-in for the Espressif ESP-Touch library (com.espressif.iot.esptouch, not served by any registry):
// told of each device as soon as it answers.
package com.espressif.iot.esptouch;

public interface IEsptouchListener {

    void onEsptouchResultAdded(IEsptouchResult result);
}
