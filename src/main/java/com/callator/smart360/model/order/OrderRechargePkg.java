/*
 * Recharge result holding an order id; with no setter, orderId stays null unless filled from
 * outside.
 */
package com.callator.smart360.model.order;

/**
 * 充值订单（服务器返回）
 */
public class OrderRechargePkg {
	private String orderId;

	public String getOrderId() {
		return orderId;
	}
}
