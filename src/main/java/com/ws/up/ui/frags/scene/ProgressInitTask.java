package com.ws.up.ui.frags.scene;

import com.ws.up.frame.CoreData;

/**
 * Starts the progress bar where the last song was left, until the service reports.
 */
class ProgressInitTask implements Runnable {
    final MusicFragment fragment;

    ProgressInitTask(MusicFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        long last = CoreData.getInstance().settings.lastPlayDur;
        if (fragment.musicService == null || !fragment.musicService.isPlaying()) {
            fragment.seekBar.setMax((int) Math.max(last, 1));
            fragment.seekBar.setProgress((int) last);
        }
    }
}
