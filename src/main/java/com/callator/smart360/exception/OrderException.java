/*
 * Checked BaseException subtype for order errors, carrying only a message.
 */
package com.callator.smart360.exception;

/**
 * 订单异常
 */
public class OrderException extends BaseException {
    private static final long serialVersionUID = 1L;

    public OrderException(String msg) {
        super(msg);
    }
}
