/*
 * Carries a paged coupon-list query and its reply: the constructor fills the query fields,
 * serviceProviderMerchantId is an optional extra set separately, and totalCount with data are only
 * read back.
 */
package com.callator.smart360.model.wallet;

import java.util.ArrayList;

/**
 * 优惠券列表分页查询，status: "0"未使用 "1"已失效
 */
public class CouponListPkg {
	private Integer userId;
	private String status;
	private Integer pageSize;
	private Integer currentPage;
	/**
	 * Stays null unless setServiceProviderMerchantId is called after construction.
	 */
	private Integer serviceProviderMerchantId;
	private int totalCount;
	private ArrayList<CouponPkg> data;

	public CouponListPkg(Integer userId, String status, Integer pageSize, Integer currentPage) {
		this.userId = userId;
		this.status = status;
		this.pageSize = pageSize;
		this.currentPage = currentPage;
	}

	public void setServiceProviderMerchantId(Integer serviceProviderMerchantId) {
		this.serviceProviderMerchantId = serviceProviderMerchantId;
	}

	public int getTotalCount() {
		return totalCount;
	}

	public ArrayList<CouponPkg> getData() {
		return data;
	}
}
