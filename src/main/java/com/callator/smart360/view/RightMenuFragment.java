package com.callator.smart360.view;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.callator.smart360.base.HttpPostJsonRequest;
import com.callator.smart360.model.msg.MessageBiz;
import com.callator.smart360.assistant.devicemanager.BoxAssistantActivity;
import com.callator.smart360.model.user.UserEntity;
import com.briroto.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class RightMenuFragment extends Fragment implements View.OnClickListener{
    private static final String TAG = "RightMenuFragment";
    private LinearLayout rightMenuMyOrderBtn, rightMenuMyWalletBtn, rightMenuMsgCenterBtn;
    private LinearLayout rightMenuAssistantBtn, rightMenuSetBtn, rightMenuLogOrRegBtn;
    private ImageView rightMenuEditBtn;
    private ImageView newUpdateLogIv;
    private TextView rightMenuNewMsgTv;
    private LinearLayout mManualBtn, mQuestionBtn, mWifiSetBtn;

    private DisplayImageOptions options;
    // 电话弹框
    private Dialog mPhoneDialog ;
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("BROADCAST_ACTION_PUSH_MESSAGE")) {
                // 跟新显示
                changeViewWithData();
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_right_menu, null);
        setupView(v);
        addListeners();
        changeViewWithData();
        return v;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onStart() {
        super.onStart();
        getActivity().registerReceiver(receiver, new IntentFilter("BROADCAST_ACTION_PUSH_MESSAGE"));
    }

    @Override
    public void onResume() {
        super.onResume();
        changeViewWithData();
    }

    @Override
    public void onStop() {
        super.onStop();
        getActivity().unregisterReceiver(receiver);
    }

    // 跟新按钮
    private void changeViewWithData() {
        if (UserEntity.getInstance().isLogin()) {
            rightMenuLogOrRegBtn.setVisibility(View.GONE);
        } else {
            rightMenuLogOrRegBtn.setVisibility(View.VISIBLE);
        }
        String imgUrl = UserEntity.getInstance().getUserImgUrl();
        Log.i(TAG, "changeViewWithData() : imgUrl = " + imgUrl);
        if (!TextUtils.isEmpty(imgUrl)) {
            imageLoader.displayImage(imgUrl, rightMenuEditBtn, options);
        } else {
            loadUserInfo();
        }
        int newMsgCount = MessageBiz.getInstance().getNewMessageCount();
        if (newMsgCount > 0) {
            if (newMsgCount >= 100) {
                rightMenuNewMsgTv.setText("...");
            } else {
                rightMenuNewMsgTv.setText("" + newMsgCount);
            }
            rightMenuNewMsgTv.setVisibility(View.VISIBLE);
        } else {
            rightMenuNewMsgTv.setVisibility(View.GONE);
        }
    }

    private void loadUserInfo() {
        JSONObject object = new JSONObject();
        try {
            object.put("appId", HttpPostJsonRequest.REQUEST_HEAD_APPID_VALUE);// 应用id
            object.put("robotId", HttpPostJsonRequest.REQUEST_HEAD_ROOTID_VALUE);// 使用设备id
            object.put("appVersion", "1.9");// 软件相关版本信息
            object.put("boxVersion", "1.0.1.51");// 设备相关版本信息
            object.put("protocolVersion", "2.0.0.0");// 设备相关协议信息
            object.put("osType", "android");// 操作系统类型
            object.put("userId", UserEntity.getInstance().getUserPhone());// 用户id
            object.put("sn", "");
            JSONObject contentObj = new JSONObject();
            contentObj.put("mobile", UserEntity.getInstance().getUserPhone());
            object.put("content", contentObj);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Log.i(TAG, "loadUserInfo() : queryObject.toString() = " + object.toString());
        OkHttpClient okHttpClient = new OkHttpClient();
        MediaType JSON = MediaType.parse("application/json; charset=utf-8");
        RequestBody requestBody = RequestBody.create(JSON, object.toString());
        Request request = new Request.Builder().url("http://device-server.example:8680/DeviceServer/app/findUser")
                                        .addHeader("nonce", HomeActivity.mNonce)
                                        .addHeader("createdTime", HomeActivity.mCreatedTime)
                                        .addHeader("key", HomeActivity.mKey)
                                        .addHeader("privateKey", HomeActivity.mPrivateKey)
                                        .post(requestBody)
                                        .build();
        okHttpClient.newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.i(TAG, "loadUserInfo().onFailure() : exception = " + e.toString());
                e.printStackTrace();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String res = response.body().string();
                Log.i(TAG, "loadUserInfo().onResponse() : res = " + res);
                try {
                    JSONObject object = new JSONObject(res);
                    boolean result = object.getBoolean("success");
                    Log.i(TAG, "loadUserInfo().onResponse() : result = " + result);
                    if (result) {
                        String imgUrl = object.getJSONObject("content").getString("imgUrl");
                        Log.i(TAG, "loadUserInfo().onResponse() : imgUrl = " + imgUrl);
                        if (!TextUtils.isEmpty(imgUrl)) {
                            Message msg = mHandler.obtainMessage();
                            msg.what = 51;
                            msg.obj = imgUrl;
                            mHandler.sendMessage(msg);
                        }
                    }
                } catch (JSONException e) {
                    Log.i(TAG, "loadUserInfo().onResponse() : exception = " + e);
                }
            }
        });
    }

    private ImageLoader imageLoader = ImageLoader.getInstance();

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Log.i(TAG, "mHandler.handleMessage() : msg.what = " + msg.what);
            switch (msg.what) {
                case 51:
                    imageLoader.displayImage((String) msg.obj, rightMenuEditBtn, options);
                    break;
            }
        }
    };

    private void setupView(View v) {
        rightMenuNewMsgTv = (TextView) v.findViewById(R.id.main_right_menu_msg_center_new_msg_tv);
        rightMenuLogOrRegBtn = (LinearLayout) v.findViewById(R.id.main_right_menu_log_reg_btn);
        rightMenuEditBtn = (ImageView) v.findViewById(R.id.main_right_menu_edit_info_btn);
        rightMenuMyOrderBtn = (LinearLayout) v.findViewById(R.id.main_right_menu_my_order_btn);
        rightMenuMyWalletBtn = (LinearLayout) v.findViewById(R.id.main_right_menu_my_wallet_btn);
        rightMenuMsgCenterBtn = (LinearLayout) v.findViewById(R.id.main_right_menu_msg_center_btn);
        rightMenuSetBtn = (LinearLayout) v.findViewById(R.id.main_right_menu_set_btn);
        rightMenuAssistantBtn = (LinearLayout) v.findViewById(R.id.main_right_menu_assistant_btn);

        mWifiSetBtn = (LinearLayout) v.findViewById(R.id.main_right_menu_wifi_set);
        mManualBtn = (LinearLayout) v.findViewById(R.id.main_right_menu_manual);
        mQuestionBtn = (LinearLayout) v.findViewById(R.id.main_right_menu_question);

        // 初始电话弹框
        initPhoneDialog();
    }

    // 初始电话弹框
    private void initPhoneDialog() {
        View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_bottom_phone, null);
        view.findViewById(R.id.dialog_bottom_phone_btn).setOnClickListener(this);
        view.findViewById(R.id.dialog_bottom_phone_cancel_btn).setOnClickListener(this);
        ((TextView)view.findViewById(R.id.dialog_bottom_phone_tv)).setText(R.string.common_contact_us_phone);
        mPhoneDialog = new Dialog(getActivity(), R.style.transparentFrameWindowStyle);
        mPhoneDialog.setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        Window window = mPhoneDialog.getWindow();
        window.setWindowAnimations(R.style.bottom_menu_animstyle);
        WindowManager.LayoutParams wl = window.getAttributes();
        wl.x = 0;
        wl.y = getActivity().getWindowManager().getDefaultDisplay().getHeight();
        wl.width = ViewGroup.LayoutParams.MATCH_PARENT;
        wl.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        mPhoneDialog.onWindowAttributesChanged(wl);
    }

    private void addListeners() {
        rightMenuLogOrRegBtn.setOnClickListener(this);
        rightMenuEditBtn.setOnClickListener(this);
        rightMenuMyOrderBtn.setOnClickListener(this);
        rightMenuMyWalletBtn.setOnClickListener(this);
        rightMenuMsgCenterBtn.setOnClickListener(this);
        rightMenuSetBtn.setOnClickListener(this);
        rightMenuAssistantBtn.setOnClickListener(this);
        mWifiSetBtn.setOnClickListener(this);
        mManualBtn.setOnClickListener(this);
        mQuestionBtn.setOnClickListener(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.main_right_menu_log_reg_btn:
                startLoginActivity();
                break;
            case R.id.main_right_menu_edit_info_btn:
                if (!UserEntity.getInstance().isLogin()) {
                    startLoginActivity();
                } else {
                    startActivity(new Intent(getActivity(), EditUserInfoActivity.class));
                }
                break;
            case R.id.main_right_menu_my_order_btn:
                if (!UserEntity.getInstance().isLogin()) {
                    startLoginActivity();
                } else {
                    startActivity(new Intent(getActivity(), OrderListActivity.class));
                }
                break;
            case R.id.main_right_menu_my_wallet_btn:
                if (!UserEntity.getInstance().isLogin()) {
                    startLoginActivity();
                } else {
                    startActivity(new Intent(getActivity(), WalletActivity.class));
                }
                break;
            case R.id.main_right_menu_msg_center_btn:
                if (!UserEntity.getInstance().isLogin()) {
                    startLoginActivity();
                } else {
                    startActivity(new Intent(getActivity(), MsgCenterActivity.class));
                }
                break;
            case R.id.main_right_menu_set_btn:
                mPhoneDialog.show();
                break;

            case R.id.dialog_bottom_phone_btn:
                mPhoneDialog.dismiss();
                try {
                    String str = getString(R.string.common_contact_us_phone);
                    Uri uri = Uri.parse("tel:" + str);
                    Intent intent = new Intent(Intent.ACTION_DIAL, uri);
                    startActivity(intent);
                } catch (Exception e) {
                    Log.e(TAG, "No Activity found to handle Intent { act=android.intent.action.DIAL dat=tel:xxxxxxxxxxx }");
                }
                break;
            case R.id.dialog_bottom_phone_cancel_btn:
                mPhoneDialog.dismiss();
                break;
            case R.id.main_right_menu_assistant_btn:
                if (!UserEntity.getInstance().isLogin()) {
                    startLoginActivity();
                } else {
                    startActivity(new Intent(getActivity(), BoxAssistantActivity.class));
                }
                break;
            case R.id.main_right_menu_wifi_set:
                startActivity(new Intent(getActivity(), WifiSetActivity.class));
                break;
            case R.id.main_right_menu_manual:
                startActivity(new Intent(getActivity(), ManualActivity.class));
                break;
            case R.id.main_right_menu_question:
                startActivity(new Intent(getActivity(), QuestionActivity.class));
                break;
            default:
                break;
        }
    }

    private void startLoginActivity() {
        Intent intent = new Intent(getActivity(), LoginActivity.class);
        intent.putExtra("KEY_TO_LOGIN_TYPE_INT", 3);
        startActivityForResult(intent, 3);
    }
}
