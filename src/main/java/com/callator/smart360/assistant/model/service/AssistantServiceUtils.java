/*
 * Sends commands from the app to AssistantService by packing each request into an explicit Intent
 * and passing it to startService on the application object. Every Intent is built by getIntent,
 * which attaches a string tag ("box_engine", "device_mgr", "smart_home" or "music") and an integer
 * action code; the calling method then adds its own extras. The public methods check the
 * application's isContainAssistant flag and return false when it is off, reject some bad
 * arguments, send the Intent and return true. A true result only means the Intent was handed to
 * startService; nothing from the service's handling comes back through these methods. The last two
 * methods chain the private engine create and destroy requests in a fixed order for logout and for
 * a new default box.
 */
package com.callator.smart360.assistant.model.service;

import android.content.Intent;
import android.os.Bundle;

import com.callator.smart360.Smart360Application;
import com.callator.smart360.assistant.common.AssiUtils;
import com.callator.smart360.assistant.devicemanager.SBDevice;
import com.callator.smart360.assistant.devicemanager.SBRemindInfo;
import com.callator.smart360.assistant.entity.BoxEntity;
import com.callator.smart360.assistant.model.smartboxengine.media.SBSongInfo;
import com.callator.smart360.assistant.smarthome.SBPlugInfo;
import com.callator.smart360.assistant.smarthome.SBProFunction;
import com.callator.smart360.assistant.smarthome.SBSceneInfo;
import com.callator.smart360.util.LogMgr;

import java.util.ArrayList;

public class AssistantServiceUtils {
	/**
	 * Log tag passed to LogMgr on every log line this class writes.
	 */
	private static final String TAG = "AssistantServiceUtils";

	/**
	 * Builds an explicit Intent aimed at AssistantService, using the application object as the
	 * context so no Activity is needed. The tag string and the numeric action code are the only
	 * fields every request shares. For example, getIntent("device_mgr", 4101) is what
	 * BoxEngineSetDefaultBox sends before adding boxSN. Callers add their extras to the returned
	 * Intent before starting the service.
	 */
	private static Intent getIntent(String tag, int action) {

		Intent intent = new Intent(Smart360Application.getInstance(),
				AssistantService.class);
		intent.putExtra("tag", tag);
		intent.putExtra("action", action);

		return intent;
	}

	/**
	 * Sends action 1 under box_engine with no extras; the only way to get false is a false
	 * isContainAssistant flag.
	 */
	public static boolean BoxEngineCreate() {

		boolean ret;
		// When this flag is false nothing is sent and nothing is logged; the caller just gets
		// false.
		if (Smart360Application.getInstance().isContainAssistant) {
			LogMgr.getInstance().i(TAG, "Create box Engine");
			Intent intent = getIntent("box_engine", 1);

			// startService delivers the Intent to the service's onStartCommand and starts the
			// service first if it is not running, so repeated calls reach the same service
			// instance.
			Smart360Application.getInstance().startService(intent);

			ret = true;

		} else {
			ret = false;
		}
		return ret;
	}

	/**
	 * Sends action 2 under box_engine. UserExitLogin also calls this and ignores the result.
	 */
	public static boolean BoxEngineDestroy() {
		boolean ret;
		if (Smart360Application.getInstance().isContainAssistant) {
			LogMgr.getInstance().i(TAG, "Destory box Engine");
			Intent intent = getIntent("box_engine", 2);
			Smart360Application.getInstance().startService(intent);
			ret = true;
		} else {
			ret = false;
		}
		return ret;
	}

	public static boolean BoxEngineBind(String userId, String boxSN) {
		boolean ret;
		if (Smart360Application.getInstance().isContainAssistant) {
			// Logging comes before the null check, so a rejected call still leaves a log line
			// showing the null values.
			LogMgr.getInstance().i(TAG,
					"BoxEngineBind >>> userId = " + userId + " boxSN = "
							+ boxSN);
			// Only null is rejected; empty strings pass and are sent as they are.
			if ((userId == null) || (boxSN == null)) {
				return false;
			}
			Intent intent = getIntent("device_mgr", 4097);
			intent.putExtra("userId", userId);
			intent.putExtra("boxSN", boxSN);
			Smart360Application.getInstance().startService(intent);
			ret = true;
		} else {
			ret = false;
		}
		return ret;
	}

	/**
	 * Same extras and null checks as BoxEngineBind, but with action 4098.
	 */
	public static boolean BoxEngineUnbind(String userId, String boxSN) {
		boolean ret;
		if (Smart360Application.getInstance().isContainAssistant) {

			LogMgr.getInstance().i(TAG,
					"BoxEngineUnbind>>> userId = " + userId + " boxSN = "
							+ boxSN);
			if ((userId == null) || (boxSN == null)) {
				return false;
			}
			Intent intent = getIntent("device_mgr", 4098);
			intent.putExtra("userId", userId);
			intent.putExtra("boxSN", boxSN);
			Smart360Application.getInstance().startService(intent);
			ret = true;
		} else {
			ret = false;
		}
		return ret;
	}

	/**
	 * Action 4099 under device_mgr with no extras; the result reflects only the isContainAssistant
	 * flag.
	 */
	public static boolean BoxEngineOnline() {
		boolean ret;
		if (Smart360Application.getInstance().isContainAssistant) {

			LogMgr.getInstance().i(TAG, "assistent on line");
			Intent intent = getIntent("device_mgr", 4099);
			Smart360Application.getInstance().startService(intent);
			ret = true;
		} else {
			ret = false;
		}
		return ret;
	}

	/**
	 * Action 4100 with no extras, the counterpart of BoxEngineOnline.
	 */
	public static boolean BoxEngineOffline() {
		boolean ret;
		if (Smart360Application.getInstance().isContainAssistant) {

			LogMgr.getInstance().i(TAG, "assistent off line");
			Intent intent = getIntent("device_mgr", 4100);
			Smart360Application.getInstance().startService(intent);
			ret = true;
		} else {
			ret = false;
		}
		return ret;

	}

	/**
	 * Sends only boxSN under action 4101. Neither BoxEntity nor the module engines are touched
	 * here; CreateModuleEngineByDefaultBox is the separate call that sends engine requests for a
	 * box.
	 */
	public static boolean BoxEngineSetDefaultBox(String boxSN) {

		boolean ret;
		if (Smart360Application.getInstance().isContainAssistant) {
			LogMgr.getInstance().i(TAG,
					"set default box >>>> boxSN = " + boxSN);
			if (boxSN == null) {
				return false;
			}
			Intent intent = getIntent("device_mgr", 4101);
			intent.putExtra("boxSN", boxSN);
			Smart360Application.getInstance().startService(intent);
			ret = true;
		} else {
			ret = false;
		}
		return ret;
	}

