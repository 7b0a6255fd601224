package com.ws.up.ui.frags;

import com.ws.up.frame.devices.slaves.StandardSlave;

/**
 * Counts one more attempt and sends the locate message again; the reply goes to the callback.
 */
class LocateRetryRunnable implements Runnable {
    final LocateRetryCallback owner;
    final LocateRetryCallback callback;

    LocateRetryRunnable(LocateRetryCallback owner, LocateRetryCallback callback) {
        this.owner = owner;
        this.callback = callback;
    }

    @Override
    public void run() {
        owner.attempts.incrementAndGet();
        owner.parent.slave.send(new StandardSlave.LocateMsg(false), callback);
    }
}
