/*
 * Checked BaseException subtype for rejected parameters, carrying only a message string.
 */
package com.callator.smart360.exception;

/**
 * 参数非法(2002)
 */
public class IllegalParamException extends BaseException {
    private static final long serialVersionUID = 1L;

    public IllegalParamException(String msg) {
        super(msg);
    }
}
