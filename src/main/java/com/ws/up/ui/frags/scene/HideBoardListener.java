package com.ws.up.ui.frags.scene;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

/**
 * Takes the adjust board away once it has faded out.
 */
class HideBoardListener extends AnimatorListenerAdapter {
    final BreathEditFragment fragment;

    HideBoardListener(BreathEditFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        fragment.paramAdjBoard.setVisibility(View.INVISIBLE);
    }
}
