package com.ws.up.ui.frags.scene;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

/**
 * Puts the adjust board on screen as it starts to fade in.
 */
class ShowBoardListener extends AnimatorListenerAdapter {
    final BreathEditFragment fragment;

    ShowBoardListener(BreathEditFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onAnimationStart(Animator animation) {
        fragment.paramAdjBoard.setVisibility(View.VISIBLE);
    }
}
