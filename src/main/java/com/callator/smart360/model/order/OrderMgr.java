/*
 * Runs order work off the UI thread and reports back on the main thread. sendEvaluate starts a new
 * thread that calls OrderDao.addEvaluate and passes the outcome to notifyUpLayer. notifyUpLayer
 * posts the callback through a Handler bound to the main Looper.
 */
package com.callator.smart360.model.order;

import android.os.Handler;
import android.os.Looper;

/**
 * 订单业务：在后台线程访问OrderDao，在主线程回调结果
 */
public class OrderMgr {
	/**
	 * Eagerly created singleton; the private constructor keeps it the only instance.
	 */
	private static OrderMgr instance = new OrderMgr();
	private final Handler mHandler = new Handler(Looper.getMainLooper());

	private OrderMgr() {
	}

	public static OrderMgr getInstance() {
		return instance;
	}

	/**
	 * 提交订单评价；结果：9 成功 / 10 Exception
	 */
	public void sendEvaluate(final EvaluateDetail evaluateDetail, final IOrderNotifyCallbk callbk) {
		// A new thread per call, so concurrent calls run in parallel and their callbacks arrive in
		// no fixed order.
		new Thread() {
			@Override
			public void run() {
				try {
					new OrderDao().addEvaluate(evaluateDetail);
					notifyUpLayer(callbk, IOrderNotifyCallbk.SEND_EVALUATE_RESULT, null);
				} catch (Exception e) {
					e.printStackTrace();
					notifyUpLayer(callbk, IOrderNotifyCallbk.SEND_EVALUATE_EXCEPTION, e);
				}
			}
		}.start();
	}

	private void notifyUpLayer(final IOrderNotifyCallbk callbk, final int type, final Object obj) {
		// A null callback makes the call fire-and-forget: the evaluate still runs, and only the
		// report is dropped.
		if (callbk == null) {
			return;
		}
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				callbk.onEvent(type, obj);
			}
		});
	}

	public interface IOrderNotifyCallbk {
		int SEND_EVALUATE_RESULT = 9;
		int SEND_EVALUATE_EXCEPTION = 10;

		void onEvent(int type, Object param);
	}
}
