package com.ws.up.ui.frags.games;

import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

/**
 * Ends the burst of a hit deng; the monkey and the deng are put back shortly after.
 */
class RestoreDrawableTask implements Runnable {
    static final long RESTORE_DELAY_MS = 340;
    final BombAnimationListener listener;
    final Drawable drawable;

    RestoreDrawableTask(BombAnimationListener listener, Drawable drawable) {
        this.listener = listener;
        this.drawable = drawable;
    }

    @Override
    public void run() {
        if (((ImageView) listener.target).getBackground() instanceof AnimationDrawable) {
            ((AnimationDrawable) ((ImageView) listener.target).getBackground()).stop();
        }
        listener.outer.fragment.handler.postDelayed(new RestoreMonkeyTask(this), RESTORE_DELAY_MS);
    }
}
