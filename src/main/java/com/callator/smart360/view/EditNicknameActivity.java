/*
 * Edits the user's nickname, prefilled from the "EXTRA_KEY_NICKNAME_STRING" extra. On save the
 * trimmed text must be 2 to 30 characters long; it is then sent through UserEntity.setUserInfo. On
 * success the new name goes back to the caller under the same extra key with RESULT_OK, and the
 * activity finishes. A clear button shows only while the field holds text.
 */
package com.callator.smart360.view;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.briroto.R;

import com.callator.smart360.base.BaseActivity;
import com.callator.smart360.model.user.User;
import com.callator.smart360.model.user.UserEntity;
import com.callator.smart360.util.ToastUtils;

public class EditNicknameActivity extends BaseActivity {

	private LinearLayout back;
	private EditText editNameEt;
	private TextView editNameSaveBtn;
	private ImageView nameInputDeleteBtn;
	private String mNickname;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_nickname);
		// Order matters: addListeners attaches the text watcher before initData fills the field,
		// so a non-empty nickname makes the clear button visible at once.
		getIntentData();
		setupView();
		addListeners();
		initData();
	}

	private void initData() {
		editNameEt.setText(mNickname == null ? "" : mNickname);
		// setSelection runs only for a non-null nickname, since the length of null cannot be
		// taken; it puts the caret after the last character.
		if (mNickname != null) {
			editNameEt.setSelection(mNickname.length());
		}
	}

	@Override
	public void onClick(View v) {
		int viewId = v.getId();
		if (viewId == com.briroto.R.id.title_left_iv) {
			finish();
		} else if (viewId == com.briroto.R.id.title_right_tv_btn) {
			// hiddenInputMethod is called before validation, so it runs even when modify stops at
			// an error toast.
			hiddenInputMethod();
			modify();
		} else if (viewId == com.briroto.R.id.edit_nickname_name_input_delete_btn) {
			editNameEt.setText("");
		}
	}

	private void modify() {

		// Validation uses the trimmed text: "  a  " becomes "a", length 1, and gets the too-short
		// toast. Length counts UTF-16 units, so 30 Chinese characters pass.
		final String name = editNameEt.getText().toString().trim();
		if (TextUtils.isEmpty(name)) {
			ToastUtils.show(getApplicationContext(), "输入不能为空");
			return;
		}

		// The upper limit is checked before the lower one. Each failed check shows its toast and
		// returns without sending a request.
		if (name.length() > 30) {
			ToastUtils.show(getApplicationContext(), "昵称不能超过30位字符");
			return;
		}

		if (name.length() < 2) {
			ToastUtils.show(getApplicationContext(), "昵称不能少于2位字符");
			return;
		}

		// Only the current user id and the new name are set on the User passed to UserEntity.
		User user = new User();
		user.setId(UserEntity.getInstance().getUserId());
		user.setName(name);
		showProgressDialogCanCancel(com.briroto.R.string.common_setting_toast);
		UserEntity.getInstance().setUserInfo(user, new UserEntity.IEntityNotifyCallbk() {
			@Override
			public void onEvent(int type, Object param) {
				// Dismissed before the switch, so the dialog closes for every callback type.
				dismissProgressDialog();
				switch (type) {
				case CALLBACK_TYPE_SET_USER_INFO_SUCCESS: { // saved
					Intent intent = new Intent();
					intent.putExtra("EXTRA_KEY_NICKNAME_STRING", name);
					// The caller gets the trimmed name, not the raw field text.
					setResult(RESULT_OK, intent);
					finish();
				}
					break;

				case CALLBACK_TYPE_SET_USER_INFO_EXCEPTION: { // failed
					ToastUtils.show(getApplicationContext(), "操作失败");
				}
					break;

				case CALLBACK_TYPE_IS_MASK_WORD: { // illegal characters
					ToastUtils.show(getApplicationContext(), "字符非法");
				}
					break;
				}
			}
		});

	}

	private void setupView() {
		back = (LinearLayout) findViewById(com.briroto.R.id.title_left_iv);
		nameInputDeleteBtn = (ImageView) findViewById(com.briroto.R.id.edit_nickname_name_input_delete_btn);
		// Hidden at start; the text watcher added in addListeners shows it once the field is
		// non-empty.
		nameInputDeleteBtn.setVisibility(View.GONE);
		editNameEt = (EditText) findViewById(com.briroto.R.id.edit_nickname_name_et);
		editNameSaveBtn = (TextView) findViewById(com.briroto.R.id.title_right_tv_btn);
		editNameSaveBtn.setText("保存");
		editNameEt.requestFocus();
	}

	private void addListeners() {
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				EditNicknameActivity.this.finish();
			}
		});
		editNameEt.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

				if (TextUtils.isEmpty(s)) {
					nameInputDeleteBtn.setVisibility(View.GONE);
				} else {
					nameInputDeleteBtn.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		editNameSaveBtn.setOnClickListener(this);
		nameInputDeleteBtn.setOnClickListener(this);
	}

	private void getIntentData() {
		mNickname = getIntent().getStringExtra("EXTRA_KEY_NICKNAME_STRING");
	}
}
