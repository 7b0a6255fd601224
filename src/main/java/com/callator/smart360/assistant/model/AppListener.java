/*
 * Converts each completion callback from the appliance engine into an Intent and hands it to the
 * shared subject returned by ObserverFactory.objectSubject(). A callback that reports logs the
 * error code and sets KEY_RESULT from errcode. It attaches any payload only on success. It then
 * sets an AssiContacts.AppAction constant as the intent action and passes that same constant to
 * notifyChanged. The class keeps no state between calls, and every method returns 0 whatever the
 * outcome, so errors reach the rest of the app only through the intent.
 */
package com.callator.smart360.assistant.model;

import android.content.Intent;
import android.os.Bundle;

import com.callator.smart360.assistant.common.AssiContacts;
import com.callator.smart360.assistant.devicemanager.SBDevice;
import com.callator.smart360.assistant.devicemanager.SBDeviceInfo;
import com.callator.smart360.assistant.model.observer.ObserverFactory;
import com.callator.smart360.assistant.model.smartboxengine.ISBApplianceCallback;
import com.callator.smart360.assistant.smarthome.SBBrandAccountInfo;
import com.callator.smart360.assistant.smarthome.SBProFunction;
import com.callator.smart360.assistant.smarthome.SBRoom;
import com.callator.smart360.assistant.smarthome.SBSceneInfo;
import com.callator.smart360.util.LogMgr;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Receives the asynchronous results of the smart appliance interface and passes each one
 * to the observers as an intent carrying the result and its data.
 */
public class AppListener implements ISBApplianceCallback {

	/**
	 * Log tag used by the LogMgr calls in this class, so one filter finds every callback's
	 * error-code line.
	 */
	private final String TAG = "AppListener";

	/**
	 * Nothing is initialised here. Each callback builds a fresh Intent and reaches observers
	 * through the static ObserverFactory.objectSubject(), so one instance can serve every callback
	 * the engine delivers.
	 */
	public AppListener() {
	}

	// smart home room module
	@Override
	public int onQueryRoomDone(long errcode, ArrayList<SBRoom> room, ArrayList<SBDevice> device) {
		// Room query result: observers get both the room list and the device list in one bundle,
		// so a screen can rebuild rooms and their devices from a single notification.
		LogMgr.getInstance().i(TAG, "query room. >>>> errCode = " + errcode);

		Intent intent = new Intent();
		// Only errcode 0 counts as success. Any other value, including negatives, gives
		// KEY_RESULT_FAIL with no KEY_BUNDLE at all, so observers must check KEY_RESULT before
		// they read the bundle.
		if (errcode == 0) {
			intent.putExtra("KEY_RESULT", "KEY_RESULT_SUCC");

			Bundle bundle = new Bundle();
			bundle.putParcelableArrayList("KEY_APP_ROOM_LIST", room);
			// Sorts the engine's device list in place by SBDevice's natural ordering, so the
			// caller's list is reordered too. A null list throws NullPointerException here, before
			// any notification goes out.
			Collections.sort(device);
			bundle.putParcelableArrayList("KEY_APP_DEV_LIST", device);
			intent.putExtra("KEY_BUNDLE", bundle);
		} else
			intent.putExtra("KEY_RESULT", "KEY_RESULT_FAIL");

		// The action is set on the intent and also passed to notifyChanged. Both must name the
		// same constant so observers that filter on either one see the same result.
		intent.setAction(AssiContacts.AppAction.RET_ASK_QUERY_SMART_ROOM);
		ObserverFactory.objectSubject().notifyChanged(intent, AssiContacts.AppAction.RET_ASK_QUERY_SMART_ROOM);
		return 0;
	}

	/**
	 * Reports only the status of adding a room. Observers that need the new room list have to
	 * query again, because no room data is attached.
	 */
	@Override
	public int onAddRoomDone(long errcode) {
		LogMgr.getInstance().i(TAG, "add room. >>>> errCode = " + errcode);

		Intent intent = new Intent();
		if (errcode == 0)
			intent.putExtra("KEY_RESULT", "KEY_RESULT_SUCC");
		else
			intent.putExtra("KEY_RESULT", "KEY_RESULT_FAIL");

		intent.setAction(AssiContacts.AppAction.RET_ASK_ADD_SMART_ROOM);
		ObserverFactory.objectSubject().notifyChanged(intent, AssiContacts.AppAction.RET_ASK_ADD_SMART_ROOM);
		return 0;
	}

