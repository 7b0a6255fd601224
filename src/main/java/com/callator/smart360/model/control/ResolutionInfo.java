/*
 * Payload of a Resolution holding a device type and a ratio as strings. Only a full constructor
 * exists, so both are set at creation and may be null.
 */
package com.callator.smart360.model.control;

public class ResolutionInfo {
	private String devType;
	private String ratio;

	public ResolutionInfo(String devType, String ratio) {
		super();
		this.devType = devType;
		this.ratio = ratio;
	}

	public String getDevType() {
		return devType;
	}

	public void setDevType(String devType) {
		this.devType = devType;
	}

	public String getRatio() {
		return ratio;
	}

	public void setRatio(String ratio) {
		this.ratio = ratio;
	}

}
