/*
 * Lets the user rename either a whole power strip or one socket on it, picked by the isDev intent
 * extra, and pushes the change to the server. onCreate reads the extras, builds the view, wires
 * listeners, then loads the current name from the SDK device object. On save the new name is first
 * written into the local SDK device. Its access info is then serialised and sent through
 * SmartSocketBiz.updateDevice. oldSocketName, captured in initData, is the state shared with the
 * update callback, which writes it back into the device if the update fails.
 */
package com.callator.smart360.assistant.smarthome;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.callator.smart360.base.BaseActivity;
import com.callator.smart360.exception.BaseException;
import com.callator.smart360.exception.UserIdIsNullException;
import com.callator.smart360.util.LogMgr;
import com.callator.smart360.util.ToastUtils;
import com.briroto.R;
import com.ws.sdk.WsSdk;
import com.ws.up.frame.UniId;

public class SmartSocketRenameActivity extends BaseActivity {
	private static final String TAG = "SmartSocketRenameActivity";
	private EditText nameEt;
	private Button saveBtn;
	private ImageView inputDelete;
	private UniId devUniId;
	private int whichSocket;
	private String  oldSocketName;
	private TextView tipTv;
	private boolean isDev;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_smart_socket_rename);
		// A missing or negative device id ends the activity at once, so no view or SDK call is
		// made for an unknown device.
		if (getIntentData()) {
			setupView();
			addListeners();
			initData();
		} else {
			finish();
		}
	}
	/**
	 * In socket mode the name comes from the device's socket name array at whichSocket. A missing
	 * array or an index such as the default -1 throws, is swallowed, and leaves the name empty.
	 */
	private void initData(){
		// Starts empty so both the edit box and a later rollback have a non-null value even when
		// no name could be read.
		oldSocketName = "";
		if(isDev){
			oldSocketName = WsSdk.getDevManager().getDevice(devUniId).getName();
		}else{
			String [] names = WsSdk.getDevManager().getDevice(devUniId).getSocketNames();
			try {
				oldSocketName = names[whichSocket];
			} catch (Exception e) {
			}
		}		
		nameEt.setText(oldSocketName);
		if(!TextUtils.isEmpty(oldSocketName)){
			// Puts the cursor after the loaded text, for example at 5 for a five-character name;
			// skipped for an empty name.
			nameEt.setSelection(oldSocketName.length());		
		}
	}
	/**
	 * Returns true only when the id extra is 0 or more. The socket position is read but not
	 * checked here; it stays -1 when absent.
	 */
	private boolean getIntentData() {
		boolean isVailDev = false;
		isDev = getIntent().getBooleanExtra("isDev",false);		
		long longId = getIntent().getLongExtra("EXTRA_KEY_SMART_SOCKET_ID", -1);
		LogMgr.getInstance().i(TAG, TAG + "::getIntentData()::uniId long:"+longId);
		whichSocket =  getIntent().getIntExtra("EXTRA_KEY_SMART_SOCKET_POSITION", -1);		
		LogMgr.getInstance().i(TAG, TAG + "::getIntentData()::position:"+whichSocket);
		if (longId > -1) {
			isVailDev = true;
			devUniId = new UniId(longId);
		}
		return isVailDev;
	}
	private void addListeners() {
		nameEt.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Because addListeners runs before initData, the setText of the loaded name also
				// fires this watcher. The clear button hidden in setupView therefore appears
				// whenever a non-empty old name is shown.
				if (TextUtils.isEmpty(s)) {
					inputDelete.setVisibility(View.GONE);
				} else {
					inputDelete.setVisibility(View.VISIBLE);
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
		// The activity is the click listener for both views; onClick tells them apart by view id.
		saveBtn.setOnClickListener(this);
		inputDelete.setOnClickListener(this);
	}

	private void setupView() {
		tipTv = (TextView) findViewById(R.id.smart_socket_rename_name_tip_tv);
		if(isDev){
			initTitle("返回", "插排名称");
			tipTv.setText("插排名称");
		}else{
			initTitle("返回", "插槽名称");
			tipTv.setText("插槽名称");
		}
		saveBtn = (Button) findViewById(R.id.smart_socket_rename_save_btn);
		inputDelete = (ImageView) findViewById(R.id.smart_socket_rename_input_deletebtn);
		nameEt = (EditText) findViewById(R.id.smart_socket_rename_name_et);
		inputDelete.setVisibility(View.GONE);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.title_left_btn) {
			finish();
		} else if (id == R.id.smart_socket_rename_save_btn) {
			hiddenInputMethod();
			modify();
		} else if (id == R.id.smart_socket_rename_input_deletebtn) {
			nameEt.setText("");
		}
	}

	private void modify() {
		// Input is trimmed, so a name of only spaces is rejected as empty.
		String name = nameEt.getText().toString().trim();
		if (TextUtils.isEmpty(name)) {
			ToastUtils.show(getApplicationContext(), "输入不能为空");
		} else {
			// The new name is set on the local SDK device before its access info is taken, so the
			// serialised info already carries it.
			if(isDev){
				WsSdk.getDevManager().getDevice(devUniId).setName(name);
				LogMgr.getInstance().i(TAG, TAG + "::modify()::name:"+name);
			}else{
				WsSdk.getDevManager().getDevice(devUniId).setSocketName(name, whichSocket);
				LogMgr.getInstance().i(TAG, TAG + "::modify()::SocketName:"+name);
			}			
			showProgressDialogCanCancel(R.string.common_setting_toast);
			String deviceInfo = WsSdk.getDevManager().getDeviceAccessInfo(devUniId)
					.toString();
			LogMgr.getInstance().i(TAG, TAG + "::modify()::deviceInfo:"+deviceInfo);
			SmartSocketBiz.getInstance().updateDevice(deviceInfo, new SmartSocketBiz.ISmartSocketCallbk() {
                @Override
				public void onEvent(int type, Object param) {				
					// The progress dialog is closed for every callback type; types other than the
					// two handled below do nothing else.
					dismissProgressDialog();
					switch (type) {
					case CALLBACK_TYPE_ADD_OR_UPDATE_DEVICE_SUCCESS:						
						ToastUtils.show(context, "修改成功");										
						// Closing is posted 100 ms later on the main thread instead of calling
						// finish directly.
						RunTaskInMainThreadDelayed(new Runnable() {		
							@Override
							public void run() {
								finish();									
							}
						}, 100);						
						break;
					// Only the field that was changed is rolled back: the device name in isDev
					// mode, otherwise the socket at whichSocket.
					case CALLBACK_TYPE_ADD_OR_UPDATE_DEVICE_EXCEPTION:
                        // restore the previous name locally since the update failed
                        if(isDev){
                        	WsSdk.getDevManager().getDevice(devUniId).setName(oldSocketName);
                        }else{
                        	WsSdk.getDevManager().getDevice(devUniId).setSocketName(oldSocketName, whichSocket);
                        }	
						String msg = getString(R.string.common_operate_fail);
						// The callback parameter is taken to be an Exception.
						// UserIdIsNullException is tested before BaseException, so it gets its own
						// message even if it is also a BaseException. Other exceptions keep the
						// generic failure text.
						Exception e = (Exception) param;
						if (e instanceof UserIdIsNullException) {
							msg = "您还没有登录";
						} else if (e instanceof BaseException) {
							msg = e.getMessage();
						}
						ToastUtils.show(context, msg);
						break;
					}
				}
			});			
		}
	}

}
