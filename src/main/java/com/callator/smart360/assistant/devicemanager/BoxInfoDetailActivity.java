/*
 * Shows the details of one box received through the launching Intent and sends the user on to
 * screens that edit, share or manage it. The box arrives serialized under
 * "KEY_BUNDLE"/"KEY_BOX_INFO" and is kept twice: in mBoxInfo for this screen, and in the static
 * selectBoxInfo, which the click handlers read and other screens can replace. An observer
 * registered while the views are built listens for box online/offline replies and redraws the
 * fields when a reply's SN matches this box. onResume reconciles the two copies, and onDestroy
 * unregisters the observer.
 */
package com.callator.smart360.assistant.devicemanager;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.callator.smart360.assistant.AssiBaseActivity;
import com.callator.smart360.assistant.common.AssiContacts;
import com.callator.smart360.assistant.common.AssiNetUtils;
import com.callator.smart360.assistant.model.observer.IEngineObserver;
import com.callator.smart360.assistant.model.observer.ObserverFactory;
import com.callator.smart360.util.LogMgr;
import com.callator.smart360.util.ToastUtils;
import com.callator.smart360.view.ChatMemberListActivity;
import com.briroto.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.litepal.util.LogUtil;

public class BoxInfoDetailActivity extends AssiBaseActivity {
    private final String TAG = BoxInfoDetailActivity.class.getSimpleName();
    private Context mContext;
    private RelativeLayout mBackBtn;
    private RelativeLayout mChatLayout;
    private RelativeLayout mDeviceLayout;
    private TextView mDeviceTxt;
    private RelativeLayout mQrCodeLayout;
    private TextView mMacTxt;
    private TextView mSnTxt;
    private TextView mNetworkTxt;
    private TextView mVersionTxt;

    /**
     * Static, so it is shared across instances and other classes can read or replace it. The click
     * handlers take the SN and the box they forward from here, not from mBoxInfo.
     */
    public static SBBoxInfo selectBoxInfo = null;

    /**
     * This screen's own copy of the box. Its SN decides which observer replies are accepted and
     * whether selectBoxInfo is reset in onResume.
     */
    private SBBoxInfo mBoxInfo = null;

