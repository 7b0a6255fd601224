/*
 * Lets a user set a new password for a mobile number passed in by the launching screen, and sends
 * it to a server. onCreate reads the intent extras and binds the two password fields and the
 * title-bar buttons. It then builds signed header values from a nonce, a timestamp and the mobile
 * number, and stores them in static fields. Tapping the finish text validates both fields, and a
 * valid pair is digested with Md5Util and posted as JSON with those headers through OkHttp. The
 * asynchronous callback reports the outcome to mHandler, which shows a toast; on success the
 * callback also stores the credentials, sets the result and finishes.
 */
package com.callator.smart360.view;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.NumberKeyListener;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.callator.smart360.base.BaseActivity;
import com.callator.smart360.base.HttpPostJsonRequest;
import com.callator.smart360.model.user.UserEntity;
import com.callator.smart360.util.AccessTokenUtils;
import com.callator.smart360.util.Md5Util;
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

public class ResetPasswordActivity extends BaseActivity
{
    private static final String TAG = "ResetPasswordActivity";

    /**
     * These are static, so every instance shares them. initToken fills them once per onCreate and
     * doReset reads them as request headers, so a reset sent later still carries the values from
     * when the screen was opened.
     */
    public static String mNonce = "";
    public static String mCreatedTime = "";
    public static String mKey = "";
    public static String mPrivateKey = "";

    private TipDialog mTipDialog = null;
    private UserEntity mUserEntity = UserEntity.getInstance();

    private String mobile = null;
    private String verifyCode = null;
    /**
     * Result code handed to setResult after a successful reset; it is 0 when the launching intent
     * did not supply it.
     */
    private int mFromType;

    private LinearLayout back;

    private ImageView resetPasswordrePwdInputDeleteBtn;
    private ImageView resetPasswordPwdInputDeleteBtn;

    private TextView resetPasswordFinishBtn;

