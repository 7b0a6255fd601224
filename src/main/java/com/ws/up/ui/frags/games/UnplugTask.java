package com.ws.up.ui.frags.games;

/**
 * The toy monkey was unplugged: the round ends and the monkey is shown faded.
 */
class UnplugTask implements Runnable {
    final PinchBombFragment fragment;

    UnplugTask(PinchBombFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        fragment.stopGame(true);
        fragment.monkey.setAlpha(0.4f);
    }
}
