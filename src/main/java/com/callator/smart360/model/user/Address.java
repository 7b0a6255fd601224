/*
 * Address tied to a user. id stays null with the one-argument constructor, and only userId can be
 * changed afterwards.
 */
package com.callator.smart360.model.user;

/**
 * 收货/预约地址
 */
public class Address {
	private Integer id;
	private Integer userId;

	public Address(Integer userId) {
		this.userId = userId;
	}

	public Address(Integer id, Integer userId) {
		this.id = id;
		this.userId = userId;
	}

	public void setUserId(Integer userId) {
		this.userId = userId;
	}
}
