package com.ws.up.ui.frags.games;

import com.ws.up.frame.CoreData;
import com.ws.up.frame.devices.slaves.X_Light;
import com.ws.utils.Util;

/**
 * In shake mode each shake gives the lights a new random colour.
 */
class ShakeTask implements Runnable {
    final ShakeDanceFragment fragment;

    ShakeTask(ShakeDanceFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        if (fragment.shakeMode) {
            CoreData.getGroupController().broadcast(new X_Light.ControlData(new Util.UIColor(Math.random(), 1, 1)));
        }
    }
}
