/*
 * Collects a mobile number and a six-digit SMS code, asks the device server to send the code,
 * checks it, and then opens either the password-reset screen or the registration password screen.
 * Both server calls run as OkHttp async requests and report back by posting message codes to
 * mHandler, which shows toasts and, on a sent code, starts VerifyCodeTimer. The timer reports its
 * countdown through "VerifyCodeTimeChange" broadcasts, and the receiver uses them to lock the
 * number and relabel the send button. The token fields set by initToken when a code is requested
 * are shared static state and are reused as headers when the code is checked.
 */
package com.callator.smart360.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.callator.smart360.base.BaseActivity;
import com.callator.smart360.base.HttpPostJsonRequest;
import com.callator.smart360.exception.BaseException;
import com.callator.smart360.exception.IllegalParamException;
import com.callator.smart360.exception.MobileFormException;
import com.callator.smart360.exception.SendCodeException;
import com.callator.smart360.exception.VerifyCodeException;
import com.callator.smart360.model.user.UserEntity;
import com.callator.smart360.model.user.VerifyCodeTimer;
import com.callator.smart360.util.AccessTokenUtils;
import com.callator.smart360.util.LogMgr;
import com.callator.smart360.util.ToastUtils;
import com.briroto.R;

import java.io.IOException;
import java.util.Date;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The click listeners registered in addListeners pass this activity, so onClick receives every
 * button tap on the screen.
 */
public class PhoneNumberVerifyActivity extends BaseActivity {

	private static final String TAG = "PhoneNumberVerify";
	private LinearLayout back;
	private TextView numberVerifyNextBtn;
	private ImageView numverVerifyCodeInputDeletebtn;
	private Button numberVerifyGetCodeBtn;


	private EditText numberVerifyPhoneEt;
	private EditText numberVerifyCodeEt;
	/**
	 * Shown in place of numberVerifyPhoneEt while a countdown runs, so the number the code was
	 * sent to cannot be edited.
	 */
	private TextView numberVerifyPhoneTv;

	//"reset" for the forgotten-password flow, otherwise registration
	private String mVerifyType;
	//used as request code and result code of the next screen
	private int mFromType;
	private static final String LOGTAG = "[PhoneNumberVerifyActivity]";
	private UserEntity mUserEntity = UserEntity.getInstance();
	private LogMgr mLogMgr = LogMgr.getInstance();
	//1: reset timer, 2: register timer
	private int mTimerType;
	/**
	 * Both timer kinds send the same broadcast action, so the "type" extra is compared with
	 * mTimerType and updates for the other flow are ignored.
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			int type = intent.getIntExtra("type", 0);
			if(type == mTimerType){
				// A missing "time" extra falls back to -1 and is treated like an expired
				// countdown, which restores the clickable send button.
				int time = intent.getIntExtra("time", -1);
				if (time <= 0) {
					numberVerifyGetCodeBtn.setBackgroundResource(R.drawable.user_account_red_btn_shape);
					numberVerifyGetCodeBtn.setText("获取验证码");
					numberVerifyGetCodeBtn.setClickable(true);
					numberVerifyPhoneEt.requestFocus();
					numberVerifyPhoneTv.setVisibility(View.GONE);
					numberVerifyPhoneEt.setVisibility(View.VISIBLE);
				} else {
					// While seconds remain, the button becomes a grey, unclickable "resend (Ns)"
					// label. The phone TextWatcher checks for that label prefix so it does not
					// re-enable the button mid-countdown.
					numberVerifyGetCodeBtn.setBackgroundResource(R.drawable.grey_btn_shape);
					numberVerifyGetCodeBtn.setText("重新发送("+time+"s)");
					numberVerifyGetCodeBtn.setClickable(false);
					// The number comes from the timer rather than the edit field, so it stays the
					// one the code was sent to even if the field changed.
					numberVerifyPhoneTv.setText(VerifyCodeTimer.getCurrentMobile(mTimerType));
					numberVerifyPhoneEt.setText(VerifyCodeTimer.getCurrentMobile(mTimerType));
					numberVerifyCodeEt.requestFocus();
					numberVerifyPhoneTv.setVisibility(View.VISIBLE);
					numberVerifyPhoneEt.setVisibility(View.GONE);
				}
			}

		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_phone_number_verify);
		// getIntentData must run before setupView, because setupView reads the timer chosen by
		// mTimerType.
		getIntentData();
		setupView();
		addListeners();

	}

	/**
	 * Both OkHttp callbacks post only message codes or a mobile string here, and the UI and toast
	 * work happens in handleMessage.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			Log.i(TAG, "mHandler.handleMessage() : msg.what = " + msg.what);

			switch (msg.what) {
				case 51: {
					ToastUtils.show(getApplicationContext(),"已发送验证码");
					// msg.obj is the mobile string attached by getVerifyCodeTest through
					// obtainMessage(51, mobile), so the countdown is tied to that number.
					VerifyCodeTimer.startTimer((String) msg.obj, mTimerType);
					break;
				}
				case 52: {
					ToastUtils.show(getApplicationContext(),"验证码发送失败");
					break;
				}
				case 53: {
					ToastUtils.show(getApplicationContext(),"用户解绑成功");
					break;
				}
				case 54: {
					ToastUtils.show(getApplicationContext(),"用户解绑失败");
					break;
				}

				case 55: {
					ToastUtils.show(getApplicationContext(),"验证码校验成功");

					break;
				}
				case 56: {
					ToastUtils.show(getApplicationContext(),"验证码校验失败");

					break;
				}
				default:
					break;
			}
		}

	};

	/**
	 * Shared statics. initToken fills them when a code is requested, and nextStep sends whatever
	 * values the most recent initToken call left here.
	 */
	public static String mNonce = "";
	public static String mCreatedTime = "";
	public static String mKey = "";
	public static String mPrivateKey = "";

