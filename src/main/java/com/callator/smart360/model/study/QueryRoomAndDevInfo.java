/*
 * The request sets the command type; getAppliance returns the reply's appliance list, or null when
 * none was filled.
 */
package com.callator.smart360.model.study;

import java.util.List;

/**
 * 查询房间与设备（请求与应答）
 */
public class QueryRoomAndDevInfo {
	private String commandType;
	private List<Appliances> appliance;

	public void setCommandType(String commandType) {
		this.commandType = commandType;
	}

	public List<Appliances> getAppliance() {
		return appliance;
	}
}
