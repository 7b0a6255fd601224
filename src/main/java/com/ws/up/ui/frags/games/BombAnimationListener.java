/*
 * Finishes a deng's flight animation in the pinch-bomb game by reading the shared ResultFlag and
 * updating PinchBombFragment state through the DengTouchListener it was built with. outer.index
 * picks the same slot in the fragment's parallel deng arrays. On a hit it counts the hit, starts
 * or advances the round, signals the device, shows a burst and the hit monkey, and then schedules
 * RestoreDrawableTask after 160 ms and pushes HitScoreTask. On a miss, or on cancel, the slot's
 * ground goes straight back to barrelPos.
 */
package com.ws.up.ui.frags.games;

import android.animation.Animator;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import com.ws.up.R;
import com.ws.up.frame.devices.toy.monkey.MonkeyDevice;
import com.ws.up.ui.config.UiHelper;
import com.ws.utils.TaskPool;
import com.ws.utils.result.ResultFlag;

class BombAnimationListener implements Animator.AnimatorListener {
    final DengTouchListener outer;
    final ResultFlag result;
    final View target;

    BombAnimationListener(DengTouchListener outer, ResultFlag rf, View v) {
        this.outer = outer;
        this.result = rf;
        this.target = v;
    }
    
    
    @Override
    public void onAnimationStart(Animator animation) {

    }

    @Override
    public void onAnimationEnd(Animator animation) {

        // The tail view is hidden after every flight, whether it hit or missed.
        outer.fragment.dengWeibas[outer.index].setVisibility(View.INVISIBLE);

        if (result.hit) {

            outer.fragment.hitCount ++;

            // The first hit of a round starts it through startGame; later hits run the tick task
            // at once.
            outer.fragment.startOrTick();

            MonkeyDevice.sendAction((byte) 10, (byte) 101);
            // Picks monkey_0 about 90% of the time and monkey_1 otherwise.
            UiHelper.playSound(Math.random() > 0.1 ? R.raw.monkey_0 : R.raw.monkey_1);
            
            // Keeps the current image before the burst replaces it, so that RestoreDrawableTask
            // can put it back.
            Drawable drawable = ((ImageView)target).getDrawable();
            ((ImageView)target).setImageResource(R.drawable.pinch_bomb_burst);

            AnimationDrawable bountAnimation = (AnimationDrawable)((ImageView)target).getBackground();
            if (bountAnimation != null) {
                bountAnimation.start();
            }

            
            outer.fragment.monkey.setImageResource(R.drawable.monkey_hitted);

            outer.fragment.handler.postDelayed(new RestoreDrawableTask(this, drawable), 160);

            TaskPool.DefTaskPool().PushTask(new HitScoreTask(this));

        } else {
            outer.fragment.dengGrounds[outer.index].setX(outer.fragment.barrelPos.x);
            outer.fragment.dengGrounds[outer.index].setY(outer.fragment.barrelPos.y);
        }

        // Removing the ground and re-adding it at child index 0 moves it to the bottom of
        // dengGround's drawing order, behind its siblings.
        outer.fragment.dengGround.removeView(outer.fragment.dengGrounds[outer.index]);
        outer.fragment.dengGround.addView(outer.fragment.dengGrounds[outer.index], 0);
    }

    @Override
    public void onAnimationCancel(Animator animation) {
        // A cancel only resets the position; unlike onAnimationEnd, it leaves the tail visibility
        // and the drawing order unchanged.
        outer.fragment.dengGrounds[outer.index].setX(outer.fragment.barrelPos.x);
        outer.fragment.dengGrounds[outer.index].setY(outer.fragment.barrelPos.y);
    }

    @Override
    public void onAnimationRepeat(Animator animation) {

    }
}