	/**
	 * Removing a room sends status only, under its own action, so removal and addition results
	 * cannot be confused.
	 */
	@Override
	public int onRemoveRoomDone(long errcode) {
		LogMgr.getInstance().i(TAG, "remove room. >>>> errCode = " + errcode);

		Intent intent = new Intent();
		if (errcode == 0)
			intent.putExtra("KEY_RESULT", "KEY_RESULT_SUCC");
		else
			intent.putExtra("KEY_RESULT", "KEY_RESULT_FAIL");

		intent.setAction(AssiContacts.AppAction.RET_ASK_DEL_SMART_ROOM);
		ObserverFactory.objectSubject().notifyChanged(intent, AssiContacts.AppAction.RET_ASK_DEL_SMART_ROOM);
		return 0;
	}

	// internet brand module
	@Override
	public int onSetBrandAccountDone(long errcode) {
		// Setting a brand account reports success or failure only; no account data is sent back
		// with it.
		LogMgr.getInstance().i(TAG, "set brand account. >>>> errCode = " + errcode);

		Intent intent = new Intent();
		if (errcode == 0)
			intent.putExtra("KEY_RESULT", "KEY_RESULT_SUCC");
		else
			intent.putExtra("KEY_RESULT", "KEY_RESULT_FAIL");

		intent.setAction(AssiContacts.AppAction.RET_ASK_SET_BRAND_INFO);
		ObserverFactory.objectSubject().notifyChanged(intent, AssiContacts.AppAction.RET_ASK_SET_BRAND_INFO);

		return 0;
	}

	/**
	 * On success the registered brand accounts travel inside KEY_BUNDLE under
	 * KEY_APP_BRAND_ACCOUNT_INFO_LIST as a parcelable list.
	 */
	@Override
	public int onGetRegedBrandInfo(long errcode, ArrayList<SBBrandAccountInfo> info) {
		LogMgr.getInstance().i(TAG, "get registered brand info. >>>> errCode = " + errcode);

		Intent intent = new Intent();
		if (errcode == 0) {
			intent.putExtra("KEY_RESULT", "KEY_RESULT_SUCC");

			Bundle bundle = new Bundle();
			bundle.putParcelableArrayList("KEY_APP_BRAND_ACCOUNT_INFO_LIST", info);
			intent.putExtra("KEY_BUNDLE", bundle);
		} else
			intent.putExtra("KEY_RESULT", "KEY_RESULT_FAIL");

		intent.setAction(AssiContacts.AppAction.RET_ASK_GET_REG_BRAND_INFO);
		ObserverFactory.objectSubject().notifyChanged(intent, AssiContacts.AppAction.RET_ASK_GET_REG_BRAND_INFO);

		return 0;
	}

	// internet device module
	@Override
	public int onGetRoomListDone(long errcode, ArrayList<SBRoom> room) {
		// Uses the same KEY_APP_ROOM_LIST key as the room query but carries no device list and
		// uses a different action. Observers must tell the two apart by action, not by the
		// bundle's contents.
		LogMgr.getInstance().i(TAG, "get support room list. >>>> errCode = " + errcode);

		Intent intent = new Intent();
		if (errcode == 0) {
			intent.putExtra("KEY_RESULT", "KEY_RESULT_SUCC");
			Bundle bundle = new Bundle();
			bundle.putParcelableArrayList("KEY_APP_ROOM_LIST", room);
			intent.putExtra("KEY_BUNDLE", bundle);
		} else
			intent.putExtra("KEY_RESULT", "KEY_RESULT_FAIL");

		intent.setAction(AssiContacts.AppAction.RET_ASK_GET_SMART_ROOM_LIST);
		ObserverFactory.objectSubject().notifyChanged(intent, AssiContacts.AppAction.RET_ASK_GET_SMART_ROOM_LIST);

		return 0;
	}

