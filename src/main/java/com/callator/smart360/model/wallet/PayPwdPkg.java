/*
 * Carries pay-password requests; the three constructors cover userId alone, userId with
 * authentication, and userId with password and authentication, and a new password is added by
 * setter when changing it.
 */
package com.callator.smart360.model.wallet;

/**
 * 支付密码相关请求
 */
public class PayPwdPkg {
	private Integer userId;
	private String payPassword;
	private String authentication;
	private String newPayPassword;

	public PayPwdPkg(Integer userId) {
		this.userId = userId;
	}

	public PayPwdPkg(Integer userId, String authentication) {
		this.userId = userId;
		this.authentication = authentication;
	}

	public PayPwdPkg(Integer userId, String payPassword, String authentication) {
		this.userId = userId;
		this.payPassword = payPassword;
		this.authentication = authentication;
	}

	/** isSetPayPwd的结果："1"已设置 "0"未设置 */
	public String getPayPassword() {
		return payPassword;
	}

	public void setNewPayPassword(String newPayPassword) {
		this.newPayPassword = newPayPassword;
	}
}
