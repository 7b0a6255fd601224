/*
 * Message subtype adding a PushMessageContentPkg content field with getter and setter.
 */
package com.callator.smart360.model.msg;

/**
 * 推送消息（type 1）
 */
public class PushMessagePkg extends MessageBasePkg {
	private PushMessageContentPkg content;

	public PushMessageContentPkg getContent() {
		return content;
	}

	public void setContent(PushMessageContentPkg content) {
		this.content = content;
	}
}