	/**
	 * Action 4102 with no extras.
	 */
	public static boolean BoxEngineGetBoxList() {
		boolean ret;
		if (Smart360Application.getInstance().isContainAssistant) {
			LogMgr.getInstance().i(TAG, "get Box List");
			Intent intent = getIntent("device_mgr", 4102);
			Smart360Application.getInstance().startService(intent);
			ret = true;
		} else {
			ret = false;
		}
		return ret;
	}

	/**
	 * Sends boxSN under action 4103 and rejects a null boxSN.
	 */
	public static boolean BoxEngineGetWifiList(String boxSN) {
		boolean ret;
		if (Smart360Application.getInstance().isContainAssistant) {
			LogMgr.getInstance().i(TAG, "get Box wifi list boxSN = " + boxSN);
			if (boxSN == null) {
				return false;
			}
			Intent intent = getIntent("device_mgr", 4103);
			intent.putExtra("boxSN", boxSN);
			Smart360Application.getInstance().startService(intent);
			ret = true;
		} else {
			ret = false;
		}

		return ret;
	}

	/**
	 * Sends all box properties in one Intent under action 4104. The four strings must be non-null.
	 * blueToothEnable is a primitive, so it is always sent; passing false sends the extra as false
	 * rather than leaving it out.
	 */
	public static boolean BoxEngineSetBoxPrpperty(String boxSN,
			String nickName, boolean blueToothEnable, String wakeupName,
			String envName) {
		boolean ret;
		if (Smart360Application.getInstance().isContainAssistant) {

			LogMgr.getInstance().i(
					TAG,
					"set Box Prpperty boxSN = " + boxSN + " nickName = "
							+ nickName + " wakeupName = " + wakeupName
							+ " envName = " + envName);
			if ((boxSN == null) || (nickName == null) || (wakeupName == null)
					|| (envName == null)) {
				return false;
			}
			Intent intent = getIntent("device_mgr", 4104);
			intent.putExtra("boxSN", boxSN);
			intent.putExtra("nickName", nickName);
			intent.putExtra("blueToothEnable",
					blueToothEnable);
			intent.putExtra("wakeupName", wakeupName);
			intent.putExtra("envName", envName);
			Smart360Application.getInstance().startService(intent);
			ret = true;
		} else {
			ret = false;
		}
		return ret;
	}

	/**
	 * Sends the Wi-Fi settings for a box under action 4105. All four strings must be non-null, or
	 * the method returns false.
	 */
	public static boolean BoxEngineSetBoxWlan(String boxSN, String ssid,
			String password, String cryptoType) {
		if (Smart360Application.getInstance().isContainAssistant) {

			// password goes into the Intent but is left out of this log line.
			LogMgr.getInstance().i(
					TAG,
					"set Box Wlan. boxSN = " + boxSN + " ssid = " + ssid
							+ " cryptoType = " + cryptoType);
			if ((boxSN == null) || (ssid == null) || (password == null)
					|| (cryptoType == null)) {
				return false;
			}

			Intent intent = getIntent("device_mgr", 4105);
			intent.putExtra("boxSN", boxSN);
			intent.putExtra("ssid", ssid);
			intent.putExtra("password", password);
			intent.putExtra("cryptoType", cryptoType);
			Smart360Application.getInstance().startService(intent);
			return true;
		}
		return false;

	}

	// Add for remind
	/**
	 * 获取闹铃、提醒列表
	 * 
	 * @param boxSN
	 */
	public static boolean BoxEngineGetRemindList(String boxSN) {

		boolean ret;
		if (Smart360Application.getInstance().isContainAssistant) {
			LogMgr.getInstance().i(TAG, "[BoxEngineGetRemindList]");
			// The check goes through AssiUtils.checkParamIsValid rather than a plain null test, so
			// whatever that helper rejects also blocks the request.
			if (!AssiUtils.getInstance().checkParamIsValid(boxSN)) {
				return false;
			}

			// The remind actions use 4112 to 4114; the device_mgr codes in this class skip from
			// 4105 to 4112.
			Intent intent = getIntent("device_mgr", 4112);
			intent.putExtra("boxSN", boxSN);
			Smart360Application.getInstance().startService(intent);
			ret = true;
		} else {
			ret = false;
		}
		return ret;
	}

	/**
	 * 更新一条remind
	 * 
	 * @param boxSN
	 * @param remindInfo
	 */
	public static boolean BoxEngineUpdateRemind(String boxSN,
			SBRemindInfo remindInfo) {
		// A null remindInfo returns false before the flag is even checked. Otherwise it is wrapped
		// in a one-element list, so the service receives the list form under KEY_BOX_REMIND_LIST
		// in both overloads.
		if (remindInfo == null) {
			return false;
		}
		ArrayList<SBRemindInfo> remindInfoList = new ArrayList<SBRemindInfo>();
		remindInfoList.add(remindInfo);
		return BoxEngineUpdateRemind(boxSN, remindInfoList);
	}

	public static boolean BoxEngineUpdateRemind(String boxSN,
			ArrayList<SBRemindInfo> remindInfoList) {
		// Neither boxSN nor the list is checked in this overload, so the caller must validate
		// them. putParcelableArrayListExtra requires SBRemindInfo to be Parcelable.
		if (Smart360Application.getInstance().isContainAssistant) {
			LogMgr.getInstance().i(TAG, "[BoxEngineUpdateRemind]");

			Intent intent = getIntent("device_mgr", 4113);
			intent.putExtra("boxSN", boxSN);
			intent.putParcelableArrayListExtra(
					"KEY_BOX_REMIND_LIST", remindInfoList);
			Smart360Application.getInstance().startService(intent);
		} else {
			return false;
		}
		return true;
	}

	/**
	 * 删除remind
	 * 
	 * @param boxSN
	 * @param delRemindInfoList
	 */
	public static boolean BoxEngineDeleteRemind(String boxSN,
			ArrayList<SBRemindInfo> delRemindInfoList) {
		// Uses the same KEY_BOX_REMIND_LIST key as the update call; only the action code 4114
		// tells the two requests apart. boxSN and the list are not checked.
		if (Smart360Application.getInstance().isContainAssistant) {
			LogMgr.getInstance().i(TAG, "[BoxEngineDeleteRemind]");
			Intent intent = getIntent("device_mgr", 4114);
			intent.putExtra("boxSN", boxSN);
			intent.putParcelableArrayListExtra(
					"KEY_BOX_REMIND_LIST", delRemindInfoList);
			Smart360Application.getInstance().startService(intent);
			return true;
		} else {
			return false;
		}
	}

	// interface BoxEngine end

