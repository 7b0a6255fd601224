/*
 * Checked BaseException subtype for a failed verification-code send, carrying only a message.
 */
package com.callator.smart360.exception;

/**
 * 验证码发送失败(2003)
 */
public class SendCodeException extends BaseException {
    private static final long serialVersionUID = 1L;

    public SendCodeException(String msg) {
        super(msg);
    }
}
