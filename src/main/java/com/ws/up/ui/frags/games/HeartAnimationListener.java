/*
 * When the heart's grow animation ends, the heart view starts the shrink animation held by the
 * same callback, so each beat plays as grow then shrink.
 */
package com.ws.up.ui.frags.games;

import android.view.animation.Animation;

/**
 * After the heart has grown, it shrinks back.
 */
class HeartAnimationListener implements Animation.AnimationListener {
    final HeartBeatCallback callback;

    HeartAnimationListener(HeartBeatCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // The fragment and the shrink animation are both reached through the callback, so the
        // callback must be fully set up before the grow animation ends.
        callback.fragment.redHeart.startAnimation(callback.shrinkAnimation);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
