/*
 * Checked BaseException subtype for a wrong password, holding only its message.
 */
package com.callator.smart360.exception;

/**
 * 密码错误(0007)
 */
public class PasswordNotOKException extends BaseException {
    private static final long serialVersionUID = 1L;

    public PasswordNotOKException(String msg) {
        super(msg);
    }
}
