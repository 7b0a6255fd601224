package com.ws.up.ui.frags;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

/**
 * After the shrink animation the row gets its size back (rows are reused) and the list, now without
 * the device, is redrawn.
 */
class DeleteAnimListener extends AnimatorListenerAdapter {
    final BulbItemActionListener owner;

    DeleteAnimListener(BulbItemActionListener owner) {
        this.owner = owner;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        owner.itemView.setScaleX(1f);
        owner.itemView.setScaleY(1f);
        owner.adapter.notifyDataSetChanged();
    }
}
