/*
 * Checked BaseException subtype for a query that found no data, message only.
 */
package com.callator.smart360.exception;

/**
 * 查询无数据(2001)
 */
public class QueryNoDataException extends BaseException {
    private static final long serialVersionUID = 1L;

    public QueryNoDataException(String msg) {
        super(msg);
    }
}
