/*
 * Payment request holding amount, user, order id, pay type and password, set only through setters
 * with no getters defined.
 */
package com.callator.smart360.model.order;

/**
 * 订单支付请求
 */
public class OrderPayPkg {
	/**
	 * A double amount, so fractional values carry binary rounding.
	 */
	private double amount;
	private Integer userId;
	private String orderId;
	private String type;
	private String password;

	public void setAmount(double amount) {
		this.amount = amount;
	}

	public void setUserId(Integer userId) {
		this.userId = userId;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setPassword(String password) {
		this.password = password;
	}
}