	/**
	 * Any exception while building the token is only logged, so the fields may keep values from an
	 * earlier request.
	 */
	private void initToken() {
		try{
			mNonce = AccessTokenUtils.generateNonceStr(32);
			mCreatedTime = AccessTokenUtils.getCreated(new Date());
			mKey = numberVerifyPhoneEt.getText().toString().trim();
			// The digest is derived from the nonce, the creation time and the typed mobile number,
			// so each code request gets a fresh value.
			mPrivateKey = AccessTokenUtils.doPasswordDigest(mNonce, mCreatedTime, mKey);
			Log.i(TAG, "initToken() : mNonce = " + mNonce
					+ ", mCreatedTime = " + mCreatedTime
					+ ", mKey = " + mKey);
		}catch (Exception e){
			Log.i(TAG, "initToken() : Exception = " + e);
		}
	}
	private void getIntentData() {
		mVerifyType = getIntent().getStringExtra("type");
		mFromType = getIntent().getIntExtra("KEY_TO_LOGIN_TYPE_INT", 0);
		// Any type other than exactly "reset", including a missing extra, selects timer 2, the
		// registration flow.
		mTimerType = "reset".equals(mVerifyType)? 1 : 2;
		Log.i(TAG, "getIntentData() : mTimerType = " + mTimerType);
	}

