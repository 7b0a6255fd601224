/*
 * Checked BaseException subtype for missing user info, holding only the message it receives.
 */
package com.callator.smart360.exception;

/**
 * 用户信息不存在(0001)
 */
public class UserInfoNotFoundException extends BaseException {
    private static final long serialVersionUID = 1L;

    public UserInfoNotFoundException(String msg) {
        super(msg);
    }
}
