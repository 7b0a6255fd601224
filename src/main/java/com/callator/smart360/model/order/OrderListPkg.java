/*
 * Paged order-list query: the constructor sets user, page and page size, while totalCount and data
 * have no setters and stay 0 and null unless filled from outside.
 */
package com.callator.smart360.model.order;

import java.util.ArrayList;

/**
 * 订单列表分页查询
 */
public class OrderListPkg {
	private Integer userId;
	private Integer currentPage;
	private Integer pageSize;
	private int totalCount;
	private ArrayList<OrderAndEvaluateDetail> data;

	public OrderListPkg(Integer userId, Integer currentPage, Integer pageSize) {
		this.userId = userId;
		this.currentPage = currentPage;
		this.pageSize = pageSize;
	}

	public int getTotalCount() {
		return totalCount;
	}

	public ArrayList<OrderAndEvaluateDetail> getData() {
		return data;
	}
}
