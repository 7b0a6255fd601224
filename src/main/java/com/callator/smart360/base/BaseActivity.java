/*
 * Base activity that subclasses extend: on creation it registers itself with the application
 * object and builds one progress dialog that touches outside it do not close, which every show and
 * dismiss helper then reuses. A single Handler, created with the instance, carries posted tasks
 * and the dialog helpers that can be called from background threads onto the thread that built the
 * activity. Subclasses must implement onClick, which also receives clicks on the title's left
 * button once initTitle has run after the layout is set. onDestroy dismisses the dialog, drops
 * pending handler work and nulls both the dialog and the handler, so later posts do nothing.
 */
package com.callator.smart360.base;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.callator.smart360.Smart360Application;
import com.briroto.R;

/**
 * Activity基类
 * 
 */
abstract public class BaseActivity extends Activity implements View.OnClickListener {
	/**
	 * Resource ids that initTitle looks up in whatever layout the subclass has set; only the
	 * left-button id is visible to subclasses, for matching in onClick.
	 */
	protected static final int titleleftBtnId = R.id.title_left_btn;
	private static final int titleTvId = R.id.title_tv;
	private static final int titleLeftTvId = R.id.title_left_tv;

	protected LinearLayout titleLeftBtn = null;// 标题左边按钮,返回按钮
	protected TextView titleLeftTv = null;// 标题左边的文字
	protected TextView titleTv = null;// 标题的文字
	protected BaseActivity context;
	/**
	 * -1 marks each screen metric as not yet read; the getters treat any value <= 0 as unread and
	 * query the display again.
	 */
	private int screenWidth = -1;
	private int screenHeight = -1;
	private float screenDensity = -1;
	/**
	 * Created in onCreate and nulled in onDestroy; every dialog helper checks it for null, so
	 * calls made after destruction do nothing.
	 */
	protected ProgressDialog progressDialog;
	private InputMethodManager inputMethodManager;
	/**
	 * Bound to the looper of the thread that constructs the activity; set to null in onDestroy,
	 * after which the task and dialog helpers skip posting.
	 */
	private Handler mHandler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		// 加入Activity容器管理
		Smart360Application.getInstance().addActivity(this);

		// Built once per activity; the message and cancelability are set again by the show helpers
		// on each call.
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

	/**
	 * 初始化标题
	 * 
	 * @param left
	 * @param title
	 */
	public void initTitle(String left, String title) {
		// Must run after setContentView, since findViewById searches the current layout; the
		// layout has to contain the left text view because its text is set unconditionally, while
		// the button and title view are optional.
		titleLeftBtn = (LinearLayout) findViewById(titleleftBtnId);
		titleTv = (TextView) findViewById(titleTvId);
		titleLeftTv = (TextView) findViewById(titleLeftTvId);
		titleLeftTv.setText(left);
		// Clicks on the left button reach the subclass's onClick, where v.getId() can be compared
		// with titleleftBtnId.
		if (titleLeftBtn != null)
			titleLeftBtn.setOnClickListener(this);
		if (titleTv != null)
			titleTv.setText(title);
	}

	@Override
	public abstract void onClick(View v);

	/**
	 * 显示输入法
	 * 
	 * @param v
	 */
	public void showInputMethod(View v) {
		// The manager is fetched on first use and cached for later calls.
		if (inputMethodManager == null)
			inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		inputMethodManager.showSoftInput(v, 0);
	}

	/**
	 * 隐藏输入法
	 */
	public void hiddenInputMethod() {
		if (inputMethodManager == null)
			inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		// getCurrentFocus() returns null when no view has focus; the resulting exception is
		// swallowed so hiding the keyboard does not throw to the caller, which matters when it
		// runs from onDestroy.
		try {
			inputMethodManager.hideSoftInputFromWindow(getCurrentFocus()
					.getWindowToken(), 0);
		} catch (Exception e) {
		}
	}

	/**
	 * 在主线程中执行runnable
	 * 
	 * @param task
	 */
	public void RunTaskInMainThread(Runnable task) {
		// The task is queued even when the caller is already on the handler's thread, so it runs
		// after the current message finishes rather than immediately.
		if (mHandler != null)
			mHandler.post(task);
	}

	/**
	 * 在主线程中执行runnable,并带有延时时间
	 * 
	 * @param task
	 * @param delayed
	 */
	public void RunTaskInMainThreadDelayed(Runnable task, long delayed) {
		// delayed is in milliseconds, as Handler.postDelayed expects.
		if (mHandler != null)
			mHandler.postDelayed(task, delayed);
	}

	/**
	 * 删除一个runnable
	 * 
	 * @param r
	 */
	public void removeTask(Runnable r) {
		// Removes only pending posts of this exact Runnable instance; one already running is not
		// stopped.
		if (mHandler != null)
			mHandler.removeCallbacks(r);
	}

	/**
	 * 获得屏幕宽度
	 * 
	 * @return
	 */
	public synchronized int getScreenWidthPx() {
		// Read once and cached; synchronized keeps concurrent first calls from racing on the
		// field, and a later change of display size does not refresh the cached value.
		if (screenWidth <= 0) {
			WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
			DisplayMetrics dm = new DisplayMetrics();
			wm.getDefaultDisplay().getMetrics(dm);
			screenWidth = dm.widthPixels;
		}
		return screenWidth;
	}

