/*
 * The request side sets the command type and id. getFunction returns the reply's key list, which
 * is null if it was never filled.
 */
package com.callator.smart360.model.study;

import java.util.List;

/**
 * 查询家电所有按键及学习状态（请求与应答）
 */
public class DeviceAllKeysInfo {
	private String commandType;
	private String id;
	private List<DeviceKeys> function;

	public void setCommandType(String commandType) {
		this.commandType = commandType;
	}

	public void setId(String id) {
		this.id = id;
	}

	public List<DeviceKeys> getFunction() {
		return function;
	}
}
