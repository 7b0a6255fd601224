/*
 * Serializable push-message body holding a theme, body text, a content link and two image links.
 * Every field has a getter, and none has a setter or constructor argument.
 */
package com.callator.smart360.model.msg;

import java.io.Serializable;

/**
 * 推送消息内容
 */
public class PushMessageContentPkg implements Serializable {
	private static final long serialVersionUID = 1L;

	private String notificationTheme;
	private String notificationContent;
	private String contentUrl;
	private String notificationImgUrl;
	private String contentImgUrl;

	public String getNotificationTheme() {
		return notificationTheme;
	}

	public String getNotificationContent() {
		return notificationContent;
	}

	public String getContentUrl() {
		return contentUrl;
	}

	public String getNotificationImgUrl() {
		return notificationImgUrl;
	}

	public String getContentImgUrl() {
		return contentImgUrl;
	}
}
