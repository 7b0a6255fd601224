/*
 * Logs a user in by phone number and password. The fields are checked locally, the password is
 * MD5-hashed into a JSON body, and the body is posted asynchronously with OkHttp, with nonce,
 * time, key and digest headers from initToken. Background callbacks report back through mHandler
 * codes 51, 52 and 53, which show toasts. On success the user info and login preferences are saved
 * and handleJump runs. After a delay it either returns mFromType as the result code to the caller
 * or opens HomeActivity. onCreate has to read the intent and preferences before setting up the
 * views, and set up the views before it attaches the listeners.
 */
package com.callator.smart360.view;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.NumberKeyListener;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.callator.smart360.Smart360Application;
import com.callator.smart360.assistant.model.service.AssistantServiceUtils;
import com.callator.smart360.base.BaseActivity;
import com.callator.smart360.base.BasePreferences;
import com.callator.smart360.base.HttpPostJsonRequest;
import com.callator.smart360.model.user.UserEntity;
import com.callator.smart360.util.AccessTokenUtils;
import com.callator.smart360.util.LogMgr;
import com.callator.smart360.util.Md5Util;
import com.callator.smart360.util.ToastUtils;
import com.briroto.R;

import java.io.IOException;
import java.util.Date;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends BaseActivity {

    private static final String TAG = "[LoginActivity]";

    private UserEntity mUserEntity = UserEntity.getInstance();
    private LogMgr mLogMgr = LogMgr.getInstance();
    private String flag = "";
    /**
     * Public static token fields, rewritten by initToken on each login attempt and sent as request
     * headers.
     */
    public static String mNonce = "";
    public static String mCreatedTime = "";
    public static String mKey = "";
    public static String mPrivateKey = "";
    private Button loginBtn, loginToRegBtn;
    private TextView loginForgetPasswordBtn;
    private ImageView mLoginMobileInputDeleteBtn;
    private ImageView mLoginPasswordInputDeleteBtn;
    /**
     * login input text
     */
    private EditText loginPhoneEt, loginPasswordEt;
    private int requestId;
    /**
     * 0 when started without "KEY_TO_LOGIN_TYPE_INT"; a nonzero value is returned as the result
     * code and is also used as the request code for the register and reset screens.
     */
    private int mFromType;
    private boolean hasLogin = false;
    private BasePreferences basePreferences;
    private String userName = null;
    private String passWord = null;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        getIntentData();
        setupView();
        addListeners();
    }

    private void getIntentData() {
        mFromType = getIntent().getIntExtra("KEY_TO_LOGIN_TYPE_INT", 0);
        flag = getIntent().getStringExtra("flag");
        basePreferences = new BasePreferences(getBaseContext());
        // Read before setupView, which uses it to decide whether to prefill the fields.
        hasLogin = basePreferences.getPrefBoolean("PRE_KEY_HASLOGIN", false);
    }

    /**
     * Created on the main thread, so messages from OkHttp's background callbacks show their toasts
     * on the UI thread: 51 for success, 52 for failure, and 53 for the server's error text carried
     * in obj.
     */
    private Handler mHandler = new Handler() {

        public void handleMessage(Message msg) {
            Log.i(TAG, "mHandler.handleMessage() : msg.what = " + msg.what);
            switch (msg.what) {
                case 51:
                    ToastUtils.show(getApplicationContext(), "登录成功");
                    break;
                case 52:
                    ToastUtils.show(getApplicationContext(), "登录失败");
                    break;
                case 53:
                    ToastUtils.show(getApplicationContext(), (String) msg.obj);
                    break;
            }

        }

        ;
    };

    /**
     * Builds a 32-character nonce, a creation-time string, and the trimmed phone number as key,
     * then digests all three into the private key. An exception is only logged, and any field set
     * before it keeps its new value.
     */
    private void initToken() {
        try {
            mNonce = AccessTokenUtils.generateNonceStr(32);
            mCreatedTime = AccessTokenUtils.getCreated(new Date());
            mKey = loginPhoneEt.getText().toString().trim();
            mPrivateKey = AccessTokenUtils.doPasswordDigest(mNonce, mCreatedTime, mKey);

            Log.i(TAG, "initToken() : mCreatedTime = " + mCreatedTime + ", mKey = " + mKey);

        } catch (Exception e) {
            Log.i(TAG, "initToken() : Exception = " + e);
        }

    }

    private void addListeners() {
        loginBtn.setOnClickListener(this);
        loginToRegBtn.setOnClickListener(this);
        loginForgetPasswordBtn.setOnClickListener(this);
        mLoginMobileInputDeleteBtn.setOnClickListener(this);
        mLoginPasswordInputDeleteBtn.setOnClickListener(this);
        // set monitoring of phone number input changes
        loginPhoneEt.addTextChangedListener(new TextWatcher() {
            /**
             * 这个方法是在文本被输入之前调用，所以这个方法的将要被替换的文本的位置，长度，以及替换成新的文本长度被传入，改变它的时候会立刻调用。
             */
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            /**
             * 这个方法是在文本改变的时候调用，所以在这个方法中，以及将新的文本传入，可以根据新文本长度来决定来执行什么操作。
             */
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The clear icon is shown only while the phone field has text.
                String mobileNum = s.toString();
                if (TextUtils.isEmpty(mobileNum)) {
                    mLoginMobileInputDeleteBtn.setVisibility(View.GONE);
                } else {
                    mLoginMobileInputDeleteBtn.setVisibility(View.VISIBLE);
                }
            }

            /**
             * 这个方法是在文本改变之后调用，这个方法应该是是否能保存，或者检测刚刚输入的结果符不符合某个标准。
             */
            public void afterTextChanged(Editable s) {
            }
        });
        // set monitoring of password input changes
        loginPasswordEt.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The clear icon is shown only while the password field has text.
                String pwd = s.toString();
                if (TextUtils.isEmpty(pwd)) {
                    mLoginPasswordInputDeleteBtn.setVisibility(View.GONE);
                } else {
                    mLoginPasswordInputDeleteBtn.setVisibility(View.VISIBLE);
                }
            }

            public void afterTextChanged(Editable s) {
            }
        });

        // Replaces the password field's default key listener, so typed characters outside the
        // accepted set are dropped.
        NumberKeyListener numberKeyListener = new NumberKeyListener() {
            private char[] chars = null;

            @Override
            public int getInputType() {
                return InputType.TYPE_TEXT_VARIATION_PASSWORD;
            }

            // accepts every char below 256 except tab, line feed and space
            @Override
            protected char[] getAcceptedChars() {
                // Built once on first use and cached.
                if (chars == null) {
                    // 253 is 256 minus the three excluded codes (9, 10 and 32), so the loop fills
                    // the array exactly.
                    chars = new char[253];
                    int index = 0;
                    for (int i = 0; i < 256; i++) {
                        if (i != 9 && i != 10) {
                            if (i != 32) {
                                chars[index++] = (char) i;
                            }
                        }
                    }
                }
                return chars;
            }

        };
        loginPasswordEt.setKeyListener(numberKeyListener);
    }

    private void setupView() {
        loginPhoneEt = (EditText) findViewById(R.id.login_mobile_phone_et);
        loginPasswordEt = (EditText) findViewById(R.id.login_password_et);
        loginPhoneEt.setHint("请输入手机号");
        loginPasswordEt.setHint("请输入密码,6-20位字母,数字和符号");
        loginBtn = (Button) findViewById(R.id.login_logining_btn);
        loginToRegBtn = (Button) findViewById(R.id.login_to_reg_btn);
        loginForgetPasswordBtn = (TextView) findViewById(R.id.login_reset_password_btn);
        mLoginPasswordInputDeleteBtn = (ImageView) findViewById(R.id.login_password_input_delete_btn);
        mLoginMobileInputDeleteBtn = (ImageView) findViewById(R.id.login_mobile_input_delete_btn);
        mLoginMobileInputDeleteBtn.setVisibility(View.GONE);
        mLoginPasswordInputDeleteBtn.setVisibility(View.GONE);
        loginForgetPasswordBtn.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        loginForgetPasswordBtn.setTextColor(Color.parseColor("#9B9B9B"));
        hiddenInputMethod();
        // After a successful login, the saved password is "", so only the phone number comes back
        // with real text.
        if (hasLogin) {
            userName = basePreferences.getPrefString("PRE_KEY_LOGIN_USERNAME");
            passWord = basePreferences.getPrefString("PRE_KEY_LOGIN_PASSWORD");
            if (userName != null && !(userName.equals(""))) {
                loginPhoneEt.setText(userName);
                loginPasswordEt.setText(passWord);
                Log.d(TAG, "setupView() : userName = " + userName);
                Log.d(TAG, "setupView() : end login");
            }
        }
    }

    @Override
    public void onClick(View v) {
        hiddenInputMethod();
        // Both fields are trimmed before validation, so leading and trailing spaces never count
        // toward the password length.
        String mobile = loginPhoneEt.getText().toString().trim();
        String password = loginPasswordEt.getText().toString().trim();
        int id = v.getId();
        if (id == R.id.title_left_btn) {
            finish();
        } else if (id == R.id.login_logining_btn) {
            login(mobile, password);
        } else if (id == R.id.login_to_reg_btn) {
            Intent intent = new Intent(getApplicationContext(), PhoneNumberVerifyActivity.class);
            intent.putExtra("type", "regist");
            intent.putExtra("KEY_TO_LOGIN_TYPE_INT", mFromType);
            // The login type is forwarded so the verify screen can return the same value as its
            // result code.
            startActivityForResult(intent, mFromType);
        } else if (id == R.id.login_reset_password_btn) {
            Intent intent = new Intent(getApplicationContext(), PhoneNumberVerifyActivity.class);
            intent.putExtra("type", "reset");
            intent.putExtra("KEY_TO_LOGIN_TYPE_INT", mFromType);
            startActivityForResult(intent, mFromType);
        } else if (id == R.id.login_mobile_input_delete_btn) {
            loginPhoneEt.setText("");
        } else if (id == R.id.login_password_input_delete_btn) {
            loginPasswordEt.setText("");
        }
    }

    /**
     * login
     *
     * @param mobile
     * @param password
     */
    private void login(String mobile, String password) {

        // Checks run in order and stop at the first failure. Example: "13812345678" passes, since
        // it is a 1, then 3, then nine digits, 11 in all. "12812345678" fails the second-digit
        // rule. The trimmed password must then be 6 to 20 characters long.
        if ("".equals(mobile)) {
            ToastUtils.show(getApplicationContext(), "手机号不能为空");
        } else if (!mobile.matches("^[1][34578][0-9]{9}$")) {
            ToastUtils.show(getApplicationContext(), "手机号格式不正确");
        } else if ("".equals(password)) {
            ToastUtils.show(getApplicationContext(), "密码不能为空");
        } else if (password.length() < 6) {
            ToastUtils.show(getApplicationContext(), "密码长度不能少于6位");
        } else if (password.length() > 20) {
            ToastUtils.show(getApplicationContext(), "密码长度不能大于20位");
        } else {
            doLogin();
        }
    }

    private void doLogin() {
        String mobile = loginPhoneEt.getText().toString().trim();
        String pwd = loginPasswordEt.getText().toString().trim();
        // A looser phone check on the fields' current text; any number that matched the pattern in
        // login() also passes here.
        if (TextUtils.isEmpty(mobile)) {
            ToastUtils.show(getApplicationContext(), "手机号码不能为空");
        } else if (!mobile.startsWith("1") || mobile.length() != 11) {
            ToastUtils.show(getApplicationContext(), "手机号格式不正确");
        } else {

            // Must run before the request is built, because the headers read the static fields it
            // sets.
            initToken();

            JSONObject object = new JSONObject();
            try {
                object.put("appId", HttpPostJsonRequest.REQUEST_HEAD_APPID_VALUE);
                object.put("robotId", HttpPostJsonRequest.REQUEST_HEAD_ROOTID_VALUE);
                object.put("appVersion", "1.9");
                object.put("boxVersion", "1.0.1.51");
                object.put("protocolVersion", "2.0.0.0");
                object.put("osType", "android");
                // The phone number serves as both userId and mobile, and only the MD5 of the
                // password is sent.
                object.put("userId", mobile);
                object.put("sn", "");
                JSONObject contentObj = new JSONObject();
                contentObj.put("mobile", mobile);
                contentObj.put("password", Md5Util.getMD5Str(pwd));
                object.put("content", contentObj);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            Log.i(TAG, "doLogin() : queryObject.toString() = " + object.toString());

            OkHttpClient okHttpClient = new OkHttpClient();
            MediaType JSON = MediaType.parse("application/json; charset=utf-8");
            RequestBody requestBody = RequestBody.create(JSON, object.toString());
            Request request = new Request.Builder().url("http://box.devicehub.example:8680/DeviceServer/app/login").addHeader("nonce", mNonce)
                    .addHeader("createdTime", mCreatedTime).addHeader("key", mKey).addHeader("privateKey", mPrivateKey).post(requestBody).build();

            // Callbacks run off the main thread, so UI feedback goes through mHandler.
            okHttpClient.newCall(request).enqueue(new okhttp3.Callback() {

                @Override
                public void onFailure(Call call, IOException e) {
                    Log.i(TAG, "doLogin().onFailure() : exception = " + e.toString());
                    e.printStackTrace();
                    mHandler.sendEmptyMessage(52);
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    // The body is read once. A reply without "success", or a failed reply without
                    // "errorMsg", throws JSONException and ends in message 52.
                    String res = response.body().string();
                    Log.i(TAG, "doLogin().onResponse() : res = " + res);
                    try {
                        JSONObject object = new JSONObject(res);
                        boolean result = object.getBoolean("success");
                        Log.i(TAG, "doLogin().onResponse() : result = " + result);
                        if (result) {
                            // The success toast is queued before the preferences are written and
                            // the jump begins.
                            mUserEntity.saveUserInfo(mobile, pwd, Md5Util.getMD5Str(pwd));
                            mHandler.sendEmptyMessage(51);
                            basePreferences.setPrefBoolean("PRE_KEY_HASLOGIN", true);
                            basePreferences.setPrefString("PRE_KEY_LOGIN_USERNAME", mobile);
                            // Only the username is kept for prefill; the stored password is
                            // cleared.
                            basePreferences.setPrefString("PRE_KEY_LOGIN_PASSWORD", "");
                            handleJump();
                        } else {
                            Message msg = mHandler.obtainMessage();
                            msg.obj = object.getString("errorMsg");
                            msg.what = 53;
                            mHandler.sendMessage(msg);
                        }
                    } catch (JSONException e) {
                        Log.i(TAG, "doLogin().onResponse() : exception = " + e);
                        mHandler.sendEmptyMessage(52);
                    }
                }

            });

        }
    }

    /**
     * Creates the engine, then after 200 ms either finishes with setResult(mFromType) for a caller
     * that asked for a result, or opens HomeActivity and finishes when mFromType is 0.
     */
    protected void handleJump() {

        //登录成功创建引擎
        AssistantServiceUtils.BoxEngineCreate();

        RunTaskInMainThreadDelayed(new Runnable() {

            @Override
            public void run() {
                if (mFromType != 0) {
                    setResult(mFromType);
                    finish();
                    return;
                }
                startActivity(new Intent(LoginActivity.this, HomeActivity.class));
                finish();
            }
        }, 200);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The dialog is dismissed only while the activity is not finishing, but the reference is
        // cleared either way.
        if (progressDialog != null && !(LoginActivity.this.isFinishing()))
            progressDialog.dismiss();
        progressDialog = null;
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean ret;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // The back key calls the application's onTerminate before the default back handling.
            Smart360Application.getInstance().onTerminate();
            ret = super.onKeyDown(keyCode, event);
        } else {
            ret = super.onKeyDown(keyCode, event);
        }

        return ret;
    }

}
