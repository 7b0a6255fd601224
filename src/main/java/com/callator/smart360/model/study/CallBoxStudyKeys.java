/*
 * Message to start learning one key. It holds a command type, the key's function name, the
 * appliance brand, ids and type, a device name and name type, and an id. All are Strings set
 * through setters, and there are no getters.
 */
package com.callator.smart360.model.study;

/**
 * 通知盒子开始学习某个按键（请求与应答）
 */
public class CallBoxStudyKeys {
	/**
	 * commandType is a free string; the class checks no allowed values.
	 */
	private String commandType;
	private String functionName;
	private String brand;
	private String brandId;
	private String applianceId;
	private String applianceType;
	private String type;
	/**
	 * devName and devNameType are independent setters; the class does not keep them consistent
	 * with each other.
	 */
	private String devName;
	private String devNameType;
	private String id;

	public void setCommandType(String commandType) {
		this.commandType = commandType;
	}

	public void setFunctionName(String functionName) {
		this.functionName = functionName;
	}

	public void setBrand(String brand) {
		this.brand = brand;
	}

	public void setBrandId(String brandId) {
		this.brandId = brandId;
	}

	public void setApplianceId(String applianceId) {
		this.applianceId = applianceId;
	}

	public void setApplianceType(String applianceType) {
		this.applianceType = applianceType;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setDevName(String devName) {
		this.devName = devName;
	}

	public void setDevNameType(String devNameType) {
		this.devNameType = devNameType;
	}

	public void setId(String id) {
		this.id = id;
	}
}
