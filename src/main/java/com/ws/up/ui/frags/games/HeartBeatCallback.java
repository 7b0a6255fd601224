/*
 * Receives HeartBeatView events for HeartFeelFragment and turns them into updates on the
 * fragment's views. Beats are posted to the fragment's handler as BeatPulseTask. Each bpm reading
 * updates the label and feeds bpmBuffer for the final average; when the throttle allows, it also
 * pulses the heart and pushes a HeartRecordTask. A lost finger shows the placement tip again, and
 * the next bpm reading hides it.
 */
package com.ws.up.ui.frags.games;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;

import com.ws.up.R;
import com.ws.up.ui.config.UiHelper;
import com.ws.utils.TaskPool;
import com.ws.utils.Util;
import com.ws.utils.heartbeat.HeartBeatView;

class HeartBeatCallback implements HeartBeatView.HeartBeatListener {
    final HeartFeelFragment fragment;
    Animation.AnimationListener animationListener;
    ScaleAnimation shrinkAnimation;
    ScaleAnimation growAnimation;
    Util.Throttle beatThrottle;

    HeartBeatCallback(HeartFeelFragment self) {
        this.fragment = self;
        animationListener = new HeartAnimationListener(this);
        // 缩小动画
        shrinkAnimation = new ScaleAnimation(2f, 1f, 2f, 1f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        // Grows from normal to double size in 400 ms, and its events go to HeartAnimationListener.
        growAnimation = new ScaleAnimation(1f, 2f, 1f, 2f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        growAnimation.setDuration(400);
        growAnimation.setAnimationListener(animationListener);

        // The shrink runs from double size back to normal in 300 ms and has no listener.
        shrinkAnimation.setDuration(300);

        beatThrottle = new Util.Throttle(500);
    }

    @Override
    public void onBeat() {
        // Posting moves the beat work onto the handler's thread instead of running it inside the
        // view callback.
        fragment.handler.post(new BeatPulseTask(this));
    }

    @Override
    public void onBpm(int bpm) {
        fragment.printFingerTip.setVisibility(View.INVISIBLE);

        // Example: at 3 s with bpm 72 the text is the detecting label plus ": 72"; at 6 s it is
        // "72 BPM".
        if (System.currentTimeMillis() - fragment.startTime >= 5000) {
            // 首次需要分析5秒之后.才显示数据
            fragment.bpmText.setText(Integer.toString(bpm) + " BPM");
        } else {
            fragment.bpmText.setText(UiHelper.getString(R.string.heart_beat_detecting) + ": " + bpm);
        }

        // Each reading, early ones included, goes into the buffer, so the shared average includes
        // them too.
        fragment.bpmBuffer.add(bpm);

        // The heart animation and the record task run only when beatThrottle.allow() returns true.
        if (beatThrottle.allow()) {
            fragment.redHeart.startAnimation(growAnimation);
            TaskPool.DefTaskPool().PushTask(new HeartRecordTask(this, bpm));
        }

    }

    @Override
    public void onFingerLost() {
        fragment.printFingerTip.setVisibility(View.VISIBLE);
    }

}
