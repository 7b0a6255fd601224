package com.ws.up.ui.frags.games;

import com.ws.up.R;

/**
 * The toy monkey is plugged in and ready to play.
 */
class ReadyTask implements Runnable {
    final PinchBombFragment fragment;

    ReadyTask(PinchBombFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        fragment.monkey.setAlpha(1f);
        fragment.monkey.setImageResource(R.drawable.monkey_normal);
        if (fragment.startTime == 0) fragment.ready = true;
    }
}