	/**
	 * Device info lists go in the bundle under KEY_APP_DEV_INFO_LIST. The action is also used by
	 * onGetSpecDeviceListDone below.
	 */
	@Override
	public int onGetDeviceListDone(long errcode, ArrayList<SBDeviceInfo> device) {
		LogMgr.getInstance().i(TAG, "get support device list. >>>> errCode = " + errcode);

		Intent intent = new Intent();
		if (errcode == 0) {
			intent.putExtra("KEY_RESULT", "KEY_RESULT_SUCC");
			Bundle bundle = new Bundle();
			bundle.putParcelableArrayList("KEY_APP_DEV_INFO_LIST", device);
			intent.putExtra("KEY_BUNDLE", bundle);
		} else
			intent.putExtra("KEY_RESULT", "KEY_RESULT_FAIL");

		intent.setAction(AssiContacts.AppAction.RET_ASK_GET_DEVICE_LIST);
		ObserverFactory.objectSubject().notifyChanged(intent, AssiContacts.AppAction.RET_ASK_GET_DEVICE_LIST);

		return 0;
	}

	// scene mode module
	@Override
	public int onSetSceneMode(long errcode, ArrayList<SBSceneInfo> scene) {
		// Sends only the status to observers. They receive no scene data from this callback, so a
		// refreshed scene list needs a separate query.
		LogMgr.getInstance().i(TAG, "set scene mode. >>>> errCode = " + errcode);

		Intent intent = new Intent();
		if (errcode == 0)
			intent.putExtra("KEY_RESULT", "KEY_RESULT_SUCC");
		else
			intent.putExtra("KEY_RESULT", "KEY_RESULT_FAIL");

		intent.setAction(AssiContacts.AppAction.RET_ASK_ADD_SCENE_MODEL);
		ObserverFactory.objectSubject().notifyChanged(intent, AssiContacts.AppAction.RET_ASK_ADD_SCENE_MODEL);
		return 0;
	}

	@Override
	public int onQuerySceneMode(long errcode, ArrayList<SBSceneInfo> scene) {
		// On success the scene list is sent in the bundle under KEY_APP_SCENE_INFO_LIST, and the
		// list keeps the order the engine gave it.
		LogMgr.getInstance().i(TAG, "query scene mode. >>>> errCode = " + errcode);

		Intent intent = new Intent();
		if (errcode == 0) {
			intent.putExtra("KEY_RESULT", "KEY_RESULT_SUCC");
			Bundle bundle = new Bundle();
			bundle.putParcelableArrayList("KEY_APP_SCENE_INFO_LIST", scene);
			intent.putExtra("KEY_BUNDLE", bundle);
		} else
			intent.putExtra("KEY_RESULT", "KEY_RESULT_FAIL");

		intent.setAction(AssiContacts.AppAction.RET_ASK_QUERY_SCENE_MODEL);
		ObserverFactory.objectSubject().notifyChanged(intent, AssiContacts.AppAction.RET_ASK_QUERY_SCENE_MODEL);
		return 0;
	}

	// normal channel module
	@Override
	public int onSetNormalChannelDone(long errcode) {
		// Status only for the normal channel setting.
		LogMgr.getInstance().i(TAG, "set normal channnel. >>>> errCode = " + errcode);

		Intent intent = new Intent();
		if (errcode == 0)
			intent.putExtra("KEY_RESULT", "KEY_RESULT_SUCC");
		else
			intent.putExtra("KEY_RESULT", "KEY_RESULT_FAIL");

		intent.setAction(AssiContacts.AppAction.RET_ASK_SET_NORMAL_CHANNEL);
		ObserverFactory.objectSubject().notifyChanged(intent, AssiContacts.AppAction.RET_ASK_SET_NORMAL_CHANNEL);
		return 0;
	}

	// infrared device module
	@Override
	public int onInfraredStartExactMatch(long errcode, String action, int currIndex, int totalIndex) {
		// The action string and progress counters are top-level extras, not inside KEY_BUNDLE. For
		// example currIndex 2 and totalIndex 10 arrive as ints under "currIndex" and "totalIndex",
		// read with getIntExtra.
		LogMgr.getInstance().i(TAG, "Start exact match infrared code. >>>> errCode = " + errcode);
		Intent intent = new Intent();
		if (errcode == 0) {
			intent.putExtra("KEY_RESULT", "KEY_RESULT_SUCC");
			intent.putExtra("KEY_APP_INFRARED_ACTION", action);
			intent.putExtra("currIndex", currIndex);
			intent.putExtra("totalIndex", totalIndex);
		} else
			intent.putExtra("KEY_RESULT", "KEY_RESULT_FAIL");

		intent.setAction(AssiContacts.AppAction.RET_ASK_START_EXACT_MATCH);
		ObserverFactory.objectSubject().notifyChanged(intent, AssiContacts.AppAction.RET_ASK_START_EXACT_MATCH);
		return 0;
	}

