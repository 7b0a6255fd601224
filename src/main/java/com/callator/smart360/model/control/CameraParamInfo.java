/*
 * Nested payload of a CameraParam, holding device type, direction and focal length as plain
 * strings with no validation or defaults.
 */
package com.callator.smart360.model.control;

public class CameraParamInfo {
	private String devType;
	private String direction;
	private String focalLength;

	public CameraParamInfo() {
		super();
	}

	public CameraParamInfo(String devType, String direction, String focalLength) {
		super();
		this.devType = devType;
		this.direction = direction;
		this.focalLength = focalLength;
	}

	/**
	 * getDecType and setDecType are the accessors for the devType field; the class has no method
	 * named getDevType.
	 */
	public String getDecType() {
		return devType;
	}

	public void setDecType(String devType) {
		this.devType = devType;
	}

	public String getDirection() {
		return direction;
	}

	public void setDirection(String direction) {
		this.direction = direction;
	}

	public String getFocalLength() {
		return focalLength;
	}

	public void setFocalLength(String focalLength) {
		this.focalLength = focalLength;
	}

}
