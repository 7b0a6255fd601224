/*
 * Final registration step: the user sets and confirms a password and picks the child's sex,
 * nickname and age, and the details are posted as JSON to a registration endpoint. onCreate reads
 * the mobile number from the intent before building the auth header values, because that number
 * becomes the key. The HTTP call runs asynchronously, and its callbacks post numbered messages to
 * a handler that shows the outcome toast. On success the activity returns mFromType as its result
 * code and finishes. The age comes from a wheel in a collapsible panel whose touch handling is
 * coordinated with the enclosing scroll view.
 */
package com.callator.smart360.view;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.NumberKeyListener;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.callator.smart360.base.BaseActivity;
import com.callator.smart360.base.HttpPostJsonRequest;
import com.callator.smart360.model.user.UserEntity;
import com.callator.smart360.util.AccessTokenUtils;
import com.callator.smart360.util.LogMgr;
import com.callator.smart360.util.Md5Util;
import com.callator.smart360.util.ToastUtils;
import com.briroto.R;

import java.io.IOException;
import java.util.Arrays;
import java.util.Date;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class RegistSetPasswordActivity extends BaseActivity {
    private static final String TAG = "RegistSetPassword";
    private static final String LOGTAG = "[RegistSetPasswordActivity]";

    private String mobile ;
    private String verifyCode ;
    private LinearLayout back;
    private Button registBtn;
    private EditText registPwdEt;
    private EditText registRePwdEt;

    private UserEntity mUserEntity = UserEntity.getInstance();
    private LinearLayout mBoyCheckLayout;
    private ImageView mBoyCheck;
    private LinearLayout mGirlCheckLayout;
    private ImageView mGirlCheck;
    private ImageView mChildIcon;
    private EditText mChildNickNameET;
    private WheelView mWheelView;
    private LinearLayout mWheelViewLayout;
    private TextView mAgeSetButton;
    private int mFromType ;
    private RelativeLayout mChildAgeLayout;
    private TextView mChildAgeHint;
    private ImageView mChildAgeArrow;
    private ScrollView mScrollViewParent;
    private LogMgr mLogMgr = LogMgr.getInstance();

    /**
     * Static, so they are shared by every instance; initToken fills them and doRegister sends them
     * as request headers, so initToken must run first.
     */
    public static String mNonce = "";
    public static String mCreatedTime = "";
    public static String mKey = "";
    public static String mPrivateKey = "";

    private boolean mIsBoy = true;
    /**
     * Labels shown on the age wheel; the chosen label itself, not its index, is sent as
     * childrenAge.
     */
    private static final String[] mAgeList = new String[] {"0-1岁","2-3岁","4-6岁","7-9岁","10-12岁","12岁以上"};
    /**
     * Defaults to the first label, so a user who never moves the wheel registers with that age.
     */
    private String mAgeStr = mAgeList[0];

    private TipDialog mTipDialog;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_regist_set_password);
        // Must run before initToken, which uses the mobile number as the key; reversing the order
        // would leave the key null.
        getIntentData();
        setupView();
        addListener();
        initToken();
    }
    private void initToken() {
        try {
            // A fresh nonce (argument 32) and the creation time are combined with the key into
            // mPrivateKey.
            mNonce = AccessTokenUtils.generateNonceStr(32);
            mCreatedTime = AccessTokenUtils.getCreated(new Date());
            mKey = mobile ;
            mPrivateKey = AccessTokenUtils.doPasswordDigest(mNonce, mCreatedTime, mKey);
            Log.i(TAG ,"initToken() : mNonce = "+mNonce
                    +", mCreatedTime = " + mCreatedTime
                    +", mKey = " + mKey);
        } catch (Exception e) {
            Log.i(TAG  , "initToken() : Exception = " + e);
        }
    }

    private void getIntentData(){
        mobile = getIntent().getStringExtra("EXTRA_KEY_USER_MOBILE_STRING");
        verifyCode = getIntent().getStringExtra("EXTRA_KEY_VERIFY_CODE_STRING");
        // Defaults to 0 when the extra is absent.
        mFromType = getIntent().getIntExtra("KEY_TO_LOGIN_TYPE_INT" , 0);
    }
    private void setupView(){
        mTipDialog = new TipDialog(this);
        // Not cancelable, so the back key cannot dismiss the dialog; onDestroy releases it.
        mTipDialog.setCancelable(false);
        back = (LinearLayout) findViewById(R.id.title_left_iv);
        registBtn = (Button) findViewById(R.id.regist_set_password_regist_btn);
        registPwdEt = (EditText) findViewById(R.id.regist_set_password_pwd_et);
        registRePwdEt = (EditText) findViewById(R.id.regist_set_password_repwd_et);
        mScrollViewParent = (ScrollView) findViewById(R.id.scrollview_parent);
        mChildIcon = (ImageView) findViewById(R.id.child_icon);
        mBoyCheckLayout = (LinearLayout) findViewById(R.id.boy_check_layout);
        mBoyCheckLayout.setOnClickListener(this);
        mBoyCheck = (ImageView) findViewById(R.id.boy_check);
        mGirlCheckLayout = (LinearLayout) findViewById(R.id.girl_check_layout);
        mGirlCheckLayout.setOnClickListener(this);
        mGirlCheck = (ImageView) findViewById(R.id.girl_check);
        mChildNickNameET = (EditText) findViewById(R.id.child_nickname_et);
        // Focus starts in the nickname field rather than in the password fields.
        mChildNickNameET.requestFocus();
        mWheelViewLayout = (LinearLayout) findViewById(R.id.wheelview_layout);
        mWheelView = (WheelView) findViewById(R.id.wheelview);
        mWheelView.setOffset(1);
        mWheelView.setItems(Arrays.asList(mAgeList));
        mWheelView.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
            @Override
            public void onSelected(int selectedIndex, String item) {
                Log.i(TAG , "mWheelView.onSelected() : selectedIndex = " + selectedIndex
                        +", item = " + item);
                // Each wheel selection updates both the value sent at registration and the visible
                // hint.
                mAgeStr = item;
                mChildAgeHint.setText(mAgeStr);
            }
        });
        mAgeSetButton = (TextView) findViewById(R.id.age_set_button);
        mAgeSetButton.setOnClickListener(this);
        mChildAgeLayout = (RelativeLayout) findViewById(R.id.child_age_layout);
        mChildAgeLayout.setOnClickListener(this);
        mChildAgeHint = (TextView) findViewById(R.id.child_age_hint);
        mChildAgeArrow = (ImageView) findViewById(R.id.child_age_arrow);
        mChildAgeArrow.setImageResource(R.drawable.arrow_down);

        // The two touch listeners work as a pair: the wheel's listener stops the scroll view from
        // taking its drags, and this one re-enables interception on the next touch of the outer
        // area. Both return false, so neither consumes the event.
        mScrollViewParent.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                findViewById(R.id.wheelview).getParent().requestDisallowInterceptTouchEvent(false); //触摸外层滚动区域时，允许父布局重新拦截触摸事件
                return false;
            }
        });
        mWheelView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                v.getParent().requestDisallowInterceptTouchEvent(true); //禁止父布局拦截，让滚轮自己处理滑动
                return false;          //不消费事件，继续正常分发
            }
        });
    }
    private void addListener(){
        back.setOnClickListener(this);
        registBtn.setOnClickListener(this);
        // One listener instance is shared by both password fields, so the accepted-character table
        // is built once and reused.
        NumberKeyListener numberKeyListener =new NumberKeyListener(){
            private char[] chars = null;
            @Override
            public int getInputType() {
                return    InputType.TYPE_TEXT_VARIATION_PASSWORD;
            }
            @Override
            protected char[] getAcceptedChars() {
                //允许输入0~255中除制表符、换行符和空格以外的所有字符
                if    (chars    == null) {
                    // 256 codes minus the three excluded ones (9, 10 and 32) is exactly 253, so n
                    // ends at 253 and the array is filled with no gaps and no overflow.
                    chars = new char[253];
                    int    n    =0;
                    for    (int    i=0;    i<256; ++i) {
                        // The empty statement still skips this index, because chars is written
                        // only in the final branch.
                        if ( i==10 || i==9) {
                            ;
                        }
                        else if(i==32){
                            continue;
                        }
                        else {
                            chars[n++] = (char) i;
                        }
                    }
                }
                return    chars;
            }
        };
        // The key listener limits which characters can be typed but checks neither length nor
        // matching; onClick does that.
        registPwdEt.setKeyListener(numberKeyListener) ;
        registRePwdEt.setKeyListener(numberKeyListener) ;
        registPwdEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String str = s.toString();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        registRePwdEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String str = s.toString();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

    }

    @Override
    public void onClick(View v) {
        // Called before the id dispatch, so it applies to every click routed here, including the
        // sex and age toggles.
        hiddenInputMethod();
        int id = v.getId();
        if (id == R.id.title_left_iv) {
            finish();
        }
        else if (id == R.id.regist_set_password_regist_btn) {
            // Both values are trimmed before the checks, so length is measured on the trimmed
            // text, and the trimmed password is the one that gets hashed.
            String pwd = registPwdEt.getText().toString().trim();
            String repwd = registRePwdEt.getText().toString().trim();
            if ("".equals(pwd)) {
                ToastUtils.show(getApplicationContext(),"密码不能为空");
                return ;
            }
            else if (pwd.length() < 6) {
                ToastUtils.show(getApplicationContext(),"密码长度不能少于6位");
                return ;
            }else if(pwd.length() > 20){
                ToastUtils.show(getApplicationContext(),"密码长度不能大于20位");
                return ;
            }


            if ("".equals(repwd)) {
                ToastUtils.show(getApplicationContext(),"重复密码不能为空");
                return ;
            }
            else if (repwd.length() < 6) {
                ToastUtils.show(getApplicationContext(),"重复密码长度不能少于6位");
                return ;
            }else if(repwd.length() > 20){
                ToastUtils.show(getApplicationContext(),"重复密码长度不能大于20位");
                return ;
            }
            // Matching is checked last, so a mismatch is reported only after both entries pass the
            // length rules.
            if (pwd.equals(repwd)) {
                doRegister(mobile , pwd);
            }
            else{
                ToastUtils.show(getApplicationContext(),"两次密码输入不一致");
                return ;
            }
        }
        else if (id == R.id.boy_check_layout) {
            // mIsBoy feeds childrenSex in doRegister; the icon and the two check marks are swapped
            // so that exactly one shows as checked.
            mIsBoy = true;
            mChildIcon.setImageResource(R.drawable.icon_boy);
            mBoyCheck.setImageResource(R.drawable.icon_check);
            mGirlCheck.setImageResource(R.drawable.icon_uncheck);
        }
        else if (id == R.id.girl_check_layout) {
            mIsBoy = false;
            mChildIcon.setImageResource(R.drawable.icon_girl);
            mBoyCheck.setImageResource(R.drawable.icon_uncheck);
            mGirlCheck.setImageResource(R.drawable.icon_check);
        }
        else if(id == R.id.age_set_button) {
            // Acts as the panel's confirm button: onSelected has already stored the age, so this
            // only collapses the wheel.
            mWheelViewLayout.setVisibility(View.GONE);
            mChildAgeArrow.setImageResource(R.drawable.arrow_down);
        }
        else if(id == R.id.child_age_layout) {
            // isShown is true only when the panel and all its ancestors are visible, so each click
            // toggles between expanded and collapsed.
            if (!mWheelViewLayout.isShown()) {
                mWheelViewLayout.setVisibility(View.VISIBLE);
                mChildAgeArrow.setImageResource(R.drawable.arrow_up);;
            }
            else{
                mWheelViewLayout.setVisibility(View.GONE);
                mChildAgeArrow.setImageResource(R.drawable.arrow_down);;
            }
        }
    }

    private void doRegister(String mobile , String pwd) {
        // The outer object carries fixed client and protocol fields with the mobile number as
        // userId; the user's own data goes in the nested content object.
        JSONObject object = new JSONObject();
        try {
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
            // The password is sent as computed by Md5Util.getMD5Str, not as typed.
            contentObj.put("password", Md5Util.getMD5Str(pwd));
            contentObj.put("childrenSex", mIsBoy ? "男" : "女");
            contentObj.put("childrenAge" , mAgeStr); ;
            contentObj.put("childrenNickName", mChildNickNameET.getText().toString().trim()) ;
            object.put("content", contentObj);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // A new client is created for each registration attempt.
        OkHttpClient okHttpClient = new OkHttpClient();
        MediaType JSON = MediaType.parse("application/json; charset=utf-8");
        RequestBody requestBody = RequestBody.create(JSON, object.toString());
        // The four header values come from the static fields set by initToken.
        Request request = new Request.Builder()
                .url("http://box.robotservice.example:8680/DeviceServer/app/reg")
                .addHeader("nonce", mNonce)
                .addHeader("createdTime", mCreatedTime)
                .addHeader("key", mKey)
                .addHeader("privateKey",  mPrivateKey)
                .post(requestBody)
                .build();
        // enqueue returns at once and the callbacks run on an OkHttp background thread, so UI work
        // is handed to mHandler by message code.
        okHttpClient.newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.i(TAG , "doRegister().onFailure() : exception = " + e.toString());
                e.printStackTrace();
                mHandler.sendEmptyMessage(52); //注册失败
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String res = response.body().string();
                Log.i(TAG, "doRegister().onResponse() : res = " + res);
                try {
                    JSONObject object = new JSONObject(res);
                    // getBoolean throws when success is missing or is not a boolean, and the catch
                    // turns that into code 52, the same as a network failure.
                    boolean result = object.getBoolean("success");
                    Log.i(TAG , "doRegister().onResponse() : result = " + result);
                    if(result) {
                        mHandler.sendEmptyMessage(51); //注册成功
                        // Called directly on the callback thread, right after code 51 is posted.
                        handleRegistSuccess();
                    } else {
                        Message msg = mHandler.obtainMessage();
                        // If errorMsg is absent, getString throws and the catch sends 52 instead.
                        msg.obj = object.getString("errorMsg");
                        msg.what = 53; //注册失败，带服务端错误信息
                        mHandler.sendMessage(msg);
                    }

                } catch (JSONException e) {
                    Log.i(TAG  , "doRegister().onResponse() : exception = " + e);
                    mHandler.sendEmptyMessage(52); //注册失败
                }
            }
        });
    }

    protected void handleRegistSuccess() {
        // Returns mFromType to the caller as the result code, then closes the screen.
        setResult(mFromType);
        finish();
    }

    /**
     * Built with the no-argument constructor while the activity is being constructed, so it is
     * tied to that thread's looper, and the toasts run there rather than on the OkHttp thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            Log.i(TAG , "mHandler.handleMessage() : msg.what = " + msg.what);
            switch (msg.what) {
                case 51: //注册成功
                    ToastUtils.show(getApplicationContext(),"注册成功") ;
                    break;
                case 53: //注册失败，显示服务端返回的错误信息
                    // msg.obj holds the server's errorMsg string, set in onResponse.
                    ToastUtils.show(getApplicationContext(), (String) msg.obj);
                    break;
                case 52: //注册失败
                    ToastUtils.show(getApplicationContext(),"注册失败");
                    break;
            }
        }
    };

    @Override
    protected void onDestroy() {
        // The dialog is dismissed only when the activity is not finishing; the reference is
        // cleared either way.
        if (mTipDialog != null && !isFinishing()) {
            mTipDialog.dismiss();
        }
        mTipDialog = null;
        super.onDestroy();
    }
}
