package com.ws.up.ui.frags;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

/**
 * Ends the collapse animation with the arrow back in place.
 */
class CollapseAnimListener extends AnimatorListenerAdapter {
    final BulbItemActionListener owner;

    CollapseAnimListener(BulbItemActionListener owner) {
        this.owner = owner;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        owner.expandIcon.setRotation(0f);
    }
}
