/*
 * Runs device-study requests off the main thread and delivers each outcome on the Android main
 * thread. Each request method draws a new id, stores the caller's callback under it and runs the
 * blocking StudyDao call on a fresh thread. It then posts a result or exception event to the main
 * looper, where the callback is removed and invoked. initialize must run first, because
 * addCallBack skips storing while the map is null. Cancelling removes the callback, so a later
 * reply is dropped.
 */
package com.callator.smart360.model.study;

import android.os.Handler;
import android.os.Looper;

import com.callator.smart360.model.user.UserEntity;
import com.callator.smart360.util.IDGenerator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class StudyMgr {

	/**
	 * resultData is the reply package for a RESULT type and the caught Exception for an EXCEPTION
	 * type.
	 */
	public interface IStudyCallBack {

		public static final int CALLBACK_TYPE_GET_ALLKEYS_RESULT = 1;
		public static final int CALLBACK_TYPE_GET_ALLKEYS_EXCEPTION = 2;
		public static final int CALLBACK_TYPE_SET_BINDORUNBING_RESULT = 3;
		public static final int CALLBACK_TYPE_SET_BINDORUNBING_EXCEPTION = 4;
		public static final int CALLBACK_TYPE_CALL_STUDY_RESULT = 5;
		public static final int CALLBACK_TYPE_CALL_STUDY_EXCEPTION = 6;

		public void onEvent(int resultType, Object resultData);
	}

	private static StudyMgr instance = new StudyMgr();

	private StudyDao mStudyDao = new StudyDao();
	/**
	 * Keyed by request id; it is null before initialize and after unInitialize, and in that state
	 * adds are skipped and removals return null.
	 */
	private Map<Integer, IStudyCallBack> mCallBackMap = null;

	public static StudyMgr getInstance() {
		return instance;
	}

	private StudyMgr() {
	}

	/**
	 * 
	 * @return 0
	 */
	public int initialize() {
		if (mCallBackMap == null) {
			mCallBackMap = new HashMap<Integer, IStudyCallBack>();
		}
		return 0;
	}

	/**
	 * 
	 * @return 0
	 */
	public int unInitialize() {
		if (mCallBackMap != null) {
			mCallBackMap.clear();
		}
		mCallBackMap = null;
		return 0;
	}

	/**
	 * Reports through the SET_BINDORUNBING result and exception codes, so callers of this method
	 * must match on those.
	 */
	public int queryRoomAndDevices(final QueryRoomAndDevInfo content,
			final IStudyCallBack callBack) {
		final int requestId = IDGenerator.generateId();
		addCallBack(requestId, callBack);
		new Thread() {
			@Override
			public void run() {
				try {
					// If getUserId returns null, the resulting NullPointerException is caught
					// below and reported as the exception event.
					String account = UserEntity.getInstance().getUserId()
							.toString();
					QueryRoomAndDevInfo data = mStudyDao.queryRoomAndDevices(
							account, requestId, content);
					notifyUpLayer(requestId,
							IStudyCallBack.CALLBACK_TYPE_SET_BINDORUNBING_RESULT,
							data);
				} catch (Exception e) {
					e.printStackTrace();
					notifyUpLayer(
							requestId,
							IStudyCallBack.CALLBACK_TYPE_SET_BINDORUNBING_EXCEPTION,
							e);
				}
			}
		}.start();
		// The id is returned at once, before the request finishes, so the caller can cancel it.
		return requestId;
	}

	/**
	 * Follows the same flow as queryRoomAndDevices, but reports with the GET_ALLKEYS codes.
	 */
	public int getDeviceAllKeysInfo(final DeviceAllKeysInfo content,
			final IStudyCallBack callBack){
		final int requestId = IDGenerator.generateId();
		addCallBack(requestId, callBack);
		new Thread() {
			@Override
			public void run() {
				try {
					String account = UserEntity.getInstance().getUserId()
							.toString();
					DeviceAllKeysInfo data = mStudyDao.getDeviceAllKeysInfo(
							account, requestId, content);
					notifyUpLayer(requestId,
							IStudyCallBack.CALLBACK_TYPE_GET_ALLKEYS_RESULT,
							data);
				} catch (Exception e) {
					e.printStackTrace();
					notifyUpLayer(requestId,
							IStudyCallBack.CALLBACK_TYPE_GET_ALLKEYS_EXCEPTION,
							e);
				}
			}
		}.start();
		return requestId;
	}
	
	/**
	 * Follows the same flow again, reporting with the CALL_STUDY codes.
	 */
	public int callStudy(final CallBoxStudyKeys content,
			final IStudyCallBack callBack){
		final int requestId = IDGenerator.generateId();
		addCallBack(requestId, callBack);
		new Thread() {
			@Override
			public void run() {
				try {
					String account = UserEntity.getInstance().getUserId()
							.toString();
					CallBoxStudyKeys data = mStudyDao.callStudy(
							account, requestId, content);
					notifyUpLayer(requestId,
							IStudyCallBack.CALLBACK_TYPE_CALL_STUDY_RESULT,
							data);
				} catch (Exception e) {
					e.printStackTrace();
					notifyUpLayer(requestId,
							IStudyCallBack.CALLBACK_TYPE_CALL_STUDY_EXCEPTION,
							e);
				}
			}
		}.start();
		return requestId;
		
	}

	/**
	 * The callback is removed first, so a reply arriving afterwards finds no listener.
	 */
	public void cancelRequest(int requestId) {
		removeCallBack(requestId);
		StudyDao task = new StudyDao();
		task.cancelRequest(requestId);
	}

	/**
	 * Only removes callbacks; unlike the single-id form, it passes none of the ids to a StudyDao.
	 */
	public void cancelRequest(ArrayList<Integer> requestIdList) {
		if (requestIdList == null || requestIdList.isEmpty()) {
			return;
		}
		for (int i = 0; i < requestIdList.size(); i++) {
			removeCallBack(requestIdList.get(i));
		}
	}

	private void addCallBack(int requestId, IStudyCallBack controlNotifyCallBack) {
		if (mCallBackMap != null) {
			mCallBackMap.put(requestId, controlNotifyCallBack);
		}
	}

	private IStudyCallBack removeCallBack(int requestId) {
		return mCallBackMap != null ? mCallBackMap.remove(requestId) : null;
	}

	/**
	 * The lookup runs on the main thread when the event is dispatched, so each id fires at most
	 * once, and a cancelled id is skipped silently.
	 */
	private void notifyUpLayer(final int requestId, final int eventType,
			final Object obj) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {

			@Override
			public void run() {
				IStudyCallBack callBack = removeCallBack(requestId);
				if (callBack != null) {
					callBack.onEvent(eventType, obj);
				}
			}
		});
	}

}
