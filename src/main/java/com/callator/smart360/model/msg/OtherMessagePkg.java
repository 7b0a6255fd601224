/*
 * Message subtype adding an OtherMessageContentPkg content field with getter and setter; that
 * content declares no fields.
 */
package com.callator.smart360.model.msg;

/**
 * 订单/余额等其他消息（type 2-4）
 */
public class OtherMessagePkg extends MessageBasePkg {
	private OtherMessageContentPkg content;

	public OtherMessageContentPkg getContent() {
		return content;
	}

	public void setContent(OtherMessageContentPkg content) {
		this.content = content;
	}
}
