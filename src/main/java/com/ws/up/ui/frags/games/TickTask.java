package com.ws.up.ui.frags.games;

/**
 * Once a second during a round: shows the seconds left of the 30 and ends the round at zero.
 */
class TickTask implements Runnable {
    static final long ROUND_MS = 30000;
    final PinchBombFragment fragment;

    TickTask(PinchBombFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        long start = fragment.startTime;
        if (start == 0) return;
        final long left = Math.max(0, (ROUND_MS - (System.currentTimeMillis() - start) + 999) / 1000);
        fragment.handler.post(() -> {
            if (fragment.startTime == 0) return;
            fragment.restTime.setText(left + "S");
            fragment.hitsScore.setText(String.valueOf(fragment.hitCount));
        });
        if (left == 0) fragment.handler.post(fragment.endTask);
    }
}
