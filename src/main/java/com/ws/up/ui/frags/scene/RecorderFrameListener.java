package com.ws.up.ui.frags.scene;

import com.ws.up.frame.CoreData;
import com.ws.up.frame.devices.slaves.X_Light;
import com.ws.up.ui.service.MusicPlayService;
import com.ws.utils.Util;

/**
 * Turns the sound's spectrum into light: the loudest band picks the hue (low notes red, high notes
 * blue), the loudness the brightness. At most one colour per 120 ms goes out.
 */
class RecorderFrameListener implements MusicPlayService.PlaybackCallback {
    final MusicFragment fragment;
    private final Util.Throttle throttle = new Util.Throttle(120);

    RecorderFrameListener(MusicFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onAudioFrame(double[] magnitudes) {
        if (magnitudes.length < 2 || !throttle.allow()) return;
        int peak = 1;
        double energy = 0;
        for (int i = 1; i < magnitudes.length; i++) {
            energy += magnitudes[i] * magnitudes[i];
            if (magnitudes[i] > magnitudes[peak]) peak = i;
        }
        double hue = 0.7 * Math.log(peak) / Math.log(magnitudes.length - 1);
        double brightness = Math.min(1, 0.1 + Math.sqrt(energy) * 4);
        CoreData.getGroupController().broadcast(new X_Light.ControlData(new Util.UIColor(hue, 1, brightness)));
    }
}
