package com.callator.smart360.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.callator.smart360.base.BaseActivity;
import com.briroto.R;

/**
 * Payment password menu. Modify opens the password entry in "modify" mode. Find opens ID card
 * entry in "verify" mode, which that screen titles as password recovery.
 */
public class PayPasswordActivity extends BaseActivity{
	private LinearLayout mModifyPwdBtn;//修改支付密码
	private LinearLayout mFindPwdBtn;//找回支付密码
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pay_password);
		initTitle("返回", "支付密码");
		setupView();
		addListeners();
	}
	private void setupView() {
		mModifyPwdBtn = (LinearLayout) findViewById(R.id.pay_password_modify_pwd_btn);
		mFindPwdBtn = (LinearLayout) findViewById(R.id.pay_password_find_pwd_btn);
	}
	private void addListeners() {
		mModifyPwdBtn.setOnClickListener(this);
		mFindPwdBtn.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.title_left_btn) {
			finish();
		} else if (id == R.id.pay_password_modify_pwd_btn) {
			startActivity(new Intent(context, PayPasswordInputActivity.class).putExtra("type", "modify"));
		} else if (id == R.id.pay_password_find_pwd_btn) {
			startActivity(new Intent(context, PersonCardInputActivity.class).putExtra("type", "verify"));
		}
	}
}
