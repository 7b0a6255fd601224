/*
 * Mutable holder of one mode string with a getter and setter.
 */
package com.callator.smart360.model.control;

/**
 * 机器人工作模式，如 "DANCE"
 */
public class RobotModelStatusPkg {
	private String mode;

	public String getMode() {
		return mode;
	}

	public void setMode(String mode) {
		this.mode = mode;
	}
}
