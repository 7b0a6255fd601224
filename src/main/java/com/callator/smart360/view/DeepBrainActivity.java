package com.callator.smart360.view;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.callator.smart360.view.customview.MyWebChromeClient;
import com.briroto.R;

public class DeepBrainActivity extends Activity {
	private static final String TAG = "[DeepBrainActivity]";
	private WebView mBrowser;
	private String mUrl = "file:///android_asset/index.html";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.browser_fragment);

		mBrowser = (WebView)this.findViewById(R.id.inside_browser);

		mBrowser.getSettings().setJavaScriptEnabled(true);
		mBrowser.getSettings().setDomStorageEnabled(true);
		mBrowser.getSettings().setDatabaseEnabled(true);
		mBrowser.setWebChromeClient(new MyWebChromeClient());
		// A plain WebViewClient keeps link navigation inside this WebView.
		mBrowser.setWebViewClient(new WebViewClient());
	}

	@Override
	public void onResume() {
		super.onResume();
		// Loading here rather than in onCreate restarts the page each time the activity returns to
		// the foreground.
		showWebView();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	private void showWebView() {
		Log.d(TAG, "DeepBrainActivity.showWebView()");
		mBrowser.loadUrl(mUrl);
	}
}
