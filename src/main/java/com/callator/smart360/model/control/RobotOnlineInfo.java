/*
 * Exposes one online-status string; no method here assigns it.
 */
package com.callator.smart360.model.control;

/**
 * 机器人在线状态："ONLINE" 表示在线
 */
public class RobotOnlineInfo {
	private String onlineStatus;

	public String getOnlineStatus() {
		return onlineStatus;
	}
}
