/*
 * Every string, size, toast, sound and drawable goes through CoreData.appContext, so CoreData must
 * be set up before any of these helpers runs. Toasts are posted to the main handler, which lets
 * callers on any thread use them; the alias methods all end in showToast(String, boolean). The
 * nested AnimUtils and Animations build Animator objects that callers start themselves; animate
 * instead starts a click animation at once.
 */
package com.ws.up.ui.config;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Vibrator;
import android.util.Log;
import android.view.View;
import android.view.animation.BounceInterpolator;
import android.view.animation.CycleInterpolator;
import android.widget.Toast;

import com.ws.commons.os.MainHandler;
import com.ws.up.frame.CoreData;
import com.ws.up.ui.activity.ContainerActivity;
import com.ws.utils.Util;

/**
 * Static helpers of the lighting module's screens: strings and sizes, toasts (from any thread),
 * sounds, navigation to a fragment by id, and the click animations.
 */
public class UiHelper {
    private static final String TAG = UiHelper.class.getSimpleName();

    /** Read by CustomViewPager: off while a page must not be swiped away. */
    private static volatile boolean swipeEnabled = true;

    public static String getString(int resId) {
        return CoreData.appContext.getString(resId);
    }

    public static int dp(int dp) {
        // Rounds to the nearest pixel; e.g. 10 dp at density 1.5 gives 15 px, and 3 dp gives 4.5,
        // rounded to 5.
        return Math.round(dp * CoreData.appContext.getResources().getDisplayMetrics().density);
    }