	/**
	 * Carries the same extras as the start callback under a different action, so one observer can
	 * share its parsing code between the two.
	 */
	@Override
	public int onInfraredExactMatch(long errcode, String action, int currIndex, int totalIndex) {
		LogMgr.getInstance().i(TAG, "Exact match infrared code. >>>> errCode = " + errcode);
		Intent intent = new Intent();
		if (errcode == 0) {
			intent.putExtra("KEY_RESULT", "KEY_RESULT_SUCC");
			intent.putExtra("KEY_APP_INFRARED_ACTION", action);
			intent.putExtra("currIndex", currIndex);
			intent.putExtra("totalIndex", totalIndex);
		} else
			intent.putExtra("KEY_RESULT", "KEY_RESULT_FAIL");

		intent.setAction(AssiContacts.AppAction.RET_ASK_EXACT_MATCH);
		ObserverFactory.objectSubject().notifyChanged(intent, AssiContacts.AppAction.RET_ASK_EXACT_MATCH);
		return 0;
	}

	/**
	 * KEY_RESULT reflects only errcode, while isCurrSucc is passed through unchanged. An errcode
	 * of 0 with isCurrSucc false therefore still arrives as KEY_RESULT_SUCC with "isCurrSucc" set
	 * to false, and observers must read both.
	 */
	@Override
	public int onInfraredExactMatchWrongRight(long errcode, boolean isCurrSucc, String matchResult, String action,
			int currIndex, int totalIndex) {
		LogMgr.getInstance().i(TAG, "Exact match infrared code result. >>>> errCode = " + errcode);
		Intent intent = new Intent();
		if (errcode == 0) {
			intent.putExtra("KEY_RESULT", "KEY_RESULT_SUCC");
			intent.putExtra("isCurrSucc", isCurrSucc);
			intent.putExtra("matchResult", matchResult);
			intent.putExtra("KEY_APP_INFRARED_ACTION", action);
			intent.putExtra("currIndex", currIndex);
			intent.putExtra("totalIndex", totalIndex);
		} else
			intent.putExtra("KEY_RESULT", "KEY_RESULT_FAIL");

		intent.setAction(AssiContacts.AppAction.RET_ASK_EXACT_MATCH_RESULT);
		ObserverFactory.objectSubject().notifyChanged(intent, AssiContacts.AppAction.RET_ASK_EXACT_MATCH_RESULT);
		return 0;
	}

	/**
	 * Status only for the download step; no downloaded data is attached.
	 */
	@Override
	public int onInfraredBoxDownlaodRst(long errcode) {
		LogMgr.getInstance().i(TAG, "Download remote controller. >>>> errCode = " + errcode);

		Intent intent = new Intent();
		if (errcode == 0)
			intent.putExtra("KEY_RESULT", "KEY_RESULT_SUCC");
		else
			intent.putExtra("KEY_RESULT", "KEY_RESULT_FAIL");

		intent.setAction(AssiContacts.AppAction.RET_ASK_DOWNLOAD_REST);
		ObserverFactory.objectSubject().notifyChanged(intent, AssiContacts.AppAction.RET_ASK_DOWNLOAD_REST);
		return 0;
	}

	@Override
	public int onInfraredModelSearch(long errcode, ArrayList<String> model) {
		// Model names go in a top-level string list extra "models", read with
		// getStringArrayListExtra, rather than inside KEY_BUNDLE.
		LogMgr.getInstance().i(TAG, "Search infrared model. >>>> errCode = " + errcode);

		Intent intent = new Intent();
		if (errcode == 0) {
			intent.putExtra("KEY_RESULT", "KEY_RESULT_SUCC");

			intent.putStringArrayListExtra("models", model);
		} else
			intent.putExtra("KEY_RESULT", "KEY_RESULT_FAIL");

		intent.setAction(AssiContacts.AppAction.RET_ASK_SEARCH_INFRARED_MODEL);
		ObserverFactory.objectSubject().notifyChanged(intent, AssiContacts.AppAction.RET_ASK_SEARCH_INFRARED_MODEL);
		return 0;
	}

