/*
 * Greeting query carrying only a version number, set through its setter.
 */
package com.callator.smart360.model.service;

/**
 * 问候语查询
 */
public class GreetingPkg {
	private Integer version;

	public void setVersion(Integer version) {
		this.version = version;
	}
}
