/*
 * Camera resolution command sent by ControlDao.setResolution, and the type its reply is cast to.
 * The constructor stores devType in cmdType and ratio in command. getDevType/setDevType and
 * getRatio/setRatio read and write those same two fields.
 */
package com.callator.smart360.model.control;

public class Resolution {
	private String cmdType;
	private String command;
	private ResolutionInfo cmdData;

	public Resolution(String devType, String ratio, ResolutionInfo cmdData) {
		super();
		this.cmdType = devType;
		this.command = ratio;
		this.cmdData = cmdData;
	}

	public String getDevType() {
		return cmdType;
	}

	public void setDevType(String devType) {
		this.cmdType = devType;
	}

	public String getRatio() {
		return command;
	}

	public void setRatio(String ratio) {
		this.command = ratio;
	}

	public ResolutionInfo getCmdData() {
		return cmdData;
	}

	public void setCmdData(ResolutionInfo cmdData) {
		this.cmdData = cmdData;
	}

}
