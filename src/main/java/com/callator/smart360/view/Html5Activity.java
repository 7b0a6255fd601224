/*
 * Shows a web page in an HTML5 web view and turns the page's order mark into an order. The page
 * URL comes from the "EXTRA_KEY_HTML5_URL_STRING" extra, and the title bar shows the "title"
 * extra. The commit button takes a mark from the current URL and queries the service with it. When
 * the content that comes back is not empty, it reaches handleMessage as message 10008. That step
 * opens HomeActivity if the user is logged in, or LoginActivity for result 6 if not. A result of 6
 * from login runs the commit again. The back key and the back icon both close a fullscreen custom
 * view first, then step back through web history, and only then leave.
 */
package com.callator.smart360.view;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.callator.smart360.base.BaseActivity;
import com.callator.smart360.model.service.H5MarkPkg;
import com.callator.smart360.model.service.ServiceQuery;
import com.callator.smart360.model.user.UserEntity;
import com.callator.smart360.util.LogMgr;
import com.callator.smart360.view.customview.HTML5WebView;
import com.callator.smart360.view.talk.TalkFragment;
import com.briroto.R;

public class Html5Activity extends BaseActivity implements Handler.Callback {

	private HTML5WebView mWebView;
	/**
	 * Marker searched for in the current URL; the order mark is the text after it, up to the first
	 * dot.
	 */
	private final String H5MARK = "_063";
	private Handler mHandler;
	private TextView tv;
	/**
	 * Shown in the title bar when the "title" extra is absent or empty.
	 */
	private String title = "米奇";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mWebView = new HTML5WebView(this);

		if(getIntent().getStringExtra("title") != null && !getIntent().getStringExtra("title").equals(""))
		{
			title = getIntent().getStringExtra("title");
		}
		// A recreated activity restores its page state instead of loading the start URL again.
		if (savedInstanceState != null) {
			mWebView.restoreState(savedInstanceState);
		} else {
			mWebView.loadUrl(getIntent().getStringExtra("EXTRA_KEY_HTML5_URL_STRING"));
			LogMgr.getInstance().i("Html5Activity", "Html5Activity::url:" + getIntent().getStringExtra("EXTRA_KEY_HTML5_URL_STRING"));
		}
		// The button and title views looked up below are found only after this content view is
		// set.
		setContentView(mWebView.getLayout());
		// The handler is bound to the thread that runs onCreate, so query results are handled
		// there.
		mHandler = new Handler(this);
		
	     findViewById(R.id.h5_commit).setOnClickListener(this);
	        findViewById(R.id.title_left_iv).setOnClickListener(this);

	        tv = (TextView) findViewById(R.id.title_center_tv);
	        tv.setText(""+title);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// The back icon unwinds in the same order as the back key in onKeyDown.
		if (id == R.id.title_left_iv) {
			if (mWebView.inCustomView()) {
				mWebView.hideCustomView();
			} else if (mWebView.canGoBack()) {
				mWebView.goBack();
			} else {
				finish();
			}
		}else if (id == R.id.h5_commit){
			sendCommitMsg();
		}
	}
	
	/**
	 * Example: for a URL ".../item_063abc.html", splitting on the marker gives ".../item" and
	 * "abc.html", and splitting the second part on a literal dot gives the mark "abc".
	 */
	private void sendCommitMsg(){
		String url = mWebView.getUrl();
		if (url != null && url.contains(H5MARK)) {
			String[] split = url.split(H5MARK);
			String[] split2 = split[1].split("\\.");
			final String mark = split2[0];
			final TextView commit = (TextView) findViewById(R.id.h5_commit);
			// The button stays disabled while the query runs, so it cannot be pressed twice; each
			// outcome below re-enables it.
			commit.setText("正在下单...");
			commit.setClickable(false);
			commit.setBackgroundResource(R.drawable.chat_btn_no);
			commit.setTextColor(getResources().getColorStateList(R.color.talk_text_red));
			ServiceQuery.getInstance().queryH5MarkByMark(mark, new ServiceQuery.ISrvQueryNotifyCallbk() {
				@Override
				public void onEvent(int queryType, Object bean) {
					// Non-empty content goes on to handleMessage; empty content just restores the
					// button with no message.
					if (queryType == QUERY_H5_MARK_RESULT) {
						H5MarkPkg h5MarkPkg = (H5MarkPkg) bean;
						String content = h5MarkPkg.getContent();
						if (content != null && !content.equals(""))
						{
							Message msg = new Message();
							msg.what = 10008;
							msg.obj = content;
							mHandler.sendMessage(msg);
						} else {
							commit.setText("立即下单");
							commit.setClickable(true);
							commit.setBackgroundResource(R.drawable.chat_btn_yes);
							commit.setTextColor(getResources().getColorStateList(R.color.talk_text_white));
						}
					}else {
						Toast.makeText(getApplicationContext(), "下单失败，请检查网络", Toast.LENGTH_SHORT).show();
						commit.setText("立即下单");
						commit.setClickable(true);
						commit.setBackgroundResource(R.drawable.chat_btn_yes);
						commit.setTextColor(getResources().getColorStateList(R.color.talk_text_white));
					}

				}
			});
		}
		
	}
	
	@Override
	public void setTitle(CharSequence title) {
		super.setTitle(title);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// true means the key was consumed here.
		boolean ret = true;
		if (mWebView == null) {
			ret = super.onKeyDown(keyCode, event);
		} else {
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				if (mWebView.inCustomView()) {
					mWebView.hideCustomView();
					return ret;
				}
				if (mWebView.canGoBack()) {
					mWebView.goBack();
					return ret;
				}
			}
			// Other keys, and a back press with nothing left to unwind, get the default handling.
			ret = super.onKeyDown(keyCode, event);
		}
		return ret;
	}

	@Override
	protected void onStop() {
		super.onStop();
		try {
			mWebView.stopLoading();
			if (mWebView.inCustomView()) {
				mWebView.hideCustomView();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		try {
			mWebView.stopLoading();
			if (mWebView.inCustomView()) {
				mWebView.hideCustomView();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		try {
			mWebView.destroy();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public boolean handleMessage(Message msg) {
		// The login check happens when the message is handled, not when the query was sent.
		if (msg.what == 10008) {
			if (UserEntity.getInstance().isLogin()) {
				String content = "" + msg.obj;
				Intent intent = new Intent();
				intent.setAction("onH5Mark");
				intent.setClass(this, HomeActivity.class);
				intent.putExtra("h5Mark", content);
				startActivity(intent);
			} else {
				Intent intent = new Intent();
				intent.setClass(this, LoginActivity.class);
				intent.putExtra("KEY_TO_LOGIN_TYPE_INT", 6);
				// Both the login type and the request code are 6, the values onActivityResult
				// checks for.
				startActivityForResult(intent, 6);
			}
			final TextView commit = (TextView) findViewById(R.id.h5_commit);
			commit.setText("立即下单");
			commit.setClickable(true);
			commit.setBackgroundResource(R.drawable.chat_btn_yes);
			commit.setTextColor(getResources().getColorStateList(R.color.talk_text_white));
		}
		// Returning false lets the Handler's own handleMessage run as well; a plain Handler does
		// nothing there.
		return false;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// LoginActivity finishes with setResult(mFromType), so a login started with type 6 returns
		// 6, and the commit is retried once the user is logged in.
		if (requestCode == 6 && resultCode == 6) {
			if (UserEntity.getInstance().isLogin()) {
				sendCommitMsg();
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

}
