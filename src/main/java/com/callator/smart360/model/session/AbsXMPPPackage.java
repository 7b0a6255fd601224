/*
 * Common header shared by the session package types. It holds protocol version and type, app and
 * root ids, the device serial, sender and receiver with their times, ids and names, an error code
 * and message, and the package direction, sequence id and type. Every field has a plain getter and
 * setter. Subclasses such as BlockXMPPPackage add a content field of their own shape.
 */
package com.callator.smart360.model.session;

/**
 * The common header of every package exchanged with the talk server. The field names are the JSON
 * keys (Gson). A package of an unknown type is parsed as this class alone.
 */
public class AbsXMPPPackage {
	private String protocolVersion;
	private String protocolType;
	/**
	 * Two reserved string slots with no meaning assigned in this class; they pass through their
	 * getters and setters only.
	 */
	private String reserved1;
	private String reserved2;
	private String appId;
	private String rootId;
	private String devSn;
	/**
	 * Times are long values; the class applies no unit or clock, so the sender and the reader must
	 * agree on one.
	 */
	private long sendTime;
	/**
	 * sendId and receiveId are primitive ints that read 0 when unset, unlike the String fields,
	 * which read null.
	 */
	private int sendId;
	private String sendName;
	private long receiveTime;
	private int receiveId;
	private String receiveName;
	/**
	 * errorCode is text, not a number, so compare it as a String; an absent code is null, not 0.
	 */
	private String errorCode;
	private String errorMsg;
	private String pkgDirection;
	/**
	 * The sequence id is a String; this class neither generates nor checks it.
	 */
	private String pkgSeqId;
	/**
	 * pkgType is stored as plain text; this class does no dispatch on it.
	 */
	private String pkgType;

	public String getProtocolVersion() {
		return protocolVersion;
	}

	public void setProtocolVersion(String protocolVersion) {
		this.protocolVersion = protocolVersion;
	}

	public String getProtocolType() {
		return protocolType;
	}

	public void setProtocolType(String protocolType) {
		this.protocolType = protocolType;
	}

	public String getReserved1() {
		return reserved1;
	}

	public void setReserved1(String reserved1) {
		this.reserved1 = reserved1;
	}

	public String getReserved2() {
		return reserved2;
	}

	public void setReserved2(String reserved2) {
		this.reserved2 = reserved2;
	}

	public String getAppId() {
		return appId;
	}

	public void setAppId(String appId) {
		this.appId = appId;
	}

	public String getRootId() {
		return rootId;
	}

	public void setRootId(String rootId) {
		this.rootId = rootId;
	}

	public String getDevSn() {
		return devSn;
	}

	public void setDevSn(String devSn) {
		this.devSn = devSn;
	}

	public long getSendTime() {
		return sendTime;
	}

	public void setSendTime(long sendTime) {
		this.sendTime = sendTime;
	}

	public int getSendId() {
		return sendId;
	}

	public void setSendId(int sendId) {
		this.sendId = sendId;
	}

	public String getSendName() {
		return sendName;
	}

	public void setSendName(String sendName) {
		this.sendName = sendName;
	}

	public long getReceiveTime() {
		return receiveTime;
	}

	public void setReceiveTime(long receiveTime) {
		this.receiveTime = receiveTime;
	}

	public int getReceiveId() {
		return receiveId;
	}

	public void setReceiveId(int receiveId) {
		this.receiveId = receiveId;
	}

	public String getReceiveName() {
		return receiveName;
	}

	public void setReceiveName(String receiveName) {
		this.receiveName = receiveName;
	}

	public String getErrorCode() {
		return errorCode;
	}

	public void setErrorCode(String errorCode) {
		this.errorCode = errorCode;
	}

	public String getErrorMsg() {
		return errorMsg;
	}

	public void setErrorMsg(String errorMsg) {
		this.errorMsg = errorMsg;
	}

	public String getPkgDirection() {
		return pkgDirection;
	}

	public void setPkgDirection(String pkgDirection) {
		this.pkgDirection = pkgDirection;
	}

	public String getPkgSeqId() {
		return pkgSeqId;
	}

	public void setPkgSeqId(String pkgSeqId) {
		this.pkgSeqId = pkgSeqId;
	}

	public String getPkgType() {
		return pkgType;
	}

	public void setPkgType(String pkgType) {
		this.pkgType = pkgType;
	}
}
