/*
 * Checked BaseException subtype for an empty user id, carrying only a message.
 */
package com.callator.smart360.exception;

/**
 * 用户ID为空(0002)
 */
public class UserIdIsNullException extends BaseException {
    private static final long serialVersionUID = 1L;

    public UserIdIsNullException(String msg) {
        super(msg);
    }
}
