/*
 * Exposes one bind-status string through a getter; nothing here sets it.
 */
package com.callator.smart360.model.control;

/**
 * 机器人绑定状态："BIND" / "UNBIND"
 */
public class RobotBindStatusPkg {
	private String bindStatus;

	public String getBindStatus() {
		return bindStatus;
	}
}
