package com.callator.smart360.model.order;

/**
 * 订单列表分页查询
 */
public class OrderListPkg {
	private Integer userId;
	private Integer currentPage;
	private Integer pageSize;

	public OrderListPkg(Integer userId, Integer currentPage, Integer pageSize) {
		this.userId = userId;
		this.currentPage = currentPage;
		this.pageSize = pageSize;
	}
}