	/**
	 * Status only for confirming the infrared model.
	 */
	@Override
	public int onInfraredModelConfirm(long errcode) {
		LogMgr.getInstance().i(TAG, "Confirm infrared model. >>>> errCode = " + errcode);
		Intent intent = new Intent();
		if (errcode == 0)
			intent.putExtra("KEY_RESULT", "KEY_RESULT_SUCC");
		else
			intent.putExtra("KEY_RESULT", "KEY_RESULT_FAIL");

		intent.setAction(AssiContacts.AppAction.RET_ASK_CONFIRM_INFRAREM_MODEL);
		ObserverFactory.objectSubject().notifyChanged(intent, AssiContacts.AppAction.RET_ASK_CONFIRM_INFRAREM_MODEL);
		return 0;
	}

	@Override
	public int onUnRegisterDone(long errcode, String errMsg) {
		// Logs at error level for every outcome. KEY_ERR_MSG is attached on success as well as
		// failure, so it can be present, and may be null, even when KEY_RESULT is success.
		LogMgr.getInstance().e(TAG, "delete device. >>>> errCode = " + errcode + "errMsg = " + errMsg);

		Intent intent = new Intent();
		if (errcode == 0)
			intent.putExtra("KEY_RESULT", "KEY_RESULT_SUCC");
		else
			intent.putExtra("KEY_RESULT", "KEY_RESULT_FAIL");
		intent.putExtra("KEY_ERR_MSG", errMsg);
		intent.setAction(AssiContacts.AppAction.RET_ASK_REMOVE_DEVICE);
		ObserverFactory.objectSubject().notifyChanged(intent, AssiContacts.AppAction.RET_ASK_REMOVE_DEVICE);
		return 0;
	}

	@Override
	public int onRegisterWifiDone(long errcode, String errMsg) {
		LogMgr.getInstance().i(TAG, "add smart device. >>>> errCode = " + errcode);

		Intent intent = new Intent();
		// This is the one callback with three outcomes. errcode 0 gives KEY_RESULT_SUCC, 3604
		// gives KEY_RESULT_ERR, and any other value, such as 7, gives KEY_RESULT_FAIL. Observers
		// that test only for SUCC or FAIL will miss the third case.
		if (errcode == 0)
			intent.putExtra("KEY_RESULT", "KEY_RESULT_SUCC");
		else if (errcode == 3604)
			intent.putExtra("KEY_RESULT", "KEY_RESULT_ERR");
		else
			intent.putExtra("KEY_RESULT", "KEY_RESULT_FAIL");

		intent.setAction(AssiContacts.AppAction.RET_ASK_ADD_SMART_DEVICE);
		ObserverFactory.objectSubject().notifyChanged(intent, AssiContacts.AppAction.RET_ASK_ADD_SMART_DEVICE);
		return 0;
	}

	/**
	 * On success the single registered device is sent as one parcelable under KEY_APP_DEV inside
	 * KEY_BUNDLE.
	 */
	@Override
	public int onRegisterInfraredDone(long errcode, SBDevice dev) {
		LogMgr.getInstance().i(TAG, "add infrared device. >>>> errCode = " + errcode);

		Intent intent = new Intent();
		if (errcode == 0) {
			intent.putExtra("KEY_RESULT", "KEY_RESULT_SUCC");

			Bundle bundle = new Bundle();
			bundle.putParcelable("KEY_APP_DEV", dev);
			intent.putExtra("KEY_BUNDLE", bundle);
		} else
			intent.putExtra("KEY_RESULT", "KEY_RESULT_FAIL");

		intent.setAction(AssiContacts.AppAction.RET_ASK_ADD_INFRARED_DEV);
		ObserverFactory.objectSubject().notifyChanged(intent, AssiContacts.AppAction.RET_ASK_ADD_INFRARED_DEV);
		return 0;
	}

	/**
	 * Builds the same payload as onQueryRoomDone, including the in-place sort of the devices, and
	 * sends it under its own update action.
	 */
	@Override
	public int onUpdateRoom(long errcode, ArrayList<SBRoom> room, ArrayList<SBDevice> device) {
		LogMgr.getInstance().i(TAG, "update room. >>>> errCode = " + errcode);

		Intent intent = new Intent();
		if (errcode == 0) {
			intent.putExtra("KEY_RESULT", "KEY_RESULT_SUCC");

			Bundle bundle = new Bundle();
			bundle.putParcelableArrayList("KEY_APP_ROOM_LIST", room);
			Collections.sort(device);
			bundle.putParcelableArrayList("KEY_APP_DEV_LIST", device);
			intent.putExtra("KEY_BUNDLE", bundle);
		} else
			intent.putExtra("KEY_RESULT", "KEY_RESULT_FAIL");

		intent.setAction(AssiContacts.AppAction.RET_ASK_UPDATE_ROOM);
		ObserverFactory.objectSubject().notifyChanged(intent, AssiContacts.AppAction.RET_ASK_UPDATE_ROOM);
		return 0;
	}

