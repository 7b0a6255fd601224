/*
 * Checked BaseException subtype for a bad device state, carrying only a message.
 */
package com.callator.smart360.exception;

/**
 * 设备状态异常
 */
public class BadStateException extends BaseException {
    private static final long serialVersionUID = 1L;

    public BadStateException(String msg) {
        super(msg);
    }
}
