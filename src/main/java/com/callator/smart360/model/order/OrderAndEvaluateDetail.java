/*
 * Read-only result holding an order's id, merchant, amount and status along with its evaluation;
 * fields have getters only.
 */
package com.callator.smart360.model.order;

/**
 * 订单及其评价详情（查询结果）
 */
public class OrderAndEvaluateDetail {
	private String orderId;
	private int serviceProviderMerchantId;
	private String serviceProviderMerchantName;
	private double amount;
	private String status;
	/**
	 * Boxed, unlike the int merchant id, so a missing score reads as null rather than 0.
	 */
	private Integer evaluateScore;
	private String evaluateContent;

	public String getOrderId() {
		return orderId;
	}

	public int getServiceProviderMerchantId() {
		return serviceProviderMerchantId;
	}

	public String getServiceProviderMerchantName() {
		return serviceProviderMerchantName;
	}

	public double getAmount() {
		return amount;
	}

	public String getStatus() {
		return status;
	}

	public Integer getEvaluateScore() {
		return evaluateScore;
	}

	public String getEvaluateContent() {
		return evaluateContent;
	}
}
