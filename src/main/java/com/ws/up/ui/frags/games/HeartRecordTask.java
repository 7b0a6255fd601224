package com.ws.up.ui.frags.games;

import com.ws.up.frame.CoreData;
import com.ws.up.frame.devices.slaves.X_Light;
import com.ws.utils.Util;

/**
 * Shows the pulse on the lights: green when calm (up to 70 BPM), orange up to 100, red above.
 */
class HeartRecordTask implements Runnable {
    final HeartBeatCallback callback;
    final int bpm;

    HeartRecordTask(HeartBeatCallback callback, int bpm) {
        this.callback = callback;
        this.bpm = bpm;
    }

    @Override
    public void run() {
        double hue = bpm <= 70 ? 0.33 : (bpm <= 100 ? 0.08 : 0.0);
        CoreData.getGroupController().broadcast(new X_Light.ControlData(new Util.UIColor(hue, 1, 1)));
    }
}
