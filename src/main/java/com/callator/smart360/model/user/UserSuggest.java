/*
 * Suggestion or complaint from a user. The constructor sets the user, type and text, and mobile is
 * optional through its setter.
 */
package com.callator.smart360.model.user;

/**
 * 用户建议/投诉，type: "0"/"1"/"2"
 */
public class UserSuggest {
	private Integer userId;
	private String type;
	private String content;
	private String mobile;

	public UserSuggest(Integer userId, String type, String content) {
		this.userId = userId;
		this.type = type;
		this.content = content;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}
}
