/*
 * Checked BaseException subtype for a missing account; it only passes its message upward.
 */
package com.callator.smart360.exception;

/**
 * 账号不存在(0006)
 */
public class AccountNotExistsException extends BaseException {
    private static final long serialVersionUID = 1L;

    public AccountNotExistsException(String msg) {
        super(msg);
    }
}
