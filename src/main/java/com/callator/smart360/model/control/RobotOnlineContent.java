/*
 * Command envelope of type, command name and RobotOnlineInfo payload; everything is set in the
 * constructor and exposed only through getters.
 */
package com.callator.smart360.model.control;

/**
 * 机器人控制命令（请求与应答）
 */
public class RobotOnlineContent {
	private String cmdType;
	private String command;
	private RobotOnlineInfo cmdData;

	public RobotOnlineContent(String cmdType, String command, RobotOnlineInfo cmdData) {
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

	public RobotOnlineInfo getCmdData() {
		return cmdData;
	}
}
