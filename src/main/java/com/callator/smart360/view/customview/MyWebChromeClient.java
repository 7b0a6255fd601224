/*
 * Chrome client that shows page alerts as toasts instead of dialogs and logs load progress with
 * the page URL.
 */
package com.callator.smart360.view.customview;

import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.callator.smart360.util.LogMgr;
import com.callator.smart360.util.ToastUtils;

/**
 * 网页中的alert以Toast提示，加载进度写入日志
 */
public class MyWebChromeClient extends WebChromeClient {
    private static final String TAG = "[MyWebChromeClient]";

    @Override
    public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
        ToastUtils.show(view.getContext(), message);
        // Confirming releases the page script that waits on the alert, and returning true tells
        // WebView it need not show a dialog of its own.
        result.confirm();
        return true;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        super.onProgressChanged(view, newProgress);
        LogMgr.getInstance().i(TAG, "progress " + newProgress + "% : " + view.getUrl());
    }
}
