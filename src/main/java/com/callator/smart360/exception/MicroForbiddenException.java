/*
 * Checked BaseException subtype for a disabled microphone, holding only its message.
 */
package com.callator.smart360.exception;

/**
 * 麦克风被禁用
 */
public class MicroForbiddenException extends BaseException {
    private static final long serialVersionUID = 1L;

    public MicroForbiddenException(String msg) {
        super(msg);
    }
}
