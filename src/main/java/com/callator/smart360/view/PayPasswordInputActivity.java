/*
 * Collects a six-digit payment password in one EditText whose length drives six dot views, then
 * sends it to WalletDao on a background thread. confirm picks the call from type and mOldPassword,
 * and on success posts onConfirmed to the main thread, which either keeps the digits as the old
 * password and restarts entry, or shows success and closes. In "modify", mOldPassword is the only
 * state carried from the first entry to the second.
 */
package com.callator.smart360.view;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.callator.smart360.base.BaseActivity;
import com.callator.smart360.exception.PasswordNotOKException;
import com.callator.smart360.model.user.UserEntity;
import com.callator.smart360.model.wallet.WalletDao;
import com.callator.smart360.util.ToastUtils;
import com.briroto.R;

/**
 * Six-digit payment password screen. The type comes from PersonCardInputActivity, which passes its
 * own mode through ("set", "verify": the new password) with the card number, or from
 * PayPasswordActivity ("modify": the old password first, then the new one). The digits go to the
 * WalletDao call of the type.
 */
public class PayPasswordInputActivity extends BaseActivity{
	private LinearLayout mInputLayout;
	private LinearLayout[] mPasswordPoints;
	private Button mConfirmBtn;
	private TextView mTipTv;
	private EditText mPasswordEt;
	private String type;
	private String mOldPassword;// 修改时已验证的原支付密码
	private String mAuthentication;// 身份证号：设定时绑定，找回时验证身份
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pay_password_input);
		type = getIntent().getStringExtra("type");
		mAuthentication = getIntent().getStringExtra("authentication");
		setupView();
		addListeners();
		initView();
	}
	private void initView() {
		// Only "set" hides the confirm button; "set" and "modify" set the title. "verify" leaves the
		// title unset and the button visible, and asks for the new password.
		if("set".equals(type)){
			initTitle(getString(R.string.common_back), "设定支付密码");
			mTipTv.setText("请输入6位支付密码");
			mConfirmBtn.setVisibility(View.GONE);
		} else if ("modify".equals(type)) {
			initTitle(getString(R.string.common_back), "修改支付密码");
			mTipTv.setText("请输入原支付密码");
		} else if ("verify".equals(type)) {
			mTipTv.setText("请输入新的6位支付密码");
		}
	}
	private void setupView() {
		mInputLayout = (LinearLayout) findViewById(R.id.pay_password_input_layout);
		mPasswordPoints = new LinearLayout[6];
		for(int i = 0 ; i < mPasswordPoints.length ; i ++){
			// The dots are the even-indexed children 0, 2, …, 10 of the input layout, so it needs
			// at least eleven children; the odd ones are left untouched.
			mPasswordPoints[i] = (LinearLayout) mInputLayout.getChildAt(i * 2);
			mPasswordPoints[i].setVisibility(View.INVISIBLE);
		}
		mConfirmBtn = (Button) findViewById(R.id.pay_password_confirm_btn);
		mTipTv = (TextView) findViewById(R.id.pay_password_input_tip_tv);
		mPasswordEt = (EditText) findViewById(R.id.pay_password_input_et);
	}
	private void addListeners() {
		mConfirmBtn.setOnClickListener(this);
		mPasswordEt.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// 圆点跟随已输入的位数；设定时没有确定按钮，输满6位即提交
				for (int i = 0; i < mPasswordPoints.length; i++) {
					mPasswordPoints[i].setVisibility(i < s.length() ? View.VISIBLE : View.INVISIBLE);
				}
				if (s.length() == 6 && "set".equals(type)) {
					confirm();
				}
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}
	private void confirm() {
		final String password = mPasswordEt.getText().toString();
		// Shorter input is rejected before any thread starts; nothing here checks for more than
		// six characters.
		if (password.length() < 6) {
			ToastUtils.show(context, "请输入6位支付密码");
			return;
		}
		new Thread() {
			@Override
			public void run() {
				int userId = UserEntity.getInstance().getUserId();
				// Example for "modify": on the first entry mOldPassword is null, so
				// verifyPassword(user, digits, null) runs; after success onConfirmed stores those
				// digits, and the second entry calls modifyPassword(user, new, old). Any type
				// other than "set" or "verify", including null, takes these last two branches.
				try {
					if ("set".equals(type)) {
						new WalletDao().setPassword(userId, password, mAuthentication);
					} else if ("verify".equals(type)) {
						new WalletDao().modifyPassword(userId, password, mAuthentication);
					} else if (mOldPassword != null) {
						new WalletDao().modifyPassword(userId, password, mOldPassword);
					} else {
						new WalletDao().verifyPassword(userId, password, null);
					}
					// Success is handed back to the main thread because onConfirmed changes views
					// and finishes the activity.
					RunTaskInMainThread(new Runnable() {
						@Override
						public void run() {
							onConfirmed(password);
						}
					});
				} catch (Exception e) {
					// On failure mOldPassword is unchanged, so the user retries the same stage
					// with the digits still in the field.
					ToastUtils.show(context, e instanceof PasswordNotOKException ? "支付密码错误" : getString(R.string.common_operate_fail));
				}
			}
		}.start();
	}
	private void onConfirmed(String password) {
		if ("modify".equals(type) && mOldPassword == null) {
			// 原密码正确，再输入新密码
			mOldPassword = password;
			// Setting empty text fires the watcher with length 0, which hides all six dots.
			mPasswordEt.setText("");
			mTipTv.setText("请输入新的6位支付密码");
		} else {
			ToastUtils.show(context, "操作成功");
			// "set" and "verify" close after one successful entry, "modify" after the second.
			finish();
		}
	}
	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.title_left_btn) {
			finish();
		} else if (id == R.id.pay_password_confirm_btn) {
			confirm();
		}
	}
}
