/*
 * Shows the installed version name and lets the user ask a server whether a newer build exists.
 * Tapping the check-update view posts a JSON request with OkHttp. The callback runs on OkHttp's
 * thread, parses the reply into the update fields and posts code 51, 52 or 53 to a Handler bound
 * to the main thread. That Handler shows the prepared update dialog or a toast. The dialog is
 * built once in onCreate and reused; its confirm button stores the description in the "settings"
 * preferences and opens the download address through a VIEW intent.
 */
package com.callator.smart360.view;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.briroto.R;

import com.callator.smart360.Smart360Application;
import com.callator.smart360.base.BaseActivity;
import com.callator.smart360.base.HttpPostJsonRequest;
import com.callator.smart360.model.user.UserEntity;
import com.callator.smart360.view.fragment.MyFragment;
import com.callator.smart360.view.fragment.util.ToastUtil3;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class AboutUsActivity extends BaseActivity {

    private final static String TAG = "[AboutUsActivity]";

    private LinearLayout back;
    private TextView mVersionNameTv;
    private TextView mCheckUpdate;

    private Context mContext;

    private SharedPreferences mSharedPreferences;

    private Dialog mUpdateDialog;
    private boolean mDestroyed;// 应答晚于销毁时窗口已不在，不再弹出对话框
    private TextView mUpdateText;
    private String mUpdateContent;
    //升级地址
    private String mUpdateUrl = "";
    private TextView mUpdateLog;

    //升级信息
    private String mServerAppVersion;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // The layout must be set before setupView, or every findViewById there would return null.
        setContentView(R.layout.activity_about_us);

        mContext = this;

        mSharedPreferences = getSharedPreferences("settings", Context.MODE_PRIVATE);

        setupView();

        // Builds the dialog once here, so each later check only sets its text and shows it.
        initUpdateDialog();
    }

    @Override
    protected void onRestart() {

        super.onRestart();
    }

    /**
     * Finds the title and update views and routes their clicks to this activity's onClick. It also
     * appends the package versionName to the version label.
     */
    private void setupView() {

        back = (LinearLayout) findViewById(com.briroto.R.id.title_left_iv);
        back.setOnClickListener(this);

        mVersionNameTv = (TextView) findViewById(com.briroto.R.id.about_us_version_name);

        mUpdateLog = (TextView) findViewById(com.briroto.R.id.update_log);

        try {
            String packageName = getPackageName();
            String version = getPackageManager().getPackageInfo(packageName, 0).versionName;
            // Appending keeps the label text from the layout and adds a space and the name, so
            // "Version" becomes "Version 2.1". If the package lookup fails, the error is logged
            // and the label stays as laid out.
            mVersionNameTv.append(" ");
            mVersionNameTv.append(version);
        } catch (Exception e) {
            Log.e(TAG, "setupView() : Exception = " + e);
        }

        mCheckUpdate = (TextView) findViewById(com.briroto.R.id.check_update);
        mCheckUpdate.setOnClickListener(this);
    }

    /**
     * Inflates the update layout into a Dialog that only its own buttons close. Both buttons are
     * sent to onClick. The window width is set to 70% of getScreenWidthPx(): for example 1080 px
     * gives (int)756.0 = 756, and the height wraps the content.
     */
    private void initUpdateDialog() {
        LayoutInflater inflater = getLayoutInflater();
        View layout = inflater.inflate(com.briroto.R.layout.dialog_update_layout, null);//获取自定义布局
        mUpdateText = (TextView) layout.findViewById(com.briroto.R.id.update_content);
        layout.findViewById(com.briroto.R.id.update_cancel).setOnClickListener(this);
        layout.findViewById(com.briroto.R.id.update_confirm).setOnClickListener(this);
        mUpdateDialog = new Dialog(this, com.briroto.R.style.transparentFrameWindowStyle);
        mUpdateDialog.setContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        mUpdateDialog.setCanceledOnTouchOutside(false);//点击空白区域不可以关闭对话框

        //获得dialog的window窗口
        Window window = mUpdateDialog.getWindow();
        //获得window窗口的属性
        WindowManager.LayoutParams lp = window.getAttributes();
        //设置窗口宽度为屏幕宽度的70%
        lp.width = (int)(getScreenWidthPx() * 0.7);
        //将属性设置给窗体
        mUpdateDialog.onWindowAttributesChanged(lp);
    }

    /**
     * Dispatches on view id. Back finishes the activity, check starts a request, cancel closes the
     * dialog, and confirm closes it, saves the description and opens the download address.
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == com.briroto.R.id.title_left_iv) {
            finish();
        } else if (id == com.briroto.R.id.check_update) {
            checkUpdate();
        } else if (id == com.briroto.R.id.update_cancel) {
            mUpdateDialog.dismiss();
        } else if (id == com.briroto.R.id.update_confirm) {
            mUpdateDialog.dismiss();
            // commit writes synchronously, so "update_content" is stored before the browser or
            // other viewer is started.
            SharedPreferences sf = getSharedPreferences("settings", Context.MODE_PRIVATE);
            SharedPreferences.Editor sfEditor = sf.edit();
            sfEditor.putString("update_content", mUpdateContent);
            sfEditor.commit();
            doUpdate(mUpdateUrl);//跳转浏览器下载apk
        }
    }

    @Override
    protected void onDestroy() {
        mDestroyed = true;
        super.onDestroy();
    }

    /**
     * Created during construction on the main thread, so handleMessage runs there even when a
     * message is posted from OkHttp's thread. Code 51 fills and shows the dialog, 52 reports
     * failure and 53 reports that the app is current.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Log.i(TAG, "mHandler.handleMessage() : msg.what = " + msg.what);

            switch (msg.what) {
                case 51 :
                    mUpdateText.setText(mUpdateContent);
                    if (!mDestroyed) {
                        mUpdateDialog.show();
                    }
                    break;

                case 52 :
                    ToastUtil3.showToast(mContext, "检查更新失败");
                    break;

                case 53 :
                    ToastUtil3.showToast(mContext, "当前已是最新版本");
                    break;

                default :
                    break;
            }
        }
    };

    /**
     * Builds the request body from fixed fields, the user's phone number and the app and robot
     * ids, with a nested content object naming the command. It then posts the body asynchronously.
     * A JSONException while building is only logged, so a partly filled object is still sent.
     */
    private void checkUpdate() {
        JSONObject object = new JSONObject();
        try {
            object.put("osType", "android");
            object.put("appVersion", "1.9");
            object.put("protocolVersion", "2.0.0.0");
            // Uses the current time in milliseconds, as a decimal string, for requestId.
            object.put("requestId", "" + System.currentTimeMillis());
            object.put("userId", UserEntity.getInstance().getUserPhone());
            object.put("appId", HttpPostJsonRequest.REQUEST_HEAD_APPID_VALUE);
            object.put("robotId", HttpPostJsonRequest.REQUEST_HEAD_ROOTID_VALUE);
            object.put("sn", "");

            JSONObject contentObj = new JSONObject();
            contentObj.put("commandType", "assistantUpgradeCheckCmd");

            object.put("content", contentObj);
        } catch (JSONException e) {
            Log.e(TAG, "checkUpdate() : Exception = " + e);
        }
        Log.i(TAG, "checkUpdate() : object.toString() = " + object.toString());

        // A fresh client is made for each check; nothing is shared between calls.
        OkHttpClient okHttpClient = new OkHttpClient();
        MediaType JSON = MediaType.parse("application/json; charset=utf-8");
        RequestBody requestBody = RequestBody.create(JSON, object.toString());
        // The four header values are read from HomeActivity's static fields when the request is
        // built.
        Request request = new Request.Builder()
                .url("http://update.example:8680/DeviceServer/app")
                .addHeader("nonce", HomeActivity.mNonce)
                .addHeader("createdTime", HomeActivity.mCreatedTime)
                .addHeader("key", HomeActivity.mKey)
                .addHeader("privateKey", HomeActivity.mPrivateKey)
                .post(requestBody).build();
        Call call = okHttpClient.newCall(request);

        // enqueue returns at once. Both callbacks run off the main thread, so they only set fields
        // and post Handler messages instead of touching views.
        call.enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.i(TAG, "checkUpdate().onFailure() : exception = " + e.toString());
                // Network or connection errors end as code 52, the failure toast.
                mHandler.sendEmptyMessage(52);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Reads the whole body as one string. This happens outside the try block, so an
                // IOException here leaves onResponse without posting any message.
                String res = response.body().string();
                Log.i(TAG, "checkUpdate().onResponse() : res = " + res);

                try {
                    JSONObject object = new JSONObject(res);
                    Boolean isSuccess = object.getBoolean("success");
                    Log.i(TAG, "checkUpdate().onResponse() : isSuccess = " + isSuccess);

                    if (isSuccess) {
                        String content = object.getString("content");
                        Log.i(TAG, "checkUpdate().onResponse() : content = " + content);
                        // An empty content string is taken to mean no update and gives code 53.
                        if (content.isEmpty()) {
                            //已是最新版本
                            mHandler.sendEmptyMessage(53);
                        } else {
                            // Re-reads content as a JSON object. If it is not an object, or if
                            // version, desc, rootPath or filePath is missing, a JSONException goes
                            // to the catch block and gives code 52.
                            mServerAppVersion = object.getJSONObject("content")
                                   .getString("version");
                            mUpdateContent = object.getJSONObject("content")
                                    .getString("desc");
                            mUpdateUrl = object.getJSONObject("content")
                                    .getString("rootPath") +
                                    object.getJSONObject("content")
                                    .getString("filePath");
                            String appVersion = Smart360Application.getInstance().getVersionName();
                            Log.i(TAG, "checkUpdate().onResponse() : mServerAppVersion = " + mServerAppVersion
                                    + ", mUpdateContent = " + mUpdateContent + ", mUpdateUrl = "
                                    + mUpdateUrl + ", appVersion = " + appVersion);
                            // Only a positive result from MyFragment.compareVersion shows the
                            // update dialog. Zero or a negative result gives the latest-version
                            // toast.
                            int result = MyFragment.compareVersion(mServerAppVersion, appVersion);
                            Log.i(TAG, "checkUpdate().onResponse() : result = " + result);
                            if (result > 0) {
                                mHandler.sendEmptyMessage(51);
                            } else {
                                mHandler.sendEmptyMessage(53);
                            }

                        }
                    }
                } catch (Exception e) {
                    // Any parse failure, including a missing "success" key, falls back to the
                    // failure toast.
                    Log.i(TAG, "checkUpdate().onResponse() : Exception = " + e);
                    mHandler.sendEmptyMessage(52);
                }
            }
        });
    }

    /**
     * Opens updateUrl with ACTION_VIEW so an outside app does the download. If no app can handle
     * the URI, the exception is logged and nothing else happens.
     */
    private void doUpdate(String updateUrl) {
        Log.i(TAG, "doUpdate() : updateUrl = " + updateUrl);
        try {
            Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(updateUrl));
            startActivity(intent);
        } catch (Exception e) {
            Log.e(TAG, "doUpdate() : Exception = " + e);
        }
    }
}
