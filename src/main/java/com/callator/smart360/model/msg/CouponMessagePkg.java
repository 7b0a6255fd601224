/*
 * Message subtype that adds a CouponPkg content field, readable and writable through its getter
 * and setter.
 */
package com.callator.smart360.model.msg;

import com.callator.smart360.model.wallet.CouponPkg;

/**
 * 优惠券消息（type 5）
 */
public class CouponMessagePkg extends MessageBasePkg {
	private CouponPkg content;

	public CouponPkg getContent() {
		return content;
	}

	public void setContent(CouponPkg content) {
		this.content = content;
	}
}
