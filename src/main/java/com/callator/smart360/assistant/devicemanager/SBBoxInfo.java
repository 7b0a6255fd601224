/*
 * Value object for a box, or a smart socket in the same list, passed around with Java
 * serialization. All string fields start as "" rather than null, and mUserInfo starts as null.
 * uniId is transient, so after deserialization it is null even when isSmartSocket is true.
 */
package com.callator.smart360.assistant.devicemanager;

import com.ws.up.frame.UniId;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 米奇（盒子）信息。列表中的智能插排也用它表示（isSmartSocket 为 true，uniId 为插排的标识）。
 */
public class SBBoxInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	/** 盒子编号 */
	public String mSn = "";
	/** 盒子名称 */
	public String mName = "";
	/** 所在环境（客厅、卧室…） */
	public String mEnvironment = "";
	/** 盒子连接的 Wi-Fi */
	public String mSsid = "";
	/** 盒子等级 */
	public String mLevel = "";
	/** 盒子 MAC 地址 */
	public String mMac = "";
	/** 是否在线 */
	public boolean mIsOnline;
	/** 是否为用户的默认盒子 */
	public boolean mIsDefaultDevice;
	/** 绑定了这个盒子的用户 */
	public ArrayList<SBUserInfo> mUserInfo;
	/** 是否为智能插排 */
	public boolean isSmartSocket;
	/** 智能插排的标识，不随盒子信息序列化 */
	public transient UniId uniId;

	public SBBoxInfo() {
	}

	@Override
	public String toString() {
		// Prints only the serial, the name and the two flags; the users, MAC and Wi-Fi fields are
		// left out.
		return "SBBoxInfo{" + mSn + ", " + mName + ", online=" + mIsOnline + ", default=" + mIsDefaultDevice + "}";
	}
}
