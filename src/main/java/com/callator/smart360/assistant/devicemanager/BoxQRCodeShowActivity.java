/*
 * Shows a QR code for one box. onCreate reads the box info from the intent's bundle and finishes
 * if the bundle or the info is missing; otherwise it records the box serial and fills the title
 * and hint texts. Each onResume rebuilds the image: the serial is encrypted by
 * SmartBoxEngine.SnEncrypt and rendered by AssiScanUtils as a 198 dp square with an app drawable
 * as its centre logo. The back button finishes the page.
 */
package com.callator.smart360.assistant.devicemanager;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.callator.smart360.assistant.AssiBaseActivity;
import com.callator.smart360.assistant.common.AssiScanUtils;
import com.callator.smart360.assistant.model.smartboxengine.SmartBoxEngine;
import com.callator.smart360.base.BaseActivity;
import com.callator.smart360.util.LogMgr;
import com.briroto.R;

/**
 * 二维码展示页
 */

public class BoxQRCodeShowActivity extends AssiBaseActivity {
    private final String TAG = "BoxQRCodeShowActivity";
    private Context mContext;
    private LinearLayout back;
    private ImageView QRCodeImg = null;
    private TextView QRCodeName = null;
    private TextView QrCodeHint = null;
    /**
     * Set only in getDataFromParent; initView and loadQRImg both read it.
     */
    private SBBoxInfo mBoxInfo = null;

    /**
     * 重载父类OnCreate
     *
     * @param arg0 保存的实例状态
     */
    @Override
    protected void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        setContentView(R.layout.assi_activity_show_qrcode);
        getDataFromParent();
    }

    private void getDataFromParent() {
        mContext = this;
        Bundle bundle = this.getIntent().getBundleExtra("KEY_BUNDLE");
        // When the bundle or box info is missing, finish() is called and initView is skipped.
        if (bundle != null) {
            mBoxInfo = (SBBoxInfo) bundle.getSerializable("KEY_BOX_INFO");
            if (mBoxInfo == null) {
                finish();
            } else {
                Log.i(TAG, "getDataFromParent() : mBoxInfo.mSn = " + mBoxInfo.mSn);
                setCurrBoxSN(mBoxInfo.mSn);
                initView();
            }
        } else {
            finish();
        }
    }

    /**
     * 个控件的初始化，和监听
     */
    private void initView() {
        back = (LinearLayout) findViewById(R.id.title_left_iv);
        back.setOnClickListener(this);
        QRCodeImg = (ImageView) findViewById(R.id.assi_qrcode_img);
        QRCodeName = (TextView) findViewById(R.id.assi_qrcode_title);
        QrCodeHint = (TextView) findViewById(R.id.assi_qrcode_hint_txv);

        QRCodeName.setText(mBoxInfo.mEnvironment + mBoxInfo.mName);
        // Appends the box name to the hint text already set by the layout.
        QrCodeHint.setText(QrCodeHint.getText().toString() + mBoxInfo.mName);
    }

    /**
     * 在onResume生命周期方法中将二维码的图片加载出来
     */
    @Override
    protected void onResume() {
        super.onResume();
        // Rebuilt on every resume, so the image is regenerated whenever the page returns to the
        // foreground.
        loadQRImg();
    }

    /**
     * 生成二维码图片，及加载
     */
    private void loadQRImg() {
        Bitmap logoBm = BitmapFactory.decodeResource(getResources(), R.drawable.icon_abu);
        // Relies on this activity being a BaseActivity; 198 dp becomes, for example, 594 px at
        // density 3.0.
        int width = (int) (((BaseActivity) mContext).getScreenDensity() * 198);
        LogMgr.getInstance().i(TAG, "loadQRImg width = " + width);
        int height = (int) (((BaseActivity) mContext).getScreenDensity() * 198);
        LogMgr.getInstance().i(TAG, "loadQRImg height = " + height);
        String boxSN = mBoxInfo.mSn;
        // With no serial number, no bitmap is set and the view keeps its layout default.
        if (boxSN != null) {
            String SN = boxSN;
            String encryptSN = SmartBoxEngine.SnEncrypt(SN);
            LogMgr.getInstance().i(TAG, "The encrypt sn value is " + encryptSN);
            //生成二维码；
            Bitmap bitmap = AssiScanUtils.getInstance().createQRImage(encryptSN, width, height, logoBm, "");
            QRCodeImg.setImageBitmap(bitmap);
        }
    }

    /**
     * 控件的点击事件触发操作
     *
     * @param view 监听对象
     */
    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.title_left_iv) {
            finish();
        }
    }
}
