package com.callator.smart360.assistant.smarthome;

import java.io.Serializable;

/**
 * A smart socket as the device server stores it (Gson, field names are the JSON keys of
 * "content.Device"). appConfig holds the socket's whole access-info JSON (deviceID, name,
 * deviceType, firmwareVer, slotNames).
 */
public class SmartSocketBean implements Serializable {

	private String deviceId;
	private String deviceType;
	private String name;
	private String firmwareVer;
	private String appConfig;

	public String getDeviceId() {
		return deviceId;
	}

	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

	public String getDeviceType() {
		return deviceType;
	}

	public void setDeviceType(String deviceType) {
		this.deviceType = deviceType;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getFirmwareVer() {
		return firmwareVer;
	}

	public void setFirmwareVer(String firmwareVer) {
		this.firmwareVer = firmwareVer;
	}

	public String getAppConfig() {
		return appConfig;
	}

	public void setAppConfig(String appConfig) {
		this.appConfig = appConfig;
	}

	@Override
	public String toString() {
		return "SmartSocketBean{deviceId=" + deviceId + ", name=" + name + ", deviceType=" + deviceType
				+ ", firmwareVer=" + firmwareVer + "}";
	}
}
