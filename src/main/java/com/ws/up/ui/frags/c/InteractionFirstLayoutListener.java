package com.ws.up.ui.frags.c;

import android.view.View;

/**
 * Keeps an interaction entry square once its width is known.
 */
class InteractionFirstLayoutListener implements View.OnLayoutChangeListener {
    final InteractionFragment fragment;

    InteractionFirstLayoutListener(InteractionFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom,
                               int oldLeft, int oldTop, int oldRight, int oldBottom) {
        // Keeps the entry square: its height follows its width.
        int w = right - left;
        if (w > 0 && w != bottom - top) {
            v.getLayoutParams().height = w;
            v.post(v::requestLayout);
        }
    }
}
