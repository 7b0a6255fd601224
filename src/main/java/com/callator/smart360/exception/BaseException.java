/*
 * Checked exception holding only a message; the specific error classes extend it.
 */
package com.callator.smart360.exception;

/**
 * 业务异常基类，服务器返回的错误码都转换为它的子类
 */
public class BaseException extends Exception {
    private static final long serialVersionUID = 1L;

    public BaseException(String msg) {
        super(msg);
    }
}
