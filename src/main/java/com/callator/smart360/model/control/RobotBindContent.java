/*
 * Bind or unbind request body holding a command type and a RobotBindInfo. When it is sent through
 * ControlDao.setRobotBind, the constructor's command type is replaced by deviceBindCmd or
 * deviceUnbindCmd according to the bind flag.
 */
package com.callator.smart360.model.control;

public class RobotBindContent {
	
	private String commandType;
	private RobotBindInfo DeviceBindInfo;
	public RobotBindContent(String commandType, RobotBindInfo deviceBindInfo) {
		super();
		this.commandType = commandType;
		DeviceBindInfo = deviceBindInfo;
	}
	
	public String getCommandType() {
		return commandType;
	}
	public void setCommandType(String commandType) {
		this.commandType = commandType;
	}
	public RobotBindInfo getDeviceBindInfo() {
		return DeviceBindInfo;
	}
	public void setDeviceBindInfo(RobotBindInfo deviceBindInfo) {
		DeviceBindInfo = deviceBindInfo;
	}

}
