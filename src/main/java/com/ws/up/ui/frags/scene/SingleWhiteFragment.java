/*
 * A steady light: the colour ignores the elapsed time, and only its third component follows the
 * brightness level.
 */
package com.ws.up.ui.frags.scene;

import com.ws.up.R;
import com.ws.utils.Util;

/**
 * Plain white light.
 */
public class SingleWhiteFragment extends EffectFragment {

    @Override
    int titleRes() {
        return R.string.white_light;
    }

    @Override
    Util.UIColor colorAt(long elapsedMs, double level) {
        return new Util.UIColor(0, 0, level);
    }
}
