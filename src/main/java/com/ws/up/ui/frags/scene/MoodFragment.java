/*
 * Plays preset breath 9 through BreathPlayer's colour function and scales its brightness by the
 * bar level.
 */
package com.ws.up.ui.frags.scene;

import com.ws.up.R;
import com.ws.utils.Util;

/**
 * A slow warm breathing, from the breath presets.
 */
public class MoodFragment extends EffectFragment {
    /**
     * Built once when the class loads, and shared by every instance.
     */
    static final com.ws.up.frame.devices.slaves.StandardSlave.RGBCWContext.CustomedBreath MOOD =
            BreathPlayer.fromPreset("mood", com.ws.up.ui.config.UIConfig.breathSequences[9]);

    @Override
    int titleRes() {
        return R.string.emotional;
    }

    @Override
    Util.UIColor colorAt(long elapsedMs, double level) {
        // The elapsed milliseconds are turned into seconds, the unit of the breath's transition
        // and keep times.
        Util.UIColor c = BreathPlayer.colorAt(MOOD, elapsedMs / 1000.0);
        return new Util.UIColor(c.getHue(), c.getSaturation(), c.getBrightness() * level);
    }
}