    private EditText resetPasswordRePwdEt;
    private EditText resetPasswordPwdEt;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reset_password);
        getIntentData();
        setupView();
        addListeners();
        initToken();
    }

    private void getIntentData()
    {
        // Extras missing from the intent leave mobile and verifyCode null. mobile is later used as
        // the token key, as the userId and as the content mobile.
        mFromType = getIntent().getIntExtra(
                "KEY_TO_LOGIN_TYPE_INT",
                0);
        mobile = getIntent().getStringExtra(
                "EXTRA_KEY_USER_MOBILE_STRING");
        verifyCode = getIntent().getStringExtra(
                "EXTRA_KEY_VERIFY_CODE_STRING");
    }

    private void setupView()
    {
        mTipDialog = new TipDialog(this);
        mTipDialog.setCancelable(false);

        back = (LinearLayout) findViewById(R.id.title_left_iv);

        resetPasswordrePwdInputDeleteBtn = (ImageView) findViewById(R.id.reset_repassword_input_delete_btn);
        resetPasswordPwdInputDeleteBtn = (ImageView) findViewById(R.id.reset_password_input_delete_btn);
        // Both clear icons start hidden because the fields start empty; the text watchers in
        // addListeners show them once text is typed.
        resetPasswordrePwdInputDeleteBtn.setVisibility(View.GONE);
        resetPasswordPwdInputDeleteBtn.setVisibility(View.GONE);

        // The title bar's text view doubles as the finish button, and its click runs the
        // validation in reset.
        resetPasswordFinishBtn = (TextView) findViewById(R.id.title_left_tv);
        resetPasswordFinishBtn.setText("完成");

        resetPasswordRePwdEt = (EditText) findViewById(R.id.reset_password_repwd_et);
        resetPasswordPwdEt = (EditText) findViewById(R.id.reset_password_pwd_et);
        resetPasswordPwdEt.setHint("请设置新密码,6-20位字母、数字和符号");
        resetPasswordRePwdEt.setHint("请再次输入");
    }

    private void initToken()
    {
        try
        {
            // The nonce and timestamp are fed with the mobile number into doPasswordDigest, and
            // the result becomes the privateKey header. If any step throws, the exception is only
            // logged: fields assigned before the throw keep their new values and the rest keep
            // whatever values they held earlier.
            mNonce = AccessTokenUtils.generateNonceStr(32);
            mCreatedTime = AccessTokenUtils.getCreated(new Date());
            mKey = mobile;
            mPrivateKey = AccessTokenUtils.doPasswordDigest(mNonce,
                    mCreatedTime, mKey);
            Log.i(TAG, "initToken() : mNonce = " + mNonce
                    + ", mCreatedTime = " + mCreatedTime + ", mKey = " + mKey);
        }
        catch (Exception e)
        {
            Log.i(TAG, "initToken() : Exception = " + e);
        }
    }

    private void addListeners()
    {
        // onClick dispatches each of these views by id, which is why the activity itself is the
        // listener.
        back.setOnClickListener(this);
        resetPasswordFinishBtn.setOnClickListener(this);
        resetPasswordPwdInputDeleteBtn.setOnClickListener(this);
        resetPasswordrePwdInputDeleteBtn.setOnClickListener(this);

        // One listener instance is shared by both password fields, so its cached character table
        // is built once and used for both.
        NumberKeyListener numberKeyListener = new NumberKeyListener()
        {

            @Override
            public int getInputType()
            {
                return InputType.TYPE_TEXT_VARIATION_PASSWORD;
            }

            private char[] chars = null;

            // Accepts every character below 256 except tab, newline and space
            @Override
            protected char[] getAcceptedChars()
            {
                // The table is filled lazily on the first call. Of the 256 codes, 3 are skipped,
                // so c ends at exactly 253 and fills the array with no gaps.
                if (chars == null)
                {
                    chars = new char[253];
                    int c = 0;
                    for (int i = 0; i < 256; i++)
                    {
                        if (!(i == 9 || i == 10))
                        {
                            if (i == ' ')
                            {
                                continue;
                            }
                            chars[c++] = (char) i;
                        }
                    }
                }
                return chars;
            }
        };
        resetPasswordPwdEt.setKeyListener(numberKeyListener);
        resetPasswordRePwdEt.setKeyListener(numberKeyListener);
        // Only onTextChanged does any work here. The clear icon is visible exactly when the field
        // holds at least one character, so deleting the last character hides it again.
        resetPasswordPwdEt.addTextChangedListener(new TextWatcher()
        {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                    int count)
            {
                String resetPasswordPwdEtContent = s.toString();

                if (TextUtils.isEmpty(resetPasswordPwdEtContent))
                {
                    resetPasswordPwdInputDeleteBtn.setVisibility(View.GONE);
                }
                else
                {
                    resetPasswordPwdInputDeleteBtn.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                    int after)
            {

            }

            @Override
            public void afterTextChanged(Editable s)
            {

            }
        });

        // Mirrors the first watcher for the repeat field and its own clear icon.
        resetPasswordRePwdEt.addTextChangedListener(new TextWatcher()
        {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                    int count)
            {
                String resetPasswordRePwdEtContent = s.toString();

                if (TextUtils.isEmpty(resetPasswordRePwdEtContent))
                {
                    resetPasswordrePwdInputDeleteBtn.setVisibility(View.GONE);
                }
                else
                {
                    resetPasswordrePwdInputDeleteBtn
                            .setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                    int after)
            {
            }

            @Override
            public void afterTextChanged(Editable s)
            {
            }
        });
    }

    @Override
    public void onClick(View v)
    {
        int vId = v.getId();

        // title_left_iv is the back area and closes the screen without setting a result;
        // title_left_tv is the finish text.
        if (vId == R.id.title_left_iv)
        {
            finish();
        }
        else if (vId == R.id.title_left_tv)
        {
            // hiddenInputMethod runs before validation, so it runs whether or not the input
            // passes.
            hiddenInputMethod();
            reset();
        }
        else if (vId == R.id.reset_password_input_delete_btn)
        {
            resetPasswordPwdEt.setText("");
        }
        else if (vId == R.id.reset_repassword_input_delete_btn)
        {
            resetPasswordRePwdEt.setText("");
        }
    }

    private void reset()
    {
        // Both values are trimmed, so surrounding spaces count toward neither the length checks
        // nor the equality test.
        String resetPwd = resetPasswordPwdEt.getText().toString().trim();
        String againResetPwd = resetPasswordRePwdEt.getText().toString()
                .trim();

        // Checks run in order and stop at the first failure, each showing one toast. The new
        // password is checked for being empty, under 6 characters or over 20, then the repeat
        // field the same way, then the two are compared. For example "abc12" has length 5 and
        // fails at the second check, while two matching 8-character values reach doReset.
        if ("".equals(resetPwd))
        {
            ToastUtils.show(getApplicationContext(), "密码不能为空");
        }
        else if (resetPwd.length() < 6)
        {
            ToastUtils.show(getApplicationContext(), "密码长度不能少于6位");
        }
        else if (resetPwd.length() > 20)
        {
            ToastUtils.show(getApplicationContext(), "密码长度不能大于20位");
        }
        else if ("".equals(againResetPwd))
        {
            ToastUtils.show(getApplicationContext(), "重复密码不能为空");
        }
        else if (againResetPwd.length() < 6)
        {
            ToastUtils.show(getApplicationContext(), "重复密码长度不能少于6位");
        }
        else if (againResetPwd.length() > 20)
        {
            ToastUtils.show(getApplicationContext(), "重复密码长度不能大于20位");
        }
        else if (!resetPwd.equals(againResetPwd))
        {
            ToastUtils.show(getApplicationContext(), "两次密码输入不一致");
        }
        else
        {

            // Both strings are equal at this point, so passing the repeat value is the same as
            // passing the first.
            doReset(mobile, againResetPwd);
        }
    }

    private void doReset(final String mobile, final String pwd)
    {
        // The outer object carries fixed client fields plus userId. The content object holds the
        // mobile and the password as returned by Md5Util.getMD5Str, not the typed text.
        JSONObject object = new JSONObject();

        try
        {
            object.put("appId", HttpPostJsonRequest.REQUEST_HEAD_APPID_VALUE);
            object.put("robotId", HttpPostJsonRequest.REQUEST_HEAD_ROOTID_VALUE);
            object.put("appVersion", "1.9");
            object.put("boxVersion", "1.0.1.51");
            object.put("protocolVersion", "2.0.0.0");
            object.put("osType", "android");
            object.put("userId", mobile);
            object.put("sn", "");

            JSONObject contentObj = new JSONObject();
            contentObj.put("mobile", mobile);
            contentObj.put("password", Md5Util.getMD5Str(pwd));
            object.put("content", contentObj);
        }
        catch (JSONException e)
        {
            // If a put throws, the stack trace is printed and the request below is still sent with
            // whatever fields were added.
            e.printStackTrace();
        }

        Log.i(TAG, "doReset() : mobile = " + mobile);

        OkHttpClient okHttpClient = new OkHttpClient();

        MediaType JSON = MediaType
                .parse("application/json; charset=utf-8");
        RequestBody requestBody = RequestBody.create(JSON,
                object.toString());

        // The four header values come from the static fields set in initToken.
        final Request request = new Request.Builder()
                .url("http://api.example:8680/DeviceServer/app/forgetPassword")
                .addHeader("nonce", mNonce)
                .addHeader("createdTime", mCreatedTime)
                .addHeader("key", mKey)
                .addHeader("privateKey", mPrivateKey).post(requestBody)
                .build();

        // enqueue runs the call on an OkHttp worker thread, so results are passed to mHandler
        // instead of touching the UI here.
        okHttpClient.newCall(request).enqueue(new Callback()
        {
            @Override
            public void onFailure(Call call, IOException e)
            {
                Log.i(TAG, "doReset().onFailure() : exception = "
                        + e.toString());
                e.printStackTrace();
                mHandler.sendEmptyMessage(52);
            }

            @Override
            public void onResponse(Call call, Response response)
                    throws IOException
            {
                // The outcome depends only on the body's success flag; the HTTP status code is not
                // checked. A body that is not JSON, or that lacks a boolean success key, throws
                // JSONException and is reported as failure (52).
                String res = response.body().string();
                Log.i(TAG, "doReset().onResponse() : res = " + res);

                try
                {
                    JSONObject resObject = new JSONObject(res);
                    boolean result = resObject.getBoolean("success");

                    Log.i(TAG, "doReset().onResponse() : result = " + result);

                    if (result)
                    {
                        // On success the mobile, the typed password and its digest are saved
                        // through UserEntity. The success toast is then queued, and the screen
                        // closes with mFromType as its result code.
                        String md5Password = Md5Util.getMD5Str(pwd);
                        mUserEntity.saveUserInfo(mobile,pwd,md5Password);
                        mHandler.sendEmptyMessage(51);

                        setResult(mFromType);
                        finish();
                    }
                    else
                    {
                        mHandler.sendEmptyMessage(52);
                    }
                }
                catch (JSONException e)
                {
                    Log.i(TAG, "doReset().onResponse() : exception = "
                            + e);
                    mHandler.sendEmptyMessage(52);
                }
            }
        });
    }

    @Override
    protected void onDestroy()
    {
        // The dialog is dismissed only when the activity is not finishing, but the reference is
        // cleared in either case.
        if ((mTipDialog != null) && !this.isFinishing())
        {
            mTipDialog.dismiss();
        }

        mTipDialog = null;
        super.onDestroy();
    }

    // 51: reset succeeded, 52: reset failed
    private Handler mHandler = new Handler()
    {
        // The handler is created with the no-argument constructor while the activity is being
        // constructed, so it is bound to that thread's looper. Messages sent from the OkHttp
        // callback are handled there, which is where the toasts are shown.
        @Override
        public void handleMessage(Message msg)
        {
            Log.i(TAG, "mHandler.handleMessage() : msg.what = " + msg.what);

            switch (msg.what)
            {
                case 51:
                    ToastUtils.show(getApplicationContext(),"密码重置成功");
                    break;

                case 52:
                    ToastUtils.show(getApplicationContext(),"密码重置失败");
                    break;

                // Any other message code is ignored.
                default:
                    break;
            }
        }
    };
}
