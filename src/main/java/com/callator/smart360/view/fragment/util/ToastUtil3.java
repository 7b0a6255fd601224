/*
 * Forwards showToast to com.callator.smart360.util.ToastUtils.show unchanged.
 */
package com.callator.smart360.view.fragment.util;

import android.content.Context;

import com.callator.smart360.util.ToastUtils;

/**
 * 同com.callator.smart360.util.ToastUtils
 */
public class ToastUtil3 {

    public static void showToast(Context context, String msg) {
        ToastUtils.show(context, msg);
    }
}
