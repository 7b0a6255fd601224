package com.ws.up.ui.frags.scene;

import com.ws.up.R;
import com.ws.utils.Util;

/**
 * Colours going round the colour wheel once every 10 s.
 */
public class RgbFragment extends EffectFragment {

    @Override
    int titleRes() {
        return R.string.color_light;
    }

    @Override
    Util.UIColor colorAt(long elapsedMs, double level) {
        return new Util.UIColor(elapsedMs % 10000 / 10000.0, 1, level);
    }
}
