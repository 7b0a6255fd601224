/*
 * Command envelope of type, command name and RobotModelStatusPkg payload, fixed by the constructor
 * and read through getters; the payload's mode stays changeable via its setter.
 */
package com.callator.smart360.model.control;

/**
 * 机器人控制命令（请求与应答）
 */
public class RobotModelStatusContent {
	private String cmdType;
	private String command;
	private RobotModelStatusPkg cmdData;

	public RobotModelStatusContent(String cmdType, String command, RobotModelStatusPkg cmdData) {
		this.cmdType = cmdType;
		this.command = command;
		this.cmdData = cmdData;
	}

	public String getCmdType() {
		return cmdType;
	}

	public String getCommand() {
		return command;
	}

	public RobotModelStatusPkg getCmdData() {
		return cmdData;
	}
}
