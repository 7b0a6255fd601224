/*
 * Handles the pinch on one deng: a press shrinks it and records the time, and the release restores
 * its size and throws it toward the monkey. The pinch length decides a hit, and the flight's
 * listener receives that result when the deng lands.
 */
package com.ws.up.ui.frags.games;

import android.animation.ObjectAnimator;
import android.animation.AnimatorSet;
import android.view.MotionEvent;
import android.view.View;

import com.ws.utils.result.ResultFlag;

/**
 * A "deng" is pinched and let go: it flies from the barrel to the monkey. It hits when it was held
 * between 0.3 and 1.2 s; a shorter or longer pinch misses.
 */
class DengTouchListener implements View.OnTouchListener {
    /**
     * Both bounds are inclusive, so pinches of exactly 300 ms and 1200 ms still hit.
     */
    static final long MIN_PINCH_MS = 300, MAX_PINCH_MS = 1200;
    final PinchBombFragment fragment;
    final int index;
    /**
     * Event time of the last press, read on release to measure the pinch.
     */
    private long downAt;

    DengTouchListener(PinchBombFragment fragment, int index) {
        this.fragment = fragment;
        this.index = index;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // A finished round waits for its reset before new throws count.
        if (!fragment.ready && fragment.startTime == 0) return true;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downAt = event.getEventTime();
                v.setScaleX(0.8f);
                v.setScaleY(0.8f);
                return true;
            case MotionEvent.ACTION_UP:
                v.setScaleX(1f);
                v.setScaleY(1f);
                throwDeng(v, event.getEventTime() - downAt);
                return true;
            default:
                return true;
        }
    }

    private void throwDeng(View v, long pinchMs) {
        ResultFlag flag = new ResultFlag();
        flag.hit = pinchMs >= MIN_PINCH_MS && pinchMs <= MAX_PINCH_MS;
        View ground = fragment.dengGrounds[index];
        fragment.dengWeibas[index].setVisibility(View.VISIBLE);
        float targetY = fragment.monkey.getY() + fragment.monkey.getHeight() / 2f;
        // Centres the deng on the monkey: a monkey at x 100 and 80 px wide, with a 20 px deng,
        // gives x 130.
        float targetX = fragment.monkey.getX() + fragment.monkey.getWidth() / 2f - ground.getWidth() / 2f;
        AnimatorSet fly = new AnimatorSet();
        // A miss ends one monkey height higher and one monkey width further right, so the deng
        // flies past.
        fly.playTogether(ObjectAnimator.ofFloat(ground, "y", ground.getY(), flag.hit ? targetY : targetY - fragment.monkey.getHeight()),
                ObjectAnimator.ofFloat(ground, "x", ground.getX(), flag.hit ? targetX : targetX + fragment.monkey.getWidth()));
        fly.setDuration(400);
        fly.addListener(new BombAnimationListener(this, flag, v));
        fly.start();
    }
}
