/*
 * Checked BaseException subtype for a user with no bound box, message only.
 */
package com.callator.smart360.exception;

/**
 * 用户没有绑定盒子(2007)
 */
public class NoSmallzhiBoxException extends BaseException {
    private static final long serialVersionUID = 1L;

    public NoSmallzhiBoxException(String msg) {
        super(msg);
    }
}
