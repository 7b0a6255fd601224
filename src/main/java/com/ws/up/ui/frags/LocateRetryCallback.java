/*
 * Receives the result of a locate message and decides between retrying and finishing. A result
 * other than 0 or 8, while the shared counter is at most 2, shows a retry toast and posts a retry
 * after 2000 ms. Anything else posts the done step after 618 ms on the fragment's content view.
 */
package com.ws.up.ui.frags;

import com.ws.up.R;
import com.ws.up.frame.devices.slaves.StandardSlave;
import com.ws.up.ui.config.UiHelper;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * create a retry-callback for connect and locate a slave (bulb).
 */
class LocateRetryCallback extends StandardSlave.Callback{
    final SlaveActionListener parent;
    final AtomicInteger attempts;
    final StandardSlave.Callback delegate;
    
    /**
     * create an retry-callback.
     */
    LocateRetryCallback(SlaveActionListener parent, AtomicInteger attempts, StandardSlave.Callback delegate){
        this.parent = parent;
        this.attempts = attempts;
        this.delegate = delegate;
    }

    @Override
    public void onResult(int resultCode) {
        // The counter is only read here, never incremented.
        if((resultCode != 0 && resultCode != 8) && attempts.get() <= 2) {
            UiHelper.showToast(R.string.connecting_and_retry, true);
            parent.fragment.fragment.contentView.postDelayed(new LocateRetryRunnable(this, this), 2000);
        } else
            parent.fragment.fragment.contentView.postDelayed(new LocateDoneRunnable(this, resultCode), 618);
    }

};
