/*
 * studyed is a primitive boolean, so a key reads as not learned unless it is set to true.
 */
package com.callator.smart360.model.study;

/**
 * 家电按键：名称及是否已学习
 */
public class DeviceKeys {
	private String functionName;
	private boolean studyed;

	public String getFunctionName() {
		return functionName;
	}

	public boolean isStudyed() {
		return studyed;
	}
}
