/*
 * Checked BaseException subtype for an already-registered phone number, message only.
 */
package com.callator.smart360.exception;

/**
 * 手机号已注册(0004)
 */
public class MobileAreadyExistsException extends BaseException {
    private static final long serialVersionUID = 1L;

    public MobileAreadyExistsException(String msg) {
        super(msg);
    }
}
