// Stand-in for the vendor SDK's timer controller interface (not served by any registry): the timers
// of the devices, as the SDK facade offers them.
package com.ws.sdk.api;

import com.ws.up.frame.UniId;

import java.util.List;
import java.util.Map;

public interface ITimerController {
    /** Alarm and countdown records, keyed by timer id (Long), valued by list rows. */
    Map getAllTimerTasks();

    List<TimerConfiguration> getTimerTasks(UniId dev);

    void createNewTimerTask(TimerConfiguration config, IOperationCallBack callback);

    void modifyTimerTask(TimerConfiguration config, IOperationCallBack callback);

    void deleteTimerTask(TimerConfiguration config, IOperationCallBack callback);

    void syncTimerWithDevice(UniId dev);
}