	// interface AppEngine start
	private static boolean AppEngineCreate(String boxSN) {
		// Private; in this class only CreateModuleEngineByDefaultBox calls it, and that method has
		// already rejected a null boxSN, so this null check is a second guard.
		boolean ret;
		if (Smart360Application.getInstance().isContainAssistant) {
			LogMgr.getInstance().i(TAG,
					"Create Appliance Engine boxSN = " + boxSN);

			if (boxSN == null) {
				return false;
			}

			// smart_home actions start here at 8193; 8194 is the matching destroy request.
			Intent intent = getIntent("smart_home", 8193);
			intent.putExtra("boxSN", boxSN);
			Smart360Application.getInstance().startService(intent);
			ret = true;

		} else {
			ret = false;
		}
		return ret;
	}

	/**
	 * Private; UserExitLogin and CreateModuleEngineByDefaultBox call it with no extras, before any
	 * create request.
	 */
	private static boolean AppEngineDestroy() {
		boolean ret;
		if (Smart360Application.getInstance().isContainAssistant) {
			LogMgr.getInstance().i(TAG, "Destory Appliance Engine");
			Intent intent = getIntent("smart_home", 8194);
			Smart360Application.getInstance().startService(intent);
			ret = true;
		} else {
			ret = false;
		}
		return ret;
	}

	/**
	 * Action 8195 with no extras.
	 */
	public static boolean AppEngineQueryRoom() {

		boolean ret;
		if (Smart360Application.getInstance().isContainAssistant) {
			LogMgr.getInstance().i(TAG,
					"Query the room and get all the rooms and rooms in the facility.");
			Intent intent = getIntent("smart_home", 8195);
			Smart360Application.getInstance().startService(intent);
			ret = true;
		} else {
			ret = false;
		}
		return ret;
	}

	/**
	 * None of the three strings is checked, so nulls are sent as null extras under action 8196.
	 */
	public static boolean AppEngineAddRoom(String roomName, String roomType,
			String roomAlias) {
		boolean ret;
		if (Smart360Application.getInstance().isContainAssistant) {

			LogMgr.getInstance().i(
					TAG,
					"Add Room >>>> roomName = " + roomName + " roomType = "
							+ roomType + " roomAlias = " + roomAlias);

			Intent intent = getIntent("smart_home", 8196);
			intent.putExtra("roomName", roomName);
			intent.putExtra("roomType", roomType);
			intent.putExtra("roomAlias", roomAlias);
			Smart360Application.getInstance().startService(intent);
			ret = true;
		} else {
			ret = false;
		}
		return ret;
	}

	public static boolean AppEngineDelRoom(String roomID) {
		boolean ret;
		if (Smart360Application.getInstance().isContainAssistant) {

			LogMgr.getInstance().i(TAG, "Delete Room >>>> roomID = " + roomID);
			// Rejects a null or empty roomID; for a String, length() <= 0 only matches length 0.
			if ((roomID == null) || (roomID.length() <= 0)) {
				return false;
			}

			Intent intent = getIntent("smart_home", 8197);
			intent.putExtra("brandID", roomID);
			Smart360Application.getInstance().startService(intent);
			ret = true;
		} else {
			ret = false;
		}
		return ret;
	}

	public static boolean AppEngineRenameRoom(String roomId, String roomType,
			String roomName) {
		boolean ret;
		// The validity check is part of the if condition, so an invalid argument returns false
		// without any log line. Methods that check later log first.
		if ((Smart360Application.getInstance().isContainAssistant)
				&& (AssiUtils.getInstance().checkParamIsValid(roomId, roomType,
						roomName))) {

			LogMgr.getInstance().i(
					TAG,
					"roomId = " + roomId + " roomType = " + roomType
							+ " roomName = " + roomName);
			LogMgr.getInstance().i(TAG, "Modify room name.");
			Intent intent = getIntent("smart_home", 8198);
			intent.putExtra("roomID", roomId);
			intent.putExtra("roomType", roomType);
			intent.putExtra("roomName", roomName);
			Smart360Application.getInstance().startService(intent);
			ret = true;
		} else {
			ret = false;
		}
		return ret;
	}

	/**
	 * No argument is checked. brandID is sent as an int extra, and password is sent but not
	 * logged.
	 */
	public static boolean AppEngineSetBrandAccount(int brandID,
			String userName, String password) {
		boolean ret;
		if (Smart360Application.getInstance().isContainAssistant) {

			LogMgr.getInstance().i(
					TAG,
					"Set brand information. >>>> brandID = " + brandID
							+ " userName = " + userName);
			Intent intent = getIntent("smart_home", 8199);
			intent.putExtra("brandID", brandID);
			intent.putExtra("userName", userName);
			intent.putExtra("password", password);
			Smart360Application.getInstance().startService(intent);
			ret = true;
		} else {
			ret = false;
		}
		return ret;
	}

	/**
	 * Action 8200 with no extras.
	 */
	public static boolean AppEngineGetRegBrandInfo() {
		boolean ret;
		if (Smart360Application.getInstance().isContainAssistant) {
			LogMgr.getInstance().i(TAG,
					"Get register device by brand information.");
			Intent intent = getIntent("smart_home", 8200);
			Smart360Application.getInstance().startService(intent);
			ret = true;
		} else {
			ret = false;
		}
		return ret;
	}

	/**
	 * brandID goes out as an int with no range check, so 0 or a negative value is sent as given.
	 */
	public static boolean AppEngineGetUnregDevice(int brandID) {
		boolean ret;
		if (Smart360Application.getInstance().isContainAssistant) {
			LogMgr.getInstance().i(TAG,
					"Get unregister device by brand name. >>>> brandID = "
							+ brandID);
			Intent intent = getIntent("smart_home", 8201);
			intent.putExtra("brandID", brandID);
			Smart360Application.getInstance().startService(intent);
			ret = true;
		} else {
			ret = false;
		}
		return ret;
	}

	/**
	 * Action 8208 with no extras; the smart_home codes jump from 8201 to 8208.
	 */
	public static boolean AppEngineGetRoomList() {
		boolean ret;
		if (Smart360Application.getInstance().isContainAssistant) {

			LogMgr.getInstance().i(TAG,
					"Get the Room list of the box support.");
			Intent intent = getIntent("smart_home", 8208);
			Smart360Application.getInstance().startService(intent);
			ret = true;
		} else {
			ret = false;
		}
		return ret;
	}

	/**
	 * Action 8209 with no extras.
	 */
	public static boolean AppEngineGetDeviceList() {
		boolean ret;
		if (Smart360Application.getInstance().isContainAssistant) {
			LogMgr.getInstance()
					.i(TAG,
							"Get the brand type and device list of the box support.");
			Intent intent = getIntent("smart_home", 8209);
			Smart360Application.getInstance().startService(intent);
			ret = true;
		} else {
			ret = false;
		}
		return ret;
	}

