package com.ws.up.ui.frags.scene;

import com.ws.up.R;
import com.ws.utils.Util;

/**
 * A flickering candle: a warm flame whose brightness wavers at random.
 */
public class CandleFragment extends EffectFragment {
    private final java.util.Random random = new java.util.Random();
    private double flicker = 1;

    @Override
    int titleRes() {
        return R.string.candle_light;
    }

    @Override
    Util.UIColor colorAt(long elapsedMs, double level) {
        flicker = flicker * 0.6 + random.nextDouble() * 0.4;
        return new Util.UIColor(0.07, 0.9, level * (0.6 + 0.4 * flicker));
    }
}
