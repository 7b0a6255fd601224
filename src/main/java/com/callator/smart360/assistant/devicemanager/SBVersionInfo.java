/*
 * Serializable holder returned by a version query; it declares no fields.
 */
package com.callator.smart360.assistant.devicemanager;

import java.io.Serializable;

/**
 * 盒子版本信息（版本查询的结果）。
 */
public class SBVersionInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	public SBVersionInfo() {
	}
}
