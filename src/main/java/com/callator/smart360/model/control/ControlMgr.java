/*
 * Runs robot-control and weather requests on new worker threads and delivers each outcome on the
 * main thread to a callback matched by request id. Each request method takes an id from
 * IDGenerator and stores the caller's IControlCallBack under it. It then starts a thread that uses
 * the user's phone as the user id to call ControlDao, or SmartSocketDao for weather, and returns
 * the id at once. The worker hands a result code and reply, or an exception code and the
 * Exception, to notifyUpLayer, which removes the callback and calls onEvent. Callbacks are stored
 * only between initialize and unInitialize.
 */
package com.callator.smart360.model.control;

import android.os.Handler;
import android.os.Looper;

import com.callator.smart360.assistant.smarthome.SmartSocketDao;
import com.callator.smart360.assistant.smarthome.WeatherMgr;
import com.callator.smart360.model.user.UserEntity;
import com.callator.smart360.util.IDGenerator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ControlMgr {
	/**
	 * Created eagerly when the class loads, together with its ControlDao; the callback map stays
	 * null until initialize runs.
	 */
	private static ControlMgr instance = new ControlMgr();
	/**
	 * Pending callbacks keyed by request id. An entry lives from the request method until its
	 * result is delivered on the main thread or the request is cancelled.
	 */
	private Map<Integer, IControlCallBack> mCallBackMap;
	private ControlDao mControlDao;

	private ControlMgr() {
		mControlDao = new ControlDao();
	}

	public static ControlMgr getInstance() {
		return instance;
	}

	/**
	 * Creates the map only if it is absent, so calling this again keeps pending callbacks. Always
	 * returns 0.
	 */
	public int initialize() {
		if (mCallBackMap == null) {
			mCallBackMap = new HashMap<Integer, ControlMgr.IControlCallBack>();
		}

		return 0;
	}

	/**
	 * Drops every pending callback. Results from requests still running then reach notifyUpLayer,
	 * find nothing and are discarded. Always returns 0.
	 */
	public int unInitialize() {
		if (mCallBackMap != null) {
			mCallBackMap.clear();
		}
		mCallBackMap = null;

		return 0;
	}

	// 用户天气查询
	public int queryWeather(IControlCallBack callBack) {
		// The callback is stored before the thread starts, so the reply cannot arrive ahead of its
		// registration. For example, id 7 is in the map before the worker can post for 7.
		final int requestId = IDGenerator.generateId();
		addCallBack(requestId, callBack);
		new Thread() {
			@Override
			public void run() {
				super.run();
				try {
					String userId = UserEntity.getInstance().getUserPhone();
					// The weather query gets no request id, so cancelling it can only drop its
					// callback; the call itself still runs.
					SmartSocketDao mSmartSocketDao = new SmartSocketDao();
					WeatherMgr list = mSmartSocketDao.queryWeather(userId);
					// Reports with the GET_MODELLIST codes, 9 on success and 10 on failure.
					// sendRobotMsg and getRobortModelInfo report with the same codes, so a shared
					// callback must tell them apart by request id, not by type.
					notifyUpLayer(requestId,
							ControlMgr.IControlCallBack.CALLBACK_TYPE_GET_MODELLIST_RESULT,
							list);
				} catch (Exception e) {
					e.printStackTrace();
					notifyUpLayer(requestId,
							ControlMgr.IControlCallBack.CALLBACK_TYPE_GET_MODELLIST_EXCEPTION,
							e);
				}
			}
		}.start();

		return requestId;
	}
	
	// 向机器人发送消息或留言
	public int sendRobotMsg(final RobotMsgPkg content,IControlCallBack callBack) {
		final int requestId = IDGenerator.generateId();
		addCallBack(requestId, callBack);

		new Thread() {
			@Override
			public void run() {
				super.run();
				try {
					String userId = UserEntity.getInstance().getUserPhone();
					RobotMsgPkg list = mControlDao.sendMessageOrLeave(userId, requestId,content);
					notifyUpLayer(requestId,
							ControlMgr.IControlCallBack.CALLBACK_TYPE_GET_MODELLIST_RESULT,
							list);
				} catch (Exception e) {
					e.printStackTrace();
					notifyUpLayer(
							requestId,
							ControlMgr.IControlCallBack.CALLBACK_TYPE_GET_MODELLIST_EXCEPTION,
							e);
				}
			}
		}.start();

		return requestId;
	}

	// 查询机器人模式
	public int getRobortModelInfo(final RobotModelStatusContent content,
			IControlCallBack callBack) {
		final int requestId = IDGenerator.generateId();
		addCallBack(requestId, callBack);

		new Thread() {
			@Override
			public void run() {
				try {
					String userId = UserEntity.getInstance().getUserPhone();
					RobotModelStatusContent list = mControlDao
							.getRobotModelState(userId, requestId, content);
					notifyUpLayer(requestId,
							ControlMgr.IControlCallBack.CALLBACK_TYPE_GET_MODELLIST_RESULT,
							list);
				} catch (Exception e) {
					e.printStackTrace();
					notifyUpLayer(
							requestId,
							ControlMgr.IControlCallBack.CALLBACK_TYPE_GET_MODELLIST_EXCEPTION,
							e);
				}
			}
		}.start();
		return requestId;
	}

	// 设置机器人模式
	public int setRobortModelInfo(final RobotModelStatusContent content,
			IControlCallBack callBack) {
		// The set path reports with codes 11 and 12, distinct from the 9 and 10 used by the
		// matching query.
		final int requestId = IDGenerator.generateId();
		addCallBack(requestId, callBack);

		new Thread() {
			@Override
			public void run() {
				try {
					String userId = UserEntity.getInstance().getUserPhone();
					RobotModelStatusContent list = mControlDao
							.setRobotModelState(userId, requestId, content);
					notifyUpLayer(requestId,
							ControlMgr.IControlCallBack.CALLBACK_TYPE_SET_MODELLIST_RESULT,
							list);
				} catch (Exception e) {
					e.printStackTrace();
					notifyUpLayer(
							requestId,
							ControlMgr.IControlCallBack.CALLBACK_TYPE_SET_MODELLIST_EXCEPTION,
							e);
				}
			}
		}.start();
		return requestId;
	}

	public int getRobotOnlineInfo(final RobotOnlineContent content,
			IControlCallBack callBack) {
		// For example, on success the callback receives type 5 with the RobotOnlineContent reply.
		// If the server call throws, it receives type 6 with the Exception as data.
		final int requestId = IDGenerator.generateId();
		addCallBack(requestId, callBack);

		new Thread() {
			@Override
			public void run() {
				try {
					String userId = UserEntity.getInstance().getUserPhone();
					RobotOnlineContent mData = mControlDao
							.getRobotOnlineStatus(userId, requestId, content);
					notifyUpLayer(requestId,
							ControlMgr.IControlCallBack.CALLBACK_TYPE_GET_ONLINE_RESULT,
							mData);
				} catch (Exception e) {
					e.printStackTrace();
					notifyUpLayer(requestId,
							ControlMgr.IControlCallBack.CALLBACK_TYPE_GET_ONLINE_EXCEPTION,
							e);
				}
			}
		}.start();

		return requestId;
	}

	public int setRobotOnlineOrUnOnline(final boolean isOnline,
			final RobotOnlineStatusContent content, IControlCallBack callBack) {
		final int requestId = IDGenerator.generateId();
		addCallBack(requestId, callBack);

		new Thread() {
			@Override
			public void run() {
				try {
					String userId = UserEntity.getInstance().getUserPhone();
					// The DAO rewrites the command type on content from isOnline before sending,
					// so the caller's object changes once this thread runs.
					mControlDao.setRootOnlineOrUnOnline(userId, requestId,
							isOnline, content);
					// Success carries null data because the DAO returns nothing; type 7 only means
					// no exception was thrown.
					notifyUpLayer(requestId,
							ControlMgr.IControlCallBack.CALLBACK_TYPE_SET_ONLINEORUNONLINE_RESULT,
							null);
				} catch (Exception e) {
					e.printStackTrace();
					notifyUpLayer(
							requestId,
							ControlMgr.IControlCallBack.CALLBACK_TYPE_SET_ONLINEORUNONLINE_EXCEPTION,
							e);
				}
			}
		}.start();

		return requestId;
	}

	public int getRobotDevState(final RobotDevStateInfo content, IControlCallBack callBack) {
		final int requestId = IDGenerator.generateId();
		addCallBack(requestId, callBack);

		new Thread() {
			@Override
			public void run() {
				try {
					String userId = UserEntity.getInstance().getUserPhone();
					// The data delivered with code 27 is the raw reply String, not a parsed
					// object.
					String state = mControlDao
							.getRobotDevState(userId, requestId, content);
					notifyUpLayer(requestId,
							ControlMgr.IControlCallBack.CALLBACK_TYPE_GET_ROBOTDEV_RESULT,
							state);
				} catch (Exception e) {
					e.printStackTrace();
					notifyUpLayer(requestId,
							ControlMgr.IControlCallBack.CALLBACK_TYPE_GET_ROBOTDEV_EXCEPTION,
							e);
				}
			}
		}.start();

		return requestId;
	}
	
	public int getRobotBindInfo(final RobotBindStatusContent content,IControlCallBack callBack) {
		final int requestId = IDGenerator.generateId();
		addCallBack(requestId, callBack);

		new Thread() {
			@Override
			public void run() {
				try {
					String userId = UserEntity.getInstance().getUserPhone();
					RobotBindStatusContent state = mControlDao
							.getRobotBindState(userId, requestId, content);
					notifyUpLayer(requestId,
							ControlMgr.IControlCallBack.CALLBACK_TYPE_GET_BIND_RESULT,
							state);
				} catch (Exception e) {
					e.printStackTrace();
					notifyUpLayer(requestId,
							ControlMgr.IControlCallBack.CALLBACK_TYPE_GET_BIND_EXCEPTION,
							e);
				}
			}
		}.start();

		return requestId;
	}

	public int setRobortBindOrUnBind(final boolean isBind,
			final RobotBindContent content, IControlCallBack callBack) {
		final int requestId = IDGenerator.generateId();
		addCallBack(requestId, callBack);

		new Thread() {
			@Override
			public void run() {
				try {
					String userId = UserEntity.getInstance().getUserPhone();
					// As with the online switch, the DAO rewrites the command type on content from
					// isBind, and success (type 3) carries null data.
					mControlDao.setRobotBind(userId, requestId, isBind, content);
					notifyUpLayer(requestId,
							ControlMgr.IControlCallBack.CALLBACK_TYPE_SET_BINDORUNBING_RESULT,
							null);
				} catch (Exception e) {
					e.printStackTrace();
					notifyUpLayer(
							requestId,
							ControlMgr.IControlCallBack.CALLBACK_TYPE_SET_BINDORUNBING_EXCEPTION,
							e);
				}
			}
		}.start();

		return requestId;
	}

	public int setRobotStartMove(final RobotMove content, IControlCallBack callBack) {
		final int requestId = IDGenerator.generateId();
		addCallBack(requestId, callBack);

		new Thread() {
			@Override
			public void run() {
				try {
					String userId = UserEntity.getInstance().getUserPhone();
					RobotMove move = mControlDao.setRobotMoveing(userId, requestId,content);
					notifyUpLayer(
							requestId,
							ControlMgr.IControlCallBack.CALLBACK_TYPE_SET_ROBOTMOVING_RESULT,
							move);
				} catch (Exception e) {
					e.printStackTrace();
					notifyUpLayer(
							requestId,
							ControlMgr.IControlCallBack.CALLBACK_TYPE_SET_ROBOTMOVING_EXCEPTION,
							e);
				}
			}

		}.start();

		return requestId;
	}

	public int setRobotVoiceChange(final RobotVoice content,IControlCallBack callBack) {
		final int requestId = IDGenerator.generateId();
		addCallBack(requestId, callBack);

		new Thread() {
			@Override
			public void run() {
				try {
					String userId = UserEntity.getInstance().getUserPhone();
					RobotVoice move = mControlDao.setRobotVoiceChange(userId, requestId,content);
					notifyUpLayer(
							requestId,
							ControlMgr.IControlCallBack.CALLBACK_TYPE_SET_VOICE_RESULT,
							move);
				} catch (Exception e) {
					e.printStackTrace();
					notifyUpLayer(
							requestId,
							ControlMgr.IControlCallBack.CALLBACK_TYPE_SET_VOICE_EXCEPTION,
							e);
				}
			}

		}.start();

		return requestId;
	}
	
	public int setRobotStopMove(final RobotMove content, IControlCallBack callBack) {
		final int requestId = IDGenerator.generateId();
		addCallBack(requestId, callBack);

		new Thread() {
			@Override
			public void run() {
				try {
					String userId = UserEntity.getInstance().getUserPhone();
					// Stopping reports with codes 15 and 16, separate from the 13 and 14 used for
					// starting a move, although the DAO builds both requests alike.
					RobotMove move = mControlDao.setRobotStopMove(userId, requestId,content);
					notifyUpLayer(
							requestId,
							ControlMgr.IControlCallBack.CALLBACK_TYPE_SET_ROBOTSTOPMOVE_RESULT,
							move);
				} catch (Exception e) {
					e.printStackTrace();
					notifyUpLayer(
							requestId,
							ControlMgr.IControlCallBack.CALLBACK_TYPE_SET_ROBOTSTOPMOVE_EXCEPTION,
							e);
				}
			}

		}.start();

		return requestId;
	}

	public int setRobotDeviceSwitchControl(final SwitchControl content,	IControlCallBack callBack) {
		final int requestId = IDGenerator.generateId();
		addCallBack(requestId, callBack);

		new Thread() {
			@Override
			public void run() {
				try {
					String userId = UserEntity.getInstance().getUserPhone();
					SwitchControl sw = mControlDao.setRobotDeviceStatus(userId, requestId,content);
					notifyUpLayer(
							requestId,
							ControlMgr.IControlCallBack.CALLBACK_TYPE_SET_ROBOTSWITCH_RESULT,
							sw);
				} catch (Exception e) {
					e.printStackTrace();
					notifyUpLayer(
							requestId,
							ControlMgr.IControlCallBack.CALLBACK_TYPE_SET_ROBOTSWITCH_EXCEPTION,
							e);
				}
			}

		}.start();

		return requestId;
	}

	public int setCameraParam(final CameraParam content, IControlCallBack callBack) {
		final int requestId = IDGenerator.generateId();
		addCallBack(requestId, callBack);

		new Thread() {
			@Override
			public void run() {
				try {
					String userId = UserEntity.getInstance().getUserPhone();
					CameraParam cp = mControlDao.setCameraParam(userId, requestId,content);
					notifyUpLayer(
							requestId,
							ControlMgr.IControlCallBack.CALLBACK_TYPE_SET_CAMERAPARAM_RESULT,
							cp);
				} catch (Exception e) {
					e.printStackTrace();
					notifyUpLayer(
							requestId,
							ControlMgr.IControlCallBack.CALLBACK_TYPE_SET_CAMERAPARAM_EXCEPTION,
							e);
				}
			}

		}.start();

		return requestId;
	}
	
	public int setResolution(final Resolution content, IControlCallBack callBack) {
		final int requestId = IDGenerator.generateId();
		addCallBack(requestId, callBack);

		new Thread() {
			@Override
			public void run() {
				try {
					String userId = UserEntity.getInstance().getUserPhone();
					Resolution res = mControlDao.setResolution(userId, requestId,content);
					notifyUpLayer(
							requestId,
							ControlMgr.IControlCallBack.CALLBACK_TYPE_SET_RESOLUTION_RESULT,
							res);
				} catch (Exception e) {
					e.printStackTrace();
					notifyUpLayer(
							requestId,
							ControlMgr.IControlCallBack.CALLBACK_TYPE_SET_RESOLUTION_EXCEPTION,
							e);
				}
			}

		}.start();

		return requestId;
	}

	/**
	 * Removes the callback first, so a result the worker posts later finds nothing and is dropped.
	 * It then asks a new ControlDao to cancel the id through its inherited cancelRequest.
	 */
	public void cancelRequest(int requestId) {
		removeCallBack(requestId);
		ControlDao dao = new ControlDao();
		dao.cancelRequest(requestId);
	}

	/**
	 * Only unregisters callbacks and makes no DAO cancel call, so the workers keep running and
	 * their results are discarded. A null or empty list does nothing.
	 */
	public void cancelRequest(ArrayList<Integer> requestIds) {
		if (requestIds == null || requestIds.isEmpty())
			return;
		for (int i = 0; i < requestIds.size(); i++)
			removeCallBack(requestIds.get(i));
	}

	/**
	 * Does nothing before initialize or after unInitialize, which leaves the request without a
	 * callback that could ever fire.
	 */
	private void addCallBack(int requestId,
			IControlCallBack controlNotifyCallBack) {
		if (mCallBackMap != null) {
			mCallBackMap.put(requestId, controlNotifyCallBack);
		}
	}

	/**
	 * Returns the removed callback, or null if none was registered or the map is gone. Removing it
	 * is what makes each delivery one-shot.
	 */
	private IControlCallBack removeCallBack(int requestId) {
		if (mCallBackMap != null) {
			return mCallBackMap.remove(requestId);
		}

		return null;
	}

	// 在主线程回调并移除已登记的回调
	private void notifyUpLayer(final int requestId, final int type,
			final Object obj) {
		// Creates a new Handler on the main looper for each notification, so onEvent always runs
		// on the main thread and may touch the UI.
		Handler handler = new Handler(Looper.getMainLooper());
		handler.post(new Runnable() {
			public void run() {
				// The removal happens inside the posted task, so a cancel or unInitialize that
				// clears the entry before this task runs suppresses the callback.
				IControlCallBack callBack = removeCallBack(requestId);
				if (callBack != null) {
					callBack.onEvent(type, obj);
				}
			}
		});
	}

	/**
	 * Each operation has a result code and an exception code. With an exception code the data is
	 * the Exception from the worker. With a result code it is the DAO reply, or null for the bind
	 * and online switches. The codes are declared out of numeric order, so check the whole list
	 * for clashes before adding one.
	 */
	public static interface IControlCallBack {
		public static final int CALLBACK_TYPE_GET_BIND_RESULT = 1;
		public static final int CALLBACK_TYPE_GET_BIND_EXCEPTION = 2;

		public static final int CALLBACK_TYPE_SET_BINDORUNBING_RESULT = 3;
		public static final int CALLBACK_TYPE_SET_BINDORUNBING_EXCEPTION = 4;

		public static final int CALLBACK_TYPE_GET_ONLINE_RESULT = 5;
		public static final int CALLBACK_TYPE_GET_ONLINE_EXCEPTION = 6;

		public static final int CALLBACK_TYPE_SET_ONLINEORUNONLINE_RESULT = 7;
		public static final int CALLBACK_TYPE_SET_ONLINEORUNONLINE_EXCEPTION = 8;

		public static final int CALLBACK_TYPE_GET_MODELLIST_RESULT = 9;
		public static final int CALLBACK_TYPE_GET_MODELLIST_EXCEPTION = 10;

		public static final int CALLBACK_TYPE_SET_MODELLIST_RESULT = 11;
		public static final int CALLBACK_TYPE_SET_MODELLIST_EXCEPTION = 12;

		public static final int CALLBACK_TYPE_SET_ROBOTMOVING_RESULT = 13;
		public static final int CALLBACK_TYPE_SET_ROBOTMOVING_EXCEPTION = 14;

		public static final int CALLBACK_TYPE_SET_ROBOTSTOPMOVE_RESULT = 15;
		public static final int CALLBACK_TYPE_SET_ROBOTSTOPMOVE_EXCEPTION = 16;

		public static final int CALLBACK_TYPE_SET_ROBOTSWITCH_RESULT = 17;
		public static final int CALLBACK_TYPE_SET_ROBOTSWITCH_EXCEPTION = 18;

		public static final int CALLBACK_TYPE_SET_CAMERAPARAM_RESULT = 19;
		public static final int CALLBACK_TYPE_SET_CAMERAPARAM_EXCEPTION = 20;

		public static final int CALLBACK_TYPE_SET_RESOLUTION_RESULT = 21;
		public static final int CALLBACK_TYPE_SEND_SPEECH_RESULT = 25;
		public static final int CALLBACK_TYPE_SET_RESOLUTION_EXCEPTION = 22;
		public static final int CALLBACK_TYPE_SEND_SPEECH_EXCEPTION = 26;

		public static final int CALLBACK_TYPE_GET_ROBOTDEV_RESULT = 27;
		public static final int CALLBACK_TYPE_SET_VOICE_RESULT = 23;
		public static final int CALLBACK_TYPE_SET_VOICE_EXCEPTION = 24;
		public static final int CALLBACK_TYPE_GET_ROBOTDEV_EXCEPTION = 28;
		/**
		 * Called on the main thread at most once per request id, because the callback is removed
		 * before the call.
		 */
		void onEvent(int type, Object data);
	}
}
