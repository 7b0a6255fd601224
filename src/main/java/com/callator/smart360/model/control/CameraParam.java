/*
 * Holds one camera command for ControlDao.setCameraParam, and is also the type the reply is cast
 * to. It carries a command type, a command, a CameraParamInfo payload and a tts string, each with
 * a getter and setter.
 */
package com.callator.smart360.model.control;

public class CameraParam {
	private String cmdType;
	private String command;
	private CameraParamInfo cmdData;
	private String tts;

	public CameraParam() {
		super();
	}

	/**
	 * Stores all four values as given with no checks, so any of them may be null.
	 */
	public CameraParam(String cmdType, String command,
			CameraParamInfo cmdData, String tts) {
		super();
		this.cmdType = cmdType;
		this.command = command;
		this.cmdData = cmdData;
		this.tts = tts;
	}

	public String getCmdType() {
		return cmdType;
	}

	public void setCmdType(String cmdType) {
		this.cmdType = cmdType;
	}

	public String getCommand() {
		return command;
	}

	public void setCommand(String command) {
		this.command = command;
	}

	public CameraParamInfo getCmdData() {
		return cmdData;
	}

	public void setCmdData(CameraParamInfo cmdData) {
		this.cmdData = cmdData;
	}

	public String getTts() {
		return tts;
	}

	public void setTts(String tts) {
		this.tts = tts;
	}
}
