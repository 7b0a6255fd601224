package com.ws.up.ui.frags.scene;

import com.ws.up.R;
import com.ws.utils.Util;

/**
 * SOS in Morse code (three short, three long, three short flashes), in white, over and over.
 */
public class SosFragment extends EffectFragment {
    static final long UNIT_MS = 200;
    /** One character per time unit: 1 = light on. */
    static final String PATTERN = "10101000111011101110001010100000000";

    @Override
    int titleRes() {
        return R.string.breath_alarm;
    }

    @Override
    Util.UIColor colorAt(long elapsedMs, double level) {
        long unit = (elapsedMs / UNIT_MS) % PATTERN.length();
        return new Util.UIColor(0, 0, PATTERN.charAt((int) unit) == '1' ? level : 0);
    }
}
