/*
 * Checked BaseException subtype for a malformed phone number, carrying just a message.
 */
package com.callator.smart360.exception;

/**
 * 手机号格式错误(0005)
 */
public class MobileFormException extends BaseException {
    private static final long serialVersionUID = 1L;

    public MobileFormException(String msg) {
        super(msg);
    }
}
