package com.ws.up.ui.frags.games;

import com.ws.up.R;
import com.ws.up.ui.config.UiHelper;

/**
 * The toy monkey reported an error: the round ends and the user is told.
 */
class ErrorTask implements Runnable {
    final PinchBombFragment fragment;

    ErrorTask(PinchBombFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        fragment.stopGame(true);
        UiHelper.showToast(R.string.send_failed, false);
    }
}
