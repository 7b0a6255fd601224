package com.ws.up.ui.frags.scene;

import com.ws.up.frame.UniId;
import com.ws.up.frame.devices.slaves.TimerController;
import com.ws.utils.TaskPool;

/**
 * Sends a changed day/night setting of an enabled row to its device: the sleep timer first, then the
 * wake-up timer, whose reply (TimerUpdateCallback) refreshes the row.
 */
class TimerUpdateHandler {
    final TimerFragment owner;
    final int position;
    final TimerFragment.DayNightConfig record;

    TimerUpdateHandler(TimerFragment owner, int position, TimerFragment.DayNightConfig record) {
        this.owner = owner;
        this.position = position;
        this.record = record;
    }

    void send() {
        UniId dev = record.start.devId;
        TaskPool.DefTaskPool().PushTask(new TimerController.AddTimerTask(dev, record.stop));
        TimerController.AddTimerTask start = new TimerController.AddTimerTask(dev, record.start);
        start.setCallback(new TimerUpdateCallback(this));
        TaskPool.DefTaskPool().PushTask(start);
    }
}
