/*
 * Serializable holder pairing a message type string with a URL, each read and written through
 * plain getters and setters.
 */
package com.callator.smart360.model.service;

import java.io.Serializable;

public class Leavemsg implements Serializable {

	private String msgType;
	private String msgURL;
	public String getMsgType() {
		return msgType;
	}
	public void setMsgType(String msgType) {
		this.msgType = msgType;
	}
	public String getMsgURL() {
		return msgURL;
	}
	public void setMsgURL(String msgURL) {
		this.msgURL = msgURL;
	}
	
	
}