	/**
	 * type is sent under action 8210 without any check.
	 */
	public static boolean AppEngineGetDeviceListByType(String type) {
		boolean ret;
		if (Smart360Application.getInstance().isContainAssistant) {
			LogMgr.getInstance()
					.i(TAG,
							"Get the brand type and device list of the box support by type.");
			Intent intent = getIntent("smart_home", 8210);
			intent.putExtra("type", type);
			Smart360Application.getInstance().startService(intent);
			ret = true;
		} else {
			ret = false;
		}
		return ret;
	}

	public static boolean AppEngineGetDeviceCtrlCmd(String devId) {
		boolean ret;
		// The null and empty checks on devId are part of the condition, so a bad id gives false
		// with no log line.
		if ((Smart360Application.getInstance().isContainAssistant)
				&& (devId != null) && (devId.length() != 0)) {
			LogMgr.getInstance().i(TAG,
					"Get the device command of control.");
			Intent intent = getIntent("smart_home", 8211);
			intent.putExtra("deviceId", devId);
			Smart360Application.getInstance().startService(intent);
			ret = true;
		} else {
			ret = false;
		}
		return ret;

	}

	/**
	 * Sends a whole SBDevice as a Parcelable nested in a Bundle under KEY_BUNDLE. The reader has
	 * to take the bundle first and then read KEY_APP_DEV from it.
	 */
	public static boolean AppEngineAddSmartDevice(SBDevice device) {
		boolean ret;
		if (Smart360Application.getInstance().isContainAssistant) {
			LogMgr.getInstance().i(TAG, "Add smart device.");
			if (device == null) {
				return false;
			}

			// These log lines read device.mDevInfo and device.mBelongs, so both must be set before
			// this call, or the logging itself throws.
			LogMgr.getInstance().i(
					TAG,
					"Add Device >>>> brandID = " + device.mDevInfo.mBrandID
							+ " roomId = " + device.mRoomID + " devName = "
							+ device.mDevInfo.mDevName);
			LogMgr.getInstance().i(
					TAG,
					"Add Device >>>> devAlias = " + device.mDevAlias
							+ " devType = " + device.mDevInfo.mDevType
							+ " type = " + device.mDevInfo.mType);
			LogMgr.getInstance().i(TAG,
					"Add Device >>>> belongs = " + device.mBelongs.toString());

			Intent intent = getIntent("smart_home", 8212);
			Bundle bundle = new Bundle();
			bundle.putParcelable("KEY_APP_DEV", device);
			intent.putExtra("KEY_BUNDLE", bundle);
			Smart360Application.getInstance().startService(intent);
			ret = true;
		} else {
			ret = false;
		}
		return ret;
	}

	public static boolean AppEngineAddInfraredDevice(String roomID,
			String brand, String devName, String devAlias, String devType) {
		// brand is sent but is not part of the validation, so it may be null. The other four
		// strings must pass checkParamIsValid, and ret stays false unless the Intent is sent.
		boolean ret = false;
		if ((Smart360Application.getInstance().isContainAssistant)
				&& (AssiUtils.getInstance().checkParamIsValid(roomID, devName,
						devAlias, devType))) {
			LogMgr.getInstance().i(
					TAG,
					"Add Infrared Device >>>> roomID = " + roomID
							+ " devName = " + devName + " devAlias = "
							+ devAlias + " devType = " + devType);
			Intent intent = getIntent("smart_home", 8213);

			intent.putExtra("roomID", roomID);
			intent.putExtra("brand", brand);
			intent.putExtra("devName", devName);
			intent.putExtra("devAlias", devAlias);
			intent.putExtra("devType", devType);

			Smart360Application.getInstance().startService(intent);
			ret = true;

		}
		return ret;

	}

	public static boolean AppEngineModifyDeviceRoom(String devID,
			String roomID, String roomName) {
		boolean ret = false;
		// Action 8215. The room name goes under the key KEY_APP_ROOM_NAME, while the two ids use
		// plain keys.
		if ((Smart360Application.getInstance().isContainAssistant)
				&& (AssiUtils.getInstance().checkParamIsValid(devID, roomID,
						roomName))) {

			LogMgr.getInstance().i(TAG, "Modify device's room.");
			Intent intent = getIntent("smart_home", 8215);

			intent.putExtra("devID", devID);
			intent.putExtra("roomID", roomID);
			intent.putExtra("KEY_APP_ROOM_NAME", roomName);

			Smart360Application.getInstance().startService(intent);

			ret = true;
		}
		return ret;
	}

	public static boolean AppEngineModifyDevicePlug(String id, String devId,
			ArrayList<SBPlugInfo> plugInfos) {
		boolean ret = false;
		// Only id is validated. devId may be null, and plugInfos must be non-null because its size
		// is read for the log line.
		if ((Smart360Application.getInstance().isContainAssistant)
				&& (AssiUtils.getInstance().checkParamIsValid(id))) {

			LogMgr.getInstance().i(TAG, "Modify device's plug.");
			LogMgr.getInstance().i(TAG,
					"plugInfos size = " + plugInfos.size());
			Intent intent = getIntent("smart_home", 8216);

			// All three values travel inside a Bundle under KEY_BUNDLE rather than as top-level
			// extras.
			Bundle bundle = new Bundle();
			bundle.putParcelableArrayList(
					"KEY_APP_PLUG_INFO_LIST", plugInfos);
			bundle.putString("ID", id);
			bundle.putString("devID", devId);

			intent.putExtra("KEY_BUNDLE", bundle);
			Smart360Application.getInstance().startService(intent);
			ret = true;
		}
		return ret;
	}

	/**
	 * redStlId is sent as an int extra here with no check. The infrared match methods send a
	 * String under the same key name.
	 */
	public static boolean AppEngineConfirmRedSatellite(int redStlId) {
		boolean ret;
		if (Smart360Application.getInstance().isContainAssistant) {
			LogMgr.getInstance().i(TAG,
					"Confirm red satellite. >>> redStlId = " + redStlId);
			Intent intent = getIntent("smart_home", 8217);
			intent.putExtra("redStlId", redStlId);
			Smart360Application.getInstance().startService(intent);
			ret = true;

		} else {
			ret = false;
		}
		return ret;
	}

