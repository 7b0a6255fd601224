package com.callator.smart360.assistant.smarthome;

import java.io.Serializable;

/**
 * The reply content of assistantGetSmallZhiSocketCmd: {"deviceInfo": {SmartSocketBean}}.
 */
public class SmartSocketReceivePkg implements Serializable {

	private SmartSocketBean deviceInfo;

	public SmartSocketBean getDeviceInfo() {
		return deviceInfo;
	}
}
