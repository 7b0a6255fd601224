/*
 * WebView that builds its own page: it inflates activity_h5 into a FrameLayout, inserts itself
 * into that layout's h5_webview_container, and stacks a black full-size container above the page
 * for full-screen content. Callers show getLayout() rather than the WebView, since the WebView
 * already has a parent. H5ChromeClient moves full-screen views offered by the page, such as video,
 * into that container and hides the page; hideCustomView reverses this. A non-null mCustomView
 * marks that mode, and both paths keep it and the stored callback in step.
 */
package com.callator.smart360.view.customview;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.briroto.R;

/**
 * 自带页面布局（activity_h5：标题栏、网页区域、下单按钮）的WebView，
 * 支持网页视频等全屏自定义视图的显示与退出。
 */
public class HTML5WebView extends WebView {
    private FrameLayout mLayout;
    private View mPageView;
    private FrameLayout mCustomViewContainer;
    private View mCustomView;
    private WebChromeClient.CustomViewCallback mCustomViewCallback;

    public HTML5WebView(Context context) {
        super(context);
        init(context);
    }

    private void init(Context context) {
        mLayout = new FrameLayout(context);
        mPageView = LayoutInflater.from(context).inflate(R.layout.activity_h5, mLayout, false);
        mLayout.addView(mPageView);
        mCustomViewContainer = new FrameLayout(context);
        mCustomViewContainer.setBackgroundColor(Color.BLACK);
        mCustomViewContainer.setVisibility(View.GONE);
        // Added after the page so it draws on top; it stays GONE until a custom view is shown.
        mLayout.addView(mCustomViewContainer, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        ViewGroup content = (ViewGroup) mPageView.findViewById(R.id.h5_webview_container);
        content.addView(this, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        // Wide viewport with overview mode lays the page out at its own width and zooms out to fit
        // it on screen.
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // 页面内的链接都在本页打开
                return false;
            }
        });
        setWebChromeClient(new H5ChromeClient());
    }

    /**
     * @return 包含本WebView的整个页面，供Activity setContentView
     */
    public View getLayout() {
        return mLayout;
    }

    public boolean inCustomView() {
        return mCustomView != null;
    }

    public void hideCustomView() {
        // Does nothing when no full-screen view is showing, so both the chrome client and outside
        // callers can call it.
        if (mCustomView == null) {
            return;
        }
        mCustomViewContainer.removeView(mCustomView);
        mCustomView = null;
        mCustomViewContainer.setVisibility(View.GONE);
        mPageView.setVisibility(View.VISIBLE);
        // The callback is told once and then cleared, so a later call cannot notify it again.
        if (mCustomViewCallback != null) {
            mCustomViewCallback.onCustomViewHidden();
            mCustomViewCallback = null;
        }
    }

    /**
     * Extends MyWebChromeClient, so alerts and progress logging keep that class's behaviour.
     */
    private class H5ChromeClient extends MyWebChromeClient {
        @Override
        public void onShowCustomView(View view, CustomViewCallback callback) {
            // Only one custom view can show at a time. A second request is declined at once
            // through its own callback, and the current view stays in place.
            if (mCustomView != null) {
                callback.onCustomViewHidden();
                return;
            }
            mCustomView = view;
            mCustomViewCallback = callback;
            mCustomViewContainer.addView(view);
            mCustomViewContainer.setVisibility(View.VISIBLE);
            mPageView.setVisibility(View.GONE);
        }

        @Override
        public void onHideCustomView() {
            hideCustomView();
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            // The title is passed to the host only when the view was created with an Activity
            // context.
            if (getContext() instanceof Activity) {
                ((Activity) getContext()).setTitle(title);
            }
        }
    }
}
