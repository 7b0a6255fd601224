/*
 * Turns box-engine callbacks into observer notifications. Each handler builds an Intent, sets
 * KEY_RESULT to success when the error code is 0 and to failure otherwise, adds any payload, and
 * publishes it through ObserverFactory.objectSubject() under an action constant. The box-list and
 * on/off-line handlers also update the BoxEntity singleton before or while notifying. A successful
 * assistant-online callback requests the box list, whose answer returns through onBoxList. Every
 * handler returns 0, except onOnOffLine, which returns -1 for null info.
 */
package com.callator.smart360.assistant.model;

import android.content.Intent;
import android.os.Bundle;

import com.callator.smart360.assistant.common.AssiContacts;
import com.callator.smart360.assistant.common.AssiUtils;
import com.callator.smart360.assistant.devicemanager.SBBoxInfo;
import com.callator.smart360.assistant.devicemanager.SBRemindInfo;
import com.callator.smart360.assistant.devicemanager.SBVersionInfo;
import com.callator.smart360.assistant.devicemanager.SBWifiInfo;
import com.callator.smart360.assistant.entity.BoxEntity;
import com.callator.smart360.assistant.model.observer.ObserverFactory;
import com.callator.smart360.assistant.model.service.AssistantServiceUtils;
import com.callator.smart360.assistant.model.smartboxengine.ISmartBoxCallback;
import com.callator.smart360.util.LogMgr;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class BoxListener implements ISmartBoxCallback {
	
	/**
	 * Instance field, so each listener carries its own copy; it prefixes every log line with the
	 * simple class name.
	 */
	private final String TAG = BoxListener.class.getSimpleName();

	@Override
	public int onBindDone(long errCode, String msg) {
		LogMgr.getInstance().i(TAG, "call back bind >>>> errCode = " + errCode);
		Intent i = new Intent();
		// An error code of 0L is the only success value; any other code, negative ones included,
		// is reported as failure.
		if (errCode == 0L) {
			i.putExtra("KEY_RESULT", "KEY_RESULT_SUCC");
		} else {
			i.putExtra("KEY_RESULT", "KEY_RESULT_FAIL");
			// The engine message is attached only on failure, so subscribers should read
			// KEY_ERR_MSG only when KEY_RESULT is the failure value.
			i.putExtra("KEY_ERR_MSG", msg);
		}
		// The same action constant is set on the Intent and passed as the notification topic, so
		// both must name the same constant if either changes.
		i.setAction(AssiContacts.BoxAction.RET_ASK_BIND_BOX);
		ObserverFactory.objectSubject().notifyChanged(i, AssiContacts.BoxAction.RET_ASK_BIND_BOX);
		return 0;
	}

	@Override
	public int onUnbindDone(long errCode, String msg) {
		LogMgr.getInstance().i(TAG, "call back unbind >>>> errCode = " + errCode);
		Intent i = new Intent();
		if (errCode == 0L) {
			i.putExtra("KEY_RESULT", "KEY_RESULT_SUCC");
		} else {
			i.putExtra("KEY_RESULT", "KEY_RESULT_FAIL");
			i.putExtra("KEY_ERR_MSG", msg);
		}
		i.setAction(AssiContacts.BoxAction.RET_ASK_UNBIND_BOX);
		ObserverFactory.objectSubject().notifyChanged(i, AssiContacts.BoxAction.RET_ASK_UNBIND_BOX);
		return 0;
	}

	@Override
	public int onBoxList(long errCode, List<SBBoxInfo> boxInfos) {
		LogMgr.getInstance().i(TAG, "call back Box List>>>> errCode = " + errCode);
		Intent i = new Intent();
		// Success needs a zero error code and a non-null list; a zero code with a null list is
		// treated as failure and clears the cached list.
		if (errCode == 0L && boxInfos != null) {
			i.putExtra("KEY_RESULT", "KEY_RESULT_SUCC");
			Bundle b = new Bundle();
			// The cast throws ClassCastException if the engine hands over a List implementation
			// that is not Serializable; an ArrayList passes.
			b.putSerializable("KEY_BOX_INFO_LIST", (Serializable) boxInfos);
			i.putExtra("KEY_BUNDLE", b);
			// The list is cached before the default-box check, so BoxEntity already holds the new
			// boxes when isNeedSetDefaultBox runs.
			BoxEntity.getInstance().setBoxInfos(boxInfos);
			boolean isNeed = BoxEntity.getInstance().isNeedSetDefaultBox(boxInfos);
			LogMgr.getInstance().i(TAG, "Is need set default box ? >>> " + isNeed);
			if(isNeed) {
				AssiUtils.getInstance().setDefaultBox(boxInfos);
			}
		} else {
			i.putExtra("KEY_RESULT", "KEY_RESULT_FAIL");
			// Clearing the cache keeps readers from seeing boxes from an earlier successful fetch
			// after a failed one.
			BoxEntity.getInstance().setBoxInfos(null);
		}
		i.setAction(AssiContacts.BoxAction.RET_ASK_GET_BOX_LIST);
		ObserverFactory.objectSubject().notifyChanged(i, AssiContacts.BoxAction.RET_ASK_GET_BOX_LIST);
		return 0;
	}

	@Override
	public int onOnOffLine(SBBoxInfo info) {
		if(info != null) {
			LogMgr.getInstance().i(TAG, "onOnOffLine>>>>> " + "sn = " + info.mSn + " >>>name = " + info.mName + " >>>isOnLine = " + info.mIsOnline);
			// The self-unbound check uses the user info carried by the box; when true, a
			// notification carrying only the serial is sent before the list update and the
			// on/off-line notification.
			boolean selfIsUnbunded = AssiUtils.getInstance().selfIsUnbunded(info.mUserInfo);
			LogMgr.getInstance().i(TAG, "onOnOffLine>>>>> selfIsUnbunded = " + selfIsUnbunded);
			if(selfIsUnbunded) {
				Intent i = new Intent();
				i.setAction(AssiContacts.BoxAction.RET_ASK_SELF_UNBUNDED);
				i.putExtra("KEY_BOX_INFO_SN", info.mSn);
				ObserverFactory.objectSubject().notifyChanged(i, AssiContacts.BoxAction.RET_ASK_SELF_UNBUNDED);
			}
			// The flag is passed into the list update; the boolean it returns decides whether
			// anything below is published.
			boolean result = BoxEntity.getInstance().notifyBoxList(info, selfIsUnbunded);
			LogMgr.getInstance().i(TAG, "result = " + result);
			Intent i = new Intent();
			Bundle b = new Bundle();
			b.putSerializable("KEY_BOX_INFO", info);
			i.putExtra("KEY_BUNDLE", b);
			i.setAction(AssiContacts.BoxAction.RET_ASK_BOX_ON_OFF_LINE);
			// When the update returns false, the Intent built above is dropped and default-box
			// handling is skipped, yet the method still returns 0.
			if(result) {
				ObserverFactory.objectSubject().notifyChanged(i, AssiContacts.BoxAction.RET_ASK_BOX_ON_OFF_LINE);
				// Runs after the general on/off-line notification, so the default-box notification
				// always comes second.
				defaultBoxOnOffLine(info);
			}
		} else {
			LogMgr.getInstance().i(TAG, "onOnOffLine>>>>> null ");
			return -1;
		}
		return 0;
	}

	@Override
	public int onAssistantOnlineDone(long errCode, String msg) {
		LogMgr.getInstance().i(TAG, "call back assistant on line >>>> errCode = " + errCode);
		if(errCode == 0L) {
			LogMgr.getInstance().i(TAG, AssiUtils.getInstance()._FUNC_() + " assistant online succ");
			//Use the service to get the results
			AssistantServiceUtils.BoxEngineGetBoxList();
		} else {
			LogMgr.getInstance().i(TAG, AssiUtils.getInstance()._FUNC_() + " assistant online fail");
		}
		return 0;
	}

	@Override
	public int onAssistantOfflineDone(long errCode, String msg) {
		LogMgr.getInstance().i(TAG, "call back assistant off line >>>> errCode = " + errCode);
		if(errCode == 0L) {
			LogMgr.getInstance().i(TAG, AssiUtils.getInstance()._FUNC_() + " assistant offline succ");
		} else {
			LogMgr.getInstance().i(TAG, AssiUtils.getInstance()._FUNC_() + " assistant offline fail");
		}
		// Exit login runs whether the offline call succeeded or failed.
		AssistantServiceUtils.UserExitLogin();
		return 0;
	}

	@Override
	public int onGetVersionInfoDone(long errCode, SBVersionInfo versionInfo) {
		// Version results are accepted and ignored; no subscriber is notified.
		return 0;
	}

	@Override
	public int onUpdateVersionDone(long errCode) {
		return 0;
	}

	@Override
	public int onSetDeviceParam(long errCode, String msg) {
		LogMgr.getInstance().i(TAG, "call back set device param >>>> errCode = " + errCode);
		Intent i = new Intent();
		if (errCode == 0L) {
			i.putExtra("KEY_RESULT", "KEY_RESULT_SUCC");
		} else {
			// Unlike bind and unbind, the engine message is not forwarded here, not even on
			// failure.
			i.putExtra("KEY_RESULT", "KEY_RESULT_FAIL");
		}
		i.setAction(AssiContacts.BoxAction.RET_ASK_BOX_SET_PARAM);
		ObserverFactory.objectSubject().notifyChanged(i, AssiContacts.BoxAction.RET_ASK_BOX_SET_PARAM);
		return 0;
	}

	@Override
	public int onGetDeviceWifiInfo(long errCode, ArrayList<SBWifiInfo> wifiInfos) {
		LogMgr.getInstance().i(TAG, "call back get device wifiInfo >>>> errCode = " + errCode);
		Intent i = new Intent();
		if (errCode == 0L) {
			i.putExtra("KEY_RESULT", "KEY_RESULT_SUCC");
			Bundle b = new Bundle();
			// On success the list is stored as given, so a null list still goes out with the
			// success result.
			b.putSerializable("KEY_BOX_SSID_LIST", wifiInfos);
			i.putExtra("KEY_BUNDLE", b);
		} else {
			i.putExtra("KEY_RESULT", "KEY_RESULT_FAIL");
		}
		i.setAction(AssiContacts.BoxAction.RET_ASK_BOX_AROUND_SSID);
		ObserverFactory.objectSubject().notifyChanged(i, AssiContacts.BoxAction.RET_ASK_BOX_AROUND_SSID);
		return 0;
	}

	@Override
	public int onSetDefaultDevice(long errCode, String msg) {
		LogMgr.getInstance().i(TAG, "call back set default device >>>> errCode = " + errCode);
		Intent i = new Intent();
		if (errCode == 0L) {
			i.putExtra("KEY_RESULT", "KEY_RESULT_SUCC");
		} else {
			// The message is dropped on failure here too; subscribers get only the result flag.
			i.putExtra("KEY_RESULT", "KEY_RESULT_FAIL");
		}
		i.setAction(AssiContacts.BoxAction.RET_ASK_SET_DEFAULT_BOX);
		ObserverFactory.objectSubject().notifyChanged(i, AssiContacts.BoxAction.RET_ASK_SET_DEFAULT_BOX);
		return 0;
	}

	@Override
	public int onSetDeviceWlan(long errCode, String msg) {
		LogMgr.getInstance().i(TAG, "call back set box wlan information. >>>> errCode = " + errCode);
		Intent i = new Intent();
		if (errCode == 0L) {
			i.putExtra("KEY_RESULT", "KEY_RESULT_SUCC");
		} else {
			// The same success-or-failure pattern as the other setters, with no error message
			// attached.
			i.putExtra("KEY_RESULT", "KEY_RESULT_FAIL");
		}
		i.setAction(AssiContacts.BoxAction.RET_ASK_SET_BOX_WLAN);
		ObserverFactory.objectSubject().notifyChanged(i, AssiContacts.BoxAction.RET_ASK_SET_BOX_WLAN);
		return 0;
	}

	@Override
	public int onVersionLow() {
		// Only logged; no notification is sent for a low version.
		LogMgr.getInstance().i(TAG, "onVersionLow  enter ");
		return 0;
	}
	
	/**
	 * Handle the default box online and offline
	 * @param info box info
	 */
	private void defaultBoxOnOffLine(SBBoxInfo info) {
		// A null or empty selected serial means no default box is set, so nothing is updated or
		// sent.
		String defBoxSN = BoxEntity.getInstance().getSelBoxSN();
		if (defBoxSN != null && !defBoxSN.equals("")) {
			if (info == null) {
				LogMgr.getInstance().i(TAG, "defaultBoxOnOffLine:: The call back box info is null.");
			} else if (!defBoxSN.equals(info.mSn)) {
				LogMgr.getInstance().i(TAG, "defaultBoxOnOffLine :: The box is not the default of information change.");
			} else {
				// Example: the selected serial is "A" and an "A" callback arrives with mIsOnline
				// false. The cached selection is rewritten with that name and the offline state,
				// and then subscribers are told.
				BoxEntity.getInstance().setSelBoxInfo(info.mSn, info.mName, info.mIsOnline);
				notifyWithType(AssiContacts.BoxAction.RET_ASK_DEF_BOX_ONOFF_LINE, 0L, info);
			}
		} else {
			LogMgr.getInstance().i(TAG, "defaultBoxOnOffLine:: The default box is null.");
		}
	}

	/**
	 * 
	 * @param type Monitors the broadcast name
	 * @param errCode The error code
	 * @param ojbData Send data
	 */
	private void notifyWithType(String type, long errCode, Object ojbData) {
		// Subscribers to this type receive an Object[] instead of an Intent: index 0 is the type,
		// index 1 the error code autoboxed to Long, and index 2 the data. They must unpack it by
		// position.
		Object obj[] = {type, errCode, ojbData};
		LogMgr.getInstance().i(TAG, "notifyWithType:: " + type + " ::errCode: " + errCode
				+ " ,objData:: " + ojbData);
		ObserverFactory.objectSubject().notifyChanged(obj, type);
	}

	@Override
	public int onGetAllRemindMemos(long result, ArrayList<SBRemindInfo> remindList) {
		LogMgr.getInstance().i(TAG, "[onGetAllRemindMemos]:: errCode = " + result);
		Intent i = new Intent();
		if (result == 0L) {
			i.putExtra("KEY_RESULT", "KEY_RESULT_SUCC");
			// The reminder list goes straight onto the Intent as a Serializable extra rather than
			// inside KEY_BUNDLE, so readers must fetch it from the Intent itself.
			i.putExtra("KEY_BOX_REMIND_LIST", remindList);
		} else {
			i.putExtra("KEY_RESULT", "KEY_RESULT_FAIL");
		}
		i.setAction(AssiContacts.BoxAction.RET_ASK_GET_REMIND_LIST);
		ObserverFactory.objectSubject().notifyChanged(i, AssiContacts.BoxAction.RET_ASK_GET_REMIND_LIST);
		return 0;
	}

	@Override
	public int onUpdateRemindMemo(long errCode, String msg) {
		LogMgr.getInstance().i(TAG, "[onUpdateRemindMemo]:: errCode = " + errCode);
		Intent i = new Intent();
		if (errCode == 0L) {
			i.putExtra("KEY_RESULT", "KEY_RESULT_SUCC");
		} else {
			i.putExtra("KEY_RESULT", "KEY_RESULT_FAIL");
			// As with bind and unbind, the engine message travels only with a failure result.
			i.putExtra("KEY_ERR_MSG", msg);
		}
		i.setAction(AssiContacts.BoxAction.RET_ASK_UPDATE_REMIND);
		ObserverFactory.objectSubject().notifyChanged(i, AssiContacts.BoxAction.RET_ASK_UPDATE_REMIND);
		return 0;
	}

	@Override
	public int onDeleteRemindMemo(long errCode, String msg) {
		LogMgr.getInstance().i(TAG, "[onDeleteRemindMemo]:: errCode = " + errCode);
		Intent i = new Intent();
		if (errCode == 0L) {
			i.putExtra("KEY_RESULT", "KEY_RESULT_SUCC");
		} else {
			i.putExtra("KEY_RESULT", "KEY_RESULT_FAIL");
			// Delete mirrors update: KEY_ERR_MSG is present only when KEY_RESULT is the failure
			// value.
			i.putExtra("KEY_ERR_MSG", msg);
		}
		i.setAction(AssiContacts.BoxAction.RET_ASK_DELETE_REMIND);
		ObserverFactory.objectSubject().notifyChanged(i, AssiContacts.BoxAction.RET_ASK_DELETE_REMIND);
		return 0;
	}

}
