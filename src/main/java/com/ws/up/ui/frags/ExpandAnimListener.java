package com.ws.up.ui.frags;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

/**
 * Ends the expand animation with the arrow exactly turned over.
 */
class ExpandAnimListener extends AnimatorListenerAdapter {
    final BulbItemActionListener owner;

    ExpandAnimListener(BulbItemActionListener owner) {
        this.owner = owner;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        owner.expandIcon.setRotation(180f);
        owner.expandedView.setAlpha(1f);
    }
}
