/*
 * Base class for screens that need a shared progress dialog, soft-keyboard control, main-thread
 * task posting and cached screen metrics; subclasses must implement onClick. onCreate creates the
 * progress dialog, and the Handler field is created with the instance, so both exist before any
 * helper is called. The show and dismiss helpers post their dialog work through that Handler,
 * which lets callers on any thread reach the dialog. onDestroy dismisses and clears the dialog,
 * drops every pending task and nulls the Handler, after which the posting helpers do nothing.
 */
package com.callator.smart360.view.fragment.util;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.briroto.R;
import com.xuanit.zhy.autolayout.AutoLayoutActivity;

public abstract class BaseActivity extends AutoLayoutActivity implements View.OnClickListener {

    protected LinearLayout titleLeftBtn = null;
    protected TextView titleLeftTv = null;
    protected TextView titleTv = null;
    /**
     * The value -1 marks each of the three metrics as not yet read; each getter replaces it on its
     * first call and returns the stored value afterwards.
     */
    private int screenWidth = -1;
    private int screenHeight = -1;
    private float screenDensity = -1;
    /**
     * The activity itself, set in onCreate and used as the Context for the progress dialog.
     */
    protected BaseActivity context;
    private InputMethodManager inputMethodManager;
    /**
     * Created while the activity instance is constructed, so it is bound to that thread's Looper,
     * which is the main thread for an activity; tasks posted from any thread run there. It is
     * nulled in onDestroy, which is why every use checks for null first.
     */
    private Handler mHandler = new Handler();
    protected ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = BaseActivity.this;
        // The dialog is built once per activity; every show helper only changes its message and
        // cancelable flag before showing this same instance.
        progressDialog = new ProgressDialog(context);
        progressDialog.setCanceledOnTouchOutside(false);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /*
     * 显示输入法
     */

    public void showInputMethod(View view) {
        // The InputMethodManager is fetched on first use and then reused by both keyboard helpers.
        if (inputMethodManager == null) {
            inputMethodManager = (InputMethodManager) BaseActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
        }
        inputMethodManager.showSoftInput(view, 0);
    }

    /*
     * 隐藏输入法
     */

    public void hiddenInputMethod() {
        if (inputMethodManager == null) {
            inputMethodManager = (InputMethodManager) BaseActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
        }
        try {
            // getCurrentFocus returns null when no view has focus; the resulting exception is
            // caught and ignored, so in that case the call does nothing.
            inputMethodManager.hideSoftInputFromWindow(BaseActivity.this.getCurrentFocus().getWindowToken(), 0);
        } catch (Exception e) {
        }
    }

    /*
     * 在主线程执行代码
     */

    public void RunTaskInMainThread(Runnable task) {
        // After onDestroy the handler is null and the task is dropped without running.
        if (mHandler != null) {
            mHandler.post(task);
        }
    }

    public void RunTaskInMainThreadDelayed(Runnable task, long dalayTime) {
        if (mHandler != null) {
            mHandler.postDelayed(task, dalayTime);
        }
    }

    /**
     * Removes only pending posts of this exact Runnable instance; a task that is already running
     * is not affected.
     */
    public void removeTask(Runnable r) {
        if (mHandler != null) {
            mHandler.removeCallbacks(r);
        }
    }

    /*
     * 获取当前手机屏幕的像素宽度
     */

    public synchronized int getScreenWidthPx() {
        // Read from the default display's DisplayMetrics on the first call and cached. The method
        // is synchronized so that only one caller reads and stores the value at a time.
        if (screenWidth <= 0) {
            WindowManager manager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
            DisplayMetrics dm = new DisplayMetrics();
            manager.getDefaultDisplay().getMetrics(dm);
            screenWidth = dm.widthPixels;
        }
        return screenWidth;
    }

    /*
     * 获取当前手机屏幕的像素高度
     */

    public synchronized int getScreenHeightPx() {
        // Uses the same read-once caching as getScreenWidthPx, for the height in pixels.
        if (screenHeight <= 0) {
            WindowManager manager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
            DisplayMetrics dm = new DisplayMetrics();
            manager.getDefaultDisplay().getMetrics(dm);
            screenHeight = dm.heightPixels;
        }
        return screenHeight;
    }

