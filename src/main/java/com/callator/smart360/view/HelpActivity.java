/*
 * Help menu: the back control closes the screen and five rows each start their own activity for
 * WiFi setup, the manual, common questions, about us and business cooperation. A bottom dialog
 * offering to call the contact number is built once in onCreate. Its buttons use this activity as
 * their click listener, so their clicks come through the same onClick as the rows.
 */
package com.callator.smart360.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.briroto.R;

public class HelpActivity extends Activity implements View.OnClickListener{
	private static final String TAG = "[HelpActivity]";
	/**
	 * 返回布局
	 */
	private LinearLayout mBackLayout;
	/**
	 * WiFi设置布局
	 */
	private RelativeLayout mWifiLayout;
	/**
	 * 使用手册
	 */
	private RelativeLayout mManualLayout;
	/**
	 * 常见问题
	 */
	private RelativeLayout mQuestionLayout;
	/**
	 * 关于我们
	 */
	private RelativeLayout mAboutUsLayout;
	/**
	 * 商务合作
	 */
	private RelativeLayout mBusinessLayout;
	/**
	 * 拨打联系电话对话框
	 */
	private Dialog mPhoneDialog;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_help);
		
		//返回布局
		mBackLayout = (LinearLayout)findViewById(R.id.title_left_iv);
		mBackLayout.setOnClickListener(this);
		//wifi设置布局
		mWifiLayout = (RelativeLayout)findViewById(R.id.wifi_layout);
		mWifiLayout.setOnClickListener(this);
		//使用手册
		mManualLayout = (RelativeLayout)findViewById(R.id.manual_layout);
		mManualLayout.setOnClickListener(this);
		//常见问题
		mQuestionLayout = (RelativeLayout)findViewById(R.id.question_layout);
		mQuestionLayout.setOnClickListener(this);
		//关于我们
		mAboutUsLayout = (RelativeLayout)findViewById(R.id.about_us_layout);
		mAboutUsLayout.setOnClickListener(this);
		//商务合作
		mBusinessLayout = (RelativeLayout)findViewById(R.id.business_layout);
		mBusinessLayout.setOnClickListener(this);
		
		// Builds the dialog up front so mPhoneDialog is not null when one of its buttons sends a
		// click to onClick.
		initPhoneDialog();
	}

	@Override
	public void onClick(View v) {
		int id=v.getId();
		if(id ==R.id.title_left_iv){//返回按钮
			this.finish();
		}else if(id ==R.id.wifi_layout){//WIFI设置
			//跳转到WIFI设置页面
			this.startActivity(new Intent(this ,WifiSetActivity.class));
		}else if(id == R.id.manual_layout){//使用手册
			this.startActivity(new Intent(this ,ManualActivity.class));
		}else if(id == R.id.question_layout){//常见问题
			this.startActivity(new Intent(this ,QuestionActivity.class));
		}else if(id == R.id.about_us_layout){//关于我们
			this.startActivity(new Intent(this ,AboutUsActivity.class));
		}else if(id == R.id.business_layout){//商务合作
			this.startActivity(new Intent(this ,BusinessActivity.class));
		}else if (id == R.id.dialog_bottom_phone_btn) {
			// Dismissed before dialing so the dialog is not still open when the user returns from
			// the dialer.
			mPhoneDialog.dismiss();
			try {
				String phoneNum = this.getString(R.string.common_contact_us_phone);
				Uri uri = Uri.parse("tel:"+phoneNum);  
				// ACTION_DIAL opens the dialer with the number filled in but does not place the
				// call, so no call permission is needed.
				Intent it = new Intent(Intent.ACTION_DIAL, uri);  
				this.startActivity(it);
			} catch (Exception e) {
				Log.e(TAG, "No Activity found to handle Intent { act=android.intent.action.DIAL dat=tel:xxxxxxxxxxx }");
			}
		} else if (id == R.id.dialog_bottom_phone_btn) {
			mPhoneDialog.dismiss();
		} else if (id == R.id.dialog_bottom_phone_cancel_btn) {
			mPhoneDialog.dismiss();
		}
	}
	
	/**
	 * 初始化拨打联系电话对话框
	 */
	private void initPhoneDialog(){
		// Inflated with a null parent, so the dialog takes its size from the LayoutParams passed
		// to setContentView below.
		View view =getLayoutInflater().inflate(R.layout.dialog_bottom_phone, null);
		view.findViewById(R.id.dialog_bottom_phone_btn).setOnClickListener(this);
		view.findViewById(R.id.dialog_bottom_phone_cancel_btn).setOnClickListener(this);
		((TextView)view.findViewById(R.id.dialog_bottom_phone_tv)).setText(R.string.common_contact_us_phone);
		mPhoneDialog = new Dialog(this, R.style.transparentFrameWindowStyle);
		mPhoneDialog.setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		Window window = mPhoneDialog.getWindow();
		window.setWindowAnimations(R.style.bottom_menu_animstyle);
		WindowManager.LayoutParams wl = window.getAttributes();
		wl.x = 0;
		// y is set to the full display height to push the window down toward the bottom edge; the
		// changed attributes take effect through onWindowAttributesChanged.
		wl.y = getWindowManager().getDefaultDisplay().getHeight();
		wl.width = ViewGroup.LayoutParams.MATCH_PARENT;
		wl.height = ViewGroup.LayoutParams.WRAP_CONTENT;
		mPhoneDialog.onWindowAttributesChanged(wl);
	}
	
}
