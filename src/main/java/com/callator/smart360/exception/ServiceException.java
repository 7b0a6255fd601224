/*
 * Checked BaseException subtype for a service error, holding nothing but its message.
 */
package com.callator.smart360.exception;

/**
 * 服务异常(2110)
 */
public class ServiceException extends BaseException {
    private static final long serialVersionUID = 1L;

    public ServiceException(String msg) {
        super(msg);
    }
}
