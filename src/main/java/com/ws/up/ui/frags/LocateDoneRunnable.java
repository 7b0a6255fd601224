package com.ws.up.ui.frags;

/**
 * Hands the last locate result to the finishing callback.
 */
class LocateDoneRunnable implements Runnable {
    final LocateRetryCallback owner;
    final int resultCode;

    LocateDoneRunnable(LocateRetryCallback owner, int resultCode) {
        this.owner = owner;
        this.resultCode = resultCode;
    }

    @Override
    public void run() {
        owner.delegate.onResult(resultCode);
    }
}
