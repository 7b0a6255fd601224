/*
 * Takes the user's account name and password for the brand chosen on the previous screen, then
 * moves on to listing that brand's devices that are not yet registered. It needs the
 * "KEY_APP_SMART_DEV_INFO" parcelable and closes at once without it. Once the view is set up it
 * registers an observer for three engine replies and asks the engine for the saved brand accounts;
 * the reply fills in the fields when one matches this brand's id. The next button checks both
 * fields and sends the account. A successful set reply then asks for unregistered devices, and
 * that reply opens SmartDevListActivity with the list and the room id. The observer is removed in
 * onDestroy.
 */
package com.callator.smart360.assistant.smarthome;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.callator.smart360.assistant.AssiBaseActivity;
import com.callator.smart360.assistant.common.AssiContacts;
import com.callator.smart360.assistant.devicemanager.SBDeviceInfo;
import com.callator.smart360.assistant.model.observer.IEngineObserver;
import com.callator.smart360.assistant.model.observer.ObserverFactory;
import com.callator.smart360.assistant.model.service.AssistantServiceUtils;
import com.callator.smart360.util.LogMgr;
import com.callator.smart360.util.ToastUtils;
import com.briroto.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class SetSmartDevAccountActivity extends AssiBaseActivity{

    private final String TAG = SetSmartDevAccountActivity.class.getSimpleName();
    /**
     * Assigned in getDataFromParent; used for toasts and for building the next Intent.
     */
    private Context mContext = null;

    private EditText mAccountName = null;
    private ImageView mNameDel = null;
    private EditText mAccountPsw = null;
    private ImageView mPswDel = null;
    private Button mNextBtn = null;
    private SBDeviceInfo mDeviceInfo = null;
    /**
     * The saved account matched to this brand, stored when the registered-accounts reply contains
     * it.
     */
    private SBBrandAccountInfo mAccountInfo = null;
    /**
     * Stays false when the device info is missing, because the activity then finishes before
     * regFilter runs, so onDestroy does not unregister an observer that was never added.
     */
    private boolean isRegister = false;
    private LinearLayout back;
    private TextView title;
    /**
     * Read from the "roomID" extra and only passed on to SmartDevListActivity.
     */
    private String mRoomId = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.assi_activity_set_smart_dev_account);
        getDataFromParent();
    }

    private void getDataFromParent() {
        mContext = this;
        Intent intent = getIntent();
        mDeviceInfo = intent.getParcelableExtra("KEY_APP_SMART_DEV_INFO");
        // Without device info, initView is skipped, so no views are bound, no observer is
        // registered and no engine request is sent.
        if(mDeviceInfo == null) {
            ToastUtils.show(mContext, "选择品牌信息错误,请重新选择");
            finish();
        }else {
            mRoomId = intent.getStringExtra("roomID");
            initView(mDeviceInfo);
        }
    }

    private void initView(SBDeviceInfo deviceInfo) {
    	back = (LinearLayout) findViewById(R.id.title_left_iv);
        back.setOnClickListener(this);
        title = (TextView) findViewById(R.id.title_center_tv);
        title.setText(deviceInfo.mBrandName + "账号");

        mAccountName = (EditText) findViewById(R.id.smart_dev_account_name_tex);
        mNameDel = (ImageView) findViewById(R.id.smart_dev_account_name_delete);
        mNameDel.setOnClickListener(this);

        mAccountPsw = (EditText) findViewById(R.id.smart_dev_account_password_txv);
        mPswDel = (ImageView) findViewById(R.id.smart_dev_account_password_delete);
        mPswDel.setOnClickListener(this);

        mNextBtn = (Button) findViewById(R.id.smart_dev_account_next_btn);
        mNextBtn.setOnClickListener(this);

        // The observer is registered before the request below is sent, so the reply already has a
        // listener.
        regFilter();
        getRegBrandAccount();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.title_left_iv) {
            finish();
        } else if (id == R.id.smart_dev_account_name_delete) {
            mAccountName.setText("");
        } else if (id == R.id.smart_dev_account_password_delete) {
            mAccountPsw.setText("");
        } else if (id == R.id.smart_dev_account_next_btn) {
            nextStep();
        }
    }

    /**
     * The dialog cannot be cancelled by the user; the RET_ASK_GET_REG_BRAND_INFO branch of the
     * observer dismisses it.
     */
    private void getRegBrandAccount() {
        showCannotCancelProgressDialog("获取账号信息");
        AssistantServiceUtils.AppEngineGetRegBrandInfo();
    }

    private void nextStep() {
        // Both fields are trimmed, so input made only of spaces counts as empty and shows the
        // prompt.
        String name = mAccountName.getText().toString().trim();
        if(name ==null || name.length() == 0) {
            ToastUtils.show(mContext, "请输入账号");
        }else {
            String psw = mAccountPsw.getText().toString().trim();
            if(psw == null || psw.length() == 0) {
                ToastUtils.show(mContext, "请输入密码");
            }else {
                setBrandAccount(name, psw);
                // This dialog stays up through the whole chain: it is dismissed only when the set
                // reply reports failure or when the unregistered-device reply arrives, whatever
                // its result.
                showCannotCancelProgressDialog("");
            }
        }
    }

    private void setBrandAccount(String name, String psw) {
        int brandID = mDeviceInfo.mBrandID;
        LogMgr.getInstance().i(TAG, "brandID = " + brandID);
        AssistantServiceUtils.AppEngineSetBrandAccount(brandID, name, psw);
    }

    private void regFilter() {
        List<String> filter = new ArrayList<String>();
        filter.add(AssiContacts.AppAction.RET_ASK_GET_REG_BRAND_INFO);
        filter.add(AssiContacts.AppAction.RET_ASK_SET_BRAND_INFO);
        filter.add(AssiContacts.AppAction.RET_ASK_GET_UNREG_DEVICE);
        ObserverFactory.objectSubject().registerObserver(observer, filter);
        isRegister = true;
    }

    /**
     * Handles the engine replies for the three actions listed in regFilter; any other action falls
     * through every branch and does nothing.
     */
    private IEngineObserver observer = new IEngineObserver(new WeakReference<>(this)) {
        @Override
        protected void onChanged(Object obj) {
            Intent data = (Intent) obj;
            LogMgr.getInstance().i(TAG, "action name = " + data.getAction());
            if (AssiContacts.AppAction.RET_ASK_GET_REG_BRAND_INFO.equals(data.getAction())) {// 获取帐号信息，是否要注册
                dismissProgressDialog();
                String result = data.getStringExtra("KEY_RESULT");
                if(result.equals("KEY_RESULT_SUCC")) {
                    Bundle bundle = data.getBundleExtra("KEY_BUNDLE");
                    if(bundle == null) {
                        LogMgr.getInstance().i(TAG, "bundle is null.");
                    }else {
                        List<SBBrandAccountInfo> accountInfos = bundle
                                .getParcelableArrayList("KEY_APP_BRAND_ACCOUNT_INFO_LIST");
                        if(accountInfos == null) {
                            LogMgr.getInstance().i(TAG, "accountInfos is null.");
                        }else {
                            // If no saved account has this brand id, the fields are left as the
                            // user typed them.
                            SBBrandAccountInfo accountInfo = getBrandInfo(mDeviceInfo.mBrandID, accountInfos);
                            if(accountInfo != null) {
                                mAccountInfo = accountInfo;
                                mAccountName.setText(mAccountInfo.mUserName);
                                mAccountPsw.setText(mAccountInfo.mPassword);
                            }
                        }
                    }
                }else {
                    ToastUtils.show(mContext, "获取品牌信息失败");
                }
            }else if (AssiContacts.AppAction.RET_ASK_SET_BRAND_INFO.equals(data.getAction())) {//设置注册账号
                String result = data.getStringExtra("KEY_RESULT");
                if(result.equals("KEY_RESULT_SUCC")) {
                    // On success the dialog is kept open and the engine is asked for this brand's
                    // unregistered devices; the next step happens when that reply arrives.
                    getUnRegDevice(mDeviceInfo.mBrandID);
                }else {
                    dismissProgressDialog();
                    ToastUtils.show(mContext, "设置品牌信息失败");
                }
            }else if (AssiContacts.AppAction.RET_ASK_GET_UNREG_DEVICE.equals(data.getAction())) {
                dismissProgressDialog();
                String result = data.getStringExtra("KEY_RESULT");
                if(result.equals("KEY_RESULT_SUCC")) {
                    Bundle bundle = data.getBundleExtra("KEY_BUNDLE");
                    if(bundle == null) {
                        LogMgr.getInstance().i(TAG, "RET_ASK_GET_UNREG_DEVICE bundle is null");
                    }else {
                        boolean isNext = bundle.getBoolean("isNedPsw");
                        LogMgr.getInstance().i(TAG, "isNedPsw = " + isNext);

                        // When "isNedPsw" is false, the reply is only logged; the dialog is
                        // already dismissed and the user stays on this screen.
                        if(!isNext) {
                            LogMgr.getInstance().i(TAG, "isNedPsw = " + isNext + " >>> Then the class don't accept the observer.");
                        }else {
                            ArrayList<SBDeviceInfo> devInfos = bundle.getParcelableArrayList("KEY_APP_DEV_INFO_LIST");
                            if(devInfos == null) {
                                LogMgr.getInstance().i(TAG, "RET_ASK_GET_UNREG_DEVICE deviceInfos is null");
                            }else {
                                // An empty list shows a toast and keeps this screen open, so the
                                // user can try other credentials.
                                if(devInfos.size() == 0) {
                                    ToastUtils.show(mContext, "该品牌下无可注册的设备！");
                                }else {
                                    toShowDevList(devInfos);
                                }
                            }
                        }
                    }
                }else {
                    ToastUtils.show(mContext, "获取该品牌下未注册的设备失败！");
                }
            }
        }
    };

    /**
     * The list and room id travel inside a Bundle under "KEY_BUNDLE", not as top-level extras.
     * This activity then finishes, so going back from the list skips the account screen.
     */
    private void toShowDevList(ArrayList<SBDeviceInfo> devInfos) {
        Intent newIntent = new Intent(mContext, SmartDevListActivity.class);
        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList("KEY_APP_DEV_INFO_LIST", devInfos);
        bundle.putString("roomID", mRoomId);
        newIntent.putExtra("KEY_BUNDLE", bundle);
        startActivity(newIntent);
        finish();
    }

    /**
     * Returns the first entry whose mBrandId equals brandID, or null when none does or the list is
     * empty; for example, with brand ids 3, 7, 7 and brandID 7, the second entry is returned.
     */
    private SBBrandAccountInfo getBrandInfo(int brandID, List<SBBrandAccountInfo> accountInfos) {
        SBBrandAccountInfo acount = null;
        for(SBBrandAccountInfo info : accountInfos) {
            if(info.mBrandId == brandID) {
                acount = info;
                break;
            }
        }
        return acount;
    }

    private void getUnRegDevice(int brandID) {
        LogMgr.getInstance().i(TAG, "getUnRegDevice brandID = " + brandID);
        AssistantServiceUtils.AppEngineGetUnregDevice(brandID);
    }

    @Override
    protected void onDestroy() {
        // Unregisters only what regFilter registered.
        if(isRegister) {
            ObserverFactory.objectSubject().unregisterObserver(observer);
        }
        super.onDestroy();
    }
}
