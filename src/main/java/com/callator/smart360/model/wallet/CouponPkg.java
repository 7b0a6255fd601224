/*
 * Holds one coupon as read from a list reply: amount, expiry time, status, merchant name and
 * usable range, exposed through getters only.
 */
package com.callator.smart360.model.wallet;

import java.io.Serializable;

/**
 * 优惠券，status: "0"未使用/过期 "1"已使用
 */
public class CouponPkg implements Serializable {
	/**
	 * A fixed serialVersionUID keeps the serialized form stable, so a coupon can travel in an
	 * Intent or Bundle.
	 */
	private static final long serialVersionUID = 1L;

	private double couponAccount;
	private long deadTime;
	private String status;
	private String serviceProviderMerchantName;
	private String couponUsableRange;

	public double getCouponAccount() {
		return couponAccount;
	}

	public long getDeadTime() {
		return deadTime;
	}

	public String getStatus() {
		return status;
	}

	public String getServiceProviderMerchantName() {
		return serviceProviderMerchantName;
	}

	public String getCouponUsableRange() {
		return couponUsableRange;
	}
}
