/*
 * Places the barrel on the game board once the board is laid out, and stacks every deng on the
 * barrel's spot so throws start from there.
 */
package com.ws.up.ui.frags.games;

import android.graphics.Point;
import android.view.View;

/**
 * Once the board has its size: puts the barrel at the bottom centre and the dengs in it.
 */
class BarrelLayoutListener implements View.OnLayoutChangeListener {
    final PinchBombFragment fragment;

    BarrelLayoutListener(PinchBombFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom,
                               int oldLeft, int oldTop, int oldRight, int oldBottom) {
        int w = right - left, h = bottom - top;
        // A relayout that keeps the size is skipped once a position exists; the first pass or a
        // new size places everything again.
        if (w == oldRight - oldLeft && h == oldBottom - oldTop && fragment.barrelPos != null) return;
        fragment.barrel.setX(w / 2f - fragment.barrel.getWidth() / 2f);
        // The barrel's bottom sits at 19/20 of the height: a 400 px board with a 60 px barrel
        // gives y = 320.
        fragment.barrel.setY((float) (h * 19.0 / 20.0 - fragment.barrel.getHeight()));
        fragment.barrelPos = new Point((int) fragment.barrel.getX(), (int) fragment.barrel.getY());
        for (View g : fragment.dengGrounds) {
            // Empty slots are passed over.
            if (g == null) continue;
            g.setX(fragment.barrelPos.x);
            g.setY(fragment.barrelPos.y);
        }
    }
}
