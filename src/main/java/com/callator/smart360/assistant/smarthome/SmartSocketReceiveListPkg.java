package com.callator.smart360.assistant.smarthome;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The reply content of assistantShowSmallZhiSocketCmd: {"deviceInfo": [SmartSocketBean, ...]}.
 * Never hands out null.
 */
public class SmartSocketReceiveListPkg implements Serializable {

	private ArrayList<SmartSocketBean> deviceInfo;

	public ArrayList<SmartSocketBean> getDeviceInfo() {
		return deviceInfo == null ? new ArrayList<SmartSocketBean>() : deviceInfo;
	}
}
