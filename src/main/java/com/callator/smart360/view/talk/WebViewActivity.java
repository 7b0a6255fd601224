/*
 * Shows a full-screen WebView that loads the URL from the "mUrl" extra, with JavaScript enabled
 * and navigation kept inside the view. When started with the action "Advertisement", it shows a
 * title bar with the "title" extra, and leaving starts HomeActivity first. Back and the title back
 * button step back through web history and finish only when no history is left. The exit button
 * finishes at once.
 */
package com.callator.smart360.view.talk;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.callator.smart360.view.HomeActivity;
import com.briroto.R;

/**
 * 
 * WebViewActivity
 *
 */
public class WebViewActivity extends Activity implements View.OnClickListener{
	
	private WebView mWebView = null;
	private String mUrl = "";
	private String action = "";
	
	@SuppressLint("SetJavaScriptEnabled") 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_webview);
		
		mWebView = (WebView) findViewById(R.id.activity_webview_webview);
		
		Intent intent = getIntent();
		// The action may be null. Comparing from the string literal handles that without an
		// exception.
		action = intent.getAction();
		if ("Advertisement".equals(action)) {
			findViewById(R.id.activity_webview_title).setVisibility(View.VISIBLE);
			findViewById(R.id.activity_webview_title_left_btn).setOnClickListener(this);
			findViewById(R.id.activity_webview_exit).setOnClickListener(this);
			String title = intent.getStringExtra("title");
			TextView tv = (TextView) findViewById(R.id.activity_webview_title_text);
			tv.setText(title);
		} 
		mUrl = intent.getStringExtra("mUrl");
		mWebView.loadUrl(mUrl);
		// 设置Web视图
		mWebView.setWebViewClient(new WebViewClient());
		
		mWebView.getSettings().setJavaScriptEnabled(true);
	}
	
	@Override
	public void onBackPressed() {
		if(mWebView.canGoBack() == true){
			mWebView.goBack();
		} else {
			// The advertisement flow returns to HomeActivity only once web history is used up.
			if ("Advertisement".equals(action)) {
				Intent intent = new Intent(this, HomeActivity.class);
				this.startActivity(intent);
			}
			finish();
		}
	}

    @Override
    public void onClick(View v) {
        // The title back button behaves the same as the system back key.
        if (v.getId() == R.id.activity_webview_title_left_btn) {
            if (mWebView.canGoBack() == true) {
                mWebView.goBack();
            } else {
                if ("Advertisement".equals(action)) {
                    this.startActivity(new Intent(this,HomeActivity.class));
                }
                finish();
            }
        } else if (v.getId()==R.id.activity_webview_exit) {
            if ("Advertisement".equals(action)) {
                this.startActivity(new Intent(this, HomeActivity.class));
            }
            finish();
        }
    }
}
