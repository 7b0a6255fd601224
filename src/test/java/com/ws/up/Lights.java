package com.ws.up;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.ws.up.frame.CoreData;
import com.ws.up.ui.activity.ContainerActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/** Test helpers of the lighting module: a fresh SDK state, screens opened as the module opens them. */
public class Lights {
    /** Forgets the SDK's state of an earlier test (its devices, timers, settings): a new process. */
    public static void freshProcess() throws Exception {
        Field f = CoreData.class.getDeclaredField("instance");
        f.setAccessible(true);
        f.set(null, null);
        Field sdk = com.ws.sdk.WsSdk.class.getDeclaredField("devManager");
        sdk.setAccessible(true);
        sdk.set(null, null);
        CoreData.appContext = null;
        CoreData.currentActivity = null;
        CoreData.activityContext = null;
        CoreData.timers.nodes.clear();
        com.ws.up.ui.frags.scene.BreathPlayer.stop(); // a breath plays on until stopped
    }

    private static final java.util.List<ActivityController<?>> opened = new java.util.ArrayList<>();

    /** Takes the screens a test opened down, as leaving them would (their polls stop). */
    public static void closeAll() {
        for (ActivityController<?> c : opened) {
            try {
                c.pause().stop().destroy();
            } catch (RuntimeException e) {
                // already gone
            }
        }
        opened.clear();
        ShadowLooper.idleMainLooper();
    }

    public static <T extends Activity> ActivityController<T> track(ActivityController<T> c) {
        opened.add(c);
        return c;
    }

    /** Starts the activity the last screen asked for, as the platform would. */
    public static <T extends Activity> ActivityController<T> follow(Activity from, Class<T> type) {
        Intent next = org.robolectric.Shadows.shadowOf(from).getNextStartedActivity();
        if (next == null || !next.getComponent().getClassName().equals(type.getName()))
            throw new AssertionError("expected " + type.getName() + ", started " + next);
        ActivityController<T> c = track(Robolectric.buildActivity(type, next).setup());
        ShadowLooper.idleMainLooper();
        return c;
    }

    /** Opens a factory fragment in ContainerActivity, as UiHelper.openFragment does. */
    public static ContainerActivity open(int fragmentId) {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), ContainerActivity.class).putExtra("fragment_id", fragmentId);
        ContainerActivity a = track(Robolectric.buildActivity(ContainerActivity.class, i).setup()).get();
        ShadowLooper.idleMainLooper();
        return a;
    }

    public static Fragment shown(FragmentActivity a) {
        return a.getSupportFragmentManager().findFragmentById(com.ws.up.R.id.frag_placer);
    }

    /** Waits (bounded) for work of the SDK's pool threads, running the main looper meanwhile. */
    public static boolean await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            ShadowLooper.idleMainLooper();
            if (done.getAsBoolean()) return true;
            Thread.sleep(50);
        }
        return false;
    }

    public static String lastToast() {
        ShadowLooper.idleMainLooper();
        return org.robolectric.shadows.ShadowToast.getTextOfLatestToast();
    }

    public static void idle(long ms) {
        ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
    }
}
