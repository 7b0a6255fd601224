/*
 * Starts the grow animation on the red heart, and leaves the heart alone while an earlier beat is
 * still playing.
 */
package com.ws.up.ui.frags.games;

/**
 * Beats the heart once, unless it is still beating.
 */
class BeatPulseTask implements Runnable {
    final HeartBeatCallback callback;

    BeatPulseTask(HeartBeatCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        // A heart with no animation yet, or one whose animation has ended, can beat again.
        if (callback.fragment.redHeart.getAnimation() == null || callback.fragment.redHeart.getAnimation().hasEnded()) {
            callback.fragment.redHeart.startAnimation(callback.growAnimation);
        }
    }
}
