/*
 * Welcome page query carrying only a version, which stays null until set.
 */
package com.callator.smart360.model.service;

/**
 * 欢迎页查询
 */
public class WelcomePagePkg {
	private Integer version;

	public void setVersion(Integer version) {
		this.version = version;
	}
}
