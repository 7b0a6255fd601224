/*
 * Write-only evaluation record: a caller fills the order id, provider merchant id and name,
 * comment text and score through setters. The class exposes no getters.
 */
package com.callator.smart360.model.order;

/**
 * 订单评价
 */
public class EvaluateDetail {
	private String orderId;
	private Integer serviceProviderMerchantId;
	private String serviceProviderMerchantName;
	private String evaluateContent;
	/**
	 * Boxed Integer, so a score left unset stays null rather than 0.
	 */
	private Integer evaluateScore;

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	public void setServiceProviderMerchantId(Integer serviceProviderMerchantId) {
		this.serviceProviderMerchantId = serviceProviderMerchantId;
	}

	public void setServiceProviderMerchantName(String serviceProviderMerchantName) {
		this.serviceProviderMerchantName = serviceProviderMerchantName;
	}

	public void setEvaluateContent(String evaluateContent) {
		this.evaluateContent = evaluateContent;
	}

	public void setEvaluateScore(Integer evaluateScore) {
		this.evaluateScore = evaluateScore;
	}
}
