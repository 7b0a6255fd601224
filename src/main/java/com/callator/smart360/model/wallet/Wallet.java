/*
 * Wallet query keyed by userId; balance and couponCount have no setter here and default to zero.
 */
package com.callator.smart360.model.wallet;

/**
 * 钱包查询
 */
public class Wallet {
	private Integer userId;
	private double balance;
	private int couponCount;

	public Wallet(Integer userId) {
		this.userId = userId;
	}

	public double getBalance() {
		return balance;
	}

	public int getCouponCount() {
		return couponCount;
	}
}