	public static boolean AppEngineAddRedSatellite(String roomID,
			String devID, String devName, String devAlias) {
		// ret starts true here and is cleared on either failure path, unlike the other methods.
		// The outcome is the same: true only after startService.
		boolean ret = true;
		if (Smart360Application.getInstance().isContainAssistant) {

			LogMgr.getInstance().i(
					TAG,
					"Add red satellite Device >>>> roomID = " + roomID
							+ " devID = " + devID + " devName = " + devName
							+ " devAlias = " + devAlias);
			// Logging comes before validation, so rejected calls are still logged. Action 8214
			// sits between 8213 and 8215 in the numbering.
			if (AssiUtils.getInstance().checkParamIsValid(roomID, devID,
					devName, devAlias)) {
				Intent intent = getIntent("smart_home", 8214);
				intent.putExtra("roomID", roomID);
				intent.putExtra("devID", devID);
				intent.putExtra("devName", devName);
				intent.putExtra("devAlias", devAlias);

				Smart360Application.getInstance().startService(intent);
			} else {
				ret = false;
			}
		} else {
			ret = false;
		}
		return ret;
	}

	/**
	 * Sends the SBDevice, including its channels, the same way as AppEngineAddSmartDevice (a
	 * bundle holding KEY_APP_DEV) but under action 8224. mDevInfo must be non-null for the log
	 * lines.
	 */
	public static boolean AppEngineSetNormalChannel(SBDevice device) {
		boolean ret;
		if (Smart360Application.getInstance().isContainAssistant) {
			LogMgr.getInstance().i(TAG, "Set normal channel.");
			if (device == null) {
				return false;
			}

			LogMgr.getInstance().i(
					TAG,
					"Set normal channel >>>> id = " + device.mDevInfo.mId
							+ " devId = " + device.mDevInfo.mId + " devType = "
							+ device.mDevInfo.mDevType);
			LogMgr.getInstance().i(
					TAG,
					"Set normal channel >>>> devName = "
							+ device.mDevInfo.mDevName + " channels = "
							+ device.mChannels);

			Intent intent = getIntent("smart_home", 8224);
			Bundle bundle = new Bundle();
			bundle.putParcelable("KEY_APP_DEV", device);
			intent.putExtra("KEY_BUNDLE", bundle);
			Smart360Application.getInstance().startService(intent);

			ret = true;
		} else {
			ret = false;
		}
		return ret;

	}

	public static boolean AppEngineDeleteDevice(String devId, String roomId) {
		boolean ret = false;
		if (Smart360Application.getInstance().isContainAssistant) {
			LogMgr.getInstance().i(TAG, "Delete device.");
			// Both ids must be non-null and non-empty; either failure returns false without
			// sending.
			if ((devId == null) || (devId.length() <= 0) || (roomId == null)
					|| (roomId.length() <= 0)) {
				return false;
			}

			Intent intent = getIntent("smart_home", 8225);
			intent.putExtra("devID", devId);
			intent.putExtra("roomID", roomId);

			Smart360Application.getInstance().startService(intent);
			ret = true;
		}
		return ret;
	}

	public static boolean AppEngineGetInfraredDevBrand(String devType) {
		boolean ret = false;
		if (Smart360Application.getInstance().isContainAssistant) {
			LogMgr.getInstance()
					.i(TAG,
							"Get infrared device brand by device type. >>>> devType = "
									+ devType);
			// devType must pass checkParamIsValid before action 8232 is sent; otherwise ret stays
			// false.
			boolean isValid = AssiUtils.getInstance()
					.checkParamIsValid(devType);
			if (isValid) {

				Intent intent = getIntent("smart_home", 8232);
				intent.putExtra("devType", devType);

				Smart360Application.getInstance().startService(intent);
				ret = true;
			}
		}
		return ret;
	}

	/**
	 * This is the first of four methods that send brandName, redStlId and devType with the same
	 * validation. Only the action code differs: 8226 here, then 8227, 8228 and 8229 in the next
	 * three methods.
	 */
	public static boolean AppEngineStartExactMatch(String brandName,
			String redStlId, String devType) {
		boolean ret = false;
		if (Smart360Application.getInstance().isContainAssistant) {

			LogMgr.getInstance().i(
					TAG,
					"Start exact match infrared code. >>>> brandName = "
							+ brandName + " devID = " + redStlId
							+ " devType = " + devType);
			boolean isValid = AssiUtils.getInstance().checkParamIsValid(
					brandName, redStlId, devType);
			if (isValid) {
				Intent intent = getIntent("smart_home", 8226);
				intent.putExtra("brandName", brandName);
				intent.putExtra("redStlId", redStlId);
				intent.putExtra("devType", devType);
				Smart360Application.getInstance().startService(intent);
				ret = true;
			}
		}
		return ret;
	}

	/**
	 * Same extras and validation as AppEngineStartExactMatch, under action 8227.
	 */
	public static boolean AppEngineExactMatch(String brandName,
			String redStlId, String devType) {
		boolean ret = false;
		if (Smart360Application.getInstance().isContainAssistant) {

			LogMgr.getInstance().i(
					TAG,
					"Exact match infrared code. >>>> brandName = " + brandName
							+ " redStlId = " + redStlId + " devType = "
							+ devType);
			boolean isValid = AssiUtils.getInstance().checkParamIsValid(
					brandName, redStlId, devType);
			if (isValid) {
				Intent intent = getIntent("smart_home", 8227);
				intent.putExtra("brandName", brandName);
				intent.putExtra("redStlId", redStlId);
				intent.putExtra("devType", devType);
				Smart360Application.getInstance().startService(intent);
				ret = true;
			}
		}
		return ret;
	}

	/**
	 * Same extras and validation as the other exact-match methods, under action 8228.
	 */
	public static boolean AppEngineExactMatchRight(String brandName,
			String redStlId, String devType) {
		boolean ret = false;
		if (Smart360Application.getInstance().isContainAssistant) {
			LogMgr.getInstance().i(
					TAG,
					"Exact match right infrared code. >>>> brandName = "
							+ brandName + " redStlId = " + redStlId
							+ " devType = " + devType);
			boolean isValid = AssiUtils.getInstance().checkParamIsValid(
					brandName, redStlId, devType);
			if (isValid) {
				Intent intent = getIntent("smart_home", 8228);
				intent.putExtra("brandName", brandName);
				intent.putExtra("redStlId", redStlId);
				intent.putExtra("devType", devType);
				Smart360Application.getInstance().startService(intent);
				ret = true;

			}
		}
		return ret;

	}

