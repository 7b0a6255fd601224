/*
 * Copies the fragment's hit count into the score text; the work is posted to the fragment's
 * handler instead of done in run().
 */
package com.ws.up.ui.frags.games;

/**
 * Shows the hit count on the score board.
 */
class HitScoreTask implements Runnable {
    final BombAnimationListener listener;

    HitScoreTask(BombAnimationListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        final PinchBombFragment f = listener.outer.fragment;
        // The count is read when the posted lambda runs, not when run() is called, so hits counted
        // in between are shown too.
        f.handler.post(() -> f.hitsScore.setText(String.valueOf(f.hitCount)));
    }
}
