/*
 * Label change request carrying only the user id.
 */
package com.callator.smart360.model.user;

/**
 * 修改用户标签的请求
 */
public class RequestLabel {
	private Integer userId;

	public void setUserId(Integer userId) {
		this.userId = userId;
	}
}
