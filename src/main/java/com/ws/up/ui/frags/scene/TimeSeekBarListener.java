/*
 * Rewrites the node adapter's parameter text on every slider move, whether the user or code moved
 * it; starting or ending a drag does nothing.
 */
package com.ws.up.ui.frags.scene;

import android.widget.SeekBar;

/**
 * Shows the time at the slider's position while it moves.
 */
class TimeSeekBarListener implements SeekBar.OnSeekBarChangeListener {
    final BreathEditFragment fragment;

    TimeSeekBarListener(BreathEditFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
        fragment.nodeAdapter.updateParamText(progress);
    }

    @Override
    public void onStartTrackingTouch(SeekBar bar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar bar) {
    }
}