    /**
     * Stays false when onCreate ends early for missing data, so onDestroy then skips unregistering
     * an observer that was never registered.
     */
    private boolean isRegister = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.boxinfo_detail_activity);
        getDataFromParent();
    }

    private void getDataFromParent() {
        mContext = this;

        Bundle bundle = getIntent().getBundleExtra("KEY_BUNDLE");
        // A missing bundle or box ends the screen here. Finishing inside onCreate skips onResume,
        // so initViewData never runs with a null mBoxInfo.
        if (bundle == null) {
            LogMgr.getInstance().i(TAG, "bundle is null.");
            finish();
        } else {
            selectBoxInfo = (SBBoxInfo) bundle.getSerializable("KEY_BOX_INFO");
            mBoxInfo = selectBoxInfo;
            if (selectBoxInfo == null) {
                LogMgr.getInstance().i(TAG, "select box information is null.");
                finish();
            } else {
                // The SN goes to the base class before the views and the observer are set up.
                setCurrBoxSN(selectBoxInfo.mSn);
                initView();
            }
        }
    }


    private void initView() {
        mBackBtn = (RelativeLayout) findViewById(R.id.back_btn);
        mBackBtn.setOnClickListener(this);

        mChatLayout = (RelativeLayout) findViewById(R.id.chat_layout);
        mChatLayout.setOnClickListener(this);

        mDeviceLayout = (RelativeLayout) findViewById(R.id.device_name_layout);
        mDeviceLayout.setOnClickListener(this);
        mDeviceTxt = (TextView) findViewById(R.id.device_name_txt);

        mQrCodeLayout = (RelativeLayout) findViewById(R.id.qrcode_layout);
        mQrCodeLayout.setOnClickListener(this);
        findViewById(R.id.box_info_detail_net_btn).setOnClickListener(this);
        findViewById(R.id.box_info_detail_users_btn).setOnClickListener(this);

        mMacTxt = (TextView) findViewById(R.id.mac_txt);
        mSnTxt = (TextView) findViewById(R.id.sn_txt);

        mNetworkTxt = (TextView) findViewById(R.id.network_txt);
        mVersionTxt = (TextView) findViewById(R.id.version_txt);

        // Registration comes only after every view exists, because an incoming reply calls
        // initViewData, which writes to these TextViews.
        regObserver();
    }

    @Override
    public void onResume() {
        super.onResume();

        // This runs on every resume, so the screen shows this screen's box as it is now. That
        // includes a replacement delivered by the observer while the screen was paused.
        if (selectBoxInfo != null && selectBoxInfo.mSn.equals(mBoxInfo.mSn)) {
            mBoxInfo = selectBoxInfo;
        } else {
            // If another screen has cleared selectBoxInfo or pointed it at a different box, it is
            // reset to this screen's box, so the click handlers act on the box being shown.
            selectBoxInfo = mBoxInfo;
        }
        initViewData(mBoxInfo);
    }

    private void initViewData(SBBoxInfo infor) {
        Log.i(TAG, "initViewData() : name = " + infor.mName + " mac address = " + infor.mMac + " ssid name = " + infor.mSsid);
        // The device label joins the environment and the name with no separator, so "Kitchen" and
        // "Box1" give "KitchenBox1".
        mDeviceTxt.setText(infor.mEnvironment + infor.mName);
        mMacTxt.setText(infor.mMac);
        mSnTxt.setText(infor.mSn);
        mNetworkTxt.setText(infor.mSsid);

        mVersionTxt.setText(infor.mLevel);
    }

    @Override
    public void onClick(View layout) {
        int id = layout.getId();
        if (id == R.id.back_btn) {
            finish();
        } else if (id == R.id.chat_layout) {
            Intent intent = new Intent(context, ChatMemberListActivity.class);
            Log.i(TAG, "onClick(chat_layout) : selectBoxInfo.mSn = " + selectBoxInfo.mSn);
            intent.putExtra("sn", selectBoxInfo.mSn);
            startActivity(intent);
        } else if (id == R.id.device_name_layout) {
            modifyBoxInfo();
        } else if (id == R.id.qrcode_layout) {
            QRCodeInfo();
        } else if (id == R.id.box_info_detail_net_btn) {
            modifyBoxNet();
        } else if (id == R.id.box_info_detail_users_btn) {
            mgrBoxUser();
        }
    }

    private void modifyBoxInfo() {
        Intent intent = new Intent(mContext, BoxConfigAreaActivity.class);
        Bundle bundle = new Bundle();
        // isModify set to true, together with the SN and the full box, tells the area screen to
        // edit this existing box rather than add one.
        bundle.putBoolean("isModify", true);
        bundle.putString("KEY_BOX_INFO_SN", selectBoxInfo.mSn);
        bundle.putSerializable("KEY_BOX_INFO", selectBoxInfo);

        intent.putExtra("KEY_BUNDLE", bundle);
        mContext.startActivity(intent);
    }

    // 显示二维码信息
    private void QRCodeInfo() {
        // The toast is reached only when selectBoxInfo is null. That can happen when another
        // screen has cleared the shared field.
        if (selectBoxInfo != null) {
            Intent intent = new Intent(mContext, BoxQRCodeShowActivity.class);
            Bundle bundle = new Bundle();
            bundle.putSerializable("KEY_BOX_INFO", selectBoxInfo);

            intent.putExtra("KEY_BUNDLE", bundle);
            mContext.startActivity(intent);
        } else {
            ToastUtils.show(mContext, "该米奇机器人信息不全");
        }

    }

    private void modifyBoxNet() {
        Intent intent = new Intent(mContext, BoxAddActivity.class);
        Bundle bundle = new Bundle();
        bundle.putBoolean("isModify", true);
        // The current network type goes along with the SN, so the add screen can reconfigure this
        // box's network in modify mode.
        int netWorkType = AssiNetUtils.getInstance().getNetworkType(mContext);
        LogUtil.d(TAG, "netWorkType = " + netWorkType);
        bundle.putInt("KEY_NETWORK_TYPE", netWorkType);
        bundle.putString("KEY_BOX_INFO_SN", selectBoxInfo.mSn);
        intent.putExtra("KEY_BUNDLE", bundle);
        mContext.startActivity(intent);
    }

    private void mgrBoxUser() {
        ArrayList<SBUserInfo> userInfos = selectBoxInfo.mUserInfo;
        // When the box carries no user list, the tap does nothing.
        if (userInfos != null) {
            Intent intent = new Intent(mContext, BoxMgrUserActivity.class);
            Bundle bundle = new Bundle();
            bundle.putSerializable("KEY_USER_INFO_LIST", userInfos);
            bundle.putString("KEY_BOX_INFO_SN", selectBoxInfo.mSn);
            intent.putExtra("KEY_BUNDLE", bundle);
            mContext.startActivity(intent);
        }
    }

    private void remindList() {
        Intent intent = new Intent(mContext, BoxRemindActivity.class);
        intent.putExtra("KEY_BOX_INFO_SN", selectBoxInfo.mSn);

        startActivity(intent);
    }

    /**
     * Holds the activity only through a WeakReference. onChanged expects the subject to deliver an
     * Intent, and it acts only on the online/offline reply action, which is the one regObserver
     * subscribes to.
     */
    private IEngineObserver observer = new IEngineObserver(new WeakReference<>(this)) {
        @Override
        protected void onChanged(Object object) {
            Intent intent = (Intent) object;
            LogMgr.getInstance().i(TAG, "action name = " + intent.getAction());
            String action = intent.getAction();
            if (action.equals(AssiContacts.BoxAction.RET_ASK_BOX_ON_OFF_LINE)) {
                Bundle bundle = intent.getBundleExtra("KEY_BUNDLE");
                if (bundle == null) {
                    LogMgr.getInstance().e(TAG, "bundle is null");
                    return;
                }

                SBBoxInfo boxInfo = (SBBoxInfo) bundle.getSerializable("KEY_BOX_INFO");
                if (boxInfo == null) {
                    LogMgr.getInstance().e(TAG, "boxInfo is null");
                    return;
                }

                // Replies for other boxes are ignored. selectBoxInfo is replaced only while it
                // still refers to this box, so a selection made by another screen survives.
                if (mBoxInfo.mSn.equals(boxInfo.mSn)) {
                    mBoxInfo = boxInfo;
                    if (selectBoxInfo != null && selectBoxInfo.mSn.equals(boxInfo.mSn)) {
                        selectBoxInfo = boxInfo;
                    }

                    initViewData(mBoxInfo);
                }
            }
        }

    };

    private void regObserver() {
        List<String> actionIds = new ArrayList<String>();
        actionIds.add(AssiContacts.BoxAction.RET_ASK_BOX_ON_OFF_LINE);

        ObserverFactory.objectSubject().registerObserver(observer, actionIds);
        isRegister = true;
    }

    @Override
    protected void onDestroy() {
        if (isRegister) {
            ObserverFactory.objectSubject().unregisterObserver(observer);
        }
        super.onDestroy();
    }
}
