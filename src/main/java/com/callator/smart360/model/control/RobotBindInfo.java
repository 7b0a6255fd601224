/*
 * Device serial and phone number, set only by the constructor and never exposed by a getter.
 */
package com.callator.smart360.model.control;

/**
 * 机器人绑定/解绑信息（DeviceBindInfo）
 */
public class RobotBindInfo {
	private String deviceSN;
	private String phoneNumber;

	public RobotBindInfo(String deviceSN, String phoneNumber) {
		this.deviceSN = deviceSN;
		this.phoneNumber = phoneNumber;
	}
}
