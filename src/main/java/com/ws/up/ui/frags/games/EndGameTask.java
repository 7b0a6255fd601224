package com.ws.up.ui.frags.games;

/**
 * Ends the round when its time is up.
 */
class EndGameTask implements Runnable {
    final PinchBombFragment fragment;

    EndGameTask(PinchBombFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        if (fragment.getActivity() != null) fragment.stopGame(false);
    }
}
