package com.ws.up.ui.frags.c;

import android.view.View;

/**
 * Centres the pivot of an interaction entry after each layout.
 */
class InteractionSecondLayoutListener implements View.OnLayoutChangeListener {
    final InteractionFragment fragment;

    InteractionSecondLayoutListener(InteractionFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom,
                               int oldLeft, int oldTop, int oldRight, int oldBottom) {
        // Click animations scale about the centre of the entry.
        v.setPivotX((right - left) / 2f);
        v.setPivotY((bottom - top) / 2f);
    }
}
