/*
 * Every show goes through one Runnable that cancels the previous toast and shows a new one, run
 * inline on the main thread or posted to a main-looper Handler from any other thread. The single
 * static mToast is only read or written on the main thread, so calls from different threads need
 * no locking.
 */
package com.callator.smart360.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * Toast工具：可在任意线程调用，统一在主线程显示，新的提示替换旧的提示
 */
public class ToastUtils {
    private static final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private static Toast mToast;

    public static void show(Context context, String msg) {
        show(context, msg, Toast.LENGTH_SHORT);
    }

    public static void show(Context context, int resId) {
        if (context == null) {
            return;
        }
        // The resource string is resolved with the caller's context before any hop to the main
        // thread.
        show(context, context.getString(resId), Toast.LENGTH_SHORT);
    }

    public static void show(final Context context, final String msg, final int duration) {
        if (context == null || msg == null) {
            return;
        }
        // The application context keeps the long-lived static toast from holding on to an
        // Activity.
        final Context appContext = context.getApplicationContext() != null
                ? context.getApplicationContext() : context;
        Runnable task = new Runnable() {
            @Override
            public void run() {
                if (mToast != null) {
                    mToast.cancel();
                }
                mToast = Toast.makeText(appContext, msg, duration);
                mToast.show();
            }
        };
        // Running inline on the main thread shows the toast at once instead of after queued
        // messages.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            task.run();
        } else {
            mMainHandler.post(task);
        }
    }

    public static void cancel() {
        // Always posted, even from the main thread, so a cancel runs after any show already
        // queued.
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mToast != null) {
                    mToast.cancel();
                    mToast = null;
                }
            }
        });
    }
}
