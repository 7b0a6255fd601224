package com.ws.up.ui.frags;

import android.animation.AnimatorSet;
import android.view.View;

import com.ws.up.frame.devices.slaves.StandardSlave;

/**
 * The final result of a locate: shown on the main thread by LocateFinishRunnable.
 */
class LocateResultCallback extends StandardSlave.Callback {
    final SlaveActionListener parent;
    final AnimatorSet animation;
    final View view;

    LocateResultCallback(SlaveActionListener parent, AnimatorSet animation, View view) {
        this.parent = parent;
        this.animation = animation;
        this.view = view;
    }

    @Override
    public void onResult(int resultCode) {
        view.post(new LocateFinishRunnable(this, resultCode));
    }
}
