/*
 * Checked BaseException subtype for a failed device control, message only.
 */
package com.callator.smart360.exception;

/**
 * 设备控制失败
 */
public class Smart360ControlException extends BaseException {
    private static final long serialVersionUID = 1L;

    public Smart360ControlException(String msg) {
        super(msg);
    }
}
