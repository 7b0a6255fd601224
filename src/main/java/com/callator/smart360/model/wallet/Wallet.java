package com.callator.smart360.model.wallet;

/**
 * 钱包查询
 */
public class Wallet {
	private Integer userId;

	public Wallet(Integer userId) {
		this.userId = userId;
	}
}