    public static void showToast(final String text, final boolean longTime) {
        // Posting to the main handler lets this run from any thread; text and longTime are final
        // so the runnable can use them.
        MainHandler.getInstance().post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(CoreData.appContext, text, longTime ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
            }
        });
    }

    public static void showToast(int resId, boolean longTime) {
        showToast(getString(resId), longTime);
    }

    /**
     * This method and the four after it are aliases that show a toast through showToast.
     */
    public static void showToastRes(int resId, boolean longTime) {
        showToast(resId, longTime);
    }

    public static void toast(String text, boolean longTime) {
        showToast(text, longTime);
    }

    public static void toast(int resId, boolean longTime) {
        showToast(resId, longTime);
    }

    public static void showTip(int resId, boolean longTime) {
        showToast(resId, longTime);
    }

    public static void showMessage(int resId, boolean longTime) {
        showToast(resId, longTime);
    }

    /** Plays a raw sound resource once. */
    public static void playSound(int rawRes) {
        try {
            MediaPlayer player = MediaPlayer.create(CoreData.appContext, rawRes);
            // create returns null when the resource cannot be played, and then nothing happens.
            if (player == null) return;
            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    // Each player frees itself when it finishes, so callers need not keep it.
                    mp.release();
                }
            });
            player.start();
        } catch (RuntimeException e) {
            Log.w(TAG, "cannot play sound " + rawRes, e);
        }
    }

    public static void vibrate() {
        Vibrator v = (Vibrator) CoreData.appContext.getSystemService(Context.VIBRATOR_SERVICE);
        // Vibrates for 40 ms; a device without a vibrator service is skipped.
        if (v != null) v.vibrate(40);
    }

    public static void animate(View v) {
        AnimUtils.clickAnimator(v).start();
    }

    /** Opens the fragment with this factory id in a ContainerActivity. */
    public static void openFragment(int fragId) {
        // Without a current activity the application context starts the activity, and Android then
        // requires FLAG_ACTIVITY_NEW_TASK, which is added below.
        Context from = CoreData.currentActivity != null ? CoreData.currentActivity : CoreData.appContext;
        Intent i = new Intent(from, ContainerActivity.class);
        i.putExtra("fragment_id", fragId);
        if (CoreData.currentActivity == null) i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        from.startActivity(i);
    }

    public static void showFragment(int fragId) {
        openFragment(fragId);
    }

    /**
     * The flag is volatile, so a value set here on one thread is seen by readers on another.
     */
    public static void setSwipeEnabled(boolean enabled) {
        swipeEnabled = enabled;
    }

    public static boolean isSwipeEnabled() {
        return swipeEnabled;
    }

    public static class AnimUtils {
        /** Parameters of the animations below. */
        public static class EasingBuilder {
            /**
             * Defaults: grow to 115%, normal speed, no repeat.
             */
            float scale = 1.15f;
            float factor = 1f;
            int repeat = 0;

            public EasingBuilder scale(float scale) {
                this.scale = scale;
                return this;
            }

            public EasingBuilder factor(float factor) {
                this.factor = factor;
                return this;
            }

            public EasingBuilder repeat(int repeat) {
                this.repeat = repeat;
                return this;
            }
        }

        private static ObjectAnimator scaleTo(View v, float scale, long ms) {
            ObjectAnimator a = ObjectAnimator.ofPropertyValuesHolder(v,
                    PropertyValuesHolder.ofFloat("scaleX", 1f, scale, 1f),
                    PropertyValuesHolder.ofFloat("scaleY", 1f, scale, 1f));
            a.setDuration(ms);
            return a;
        }

        /**
         * pulse grows the view to 115% over 200 ms; a click shrinks it to 90% over 150 ms and
         * pressAnim to 85% over 120 ms.
         */
        public static Animator pulse(View v) {
            return scaleTo(v, 1.15f, 200);
        }

        public static Animator clickAnimator(View v) {
            return scaleTo(v, 0.9f, 150);
        }

        public static Animator clickAnim(View v) {
            return clickAnimator(v);
        }

        public static Animator pressAnim(View v) {
            return scaleTo(v, 0.85f, 120);
        }

        /** Grows and shrinks the view, repeated as the builder says. */
        public static AnimatorSet pulseAnim(View v, EasingBuilder b) {
            // The duration scales with the factor, e.g. factor 0.5 gives 200 ms; repeat is the
            // number of extra runs.
            ObjectAnimator a = scaleTo(v, b.scale, (long) (400 * b.factor));
            a.setRepeatCount(b.repeat);
            AnimatorSet set = new AnimatorSet();
            set.play(a);
            return set;
        }

        /** Jumps the view up by height px (scaled by the factor) and lets it bounce back. */
        public static AnimatorSet bounceAnim(View v, int height, EasingBuilder b) {
            // The offsets are negative because translationY grows downward; e.g. height 20 and
            // factor 1 lift the view 20 px.
            ObjectAnimator up = ObjectAnimator.ofFloat(v, "translationY", 0f, -height * b.factor);
            up.setDuration(150);
            ObjectAnimator down = ObjectAnimator.ofFloat(v, "translationY", -height * b.factor, 0f);
            down.setInterpolator(new BounceInterpolator());
            down.setDuration(500);
            AnimatorSet set = new AnimatorSet();
            // The 150 ms rise and the 500 ms bouncing fall play in turn; the 650 ms scale starts
            // with the rise, so it spans both.
            set.playSequentially(up, down);
            set.play(scaleTo(v, b.scale, 650)).with(up);
            return set;
        }
    }

    public static class Animations {
        public static class EasingBuilder {
            float ratio = 0.5f;

            public EasingBuilder ratio(float ratio) {
                this.ratio = ratio;
                return this;
            }
        }

        public static Animator clickAnimator(View v) {
            return AnimUtils.clickAnimator(v);
        }

        /** Rocks the view sideways by the given degrees, damped by the ratio. */
        public static Animator shakeAnimator(View v, int degrees, EasingBuilder b) {
            // Keyframes are 0, d, -d*ratio, d*ratio², 0; e.g. 10 degrees at ratio 0.5 swing to 10,
            // -5 and 2.5 before coming back to 0.
            ObjectAnimator a = ObjectAnimator.ofFloat(v, "rotation", 0f, degrees, -degrees * b.ratio, degrees * b.ratio * b.ratio, 0f);
            a.setInterpolator(new CycleInterpolator(1));
            a.setDuration(600);
            return a;
        }
    }

    /** A copy of a drawable tinted with a colour. */
    public static class DrawableBuilder {
        private Util.UIColor color;

        public DrawableBuilder setColor(Util.UIColor color) {
            this.color = color;
            return this;
        }

        public Drawable build(int drawableRes) {
            // mutate gives this drawable its own state, so the tint does not reach other uses of
            // the same resource.
            Drawable d = CoreData.appContext.getResources().getDrawable(drawableRes).mutate();
            // MULTIPLY darkens the drawable's own colours by the tint; with no colour set, the
            // drawable comes back untinted.
            if (color != null) d.setColorFilter(color.toArgb(), PorterDuff.Mode.MULTIPLY);
            return d;
        }
    }
}