	private void setupView() {
		back = (LinearLayout)findViewById(R.id.title_left_iv);
		numberVerifyNextBtn = (TextView)findViewById(R.id.title_left_tv);
		numverVerifyCodeInputDeletebtn = (ImageView)findViewById(R.id.number_verify_code_input_delete_btn);
		numverVerifyCodeInputDeletebtn.setVisibility(View.GONE);
		numberVerifyNextBtn.setText("下一步");
		numberVerifyNextBtn.setTextColor((getResources().getColor(R.color.talk_form_text)));
		numberVerifyGetCodeBtn = (Button)findViewById(R.id.number_verify_get_code_btn);
		numberVerifyPhoneEt = (EditText)findViewById(R.id.number_verify_phone_et);
		numberVerifyPhoneTv = (TextView)findViewById(R.id.number_verify_phone_tv);
		numberVerifyCodeEt = (EditText)findViewById(R.id.number_verify_code_et);
		numberVerifyPhoneEt.setHint("请输入手机号");
		numberVerifyCodeEt.setHint("请输入6位短信验证码");

		// Restores state when the screen reopens during a countdown that is still running for this
		// flow, so the user cannot request another code early.
		int time = VerifyCodeTimer.getCurrentTime(mTimerType);
		if(time <= 0){
			numberVerifyGetCodeBtn.setBackgroundResource(R.drawable.grey_btn_shape);
			numberVerifyGetCodeBtn.setText("获取验证码");
			// With no countdown running, the button starts grey and disabled. It is enabled only
			// once the phone TextWatcher sees a valid number.
			numberVerifyGetCodeBtn.setClickable(false);
			numberVerifyPhoneEt.requestFocus();
			numberVerifyPhoneTv.setVisibility(View.GONE);
			numberVerifyPhoneEt.setVisibility(View.VISIBLE);
		}else {
			numberVerifyGetCodeBtn.setBackgroundResource(R.drawable.grey_btn_shape);
			numberVerifyGetCodeBtn.setText("重新发送("+time+"s)");
			numberVerifyGetCodeBtn.setClickable(false);
			numberVerifyPhoneTv.setText(VerifyCodeTimer.getCurrentMobile(mTimerType));
			numberVerifyPhoneEt.setText(VerifyCodeTimer.getCurrentMobile(mTimerType));
			numberVerifyCodeEt.requestFocus();
			numberVerifyPhoneTv.setVisibility(View.VISIBLE);
			numberVerifyPhoneEt.setVisibility(View.GONE);
		}
		// Registered here and unregistered in onDestroy. Calling setupView a second time would
		// register the same receiver twice.
		registerReceiver(receiver,new IntentFilter("VerifyCodeTimeChange"));
	}
	private void addListeners() {
		back.setOnClickListener(this);
		numberVerifyGetCodeBtn.setOnClickListener(this);
		numberVerifyNextBtn.setOnClickListener(this);
		numverVerifyCodeInputDeletebtn.setOnClickListener(this);

		// Both action buttons start disabled, and the two TextWatchers below decide when each one
		// becomes clickable.
		numberVerifyNextBtn.setClickable(false);
		numberVerifyGetCodeBtn.setClickable(false);
		numberVerifyPhoneEt.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				String mobile = s.toString().trim();
				// Skipped while the button shows the countdown label set by the receiver or
				// setupView, so typing cannot unlock it before the timer ends.
				if(!numberVerifyGetCodeBtn.getText().toString().startsWith("重新发送")) {
					boolean clickable = false;
					// Accepts 11 digits that start with 1 and whose second digit is 3, 4, 5, 7 or
					// 8. For example, 13800000000 matches, while 12800000000 and a 10-digit number
					// do not.
					if (!TextUtils.isEmpty(mobile) && mobile.matches("^[1][34578][0-9]{9}$")) {
						clickable = true;
					}
					if (clickable) {
						numberVerifyGetCodeBtn.setBackgroundResource(R.drawable.user_account_red_btn_shape);
					} else {
						numberVerifyGetCodeBtn.setBackgroundResource(R.drawable.grey_btn_shape);
					}
					numberVerifyGetCodeBtn.setClickable(clickable);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		numberVerifyCodeEt.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				String verifyCode = s.toString().trim();
				// The clear icon is shown only while the code field has non-whitespace text.
				// Tapping it empties the field through onClick.
				if(TextUtils.isEmpty(verifyCode)){
					numverVerifyCodeInputDeletebtn.setVisibility(View.GONE);

				}else {
					numverVerifyCodeInputDeletebtn.setVisibility(View.VISIBLE);
				}
				// Next is enabled only when both fields are valid. This check runs only when the
				// code field changes, not when the phone field changes.
				String mobile = numberVerifyPhoneEt.getText().toString().trim();
				boolean clickable = false;
				if(TextUtils.isEmpty(mobile)){
					clickable = false;

				}else if(!mobile.matches("^[1][34578][0-9]{9}$")){
					clickable = false;
				}else if(TextUtils.isEmpty(verifyCode)){
					clickable = false;
				}else if(verifyCode.length()!=6){
					clickable = false;
				}else {
					clickable = true;
				}

				if (clickable) {
					numberVerifyNextBtn.setTextColor((getResources().getColor(R.color.top_bg_color)));
				} else {
					numberVerifyNextBtn.setTextColor((getResources().getColor(R.color.talk_form_text)));
				}
				numberVerifyNextBtn.setClickable(clickable);

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});


	}



	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a result whose request code and result code both equal mFromType closes this
		// screen. For example, with mFromType 3 a result of 3 returns 3 to the caller, while any
		// other result leaves the user here.
		if (requestCode == mFromType && resultCode == mFromType) {
			setResult(mFromType);
			finish();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onClick(View v) {
		// The keyboard is hidden before any action so toasts and the next screen are not covered.
		hiddenInputMethod();
		int id = v.getId();
		if (id == R.id.title_left_iv) {
			finish();
		} else if (id == R.id.title_left_tv) {
			String mobile = numberVerifyPhoneEt.getText().toString().trim();
			String verifyCode = numberVerifyCodeEt.getText().toString().trim();
			// These checks repeat the TextWatcher rules and show a specific toast for the first
			// one that fails. Only fully valid input reaches nextStep.
			if (TextUtils.isEmpty(mobile)) {
				ToastUtils.show(getApplicationContext(), "手机号码不能为空");
			} else if (!mobile.matches("^[1][34578][0-9]{9}$")) {
				ToastUtils.show(getApplicationContext(), "手机号格式不正确");
			} else if (TextUtils.isEmpty(verifyCode)) {
				ToastUtils.show(getApplicationContext(), "验证码不能为空");
			} else if (verifyCode.length() != 6) {
				ToastUtils.show(getApplicationContext(), "验证码输入不正确");
			} else {
				nextStep();
			}
		} else if (id == R.id.number_verify_get_code_btn) {
			hiddenInputMethod();
			// Tapping the send button issues the direct HTTP request built in getVerifyCodeTest.
			getVerifyCodeTest();
		} else if (id == R.id.number_verify_code_input_delete_btn) {
			// Clearing the field fires the code TextWatcher, which hides this icon again and
			// disables Next.
			numberVerifyCodeEt.setText("");
		}
	}
	private void next() {
		final String mobile = numberVerifyPhoneEt.getText().toString().trim();
		final String verifyCode = numberVerifyCodeEt.getText().toString().trim();
		showProgressDialogCanCancel(R.string.common_update_data);
		UserEntity.getInstance().checkVerifyCode(mobile, verifyCode, new UserEntity.IEntityNotifyCallbk() {
			@Override
			public void onEvent(int eventId, Object obj) {
				dismissProgressDialog();
				Intent intent;
				switch (eventId) {
					case 30: {
						if("reset".equals(mVerifyType)){
							intent = new Intent(getApplicationContext(), ResetPasswordActivity.class);
							intent.putExtra("KEY_TO_LOGIN_TYPE_INT", mFromType);
							intent.putExtra("EXTRA_KEY_USER_MOBILE_STRING", mobile);
							intent.putExtra("EXTRA_KEY_VERIFY_CODE_STRING", verifyCode);
							startActivityForResult(intent, mFromType);
						}else {
							intent = new Intent(getApplicationContext(), RegistSetPasswordActivity.class);
							intent.putExtra("KEY_TO_LOGIN_TYPE_INT", mFromType);
							intent.putExtra("EXTRA_KEY_USER_MOBILE_STRING", mobile);
							intent.putExtra("EXTRA_KEY_VERIFY_CODE_STRING", verifyCode);
							startActivityForResult(intent, mFromType);
						}
						break;
					}
					case 40: {
						Exception e = (Exception) obj;
						String msg = getString(R.string.common_network_exception);
						if (e instanceof VerifyCodeException) {
							msg = "验证码校验失败";
						} else if (e instanceof MobileFormException) {
							msg = "手机号格式不正确";
						} else if (e instanceof IllegalParamException) {
							msg = "非法参数";
						} else if (e instanceof BaseException) {
							msg = "操作失败";
						}
						ToastUtils.show(getApplicationContext(), msg);
						break;
					}
					default:
						break;
				}
			}
		});
	}
	private void nextStep() {
		final String mobile = numberVerifyPhoneEt.getText().toString().trim();
		final String verifyCode = numberVerifyCodeEt.getText().toString().trim();
		// Same envelope as the fetch request, with the typed code added under "content" next to
		// the mobile number.
		JSONObject queryObject = new JSONObject();
		try {
			queryObject.put("appId", HttpPostJsonRequest.REQUEST_HEAD_APPID_VALUE);
			queryObject.put("robotId", HttpPostJsonRequest.REQUEST_HEAD_ROOTID_VALUE);
			queryObject.put("appVersion", "1.9");
			queryObject.put("boxVersion", "1.0.1.51");
			queryObject.put("protocolVersion", "2.0.0.0");
			queryObject.put("osType", "android");
			queryObject.put("userId", mobile);
			queryObject.put("sn", "");
			JSONObject contentObject = new JSONObject();
			contentObject.put("mobile", mobile);
			contentObject.put("verifyCode", verifyCode);
			queryObject.put("content", contentObject);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Log.i(TAG, "nextStep() : queryObject.toString() = " + queryObject.toString());
		// Builds a new OkHttpClient for each call instead of sharing one.
		OkHttpClient mOkHttpClient = new OkHttpClient();



		MediaType JSON = MediaType.parse("application/json; charset=utf-8");
		RequestBody body = RequestBody.create(JSON, queryObject.toString());
		// The token headers are not recomputed here. They come from the last initToken call made
		// when a code was requested.
		Request request = new Request.Builder()
				.url("http://device-server.example:8680/DeviceServer/checkVerifyCode")
				.addHeader("nonce", mNonce)
				.addHeader("createdTime", mCreatedTime)
				.addHeader("key", mKey)
				.addHeader("privateKey", mPrivateKey)
				.post(body)
				.build();
		Call call = mOkHttpClient.newCall(request);
		call.enqueue(new Callback() {
			@Override
			public void onFailure(Call call, IOException e) {
				Log.i(TAG, "nextStep().onFailure() : exception = " + e.toString());
				e.printStackTrace();
				// A network failure and a server reply with "success" false both end in the same
				// failure toast through message 56.
				mHandler.sendEmptyMessage(56);
			}

			@Override
			public void onResponse(Call call, Response response) throws IOException {
				String res = response.body().string();
				Log.i(TAG, "nextStep().onResponse() : res = " + res);
				try{
					JSONObject object = new JSONObject(res);
					// getBoolean throws JSONException when "success" is missing or not a boolean,
					// and the catch below turns that into message 56.
					boolean result = object.getBoolean("success");
					Log.i(TAG, "nextStep().onResponse() : result = " + result);
					if(result){
						mHandler.sendEmptyMessage(55);
						Intent intent = null;
						Log.i(TAG, "nextStep().onResponse() : mTimerType = " + mTimerType);
						// Timer type 1 comes from the "reset" type extra, so the branch matches
						// the flow chosen in getIntentData.
						if(mTimerType == 1){
							intent = new Intent(getApplicationContext(), ResetPasswordActivity.class);
						}else {
							intent = new Intent(getApplicationContext(), RegistSetPasswordActivity.class);
						}
						intent.putExtra("KEY_TO_LOGIN_TYPE_INT", mFromType);
						intent.putExtra("EXTRA_KEY_USER_MOBILE_STRING", mobile);
						intent.putExtra("EXTRA_KEY_VERIFY_CODE_STRING", verifyCode);
						// mFromType is both the request code and the forwarded extra, so
						// onActivityResult can recognise the result this screen should pass on.
						startActivityForResult(intent, mFromType);
					} else {
						mHandler.sendEmptyMessage(56);
					}
				}catch (org.json.JSONException e){
					Log.i(TAG, "nextStep().onResponse() : exception = " + e);
					mHandler.sendEmptyMessage(56);
				}
			}
		});

	}


	private void getVerifyCode() {
		final String mobile = numberVerifyPhoneEt.getText().toString().trim();
		String verifyCode = numberVerifyCodeEt.getText().toString().trim();

		if (TextUtils.isEmpty(mobile)) {
			ToastUtils.show(getApplicationContext(), "手机号码不能为空");
		} else if (mobile.startsWith("1") && (mobile.length() == 11)) {

			showProgressDialogCanCancel(R.string.common_update_data);
			mUserEntity.sendVerifyCode(mobile, new UserEntity.IEntityNotifyCallbk() {
				@Override
				public void onEvent(int eventId, final Object obj) {
					dismissProgressDialog();
					switch(eventId) {
						case 3: {
							ToastUtils.show(getApplicationContext(),"验证码已发送");
							VerifyCodeTimer.startTimer(mobile, mTimerType);
							break;
						}
						case 4: {
							mLogMgr.e(LOGTAG, "==>PhoneNumberVerifyActivity::" +
									"getVerifyCode()::getVerifyCode exception:" + obj);
							Exception e = (Exception) obj;
							String msg = getString(R.string.common_network_exception);
							if (e instanceof SendCodeException) {
								msg = "验证码发送失败";
							}  else if (e instanceof MobileFormException) {
								msg = "手机号格式不正确";
							} else if (e instanceof IllegalParamException) {
								msg = "非法参数";
							}  else if (e instanceof BaseException) {
								msg = "操作失败";
							}
							ToastUtils.show(getApplicationContext(),msg);

							break;
						}
						default:
							break;
					}
				}
			});

		} else {
			ToastUtils.show(getApplicationContext(),"手机号格式不正确");
		}
	}
	/**
	 * Requests an SMS code straight from the server. initToken runs first so the request carries
	 * fresh token headers.
	 */
	private void getVerifyCodeTest() {
		final String mobile = numberVerifyPhoneEt.getText().toString().trim();
		String verifyCode = numberVerifyCodeEt.getText().toString().trim();

		if (TextUtils.isEmpty(mobile)) {
			ToastUtils.show(getApplicationContext(), "手机号码不能为空");
		} else if (mobile.startsWith("1") && (mobile.length() == 11)) {

			initToken();
			JSONObject queryObject = new JSONObject();
			try {
				queryObject.put("appId", HttpPostJsonRequest.REQUEST_HEAD_APPID_VALUE);
				queryObject.put("robotId", HttpPostJsonRequest.REQUEST_HEAD_ROOTID_VALUE);
				queryObject.put("appVersion", "1.9");
				queryObject.put("boxVersion", "1.0.1.51");
				queryObject.put("protocolVersion", "2.0.0.0");
				queryObject.put("osType", "android");
				queryObject.put("userId", mobile);
				queryObject.put("sn", "");
				JSONObject contentObject = new JSONObject();
				contentObject.put("mobile", mobile);
				// The body is a JSON envelope of app and device identifiers, with the user's
				// mobile both as userId and inside "content".
				queryObject.put("content", contentObject);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			Log.i(TAG, "getVerifyCodeTest() : queryObject.toString() = " + queryObject.toString());
			OkHttpClient mOkHttpClient = new OkHttpClient();



			MediaType JSON = MediaType.parse("application/json; charset=utf-8");
			RequestBody body = RequestBody.create(JSON, queryObject.toString());
			Request request = new Request.Builder()
					.url("http://device-server.example:8680/DeviceServer/fetchVerifyCode")
					.addHeader("nonce", mNonce)
					.addHeader("createdTime", mCreatedTime)
					.addHeader("key", mKey)
					.addHeader("privateKey", mPrivateKey)
					.post(body)
					.build();
			Call call = mOkHttpClient.newCall(request);
			call.enqueue(new Callback() {
				@Override
				public void onFailure(Call call, IOException e) {
					Log.i(TAG, "getVerifyCodeTest().onFailure() : exception = " + e.toString());
					e.printStackTrace();
					mHandler.sendEmptyMessage(52);
				}

				@Override
				public void onResponse(Call call, Response response) throws IOException {
					String res = response.body().string();
					Log.i(TAG, "getVerifyCodeTest().onResponse() : res = " + res);
					try{
						JSONObject object = new JSONObject(res);
						boolean result = object.getBoolean("success");
						Log.i(TAG, "getVerifyCodeTest().onResponse() : result = " + result);
						if(result){
							// On success the mobile is attached to the message so the handler
							// starts the countdown for that exact number.
							mHandler.obtainMessage(51, mobile).sendToTarget();
						} else {
							mHandler.sendEmptyMessage(52);
						}
					}catch (org.json.JSONException e){
						Log.i(TAG, "getVerifyCodeTest().onResponse() : exception = " + e);
						// A reply that is not JSON or has no boolean "success" field is reported
						// as a failed send.
						mHandler.sendEmptyMessage(52);
					}
				}
			});

		} else {
			ToastUtils.show(getApplicationContext(),"手机号格式不正确");
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Balances the registerReceiver call in setupView.
		unregisterReceiver(receiver);
	}
}
