/*
 * Shows two toggles for password-free payment, one for WeChat and one for Alipay, both off each
 * time the screen opens; changing one only shows a toast with its new on or off state, and the
 * back control closes the screen.
 */
package com.callator.smart360.view;

import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ToggleButton;

import com.briroto.R;

import com.callator.smart360.base.BaseActivity;
import com.callator.smart360.util.ToastUtils;

public class FreePaymentActivity extends BaseActivity {

	private LinearLayout back;
	private ToggleButton mFreePaymentWXTgBtn;
	private ToggleButton mFreePaymentAlipayTgBtn;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_free_payment);
		setupView();
		addListeners();
	}

	private void setupView() {
		back=(LinearLayout) findViewById(com.briroto.R.id.title_left_iv);
		back.setOnClickListener(this);
		mFreePaymentWXTgBtn=(ToggleButton) findViewById(com.briroto.R.id.free_payment_wx_free_tg_btn);
		// Unchecked is set before addListeners runs, so this first state change shows no toast.
		mFreePaymentWXTgBtn.setChecked(false);
		mFreePaymentAlipayTgBtn=(ToggleButton) findViewById(com.briroto.R.id.free_payment_alipay_free_tg_btn);
		mFreePaymentAlipayTgBtn.setChecked(false);
	}

	private void addListeners() {
		mFreePaymentWXTgBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				// The choice is kept nowhere in this class, so it is off again when the activity
				// is next created.
				ToastUtils.show(getApplicationContext(), "微信免密支付："+((isChecked)?"开":"关"));
			}
		});
		
		mFreePaymentAlipayTgBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				ToastUtils.show(getApplicationContext(), "支付宝免密支付："+((isChecked)?"开":"关"));
			}
		});
	}

	@Override
	public void onClick(View v) {
		if(v.getId()==com.briroto.R.id.title_left_iv){
			this.finish();
		}
	}

}
