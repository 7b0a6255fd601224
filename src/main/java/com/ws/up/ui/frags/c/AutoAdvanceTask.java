package com.ws.up.ui.frags.c;

/**
 * Leaves the preface by itself: the first run waits, the second moves on as a tap on the last page
 * would.
 */
class AutoAdvanceTask implements Runnable {
    static final long SHOW_MS = 2500;
    final WelcomeFragment fragment;
    private boolean waited = false;

    AutoAdvanceTask(WelcomeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        if (!waited) {
            waited = true;
            fragment.handler.postDelayed(this, SHOW_MS);
        } else if (fragment.isResumed()) {
            fragment.pageClickListener.onClick(null);
        }
    }
}
