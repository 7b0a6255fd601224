/*
 * Maps each bar to its slot in the shared value array by view id and stores its progress as a
 * fraction of the maximum. Only user moves of the first three bars trigger a send.
 */
package com.ws.up.ui.frags.lighting;

import android.widget.SeekBar;

/**
 * Keeps each bar's value (as a fraction of its maximum) and applies a colour change right away.
 */
class LightingSeekListener implements SeekBar.OnSeekBarChangeListener {
    final LightingFragment fragment;

    LightingSeekListener(LightingFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
        for (int j = 0; j < LightingFragment.LEVEL_IDS.length; j++) {
            // The max check keeps the division from running on a bar with no range; such a bar
            // keeps its old value.
            if (LightingFragment.LEVEL_IDS[j] == bar.getId() && bar.getMax() > 0) {
                // For example, progress 128 on a bar with max 255 stores about 0.502.
                LightingFragment.BAR_VALUES[j] = (double) progress / bar.getMax();
                // Slots 0 to 2 are the red, green and blue read by the load task. Changes made in
                // code rather than by the user update the value but send nothing.
                if (fromUser && j < 3) {
                    fragment.pending = true;
                    fragment.scheduleLoad();
                }
            }
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar bar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar bar) {
    }
}
