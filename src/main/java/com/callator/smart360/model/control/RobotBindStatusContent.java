/*
 * Command envelope pairing a type and command name with a RobotBindStatusPkg payload; all three
 * are set in the constructor and only read afterwards.
 */
package com.callator.smart360.model.control;

/**
 * 机器人控制命令（请求与应答）
 */
public class RobotBindStatusContent {
	private String cmdType;
	private String command;
	private RobotBindStatusPkg cmdData;

	public RobotBindStatusContent(String cmdType, String command, RobotBindStatusPkg cmdData) {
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

	public RobotBindStatusPkg getCmdData() {
		return cmdData;
	}
}
