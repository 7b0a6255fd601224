/*
 * Recharge request carrying the user id and a double amount, both set through setters, with no
 * getters.
 */
package com.callator.smart360.model.order;

/**
 * 充值请求
 */
public class OrderRechargeReqPkg {
	private Integer userId;
	private double rechargeAmount;

	public void setUserId(Integer userId) {
		this.userId = userId;
	}

	public void setRechargeAmount(double rechargeAmount) {
		this.rechargeAmount = rechargeAmount;
	}
}
