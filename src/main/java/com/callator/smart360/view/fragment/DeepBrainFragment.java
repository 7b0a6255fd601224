/*
 * Hosts a WebView that loads a skill store page whose query carries the app id, robot id, user
 * phone and selected box serial number. Each onResume and each tap on the reload button rebuilds
 * the URL and loads it again. The inner WebViewClient shares the isLoadingError flag with
 * showWebView. showWebView clears it, onReceivedError sets it, shows a toast and reveals the
 * failure layout, and onPageFinished hides that layout only while the flag is still clear.
 */
package com.callator.smart360.view.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.callator.smart360.assistant.entity.BoxEntity;
import com.callator.smart360.base.HttpPostJsonRequest;
import com.callator.smart360.model.user.UserEntity;
import com.callator.smart360.view.customview.MyWebChromeClient;
import com.briroto.R;

public class DeepBrainFragment extends Fragment implements View.OnClickListener {
    private static final String TAG = "[DeepBrainFragment]";

    private Context mContext;
    private View view;
    private WebView mBrowser;
    private RelativeLayout mFailLayout;
    private Button mReloadBtn;

    protected ProgressDialog progressDialog;

    private String mUrl;
    private String CONSTANT_URL = "https://www.deepbrain.ai/skillstore/index.html?";

    /**
     * Reset at the start of every load and set only by onReceivedError, so it describes the
     * current load alone.
     */
    private boolean isLoadingError = false;//加载页面是否出错

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.browser_fragment, container, false);

        // Captured when the view is created; the error toast uses it as its context.
        mContext = this.getContext();

        mBrowser = (WebView) view.findViewById(R.id.inside_browser);
        mFailLayout = (RelativeLayout) view.findViewById(R.id.fail_layout);
        mReloadBtn = (Button) view.findViewById(R.id.reload_btn);
        mReloadBtn.setOnClickListener(this);

        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setCanceledOnTouchOutside(false);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading on every resume makes the URL pick up the current user and selected box each
        // time the fragment returns to the foreground.
        showWebView();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        if (id == R.id.reload_btn) {
            showWebView();
        }
    }

    private void showWebView() {
        // Cleared before loading so that an error from an earlier attempt cannot keep the failure
        // layout on screen after a good reload.
        isLoadingError = false;

        // Rebuilt from the constant on each call; appending to the previous mUrl would repeat the
        // whole query string.
        mUrl = CONSTANT_URL;
        mUrl += "appId=";
        mUrl += HttpPostJsonRequest.REQUEST_HEAD_APPID_VALUE;
        mUrl += "&robotId=";
        mUrl += HttpPostJsonRequest.REQUEST_HEAD_ROOTID_VALUE;
        mUrl += "&userId=";
        mUrl += UserEntity.getInstance().getUserPhone();
        mUrl += "&sn=";
        String sn = BoxEntity.getInstance().getSelBoxSN();
        Log.i(TAG, "showWebView() : sn = " + sn);
        // An empty serial number is sent as the literal "empty", so the sn parameter is never
        // blank. A URL then ends in "&sn=empty".
        if (sn.isEmpty()) {
            sn = "empty";
        }
        mUrl += sn;

        Log.i(TAG, "showWebView() : mUrl = " + mUrl);

        // Applied before loadUrl so the settings take effect for this load.
        mBrowser.getSettings().setJavaScriptEnabled(true);
        mBrowser.getSettings().setDomStorageEnabled(true);
        mBrowser.getSettings().setDatabaseEnabled(true);

        mBrowser.setWebChromeClient(new MyWebChromeClient());

        // Installing a new client on each call replaces the previous one, and it reads the
        // fragment's fields directly.
        mBrowser.setWebViewClient(new MessageWebViewClient());

        mBrowser.loadUrl(mUrl);
    }

    private class MessageWebViewClient extends WebViewClient {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            Log.i(TAG, "MessageWebViewClient : onPageStarted()");
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            Log.i(TAG, "MessageWebViewClient : onPageFinished()");
            super.onPageFinished(view, url);
            progressDialog.dismiss();
            // onPageFinished can also arrive after an error for the same load. The flag check
            // keeps the failure layout visible in that case, while the progress dialog is closed
            // either way.
            if (!isLoadingError) {//未加载失败才将页面设为可见
                mFailLayout.setVisibility(View.GONE);
            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            Log.i(TAG, "MessageWebViewClient : onReceivedError() : errorCode = " + errorCode + ", " +
                            "description = " + description + ", " +
                            "failingUrl = " + failingUrl);
            // Set before the layout change so that a later onPageFinished for this load leaves the
            // failure layout shown.
            isLoadingError = true;
            super.onReceivedError(view, errorCode, description, failingUrl);
            Toast.makeText(mContext, "加载失败", Toast.LENGTH_SHORT).show();
            // Reveals the layout that holds the reload button, whose click runs showWebView again.
            mFailLayout.setVisibility(View.VISIBLE);
            progressDialog.dismiss();
        }
    }
}
