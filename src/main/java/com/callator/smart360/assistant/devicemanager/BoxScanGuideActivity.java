/*
 * Shows a guide screen before box scanning. The back control closes the screen, and the next
 * button opens CaptureActivity with a box scan tag and then finishes this screen.
 */
package com.callator.smart360.assistant.devicemanager;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.callator.smart360.assistant.scan.CaptureActivity;
import com.callator.smart360.base.BaseActivity;
import com.briroto.R;

public class BoxScanGuideActivity extends BaseActivity {

    private LinearLayout back;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.assi_activity_scan_guide);
        initView();
    }

    private void initView() {
        back = (LinearLayout) findViewById(R.id.title_left_iv);
        // Both controls send their clicks to this activity's onClick, which tells them apart by
        // view ID.
        back.setOnClickListener(this);
        findViewById(R.id.scan_guid_btn_next).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.title_left_iv) {
            finish();
        } else if (id == R.id.scan_guid_btn_next) {
            scanBoxQRCode();
        }
    }

    private void scanBoxQRCode() {
        Intent intent = new Intent(this, CaptureActivity.class);
        // The extra KEY_SCAN_TAG, set to KEY_SCAN_BOX, marks this scan as a box scan for the
        // capture screen.
        intent.putExtra("KEY_SCAN_TAG", "KEY_SCAN_BOX");
        startActivity(intent);
        // Finishing here removes the guide from the back stack, so leaving the capture screen does
        // not return to it.
        finish();
    }
}
