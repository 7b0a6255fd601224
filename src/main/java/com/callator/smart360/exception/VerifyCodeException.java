/*
 * Checked BaseException subtype for a wrong verification code, carrying only a message.
 */
package com.callator.smart360.exception;

/**
 * 验证码错误(0003)
 */
public class VerifyCodeException extends BaseException {
    private static final long serialVersionUID = 1L;

    public VerifyCodeException(String msg) {
        super(msg);
    }
}
