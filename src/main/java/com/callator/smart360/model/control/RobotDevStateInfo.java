/*
 * Request envelope of type, command name and RobotDevParam payload, set only through the
 * constructor and exposed by no getter.
 */
package com.callator.smart360.model.control;

/**
 * 机器人设备状态查询请求
 */
public class RobotDevStateInfo {
	private String cmdType;
	private String command;
	private RobotDevParam cmdData;

	public RobotDevStateInfo(String cmdType, String command, RobotDevParam cmdData) {
		this.cmdType = cmdType;
		this.command = command;
		this.cmdData = cmdData;
	}
}
