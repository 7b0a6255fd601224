// Stand-in for the Espressif ESP-Touch library (com.espressif.iot.esptouch, not served by any registry):
// a provisioning run.
package com.espressif.iot.esptouch;

import java.util.List;

public interface IEsptouchTask {

    void setEsptouchListener(IEsptouchListener listener);

    /**
     * Sends the Wi-Fi credentials until expectTaskResultCount devices answered (all that answer
     * when it is 0 or less) or the time-out passed. Blocks; never returns an empty list.
     */
    List<IEsptouchResult> executeForResults(int expectTaskResultCount);

    void interrupt();

    boolean isCancelled();
}
