package com.ws.up.ui.frags.games;

/**
 * Ends a measurement after 20 s: with readings it is a result (shown for sharing), without any it
 * simply stops. A task left from an earlier measurement does nothing.
 */
class DetectTimeoutTask implements Runnable {
    static final long DETECT_MS = 20000;
    final HeartFeelFragment fragment;

    DetectTimeoutTask(HeartFeelFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        if (!fragment.detecting || fragment.startTime == 0) return;
        if (System.currentTimeMillis() - fragment.startTime < DETECT_MS) return;
        fragment.stopDetecting(fragment.bpmBuffer.average() <= 0);
    }
}
