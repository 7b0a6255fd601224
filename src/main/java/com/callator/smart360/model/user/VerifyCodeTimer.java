/*
 * Keeps a per-type resend countdown that runs on the main thread and shares three maps under the
 * class lock. startTimer resets the count and posts a task. Each run of that task lowers the count
 * by one, reposts itself while the count is above zero, and broadcasts the new value.
 */
package com.callator.smart360.model.user;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.callator.smart360.Smart360Application;

import java.util.HashMap;
import java.util.Map;

/**
 * 短信验证码重发倒计时，按类型（1 找回密码，2 注册）分别计时。
 * 每秒广播一次"VerifyCodeTimeChange"，int附加项type与time（剩余秒数，结束时为0）。
 */
public class VerifyCodeTimer {
	public static final String ACTION_TIME_CHANGE = "VerifyCodeTimeChange";
	private static final int TOTAL_SECONDS = 60;
	private static final Handler mHandler = new Handler(Looper.getMainLooper());
	private static final Map<Integer, Integer> mTimes = new HashMap<Integer, Integer>();
	/**
	 * mMobiles keeps the last mobile for each type even after its count reaches 0.
	 */
	private static final Map<Integer, String> mMobiles = new HashMap<Integer, String>();
	private static final Map<Integer, Runnable> mTasks = new HashMap<Integer, Runnable>();

	public static synchronized void startTimer(String mobile, final int type) {
		// Cancelling the old task first makes a restart begin again at the full count, instead of
		// two tasks each subtracting a second.
		Runnable old = mTasks.remove(type);
		if (old != null) {
			mHandler.removeCallbacks(old);
		}
		mMobiles.put(type, mobile);
		mTimes.put(type, TOTAL_SECONDS);
		Runnable task = new Runnable() {
			@Override
			public void run() {
				int time;
				synchronized (VerifyCodeTimer.class) {
					// A task replaced by a newer startTimer for the same type exits without
					// touching the count, even if it was already running.
					if (mTasks.get(type) != this) {
						return;
					}
					// Example: 60 becomes 59 after the first second; at 1 it becomes 0, the task
					// is removed and nothing more is posted.
					time = getCurrentTime(type) - 1;
					mTimes.put(type, time);
					if (time > 0) {
						mHandler.postDelayed(this, 1000);
					} else {
						mTasks.remove(type);
					}
				}
				// The broadcast is sent after the lock is released, using the value computed
				// inside it.
				sendTime(type, time);
			}
		};
		mTasks.put(type, task);
		sendTime(type, TOTAL_SECONDS);
		mHandler.postDelayed(task, 1000);
	}

	/**
	 * @return 剩余秒数，未计时为0
	 */
	public static synchronized int getCurrentTime(int type) {
		Integer time = mTimes.get(type);
		return time == null ? 0 : time;
	}

	public static synchronized String getCurrentMobile(int type) {
		return mMobiles.get(type);
	}

	private static void sendTime(int type, int time) {
		// With no application instance the broadcast is skipped, but the count still changes.
		if (Smart360Application.instance == null) {
			return;
		}
		Intent intent = new Intent(ACTION_TIME_CHANGE);
		intent.putExtra("type", type);
		intent.putExtra("time", time);
		Smart360Application.instance.sendBroadcast(intent);
	}
}
