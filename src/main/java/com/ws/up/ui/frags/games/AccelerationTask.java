package com.ws.up.ui.frags.games;

import com.ws.up.frame.CoreData;
import com.ws.up.frame.devices.slaves.X_Light;
import com.ws.utils.Util;

/**
 * In dance mode the lights follow the phone's movement: the share of each axis picks the hue, the
 * strength of the movement the brightness.
 */
class AccelerationTask implements Runnable {
    final ShakeDanceFragment fragment;
    final float x, y, z;

    AccelerationTask(ShakeDanceFragment fragment, float x, float y, float z) {
        this.fragment = fragment;
        this.x = x;
        this.y = y;
        this.z = z;
    }

    @Override
    public void run() {
        if (fragment.shakeMode) return;
        float sum = x + y + z;
        if (sum <= 0) return;
        double hue = (x / sum) / 3 + (y / sum) * 2 / 3;
        double brightness = Math.min(1, 0.2 + Math.abs(Math.sqrt(x * x + y * y + z * z) - 9.81) / 10);
        CoreData.getGroupController().broadcast(new X_Light.ControlData(new Util.UIColor(hue, 1, brightness)));
    }
}