	/**
	 * Same extras and validation as the other exact-match methods, under action 8229.
	 */
	public static boolean AppEngineExactMatchWrong(String brandName,
			String redStlId, String devType) {
		boolean ret = false;
		if (Smart360Application.getInstance().isContainAssistant) {

			LogMgr.getInstance().i(
					TAG,
					"Exact match wrong infrared code. >>>> brandName = "
							+ brandName + " redStlId = " + redStlId
							+ " devType = " + devType);
			boolean isValid = AssiUtils.getInstance().checkParamIsValid(
					brandName, redStlId, devType);
			if (isValid) {
				Intent intent = getIntent("smart_home", 8229);
				intent.putExtra("brandName", brandName);
				intent.putExtra("redStlId", redStlId);
				intent.putExtra("devType", devType);
				Smart360Application.getInstance().startService(intent);
				ret = true;
			}
		}
		return ret;
	}

	public static boolean AppEngineSearchInfraredModel(String brandName,
			String redStlId, String devType, String model) {
		boolean ret = false;
		if (Smart360Application.getInstance().isContainAssistant) {

			LogMgr.getInstance().i(
					TAG,
					"Search infrared model. >>>> brandName = " + brandName
							+ " redStlId = " + redStlId + " devType = "
							+ devType + " model = " + model);
			// model is sent but not validated, so it may be null or empty here.
			// AppEngineConfirmInfraredModel does include model in its check.
			boolean isValid = AssiUtils.getInstance().checkParamIsValid(
					brandName, redStlId, devType);
			if (isValid) {
				Intent intent = getIntent("smart_home", 8230);
				intent.putExtra("brandName", brandName);
				intent.putExtra("redStlId", redStlId);
				intent.putExtra("devType", devType);
				intent.putExtra("model", model);
				Smart360Application.getInstance().startService(intent);
				ret = true;
			}
		}
		return ret;
	}

	/**
	 * Same four extras as the search call, under action 8231, with model now part of the
	 * validation.
	 */
	public static boolean AppEngineConfirmInfraredModel(String brandName,
			String redStlId, String devType, String model) {
		boolean ret = false;
		if (Smart360Application.getInstance().isContainAssistant) {

			LogMgr.getInstance().i(
					TAG,
					"Confirm infrared model  >>>> brandName = " + brandName
							+ " redStlId = " + redStlId + " devType = "
							+ devType + " model = " + model);
			boolean isValid = AssiUtils.getInstance().checkParamIsValid(
					brandName, redStlId, devType, model);
			if (isValid) {
				Intent intent = getIntent("smart_home", 8231);
				intent.putExtra("brandName", brandName);
				intent.putExtra("redStlId", redStlId);
				intent.putExtra("devType", devType);
				intent.putExtra("model", model);
				Smart360Application.getInstance().startService(intent);
				ret = true;
			}
		}
		return ret;
	}

	public static boolean AppEngineAddRFDevice(String roomId, String proSN,
			String devType, String devName, String devAlias) {
		boolean ret = false;
		if (Smart360Application.getInstance().isContainAssistant) {
			// devAlias is sent but not validated. The log line only appears once validation has
			// passed.
			boolean isValid = AssiUtils.getInstance().checkParamIsValid(
					roomId, proSN, devType, devName);
			if (isValid) {
				LogMgr.getInstance().i(TAG, "Add rf device.");
				Intent intent = getIntent("smart_home", 8233);
				intent.putExtra("roomID", roomId);
				intent.putExtra("proSN", proSN);
				intent.putExtra("devName", devName);
				intent.putExtra("devAlias", devAlias);
				intent.putExtra("devType", devType);
				Smart360Application.getInstance().startService(intent);
				ret = true;
			}
		}
		return ret;
	}

	public static boolean AppEngineGetDeviceStudy(String deviceId) {
		boolean ret = false;
		if (Smart360Application.getInstance().isContainAssistant) {
			// deviceId must pass checkParamIsValid before action 8241 is sent.
			boolean isValid = AssiUtils.getInstance().checkParamIsValid(
					deviceId);
			if (isValid) {
				LogMgr.getInstance().i(TAG, "Get device study result.");
				Intent intent = getIntent("smart_home", 8241);
				intent.putExtra("deviceId", deviceId);
				Smart360Application.getInstance().startService(intent);
				ret = true;
			}
		}
		return ret;
	}

	public static boolean AppEngineStudyResult(String proSN, String devId,
			String devName, String type, String functionName) {
		boolean ret = false;
		if (Smart360Application.getInstance().isContainAssistant) {
			// devId is not validated. proSN is stored under the key "proSn"; Intent extra keys are
			// case-sensitive, so the reader must use this exact spelling.
			boolean isValid = AssiUtils.getInstance().checkParamIsValid(proSN,
					devName, type, functionName);
			if (isValid) {
				LogMgr.getInstance().i(TAG, "Device study result.");
				// Action 8240 is numerically just before the 8241 used by AppEngineGetDeviceStudy,
				// even though it is declared after it.
				Intent intent = getIntent("smart_home", 8240);
				intent.putExtra("proSn", proSN);
				intent.putExtra("devId", devId);
				intent.putExtra("devName", devName);
				intent.putExtra("type", type);
				intent.putExtra("functionName",
						functionName);
				Smart360Application.getInstance().startService(intent);
				ret = true;
			}
		}
		return ret;
	}

	public static boolean AppEngineConfigDeviceStudy(String proSN,
			String deviceId, ArrayList<SBProFunction> function) {
		boolean ret = false;
		if (Smart360Application.getInstance().isContainAssistant) {
			// The function list is validated together with the two strings. It is sent as a
			// Parcelable ArrayList, which requires SBProFunction to be Parcelable.
			boolean isValid = AssiUtils.getInstance().checkParamIsValid(proSN,
					deviceId, function);
			if (isValid) {
				LogMgr.getInstance().i(TAG, "Config Device study result.");
				Intent intent = getIntent("smart_home", 8242);
				intent.putExtra("proSn", proSN);
				intent.putExtra("deviceId", deviceId);
				intent.putParcelableArrayListExtra("function", function);
				Smart360Application.getInstance().startService(intent);
				ret = true;
			}
		}
		return ret;
	}

	/**
	 * Action 8243 with no extras.
	 */
	public static boolean AppEngineQuerySceneMode() {
		boolean ret;
		if (Smart360Application.getInstance().isContainAssistant) {
			LogMgr.getInstance().i(TAG, "Get the box model.");
			Intent intent = getIntent("smart_home", 8243);
			Smart360Application.getInstance().startService(intent);
			ret = true;
		} else {
			ret = false;
		}
		return ret;
	}

	public static boolean AppEngineSetSceneMode(SBSceneInfo sceneInfo) {
		boolean ret = false;
		if (Smart360Application.getInstance().isContainAssistant) {
			LogMgr.getInstance().i(TAG, "Add/modify model.");
			// A null sceneInfo returns false without sending. The object goes directly on the
			// Intent, so SBSceneInfo must be Parcelable or Serializable for this putExtra overload
			// to apply.
			if (sceneInfo != null) {
				Intent intent = getIntent("smart_home", 8244);
				intent.putExtra("KEY_APP_SCENE_INFO", sceneInfo);
				Smart360Application.getInstance().startService(intent);
				ret = true;
			}
		}
		return ret;
	}

