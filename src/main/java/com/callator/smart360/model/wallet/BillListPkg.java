/*
 * Carries a paged bill-list query and its reply: the constructor fills userId, pageSize and
 * currentPage, while totalCount and data have no setter here and are only read back.
 */
package com.callator.smart360.model.wallet;

import java.util.ArrayList;
import java.util.Map;

/**
 * 账单列表分页查询
 */
public class BillListPkg {
	private Integer userId;
	private Integer pageSize;
	private Integer currentPage;
	private int totalCount;
	/**
	 * Each bill row is a loose map from field name to value rather than a typed object.
	 */
	private ArrayList<Map<String, Object>> data;

	public BillListPkg(Integer userId, Integer pageSize, Integer currentPage) {
		this.userId = userId;
		this.pageSize = pageSize;
		this.currentPage = currentPage;
	}

	public int getTotalCount() {
		return totalCount;
	}

	public ArrayList<Map<String, Object>> getData() {
		return data;
	}
}
