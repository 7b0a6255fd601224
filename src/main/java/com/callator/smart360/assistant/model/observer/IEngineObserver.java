/*
 * Base class for result callbacks: it holds a weak reference to the Activity or application that
 * started an engine command, and changed() hands each result to the subclass's onChanged through
 * that holder. An Activity runs the call through runOnUiThread, and a Smart360Application runs it
 * through its own post method. Any other holder, or a reference whose target has been collected,
 * only logs an error.
 */
package com.callator.smart360.assistant.model.observer;

import android.app.Activity;
import android.content.ContextWrapper;

import com.callator.smart360.Smart360Application;
import com.callator.smart360.util.LogMgr;

import java.lang.ref.WeakReference;

/**
 * 这个类是某个命令发出后，监听结果的回调处理基类.
 *
 */
public abstract class IEngineObserver {
    private static final String TAG = IEngineObserver.class.getSimpleName();

    //确定一个开始的Engine使用的是哪个Activity
    private WeakReference<?> mWeakActivity = null;

    public IEngineObserver(WeakReference<?> mWeakActivity) {
        this.mWeakActivity = mWeakActivity;
    }

    /**
     * Returns false only when no reference was supplied, and true in every other case, including
     * when onChanged is never scheduled. onChanged runs later through the queued Runnable, not
     * inside this call.
     */
    public boolean changed(final Object data) {
        if (mWeakActivity == null) {
            LogMgr.getInstance().e(TAG, "mWeakActivity is NULL.");
            return false;
        }
        Object context = mWeakActivity.get();

        if (context == null) {
            LogMgr.getInstance().e(TAG, "context is NULL.");
        }

        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            LogMgr.getInstance().i(TAG, "activity name = "
                    + activity.getClass().getSimpleName());
            //在Activity上回掉通知
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    onChanged(data);
                }
            });
        } else if (context instanceof Smart360Application) {//确保Application的全局性
            LogMgr.getInstance().i(TAG, "Smart360Application");
            Smart360Application app = (Smart360Application) context;
            app.post(new Runnable() {
                @Override
                public void run() {
                    onChanged(data);
                }
            });
        } else {
            LogMgr.getInstance().e(TAG, "context error, unknown .");
        }

        return true;
    }

    /**
     * 观察者的结果回调函数，需要子类做实现.
     *
     * @param data 回调的结果数据
     */
    protected abstract void onChanged(Object data);
}