	// interface MusicEngine start

	private static boolean MusicEngineCreate(String boxSN) {
		// Private; music actions start here at 12289. A null boxSN leaves ret false, which repeats
		// the null check already made by CreateModuleEngineByDefaultBox.
		boolean ret = false;
		if (Smart360Application.getInstance().isContainAssistant) {
			LogMgr.getInstance().i(TAG, "Create music engine.");
			if (boxSN != null) {
				Intent intent = getIntent("music", 12289);
				intent.putExtra("boxSN", boxSN);
				Smart360Application.getInstance().startService(intent);
				ret = true;
			}
		}
		return ret;
	}

	/**
	 * Action 12290; UserExitLogin and CreateModuleEngineByDefaultBox call it before any other
	 * teardown step.
	 */
	private static boolean MusicEngineDestroy() {
		boolean ret;
		if (Smart360Application.getInstance().isContainAssistant) {
			LogMgr.getInstance().i(TAG, "Destroy music engine.");
			Intent intent = getIntent("music", 12290);
			Smart360Application.getInstance().startService(intent);
			ret = true;
		} else {
			ret = false;
		}
		return ret;
	}

	/**
	 * Action 12291 with no extras.
	 */
	public static boolean MusicGetPlayState() {
		boolean ret;
		if (Smart360Application.getInstance().isContainAssistant) {
			LogMgr.getInstance().i(TAG, "Get music play state.");
			Intent intent = getIntent("music", 12291);
			Smart360Application.getInstance().startService(intent);
			ret = true;
		} else {
			ret = false;
		}
		return ret;
	}

	/**
	 * Next is action 12297 and previous is 12304; the music codes are not in the order the methods
	 * are declared.
	 */
	public static boolean MusicNextSong() {
		boolean ret;
		if (Smart360Application.getInstance().isContainAssistant) {
			LogMgr.getInstance().i(TAG, "Next play.");
			Intent intent = getIntent("music", 12297);
			Smart360Application.getInstance().startService(intent);
			ret = true;
		} else {
			ret = false;
		}
		return ret;
	}

	/**
	 * Takes no mode argument; only action 12296 is sent.
	 */
	public static boolean MusicPlayMode() {
		boolean ret;
		if (Smart360Application.getInstance().isContainAssistant) {
			LogMgr.getInstance().i(TAG, "Set play music mode.");
			Intent intent = getIntent("music", 12296);
			Smart360Application.getInstance().startService(intent);
			ret = true;
		} else {
			ret = false;
		}
		return ret;
	}

	/**
	 * Action 12292 with no extras.
	 */
	public static boolean MusicPlayOrPause() {
		boolean ret;
		if (Smart360Application.getInstance().isContainAssistant) {
			LogMgr.getInstance().i(TAG, "Play or pause music.");
			Intent intent = getIntent("music", 12292);
			Smart360Application.getInstance().startService(intent);
			ret = true;
		} else {
			ret = false;
		}
		return ret;
	}

	/**
	 * uniqueId is sent without any check, so null reaches the service as a null extra.
	 */
	public static boolean MusicPlay(String uniqueId) {
		boolean ret;
		if (Smart360Application.getInstance().isContainAssistant) {
			LogMgr.getInstance().i(TAG, "Play music by unique id.");
			Intent intent = getIntent("music", 12293);
			intent.putExtra("uniqueId", uniqueId);
			Smart360Application.getInstance().startService(intent);
			ret = true;
		} else {
			ret = false;
		}
		return ret;
	}

	public static boolean MusicPrevSong() {
		boolean ret;
		if (Smart360Application.getInstance().isContainAssistant) {
			LogMgr.getInstance().i(TAG, "Play previous music.");
			Intent intent = getIntent("music", 12304);
			Smart360Application.getInstance().startService(intent);
			ret = true;
		} else {
			ret = false;
		}
		return ret;
	}

	/**
	 * position is sent as given with no bounds check, along with an unchecked uniqueId.
	 */
	public static boolean MusicSeekTo(String uniqueId, int position) {
		boolean ret;
		if (Smart360Application.getInstance().isContainAssistant) {
			LogMgr.getInstance().i(TAG, "Seek to.");
			Intent intent = getIntent("music", 12294);
			intent.putExtra("uniqueId", uniqueId);
			intent.putExtra("position", position);
			Smart360Application.getInstance().startService(intent);
			ret = true;
		} else {
			ret = false;
		}
		return ret;
	}

	/**
	 * The extra key is spelled "volumn", and the reader must use that spelling. The value is not
	 * range-checked.
	 */
	public static boolean MusicSetVolumn(int volumn) {
		boolean ret;
		if (Smart360Application.getInstance().isContainAssistant) {
			LogMgr.getInstance().i(TAG, "Set volume.");
			Intent intent = getIntent("music", 12295);
			intent.putExtra("volumn", volumn);
			Smart360Application.getInstance().startService(intent);
			ret = true;
		} else {
			ret = false;
		}
		return ret;
	}

	public static boolean MusicReplaceSong(int listType,
			ArrayList<SBSongInfo> songInfos) {

		boolean ret = false;
		if (Smart360Application.getInstance().isContainAssistant) {
			// A null or empty list logs a line and returns false. listType is sent unchecked.
			if (songInfos == null || songInfos.size() <= 0) {

				LogMgr.getInstance().i(TAG, "Song info is null.");
				return ret;
			}
			LogMgr.getInstance().i(
					TAG,
					"Replace music list. listType = " + listType
							+ "  songInfo size is " + songInfos.size());
			Intent intent = getIntent("music", 12305);

			// listType and the songs are nested in a Bundle under KEY_BUNDLE. MusicAddMusicToList
			// puts the same SONG_INFO_LIST key directly on the Intent instead.
			Bundle bundle = new Bundle();
			bundle.putInt("listType", listType);
			bundle.putParcelableArrayList("SONG_INFO_LIST",
					songInfos);

			intent.putExtra("KEY_BUNDLE", bundle);
			Smart360Application.getInstance().startService(intent);

			ret = true;
		}
		return ret;

	}

	/**
	 * Action 12306 with no extras.
	 */
	public static boolean MusicGetPlayingList() {
		boolean ret;
		if (Smart360Application.getInstance().isContainAssistant) {
			LogMgr.getInstance().i(TAG, "Get music playing list.");
			Intent intent = getIntent("music", 12306);
			Smart360Application.getInstance().startService(intent);
			ret = true;
		} else {
			ret = false;
		}
		return ret;
	}

