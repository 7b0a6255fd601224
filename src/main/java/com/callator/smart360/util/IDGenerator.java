/*
 * Hands out request ids from one shared atomic counter; the first call returns 1 and concurrent
 * callers each get a distinct value.
 */
package com.callator.smart360.util;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * 生成进程内唯一、递增的请求ID
 */
public class IDGenerator {
    private static final AtomicInteger mId = new AtomicInteger(0);

    public static int generateId() {
        return mId.incrementAndGet();
    }
}
