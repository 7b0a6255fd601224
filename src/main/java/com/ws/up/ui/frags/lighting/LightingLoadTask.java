package com.ws.up.ui.frags.lighting;

import android.graphics.Color;

import com.ws.up.frame.CoreData;
import com.ws.up.frame.devices.slaves.X_Light;
import com.ws.utils.Util;

/**
 * Sends the colour of the red, green and blue bars to the active group, once per pending change.
 */
class LightingLoadTask implements Runnable {
    final LightingFragment fragment;

    LightingLoadTask(LightingFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        if (!fragment.pending) return;
        fragment.pending = false;
        double[] v = LightingFragment.BAR_VALUES;
        float[] hsv = new float[3];
        Color.RGBToHSV((int) (v[0] * 255), (int) (v[1] * 255), (int) (v[2] * 255), hsv);
        CoreData.getGroupController().broadcast(new X_Light.ControlData(new Util.UIColor(hsv[0] / 360.0, hsv[1], hsv[2])));
    }
}
