/*
 * Carries a movement angle as a string, fixed by the constructor.
 */
package com.callator.smart360.model.control;

/**
 * 机器人移动参数：移动角度
 */
public class RobotMoveInfo {
	private String angle;

	public RobotMoveInfo(String angle) {
		this.angle = angle;
	}

	public String getAngle() {
		return angle;
	}
}
