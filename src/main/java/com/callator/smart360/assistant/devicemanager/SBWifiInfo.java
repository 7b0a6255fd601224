/*
 * Serializable record of one visible Wi-Fi network, holding only its SSID.
 */
package com.callator.smart360.assistant.devicemanager;

import java.io.Serializable;

/**
 * 盒子周围可见的 Wi-Fi。
 */
public class SBWifiInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	public String mSsid = "";

	public SBWifiInfo() {
	}
}
