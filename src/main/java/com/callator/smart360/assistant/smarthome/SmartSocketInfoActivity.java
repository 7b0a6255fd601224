/*
 * Shows the details of one device whose UniId arrives as a long in the intent, and closes at once
 * if the id is missing. On every resume it reads the MAC, name, version and SSID from the SDK
 * device and fills the text views; if the SDK does not know the device, the views stay as they
 * were. The name row opens the rename screen with the same id and an isDev flag.
 */
package com.callator.smart360.assistant.smarthome;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.callator.smart360.base.BaseActivity;
import com.callator.smart360.util.LogMgr;
import com.briroto.R;
import com.ws.sdk.WsSdk;
import com.ws.up.frame.UniId;

public class SmartSocketInfoActivity extends BaseActivity {
    private TextView macTv;
    private TextView nameTv;
    private TextView netTv;
    private TextView versionTv;

    private LinearLayout renameBtn;
    private UniId devUniId;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_smart_socket_info);
        // Views and listeners are set up only for a valid id; otherwise the activity finishes.
        if(getIntentData()){
            setupView();
            addListeners();
        }else{
            finish();
        }
    }

    private boolean getIntentData() {
        long uniId = getIntent().getLongExtra("EXTRA_KEY_SMART_SOCKET_ID", -1L);
        LogMgr.getInstance().i("SmartSocketInfoActivity", "SmartSocketInfoActivity::getIntentData()::uniId long:"+uniId);
        // The default of -1 marks an absent extra, and any negative value is rejected too.
        if(uniId <= -1L){
            return false;
        }
        devUniId = new UniId(uniId);
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        loadData();
    }

    private void loadData() {
        // An unknown device returns early, leaving whatever text the views already show.
        if (WsSdk.getDevManager().getDevice(devUniId) == null) {
            return;
        }
        String mac = WsSdk.getDevManager().getDevice(devUniId).getMac();
        String name = WsSdk.getDevManager().getDevice(devUniId).getName();
        String version = WsSdk.getDevManager().getDevice(devUniId).getVersion();
        macTv.setText(mac);
        nameTv.setText(name);
        versionTv.setText(version);
        // The SSID value from the SDK is turned into display text with new String.
        netTv.setText(new String(WsSdk.getDevManager().getDevice(devUniId).getSSID()));
    }

    private void addListeners(){
        renameBtn.setOnClickListener(this);
    }

    private void setupView() {
        initTitle("返回", "设备详情");
        renameBtn = (LinearLayout) findViewById(R.id.smart_socket_info_name_btn);
        nameTv = (TextView) findViewById(R.id.smart_socket_info_name_tv);
        netTv = (TextView) findViewById(R.id.smart_socket_info_cur_net_tv);
        macTv = (TextView) findViewById(R.id.smart_socket_info_mac_tv);
        versionTv = (TextView) findViewById(R.id.smart_socket_info_version_tv);
    }
    @Override
    public void onClick(View v) {
        final int id = v.getId();
        if (id == R.id.title_left_btn) {
            finish();
        } else if (id == R.id.smart_socket_info_name_btn) {
            Intent intent = new Intent(context,SmartSocketRenameActivity.class);
            intent.putExtra("EXTRA_KEY_SMART_SOCKET_ID", devUniId.toLong());
            // Together with the id, tells the rename screen that a whole device is being renamed.
            intent.putExtra("isDev", true);
            startActivity(intent);
        }
    }
}
