/*
 * Runs smart socket device operations off the main thread and hands each result to a per-request
 * callback on the main thread. Each public operation takes an id from IDGenerator, stores the
 * callback under it, starts a thread that calls SmartSocketDao for the current user's phone, and
 * returns the id at once. notifyUpLayer posts the outcome to the main looper, where the callback
 * is removed and invoked at most once. initialize() must run before any request, because until
 * then the map is null, callbacks are not stored and results are dropped.
 */
package com.callator.smart360.assistant.smarthome;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.callator.smart360.model.order.OrderDao;
import com.callator.smart360.model.user.UserEntity;
import com.callator.smart360.util.IDGenerator;
import com.callator.smart360.util.LogMgr;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class SmartSocketBiz {
	private static final String TAG = "[SmartSocketBiz]";
	private static final String LOGTAG = "[SmartSocketBiz]";
	/**
	 * Created eagerly, but the callback map stays null until initialize() is called.
	 */
	private static SmartSocketBiz instance = new SmartSocketBiz();
	private LogMgr mLogMgr = LogMgr.getInstance();
	/**
	 * Maps each request id to its callback. Entries are added on the caller's thread in
	 * addCallBack and removed on the main thread in removeCallBack.
	 */
	private Map<Integer, ISmartSocketCallbk> mCallbkMap;

	private SmartSocketBiz() {

	}

	public static SmartSocketBiz getInstance() {
		return instance;
	}

	public int initialize() {
		mLogMgr.i(LOGTAG, "==>SmartSocketBiz::initialize()::enter");
		// Calling this again keeps the existing map and any callbacks still pending.
		if (mCallbkMap == null)
			mCallbkMap = new HashMap<Integer, ISmartSocketCallbk>();

		return 0;
	}

	public int unInitialize() {
		mLogMgr.i(LOGTAG, "==>SmartSocketBiz::unInitialize()::enter");
		if (mCallbkMap != null)
			mCallbkMap.clear();
		// After this, new requests register nothing, and results still in flight find no callback.
		mCallbkMap = null;
		return 0;
	}

	/**
	 * 新增设备
	 * 
	 * @param deviceInfo
	 * @param smartSocketCallbk
	 */
	public int addDevice(final String deviceInfo,
			ISmartSocketCallbk smartSocketCallbk) {
		// The id is returned right away. The outcome arrives later through onEvent, either as
		// SUCCESS with null or as EXCEPTION with the exception.
		final int requestId = IDGenerator.generateId();
		addCallBack(requestId, smartSocketCallbk);
		Thread th = new Thread() {
			public void run() {
				try {
					// deviceInfo must be a JSON object with string fields deviceID, name,
					// deviceType and firmwareVer. getString throws if any of them is missing,
					// which lands in the catch and is reported as EXCEPTION.
					JSONObject jsonObject = new JSONObject(deviceInfo);
					String deviceId = jsonObject.getString("deviceID");
					String name = jsonObject.getString("name");
					String deviceType = jsonObject.getString("deviceType");
					String firmwareVer = jsonObject.getString("firmwareVer");
					SmartSocketBean socketBean = new SmartSocketBean();
					// 设备配置信息
					socketBean.setAppConfig(deviceInfo);
					socketBean.setDeviceId(deviceId);
					socketBean.setDeviceType(deviceType);
					socketBean.setName(name);
					socketBean.setFirmwareVer(firmwareVer);
					SmartSocketDao dao = new SmartSocketDao();
					// Passing true makes the DAO send the register command.
					dao.addOrUpdateDev(UserEntity.getInstance().getUserPhone(),
							socketBean, true);
					notifyUpLayer(requestId,
							ISmartSocketCallbk.CALLBACK_TYPE_ADD_OR_UPDATE_DEVICE_SUCCESS,
							null);
				} catch (Exception e) {
					e.printStackTrace();
					notifyUpLayer(requestId,
							ISmartSocketCallbk.CALLBACK_TYPE_ADD_OR_UPDATE_DEVICE_EXCEPTION,
							e);
				}
			};
		};
		th.start();
		return requestId;
	}

	/**
	 * 更新设备
	 * 
	 * @param deviceInfo
	 * @param smartSocketCallbk
	 */
	public int updateDevice(final String deviceInfo,
			ISmartSocketCallbk smartSocketCallbk) {
		final int requestId = IDGenerator.generateId();
		addCallBack(requestId, smartSocketCallbk);
		Thread th = new Thread() {
			public void run() {
				try {
					JSONObject jsonObject = new JSONObject(deviceInfo);
					String deviceId = jsonObject.getString("deviceID");
					String name = jsonObject.getString("name");
					String deviceType = jsonObject.getString("deviceType");
					String firmwareVer = jsonObject.getString("firmwareVer");
					SmartSocketBean socketBean = new SmartSocketBean();
					socketBean.setAppConfig(deviceInfo);
					socketBean.setDeviceId(deviceId);
					socketBean.setDeviceType(deviceType);
					socketBean.setName(name);
					socketBean.setFirmwareVer(firmwareVer);
					SmartSocketDao dao = new SmartSocketDao();
					// Passing false selects the update command. Everything else matches addDevice,
					// including the success and exception types.
					dao.addOrUpdateDev(UserEntity.getInstance().getUserPhone(),
							socketBean, false);
					notifyUpLayer(requestId,
							ISmartSocketCallbk.CALLBACK_TYPE_ADD_OR_UPDATE_DEVICE_SUCCESS,
							null);
				} catch (Exception e) {
					e.printStackTrace();
					notifyUpLayer(requestId,
							ISmartSocketCallbk.CALLBACK_TYPE_ADD_OR_UPDATE_DEVICE_EXCEPTION,
							e);
				}
			};
		};
		th.start();
		return requestId;
	}

	/**
	 * 删除设备
	 * 
	 * @param deviceId
	 * @param smartSocketCallbk
	 */
	public int deleteDevice(final String deviceId,
			ISmartSocketCallbk smartSocketCallbk) {
		final int requestId = IDGenerator.generateId();
		addCallBack(requestId, smartSocketCallbk);
		Thread th = new Thread() {
			public void run() {
				try {
					SmartSocketDao dao = new SmartSocketDao();
					// Only the id is sent, and success is reported with a null object.
					dao.deleteDev(UserEntity.getInstance().getUserPhone(),
							deviceId);
					notifyUpLayer(requestId,
							ISmartSocketCallbk.CALLBACK_TYPE_DELETE_DEVICE_SUCCESS,
							null);
				} catch (Exception e) {
					e.printStackTrace();
					notifyUpLayer(requestId,
							ISmartSocketCallbk.CALLBACK_TYPE_DELETE_DEVICE_EXCEPTION,
							e);
				}
			};
		};
		th.start();
		return requestId;
	}

	/**
	 * 查询某个设备
	 * 
	 * @param deviceId
	 * @param smartSocketCallbk
	 */
	public int getDevice(final String deviceId,
			ISmartSocketCallbk smartSocketCallbk) {
		final int requestId = IDGenerator.generateId();
		addCallBack(requestId, smartSocketCallbk);
		Thread th = new Thread() {
			public void run() {
				try {
					SmartSocketDao dao = new SmartSocketDao();
					SmartSocketBean smartSocketBean = dao.getDev(
							UserEntity.getInstance().getUserPhone(), deviceId);
					// obj is the SmartSocketBean returned by the DAO.
					notifyUpLayer(
							requestId,
							ISmartSocketCallbk.CALLBACK_TYPE_GET_ONE_DEVICE_RESULT,
							smartSocketBean);
				} catch (Exception e) {
					e.printStackTrace();
					notifyUpLayer(requestId,
							ISmartSocketCallbk.CALLBACK_TYPE_GET_ONE_DEVICE_EXCEPTION,
							e);
				}
			};
		};
		th.start();
		return requestId;
	}

	/**
	 * 查询设备列表
	 * 
	 * @param smartSocketCallbk
	 */
	public int getDeviceList(ISmartSocketCallbk smartSocketCallbk) {
		final int requestId = IDGenerator.generateId();
		Log.i(LOGTAG, "getDeviceList() : requestId = " + requestId);
		addCallBack(requestId, smartSocketCallbk);
		Thread th = new Thread() {
			public void run() {
				try {
					SmartSocketDao dao = new SmartSocketDao();
					ArrayList<SmartSocketBean> socketList = dao
							.getDevList(UserEntity.getInstance().getUserPhone());
					// If the DAO returned null, the size() call throws, and the error is reported
					// as a list exception.
					Log.i(LOGTAG, "getDeviceList() : list.size() = "
							+ socketList.size());
					notifyUpLayer(
							requestId,
							ISmartSocketCallbk.CALLBACK_TYPE_GET_DEVICE_LIST_RESULT,
							socketList);
				} catch (Exception e) {
					e.printStackTrace();
					Log.i(LOGTAG,
							"getDeviceList() : Exception = " + e);
					notifyUpLayer(
							requestId,
							ISmartSocketCallbk.CALLBACK_TYPE_GET_DEVICE_LIST_EXCEPTION,
							e);
				}
			};
		};
		th.start();
		return requestId;
	}

	/**
	 * Removing the callback means the posted result finds nothing and is dropped, but the worker
	 * thread and its server call still run. The id is also passed to OrderDao.cancelRequest.
	 */
	public void cancelRequest(int requestId) {
		removeCallBack(requestId);
		// remove from OrderDao.
		new OrderDao().cancelRequest(requestId);
	}

	private void addCallBack(int requestId,
			ISmartSocketCallbk smartSocketCallbk) {
		if (mCallbkMap != null)
			mCallbkMap.put(requestId, smartSocketCallbk);
	}

	private ISmartSocketCallbk removeCallBack(int requestId) {
		if (mCallbkMap != null)
			return mCallbkMap.remove(requestId);
		return null;
	}

	/**
	 * A Handler on the main looper is created for each call, so callbacks run on the UI thread
	 * whichever worker finished.
	 */
	private void notifyUpLayer(final int requestId, final int type,
			final Object obj) {
		Handler mHandler = new Handler(Looper.getMainLooper());
		mHandler.post(new Runnable() {
			public void run() {
				// The callback is removed rather than read, which keeps it single-use and frees
				// its map entry.
				ISmartSocketCallbk cbk = removeCallBack(requestId);
				if (cbk != null)
					cbk.onEvent(type, obj);
			}
		});
	}

	/**
	 * Every success type is 1 and every exception type is 2, so onEvent cannot tell operations
	 * apart by type; the listener knows the operation from the call it made. obj is null, a
	 * SmartSocketBean, an ArrayList of beans, or the Exception.
	 */
	public interface ISmartSocketCallbk {

		// type类型 为新增、为更新设备
		public static final int CALLBACK_TYPE_ADD_OR_UPDATE_DEVICE_SUCCESS = 1;
		public static final int CALLBACK_TYPE_ADD_OR_UPDATE_DEVICE_EXCEPTION = 2;
		// type 为删除设备
		public static final int CALLBACK_TYPE_DELETE_DEVICE_SUCCESS = 1;
		public static final int CALLBACK_TYPE_DELETE_DEVICE_EXCEPTION = 2;

		// type 为查询某个设备信息
		public static final int CALLBACK_TYPE_GET_ONE_DEVICE_RESULT = 1;
		public static final int CALLBACK_TYPE_GET_ONE_DEVICE_EXCEPTION = 2;

		// type 为查询设备列表
		public static final int CALLBACK_TYPE_GET_DEVICE_LIST_RESULT = 1;
		public static final int CALLBACK_TYPE_GET_DEVICE_LIST_EXCEPTION = 2;

		public void onEvent(int type, Object obj);
	}
}
