/*
 * Carries an order confirmation: the order id, a pay type, an optional coupon id and the filled
 * form widget values, all written through setters with no getters.
 */
package com.callator.smart360.model.order;

import com.callator.smart360.model.session.FormXMPPPackage;
import java.util.ArrayList;

/**
 * 确认订单
 */
public class OrderConfirmPkg {
	private String orderId;
	private String payType;
	private Integer couponId;
	private ArrayList<FormXMPPPackage.Content.Data> data;

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	public void setPayType(String payType) {
		this.payType = payType;
	}

	public void setCouponId(Integer couponId) {
		this.couponId = couponId;
	}

	/**
	 * Stores the caller's list reference as given, so later changes to that list show through this
	 * object.
	 */
	public void setData(ArrayList<FormXMPPPackage.Content.Data> data) {
		this.data = data;
	}
}
