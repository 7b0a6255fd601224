/*
 * Serializable record of one bound user, with ID, name and phone number, all starting as "".
 */
package com.callator.smart360.assistant.devicemanager;

import java.io.Serializable;

/**
 * 绑定了盒子的用户。
 */
public class SBUserInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	/** 用户 ID（账号的数字 ID） */
	public String mUserID = "";
	public String mUserName = "";
	public String mPhoneNum = "";

	public SBUserInfo() {
	}
}