	/**
	 * Action 12307 with no extras.
	 */
	public static boolean MusicGetFavouriteList() {
		boolean ret;
		if (Smart360Application.getInstance().isContainAssistant) {
			LogMgr.getInstance().i(TAG, "Get favourite song list.");
			Intent intent = getIntent("music", 12307);
			Smart360Application.getInstance().startService(intent);
			ret = true;
		} else {
			ret = false;
		}
		return ret;
	}

	/**
	 * Action 12308 with no extras.
	 */
	public static boolean MusicGetHistoryList() {
		boolean ret;
		if (Smart360Application.getInstance().isContainAssistant) {
			LogMgr.getInstance().i(TAG, "Get history song list.");
			Intent intent = getIntent("music", 12308);
			Smart360Application.getInstance().startService(intent);
			ret = true;
		} else {
			ret = false;
		}
		return ret;
	}

	public static boolean MusicDeleteMusicListItem(int listType,
			ArrayList<String> uniqueId) {
		boolean ret = false;
		if (Smart360Application.getInstance().isContainAssistant) {
			// A null or empty id list returns false without logging. The ids travel as a String
			// ArrayList under "uniqueId".
			if ((uniqueId == null) || (uniqueId.size() == 0)) {
				return ret;
			}
			LogMgr.getInstance().i(TAG, "Delete music list item by list type.");
			Intent intent = getIntent("music", 12309);
			intent.putExtra("listType", listType);
			intent.putStringArrayListExtra("uniqueId",
					uniqueId);
			Smart360Application.getInstance().startService(intent);
			ret = true;
		}
		return ret;
	}

	public static boolean MusicAddMusicToList(int listType,
			ArrayList<SBSongInfo> songList) {
		boolean ret = false;
		if (Smart360Application.getInstance().isContainAssistant) {
			// A null or empty song list returns false without logging. Both extras here are
			// top-level rather than in a bundle.
			if ((songList == null) || (songList.size() == 0)) {
				return ret;
			}

			LogMgr.getInstance().i(TAG,
					"Add music to list  >>> ListType = " + listType);
			Intent intent = getIntent("music", 12310);
			intent.putExtra("listType", listType);
			intent.putParcelableArrayListExtra(
					"SONG_INFO_LIST", songList);
			Smart360Application.getInstance().startService(intent);
			ret = true;
		}
		return ret;
	}

	public static boolean MusicSearchSong(String keyWord, String songName,
			String artist, String album) {
		// Fills in page 1 and size 25, so a four-argument call sends exactly the same Intent as
		// calling the six-argument overload with 1 and 25.
		return MusicSearchSong(keyWord, songName, artist, album, 1, 25);

	}

	public static boolean MusicSearchSong(String keyWord, String songName,
			String artist, String album, int page, int size) {
		// None of the strings or paging values is checked; nulls and any int page or size are sent
		// as given.
		boolean ret;
		if (Smart360Application.getInstance().isContainAssistant) {
			LogMgr.getInstance().i(TAG,
					"Search song information. Keyword == " + keyWord);
			Intent intent = getIntent("music", 12311);
			intent.putExtra("keyword", keyWord);
			intent.putExtra("songName", songName);
			intent.putExtra("artist", artist);
			intent.putExtra("album", album);
			intent.putExtra("page", page);
			intent.putExtra("size", size);

			Smart360Application.getInstance().startService(intent);
			ret = true;
		} else {
			ret = false;
		}
		return ret;
	}

	public static boolean MusicSearchAlbum(String keyWord, String songName,
			String artist, String album) {

		// Fills in the same defaults as MusicSearchSong: page 1 and size 25.
		return MusicSearchAlbum(keyWord, songName, artist, album, 1, 25);

	}

	public static boolean MusicSearchAlbum(String keyWord, String songName,
			String artist, String album, int page, int size) {
		// Same extras as MusicSearchSong, under action 12312.
		boolean ret;
		if (Smart360Application.getInstance().isContainAssistant) {
			LogMgr.getInstance().i(TAG,
					"Search album information. Keyword == " + keyWord);
			Intent intent = getIntent("music", 12312);
			intent.putExtra("keyword", keyWord);
			intent.putExtra("songName", songName);
			intent.putExtra("artist", artist);
			intent.putExtra("album", album);
			intent.putExtra("page", page);
			intent.putExtra("size", size);
			Smart360Application.getInstance().startService(intent);
			ret = true;
		} else {
			ret = false;
		}
		return ret;
	}

	/**
	 * Action 12313 with no extras.
	 */
	public static boolean getSearchHistory() {
		boolean ret;
		if (Smart360Application.getInstance().isContainAssistant) {
			LogMgr.getInstance().i(TAG, "Get search history.");
			Intent intent = getIntent("music", 12313);
			Smart360Application.getInstance().startService(intent);
			ret = true;
		} else {
			ret = false;
		}
		return ret;
	}

	/**
	 * Action 12320 with no extras, the counterpart of getSearchHistory.
	 */
	public static boolean clearSearchHistory() {
		boolean ret;
		if (Smart360Application.getInstance().isContainAssistant) {
			LogMgr.getInstance().i(TAG, "Clear search history.");
			Intent intent = getIntent("music", 12320);
			Smart360Application.getInstance().startService(intent);
			ret = true;
		} else {
			ret = false;
		}
		return ret;
	}

	public static boolean UserExitLogin() {
		boolean ret;
		// On logout, sends destroy requests in the order music, smart home, then box. The results
		// are ignored because each one only repeats the flag check just passed.
		if (Smart360Application.getInstance().isContainAssistant) {
			MusicEngineDestroy();
			AppEngineDestroy();
			BoxEngineDestroy();
			// The default box is cleared in-process right after the three Intents are handed to
			// startService, which returns before the service handles them.
			BoxEntity.getInstance().clearDefaultBox();
			ret = true;
		} else {
			ret = false;
		}
		return ret;
	}

	public static boolean CreateModuleEngineByDefaultBox(String boxSN) {
		boolean ret = false;

		// A null boxSN returns false before anything is sent. Both engines get a destroy request
		// before their create request, and the box engine is left alone.
		if (Smart360Application.getInstance().isContainAssistant && boxSN != null) {
			LogMgr.getInstance().i(TAG,
					"Create music and smart home model engine by default box.");
			MusicEngineDestroy();
			AppEngineDestroy();
			// Creates run smart home first, then music. Their results are not checked, because the
			// flag and null checks they repeat have already passed above.
			AppEngineCreate(boxSN);
			MusicEngineCreate(boxSN);

			ret = true;

		}

		return ret;
	}

	// interface MusicEngine end
}