	/**
	 * 获得屏幕高度
	 * 
	 * @return
	 */
	public synchronized int getScreenHeightPx() {
		// Cached separately from the width, so each of the three getters queries the display on
		// its own first call.
		if (screenHeight <= 0) {
			WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
			DisplayMetrics dm = new DisplayMetrics();
			wm.getDefaultDisplay().getMetrics(dm);
			screenHeight = dm.heightPixels;
		}
		return screenHeight;
	}

	/**
	 * 屏幕密度
	 * 
	 * @return
	 */
	public synchronized float getScreenDensity() {
		if (screenDensity <= 0) {
			WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
			DisplayMetrics dm = new DisplayMetrics();
			wm.getDefaultDisplay().getMetrics(dm);
			screenDensity = dm.density;
		}
		return screenDensity;
	}

	/**
	 * 显示菊花，且可以取消,异步线程调用
	 */
	public void showProgressDialogCanCancel(final String msg) {
		// Callable from a background thread: the dialog is configured and shown inside a posted
		// task, so it appears only once the handler's thread processes that message.
		if (mHandler != null && progressDialog != null) {
			mHandler.post(new Runnable() {

				@Override
				public void run() {
					// Checked again inside the task because onDestroy may null the dialog between
					// posting and running.
					if (progressDialog != null) {
						progressDialog.setCancelable(true);
						// A null or empty msg falls back to the common_update_data string.
						if (TextUtils.isEmpty(msg))
							progressDialog.setMessage(getString(R.string.common_update_data));
						else
							progressDialog.setMessage(msg);
						progressDialog.show();
					}
				}
			});
		}

	}

	/**
	 * 显示菊花，且可以取消,异步线程调用
	 */
	public void showProgressDialogCanCancel(int id) {
		// getString runs on the calling thread; only the dialog work is posted.
		showProgressDialogCanCancel(getString(id));
	}

	/**
	 * 显示菊花，且可以取消,要注意异步问题
	 * 
	 * @param isRunOnUIThread
	 */
	public void showProgressDialogCanCancel(int id, boolean isRunOnUIThread) {
		showProgressDialogCanCancel(getString(id), isRunOnUIThread);
	}

	/**
	 * 显示菊花，且可以取消,要注意异步问题
	 * 
	 * @param isRunOnUIThread
	 */
	public void showProgressDialogCanCancel(String msg, boolean isRunOnUIThread) {
		// false takes the posted path; true means the caller is already on the UI thread, so the
		// dialog is shown at once without waiting in the queue.
		if (!isRunOnUIThread) {
			showProgressDialogCanCancel(msg);
		} else {
			if (progressDialog != null) {
				progressDialog.setCancelable(true);
				if (TextUtils.isEmpty(msg))
					progressDialog.setMessage(getString(R.string.common_update_data));
				else
					progressDialog.setMessage(msg);
				progressDialog.show();
			}
		}
	}

	/**
	 * 显示菊花，且不可以取消,异步线程调用
	 */
	public void showProgressDialogCannotCancel(final String msg) {
		if (mHandler != null && progressDialog != null) {
			mHandler.post(new Runnable() {

				@Override
				public void run() {
					if (progressDialog != null) {
						// Same as the cancelable variant except that the back key cannot close the
						// dialog.
						progressDialog.setCancelable(false);
						if (TextUtils.isEmpty(msg))
							progressDialog.setMessage(getString(R.string.common_update_data));
						else
							progressDialog.setMessage(msg);
						progressDialog.show();
					}
				}
			});
		}

	}

	/**
	 * 显示菊花，且不可以取消,异步线程调用
	 */
	public void showProgressDialogCannotCancel(int id) {
		showProgressDialogCannotCancel(getString(id));
	}

	/**
	 * 取消菊花,异步线程调用
	 */
	public void dismissProgressDialog() {
		if (mHandler != null && progressDialog != null) {
			mHandler.post(new Runnable() {

				@Override
				public void run() {
					if (progressDialog != null) {
						// Skipped while the activity is finishing; onDestroy then dismisses a
						// showing dialog itself.
						if (!isFinishing())
							progressDialog.dismiss();
					}
				}
			});
		}

	}

	/**
	 * 菊花是否显示
	 */
	public boolean isProgressDialogIsShowing() {
		// Reads the dialog state directly, so a show or dismiss still waiting in the handler queue
		// is not reflected yet.
		return progressDialog != null && progressDialog.isShowing();
	}


	@Override
	protected void onDestroy() {
		if (progressDialog != null&&progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		progressDialog = null;
		// A null token clears every pending callback and message, including delayed tasks and
		// queued dialog tasks, before the handler is dropped.
		mHandler.removeCallbacksAndMessages(null);
		mHandler = null;
		// Runs before super.onDestroy; any failure is swallowed inside hiddenInputMethod.
		hiddenInputMethod();
		super.onDestroy();
	}
}
