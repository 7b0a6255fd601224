/*
 * Playback seeks only when the user lets go of the bar, not on every progress change.
 */
package com.ws.up.ui.frags.scene;

import android.widget.SeekBar;

/**
 * Dragging the progress bar moves the playback there.
 */
class SeekBarListener implements SeekBar.OnSeekBarChangeListener {
    final MusicFragment fragment;

    SeekBarListener(MusicFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
    }

    @Override
    public void onStartTrackingTouch(SeekBar bar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar bar) {
        // The seek is skipped if the music service is not bound; the bar keeps the position it was
        // released at.
        if (fragment.musicService != null) fragment.musicService.seekTo(bar.getProgress());
    }
}
