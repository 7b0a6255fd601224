/*
 * Request for one order by its order id and the asking user's id, both fixed at construction.
 */
package com.callator.smart360.model.order;

/**
 * 按订单号查询订单
 */
public class OrderContentPkg {
	private String orderId;
	private Integer userId;

	public OrderContentPkg(String orderId, Integer userId) {
		this.orderId = orderId;
		this.userId = userId;
	}
}
