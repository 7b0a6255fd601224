package com.callator.smart360.model.wallet;

/**
 * 账单列表分页查询
 */
public class BillListPkg {
	private Integer userId;
	private Integer pageSize;
	private Integer currentPage;

	public BillListPkg(Integer userId, Integer pageSize, Integer currentPage) {
		this.userId = userId;
		this.pageSize = pageSize;
		this.currentPage = currentPage;
	}
}