	/**
	 * Builds a payload identical to onUpdateRoom. Only the action differs, so observers choose
	 * between room and device updates by action alone.
	 */
	@Override
	public int onUpdateDevice(long errcode, ArrayList<SBRoom> room, ArrayList<SBDevice> device) {
		LogMgr.getInstance().i(TAG, "update device. >>>> errCode = " + errcode);

		Intent intent = new Intent();
		if (errcode == 0) {
			intent.putExtra("KEY_RESULT", "KEY_RESULT_SUCC");

			Bundle bundle = new Bundle();
			bundle.putParcelableArrayList("KEY_APP_ROOM_LIST", room);
			Collections.sort(device);
			bundle.putParcelableArrayList("KEY_APP_DEV_LIST", device);
			intent.putExtra("KEY_BUNDLE", bundle);
		} else
			intent.putExtra("KEY_RESULT", "KEY_RESULT_FAIL");

		intent.setAction(AssiContacts.AppAction.RET_ASK_UPDATE_DEVICE);
		ObserverFactory.objectSubject().notifyChanged(intent, AssiContacts.AppAction.RET_ASK_UPDATE_DEVICE);
		return 0;
	}

	@Override
	public int onGetSpecBrandInfo(long errcode, SBBrandAccountInfo info) {
		return 0;
	}

	/**
	 * Status only for registering this device type.
	 */
	@Override
	public int onRegisterRedstarDone(long errcode) {
		LogMgr.getInstance().i(TAG, "add red star. >>>> errCode = " + errcode);

		Intent intent = new Intent();
		if (errcode == 0)
			intent.putExtra("KEY_RESULT", "KEY_RESULT_SUCC");
		else
			intent.putExtra("KEY_RESULT", "KEY_RESULT_FAIL");

		intent.setAction(AssiContacts.AppAction.RET_ASK_ADD_RED_STAR);
		ObserverFactory.objectSubject().notifyChanged(intent, AssiContacts.AppAction.RET_ASK_ADD_RED_STAR);
		return 0;
	}

	/**
	 * Brand names go inside KEY_BUNDLE under KEY_APP_BRAND_LIST via putStringArrayList. This
	 * differs from the model search, which uses a top-level extra.
	 */
	@Override
	public int onInfraredGetBrand(long errcode, ArrayList<String> brand) {
		LogMgr.getInstance().i(TAG, "get infrared devivce brand. >>>> errCode = " + errcode);

		Intent intent = new Intent();
		if (errcode == 0) {
			intent.putExtra("KEY_RESULT", "KEY_RESULT_SUCC");
			Bundle bundle = new Bundle();
			bundle.putStringArrayList("KEY_APP_BRAND_LIST", brand);
			intent.putExtra("KEY_BUNDLE", bundle);
		} else
			intent.putExtra("KEY_RESULT", "KEY_RESULT_FAIL");

		intent.setAction(AssiContacts.AppAction.RET_ASK_GET_INFRARED_DEV_BRAND);
		ObserverFactory.objectSubject().notifyChanged(intent, AssiContacts.AppAction.RET_ASK_GET_INFRARED_DEV_BRAND);
		return 0;
	}

	@Override
	public int onInfraredConfig(long errcode) {
		// Status only for this configuration step.
		LogMgr.getInstance().i(TAG, "Confirm red statellite. >>>> errCode = " + errcode);
		Intent intent = new Intent();
		if (errcode == 0)
			intent.putExtra("KEY_RESULT", "KEY_RESULT_SUCC");
		else
			intent.putExtra("KEY_RESULT", "KEY_RESULT_FAIL");

		intent.setAction(AssiContacts.AppAction.RET_ASK_CONFIRM_RED_STALLITE);
		ObserverFactory.objectSubject().notifyChanged(intent, AssiContacts.AppAction.RET_ASK_CONFIRM_RED_STALLITE);
		return 0;
	}

