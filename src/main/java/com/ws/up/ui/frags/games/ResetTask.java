package com.ws.up.ui.frags.games;

/**
 * Clears the board so that the next hit starts a new round.
 */
class ResetTask implements Runnable {
    final PinchBombFragment fragment;

    ResetTask(PinchBombFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        fragment.hitCount = 0;
        fragment.hitsScore.setText("0");
        fragment.restTime.setText("30S");
        fragment.ready = true;
    }
}
