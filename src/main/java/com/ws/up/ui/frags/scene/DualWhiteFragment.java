/*
 * Shows one fixed warm hue and saturation; the brightness bar changes only the brightness.
 */
package com.ws.up.ui.frags.scene;

import com.ws.up.R;
import com.ws.utils.Util;

/**
 * Warm white light.
 */
public class DualWhiteFragment extends EffectFragment {

    @Override
    int titleRes() {
        return R.string.light_warm;
    }

    @Override
    Util.UIColor colorAt(long elapsedMs, double level) {
        return new Util.UIColor(0.09, 0.35, level);
    }
}