    /*
     * 获取当前手机的屏幕密度
     */

    public synchronized float getScreenDensity() {
        // Uses the same read-once caching for the display's density scale factor, for example 2.0
        // on a 320 dpi screen.
        if (screenDensity <= 0) {
            WindowManager manager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
            DisplayMetrics dm = new DisplayMetrics();
            manager.getDefaultDisplay().getMetrics(dm);
            screenDensity = dm.density;
        }
        return screenDensity;
    }

    /*
     * Toast提示
     */

    public void showToast(Context mContext, String msg) {
        ToastUtil3.showToast(mContext, msg);
    }

    /*
     * 显示刷新框
     */

    public void showProgressDialogCanCancel(final String msg) {
        // The null checks run on the caller's thread and the dialog work is posted. The inner
        // check is repeated because onDestroy may clear the dialog before the post runs.
        if (mHandler != null && progressDialog != null) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (progressDialog != null) {
                        progressDialog.setCancelable(true);
                        // A null or empty message falls back to the common_update_data string
                        // resource.
                        if (TextUtils.isEmpty(msg)) {
                            progressDialog.setMessage(getString(R.string.common_update_data));
                        } else {
                            progressDialog.setMessage(msg);
                        }
                        progressDialog.show();
                    }
                }
            });
        }
    }

    public void showProgressDialogCanCancel(final int resid) {
        showProgressDialogCanCancel(getString(resid));
    }

    public void showProgressDialogCanCancel(final int resid, boolean isMainThread) {
        showProgressDialogCanCancel(getString(resid), isMainThread);
    }

    /**
     * When isMainThread is false, this delegates to the posted variant. When it is true, the
     * dialog is configured and shown immediately, so the caller must already be on the main
     * thread.
     */
    public void showProgressDialogCanCancel(final String msg, boolean isMainThread) {
        if (!isMainThread) {
            showProgressDialogCanCancel(msg);
        } else {
            if (progressDialog != null) {
                progressDialog.setCancelable(false);
                if (TextUtils.isEmpty(msg)) {
                    progressDialog.setMessage(getString(R.string.common_update_data));
                } else {
                    progressDialog.setMessage(msg);
                }
                progressDialog.show();
            }
        }
    }


    /**
     * Follows the same posted flow as showProgressDialogCanCancel, but the dialog cannot be
     * dismissed with the back key.
     */
    public void showProgressDialogCannotCancel(final String msg) {
        if (mHandler != null && progressDialog != null) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (progressDialog != null) {
                        progressDialog.setCancelable(false);
                        if (TextUtils.isEmpty(msg)) {
                            progressDialog.setMessage(getString(R.string.common_update_data));
                        } else {
                            progressDialog.setMessage(msg);
                        }
                        progressDialog.show();
                    }
                }
            });
        }
    }

    public void showProgressDialogCannotCancel(final int resid) {
        showProgressDialogCannotCancel(getString(resid));
    }

    /*
     * 关闭刷新框
     */

    public void dismissProgressDialog() {
        if (mHandler != null && progressDialog != null) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Dismiss is skipped while the activity is finishing; in that case onDestroy
                    // dismisses the dialog itself.
                    if (progressDialog != null && !isFinishing()) {
                        progressDialog.dismiss();
                    }
                }
            });
        }
    }

    /*
     * 用来判断刷新框是否存在
     */

    public boolean isProgressDialogIsShowing() {
        // Returns false once onDestroy has cleared the dialog.
        if (progressDialog == null) {
            return false;
        }
        return progressDialog.isShowing();
    }

    @Override
    protected void onDestroy() {
        // The dialog is dismissed and cleared first, then pending posts are removed before the
        // handler is nulled, so no queued show or dismiss runs after teardown. The keyboard is
        // hidden before super.onDestroy runs.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        progressDialog = null;
        mHandler.removeCallbacksAndMessages(null);
        mHandler = null;
        hiddenInputMethod();
        super.onDestroy();
    }

    @Override
    public abstract void onClick(View v);

}
