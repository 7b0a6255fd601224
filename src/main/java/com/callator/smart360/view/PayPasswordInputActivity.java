package com.callator.smart360.view;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.callator.smart360.base.BaseActivity;
import com.callator.smart360.util.ToastUtils;
import com.briroto.R;

/**
 * Six-digit payment password screen. The type comes from PersonCardInputActivity, which passes its
 * own mode through.
 */
public class PayPasswordInputActivity extends BaseActivity{
	private LinearLayout mInputLayout;
	private LinearLayout[] mPasswordPoints;
	private Button mConfirmBtn;
	private TextView mTipTv;
	private String type;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pay_password_input);
		type = getIntent().getStringExtra("type");
		setupView();
		addListeners();
		initView();
	}
	private void initView() {
		// Only "set" sets the title and hides the confirm button. Any other type leaves the title
		// unset and the button visible.
		if("set".equals(type)){
			initTitle(getString(R.string.common_back), "设定支付密码");
			mTipTv.setText("请输入6位支付密码");
			mConfirmBtn.setVisibility(View.GONE);
		}
	}
	private void setupView() {
		mInputLayout = (LinearLayout) findViewById(R.id.pay_password_input_layout);
		// The dots are the even children 0, 2, 4, 6, 8 and 10 of the input layout. The layout
		// needs at least 11 children, each even one a LinearLayout. All dots start invisible.
		mPasswordPoints = new LinearLayout[6];
		for(int i = 0 ; i < mPasswordPoints.length ; i ++){
			mPasswordPoints[i] = (LinearLayout) mInputLayout.getChildAt(i * 2);
			mPasswordPoints[i].setVisibility(View.INVISIBLE);
		}
		mConfirmBtn = (Button) findViewById(R.id.pay_password_confirm_btn);
		mTipTv = (TextView) findViewById(R.id.pay_password_input_tip_tv);
	}
	private void addListeners() {
		mConfirmBtn.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.title_left_btn) {
			finish();
		} else if (id == R.id.pay_password_confirm_btn) {
			ToastUtils.show(context, "confirm");
		}
	}
}
