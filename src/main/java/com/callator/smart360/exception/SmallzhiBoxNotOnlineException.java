/*
 * Checked BaseException subtype for an offline box, carrying only the message it is given.
 */
package com.callator.smart360.exception;

/**
 * 盒子不在线
 */
public class SmallzhiBoxNotOnlineException extends BaseException {
    private static final long serialVersionUID = 1L;

    public SmallzhiBoxNotOnlineException(String msg) {
        super(msg);
    }
}