	@Override
	public int onRenameRoomDone(long errcode) {
		// Status only for renaming a room; the new name is not echoed back.
		LogMgr.getInstance().i(TAG, "Modify room name. >>>> errCode = " + errcode);

		Intent intent = new Intent();
		if (errcode == 0)
			intent.putExtra("KEY_RESULT", "KEY_RESULT_SUCC");
		else
			intent.putExtra("KEY_RESULT", "KEY_RESULT_FAIL");

		intent.setAction(AssiContacts.AppAction.RET_ASK_MODIFY_ROOM_NAME);
		ObserverFactory.objectSubject().notifyChanged(intent, AssiContacts.AppAction.RET_ASK_MODIFY_ROOM_NAME);
		return 0;
	}

	@Override
	public int onChangeDevRoomDone(long errcode) {
		// Status only for moving a device to another room.
		LogMgr.getInstance().i(TAG, "Modify device room. >>>> errCode = " + errcode);
		Intent intent = new Intent();
		if (errcode == 0)
			intent.putExtra("KEY_RESULT", "KEY_RESULT_SUCC");
		else
			intent.putExtra("KEY_RESULT", "KEY_RESULT_FAIL");

		intent.setAction(AssiContacts.AppAction.RET_ASK_MODIFY_DEVICE_ROOM);
		ObserverFactory.objectSubject().notifyChanged(intent, AssiContacts.AppAction.RET_ASK_MODIFY_DEVICE_ROOM);

		return 0;
	}

	@Override
	public int onSetDevPlugDone(long errcode) {
		// Status only for the plug setting.
		LogMgr.getInstance().i(TAG, "Modify device plug. >>>> errCode = " + errcode);
		Intent intent = new Intent();
		if (errcode == 0)
			intent.putExtra("KEY_RESULT", "KEY_RESULT_SUCC");
		else
			intent.putExtra("KEY_RESULT", "KEY_RESULT_FAIL");

		intent.setAction(AssiContacts.AppAction.RET_ASK_MODIFY_DEVICE_PLUG);
		ObserverFactory.objectSubject().notifyChanged(intent, AssiContacts.AppAction.RET_ASK_MODIFY_DEVICE_PLUG);
		return 0;
	}

	@Override
	public int onGetControlCmdDone(long errcode, ArrayList<String> cmdList) {
		// On success the command strings are a top-level extra "deviceCmd", not part of a bundle.
		LogMgr.getInstance().i(TAG, "Det device control command. >>> errCode = " + errcode);
		Intent intent = new Intent();
		if (errcode == 0) {
			intent.putExtra("KEY_RESULT", "KEY_RESULT_SUCC");
			intent.putStringArrayListExtra("deviceCmd", cmdList);
		} else
			intent.putExtra("KEY_RESULT", "KEY_RESULT_FAIL");

		intent.setAction(AssiContacts.AppAction.RET_ASK_GET_DEV_CTRL_CMD);
		ObserverFactory.objectSubject().notifyChanged(intent, AssiContacts.AppAction.RET_ASK_GET_DEV_CTRL_CMD);
		return 0;
	}

	@Override
	public int onProStudy(long errcode, String functionName, String functionCode) {
		// On success the learned function's name and code are sent as two top-level string extras,
		// "functionName" and "functionCode".
		LogMgr.getInstance().i(TAG, "The result of study deive's key operation. >>> errCode = " + errcode);
		Intent intent = new Intent();
		if (errcode == 0) {
			intent.putExtra("KEY_RESULT", "KEY_RESULT_SUCC");
			intent.putExtra("functionName", functionName);
			intent.putExtra("functionCode", functionCode);
		} else
			intent.putExtra("KEY_RESULT", "KEY_RESULT_FAIL");

		intent.setAction(AssiContacts.AppAction.RET_ASK_KEY_STUDY_RESULT);
		ObserverFactory.objectSubject().notifyChanged(intent, AssiContacts.AppAction.RET_ASK_KEY_STUDY_RESULT);
		return 0;
	}

	@Override
	public int onGetProStudyResult(long errcode, ArrayList<SBProFunction> function) {
		// The function list is a top-level parcelable list extra KEY_APP_FUNCTION_LIST, unlike the
		// other parcelable lists in this class, which sit inside KEY_BUNDLE. Observers must read
		// it with getParcelableArrayListExtra.
		LogMgr.getInstance().i(TAG, "The study result of device. >>> errCode = " + errcode);
		Intent intent = new Intent();
		if (errcode == 0) {
			intent.putExtra("KEY_RESULT", "KEY_RESULT_SUCC");
			intent.putParcelableArrayListExtra("KEY_APP_FUNCTION_LIST", function);
		} else
			intent.putExtra("KEY_RESULT", "KEY_RESULT_FAIL");

		intent.setAction(AssiContacts.AppAction.RET_ASK_GET_STUDY_RESULT);
		ObserverFactory.objectSubject().notifyChanged(intent, AssiContacts.AppAction.RET_ASK_GET_STUDY_RESULT);
		return 0;
	}

