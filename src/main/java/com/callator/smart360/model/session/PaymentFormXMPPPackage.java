package com.callator.smart360.model.session;

/**
 * [SESSION]OrderFormRes: an order form to pay; its content has the same shape as a normal form.
 */
public class PaymentFormXMPPPackage extends AbsXMPPPackage {
	private FormXMPPPackage.Content content;

	public PaymentFormXMPPPackage() {
	}

	public FormXMPPPackage.Content getContent() {
		return content;
	}

	public void setContent(FormXMPPPackage.Content content) {
		this.content = content;
	}
}
