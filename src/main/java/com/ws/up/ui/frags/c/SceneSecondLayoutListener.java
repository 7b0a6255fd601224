package com.ws.up.ui.frags.c;

import android.view.View;

/**
 * Centres the pivot of a scene entry after each layout.
 */
class SceneSecondLayoutListener implements View.OnLayoutChangeListener {
    final SceneFragment fragment;

    SceneSecondLayoutListener(SceneFragment fragment) {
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
