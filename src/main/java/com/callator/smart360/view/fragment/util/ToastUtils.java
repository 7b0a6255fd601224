/*
 * Forwards show to com.callator.smart360.util.ToastUtils.show, adding nothing.
 */
package com.callator.smart360.view.fragment.util;

import android.content.Context;

/**
 * 同com.callator.smart360.util.ToastUtils
 */
public class ToastUtils {

    public static void show(Context context, String msg) {
        com.callator.smart360.util.ToastUtils.show(context, msg);
    }
}
