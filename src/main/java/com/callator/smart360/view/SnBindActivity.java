/*
 * Takes a device SN typed by the user and passes it, with the phone number from the UserEntity
 * singleton, to ChatMemberEditActivity in quick-bind mode. The screen closes itself once that
 * activity reports success. The back button, the clear button and the next button share onClick,
 * which switches on the view id.
 */
package com.callator.smart360.view;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.callator.smart360.model.user.UserEntity;
import com.briroto.R;

/**
 *  * SN号绑定界面
 * 
 */
public class SnBindActivity extends Activity implements View.OnClickListener{
	private final static String TAG = "[SnBindActivity]";
	private RelativeLayout mBackBtn;
	private RelativeLayout mEditCleanBtn;
	private Button mNextBtn;
	private EditText mSnEdit;
	private ProgressDialog mDialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sn_bind_activity);
		mBackBtn = (RelativeLayout)findViewById(R.id.back_btn);
		mBackBtn.setOnClickListener(this);
		
		mSnEdit = (EditText)findViewById(R.id.sn_edit);
		mEditCleanBtn = (RelativeLayout)findViewById(R.id.edit_clean);
		mEditCleanBtn.setOnClickListener(this);
		
		mNextBtn = (Button)findViewById(R.id.btn_next);
		mNextBtn.setOnClickListener(this);
		
		initDialog();
	}
	
	/**
	 * The spinner can be cancelled with the back key or by touching outside it. onKeyDown also
	 * dismisses it on back while it is showing.
	 */
	private void initDialog() {
        mDialog = new ProgressDialog(this);
        mDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        mDialog.setCancelable(true);
        mDialog.setCanceledOnTouchOutside(true);
        mDialog.setMessage("正在绑定...");
    }
	
	@Override
	public void onResume() {
		super.onResume();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn:
			finish();
			break;
		case R.id.edit_clean:
			mSnEdit.setText("");
			break;
		case R.id.btn_next:
			// Empty input stops here with a toast, and nothing is started.
			if (TextUtils.isEmpty(mSnEdit.getText().toString())) {
				Toast.makeText(this, "请输入设备的SN号", Toast.LENGTH_SHORT).show();
				break;
			}
			Intent intent = new Intent(this, ChatMemberEditActivity.class);
			intent.putExtra("isQuickBind", true);
			intent.putExtra("sn", mSnEdit.getText().toString());
			intent.putExtra("mobile", UserEntity.getInstance().getUserPhone());
			// onActivityResult checks for request code 502, so the two values must change
			// together.
			startActivityForResult(intent, 502);
		default:
			break;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.i(TAG, "onActivityResult() : requestCode = " + requestCode + ", resultCode = " + resultCode);
		// Only result code 1 for request 502 closes this screen. Any other result, including a
		// cancel, leaves the user here to edit the SN.
		if (requestCode == 502 && resultCode == 1) {
			finish();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	    boolean handled = false;
	    // Pressing back while the spinner is showing only closes the spinner and consumes the key,
	    // so the activity stays open. Otherwise the default handling applies.
	    if (keyCode == KeyEvent.KEYCODE_BACK && mDialog.isShowing()) {
    		mDialog.dismiss();
    		handled = true;
	    } else {
	        handled = super.onKeyDown(keyCode, event);
	   }
	   return handled;
	   }
}