	@Override
	public int onSetProStudyResult(long errcode) {
		// Status only for saving the learned results.
		LogMgr.getInstance().i(TAG, "Set device study result. >>> errCode = " + errcode);
		Intent intent = new Intent();
		if (errcode == 0)
			intent.putExtra("KEY_RESULT", "KEY_RESULT_SUCC");
		else
			intent.putExtra("KEY_RESULT", "KEY_RESULT_FAIL");

		intent.setAction(AssiContacts.AppAction.RET_ASK_CONFIG_STUDY_RESULT);
		ObserverFactory.objectSubject().notifyChanged(intent, AssiContacts.AppAction.RET_ASK_CONFIG_STUDY_RESULT);
		return 0;
	}

	@Override
	public int onRegisterRfDone(long errcode, SBDevice dev) {
		// Uses the same payload shape as infrared registration, with one device under KEY_APP_DEV
		// in KEY_BUNDLE, but its own action.
		LogMgr.getInstance().i(TAG, "add rf device. >>>> errCode = " + errcode);

		Intent intent = new Intent();
		if (errcode == 0) {
			intent.putExtra("KEY_RESULT", "KEY_RESULT_SUCC");

			Bundle bundle = new Bundle();
			bundle.putParcelable("KEY_APP_DEV", dev);
			intent.putExtra("KEY_BUNDLE", bundle);
		} else
			intent.putExtra("KEY_RESULT", "KEY_RESULT_FAIL");

		intent.setAction(AssiContacts.AppAction.RET_ASK_ADD_RF_DEVICE);
		ObserverFactory.objectSubject().notifyChanged(intent, AssiContacts.AppAction.RET_ASK_ADD_RF_DEVICE);

		return 0;
	}

	@Override
	public int onGetUnregDevDone(long errcode, ArrayList<SBDeviceInfo> dev, boolean isNeedPwd) {
		// The bundle carries both the device info list and a boolean stored under the exact key
		// "isNedPsw". Readers must use that spelling, or getBoolean silently returns its default.
		LogMgr.getInstance().i(TAG, "get unregister device. >>>> errCode = " + errcode);
		Intent intent = new Intent();
		if (errcode == 0) {
			intent.putExtra("KEY_RESULT", "KEY_RESULT_SUCC");
			Bundle bundle = new Bundle();
			bundle.putBoolean("isNedPsw", isNeedPwd);
			bundle.putParcelableArrayList("KEY_APP_DEV_INFO_LIST", dev);
			intent.putExtra("KEY_BUNDLE", bundle);
		} else
			intent.putExtra("KEY_RESULT", "KEY_RESULT_FAIL");

		intent.setAction(AssiContacts.AppAction.RET_ASK_GET_UNREG_DEVICE);
		ObserverFactory.objectSubject().notifyChanged(intent, AssiContacts.AppAction.RET_ASK_GET_UNREG_DEVICE);

		return 0;
	}

	@Override
	public int onGetSpecDeviceListDone(long errcode, ArrayList<SBDeviceInfo> device) {
		// Sends the same action and payload shape as onGetDeviceListDone. An observer cannot tell
		// from the intent which of the two requests produced the list, so it must track which
		// request it issued.
		LogMgr.getInstance().i(TAG, "get support device list of specified type. >>>> errCode = " + errcode);

		Intent intent = new Intent();
		if (errcode == 0) {
			intent.putExtra("KEY_RESULT", "KEY_RESULT_SUCC");
			Bundle bundle = new Bundle();
			bundle.putParcelableArrayList("KEY_APP_DEV_INFO_LIST", device);
			intent.putExtra("KEY_BUNDLE", bundle);
		} else
			intent.putExtra("KEY_RESULT", "KEY_RESULT_FAIL");

		intent.setAction(AssiContacts.AppAction.RET_ASK_GET_DEVICE_LIST);
		ObserverFactory.objectSubject().notifyChanged(intent, AssiContacts.AppAction.RET_ASK_GET_DEVICE_LIST);

		return 0;
	}
}
