/*
 * Gets one code string from three sources: a camera preview frame decoded with ZXing, an extra
 * passed in, or text the user confirms. All three go to handleResult. The camera is opened in
 * onResume and released in onPause. onPreviewFrame detaches itself after its first decoded frame
 * so that only one result is handled, and resumeScanning attaches it again when binding a box
 * fails. Box binding is asynchronous: the engine request is sent, and the answer comes back
 * through an observer that is registered once and removed in onDestroy.
 */
package com.callator.smart360.assistant.scan;

import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.callator.smart360.assistant.common.AssiContacts;
import com.callator.smart360.assistant.model.observer.IEngineObserver;
import com.callator.smart360.assistant.model.observer.ObserverFactory;
import com.callator.smart360.assistant.model.service.AssistantServiceUtils;
import com.callator.smart360.base.BaseActivity;
import com.callator.smart360.model.user.UserEntity;
import com.callator.smart360.util.ToastUtils;
import com.briroto.R;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Takes the text of a QR code: read from the camera's preview frames (decoded with ZXing),
 * delivered by a scanner in the extra "SCAN_RESULT", or typed in by the user. What happens with it depends on "KEY_SCAN_TAG":
 * <ul>
 * <li>"KEY_SCAN_RED_SATELLITE": returned to the caller as result code 6 with extra "redStlId";</li>
 * <li>"KEY_SCAN_BOX": the code on a box (its QR code) binds that box to the user through the
 * engine, then the box list is refreshed;</li>
 * <li>otherwise: returned as RESULT_OK with extra "SCAN_RESULT".</li>
 * </ul>
 */
public class CaptureActivity extends BaseActivity implements Camera.PreviewCallback {

    /**
     * Read as the code given by a scanner in onCreate, and used again as the key of the result
     * returned in the default case.
     */
    public static final String EXTRA_SCAN_RESULT = "SCAN_RESULT";
    /**
     * Differs from RESULT_OK (-1) and RESULT_CANCELED (0), so the caller can tell this result
     * apart.
     */
    public static final int RESULT_RED_SATELLITE = 6;

    private String mScanTag;
    private EditText mCodeEdt;
    /**
     * Becomes true the first time a bind is tried. onDestroy unregisters the observer only in that
     * case.
     */
    private boolean isRegister = false;
    /**
     * Non-null only between a successful onResume and the next releaseCamera.
     */
    private Camera mCamera;
    /**
     * One reader serves every frame; it is reset after each attempt.
     */
    private final MultiFormatReader mReader = new MultiFormatReader();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.assi_activity_capture);
        mScanTag = getIntent().getStringExtra("KEY_SCAN_TAG");

        findViewById(R.id.title_left_iv).setOnClickListener(this);
        TextView title = (TextView) findViewById(R.id.title_center_tv);
        title.setText("KEY_SCAN_RED_SATELLITE".equals(mScanTag) ? "扫描红卫星" : "扫描二维码");
        mCodeEdt = (EditText) findViewById(R.id.capture_code_edt);
        findViewById(R.id.capture_confirm_btn).setOnClickListener(this);

        // Handled before onResume, while mCamera is still null. If a box bind then fails,
        // resumeScanning does nothing, and the callback is attached later by onResume.
        String scanned = getIntent().getStringExtra(EXTRA_SCAN_RESULT);
        if (!TextUtils.isEmpty(scanned)) {
            mCodeEdt.setText(scanned);
            handleResult(scanned.trim());
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            // Camera.open() returns null when there is no back-facing camera; the next call then
            // throws and lands in the catch below.
            mCamera = Camera.open();
            // The preview goes to a SurfaceTexture that no view here shows. Frames are only read
            // through the callback, but the preview needs a target before startPreview.
            mCamera.setPreviewTexture(new SurfaceTexture(0));
            mCamera.setPreviewCallback(this);
            mCamera.startPreview();
        } catch (Exception e) {
            // no camera to be had: the code can still be typed in
            releaseCamera();
        }
    }

    @Override
    protected void onPause() {
        // Released before super.onPause so the camera is free for other apps while this screen is
        // in the background.
        releaseCamera();
        super.onPause();
    }

    private void releaseCamera() {
        if (mCamera != null) {
            // The callback is removed before stopping, so no frame arrives for a camera that is
            // being released.
            mCamera.setPreviewCallback(null);
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
        }
    }

    /**
     * onPreviewFrame detached the callback after its decode. This attaches it again so a new code
     * can be read after a failed bind. It does nothing without a camera.
     */
    private void resumeScanning() {
        if (mCamera != null) {
            mCamera.setPreviewCallback(this);
        }
    }

    /** One preview frame (NV21): its luminance is searched for a QR code; the first one found is taken. */
    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        // Read on every frame, so the frame's size always matches what ZXing is told.
        Camera.Size size = camera.getParameters().getPreviewSize();
        // The crop is the whole frame. Only the first width × height bytes, the Y plane of NV21,
        // are read as luminance: for 640 × 480 that is 307200 of the 460800 bytes.
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, size.width, size.height, 0, 0,
                size.width, size.height, false);
        String code;
        try {
            code = mReader.decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
        } catch (ReaderException e) {
            return;
        } finally {
            // Runs on success and on failure, so no state from this frame carries over into the
            // next decode.
            mReader.reset();
        }
        // Stops further frames at once, so one code is not handled several times.
        camera.setPreviewCallback(null);
        mCodeEdt.setText(code);
        handleResult(code.trim());
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.title_left_iv) {
            finish();
        } else if (id == R.id.capture_confirm_btn) {
            // Trimmed like the scanned codes; input that is empty or only spaces shows a toast and
            // goes no further.
            String code = mCodeEdt.getText().toString().trim();
            if (code.length() == 0) {
                ToastUtils.show(context, "请输入二维码内容");
                return;
            }
            hiddenInputMethod();
            handleResult(code);
        }
    }

    /**
     * The red-satellite and default branches finish with a result. Only the box branch keeps the
     * screen open, waiting for the engine's answer.
     */
    private void handleResult(String code) {
        if ("KEY_SCAN_RED_SATELLITE".equals(mScanTag)) {
            Intent data = new Intent();
            data.putExtra("redStlId", code);
            setResult(RESULT_RED_SATELLITE, data);
            finish();
        } else if ("KEY_SCAN_BOX".equals(mScanTag)) {
            bindBox(code);
        } else {
            Intent data = new Intent();
            data.putExtra(EXTRA_SCAN_RESULT, code);
            setResult(RESULT_OK, data);
            finish();
        }
    }

    private void bindBox(String boxCode) {
        Integer userId = UserEntity.getInstance().getUserId();
        // Binding needs both a user id and a non-empty phone number; otherwise the user is asked
        // to log in and scanning goes on.
        if (userId == null || TextUtils.isEmpty(UserEntity.getInstance().getUserPhone())) {
            ToastUtils.show(context, "请先登录");
            resumeScanning();
            return;
        }
        // Registered before the request is sent, so the answer cannot arrive before there is an
        // observer for it.
        if (!isRegister) {
            List<String> events = new ArrayList<String>();
            events.add(AssiContacts.BoxAction.RET_ASK_BIND_BOX);
            ObserverFactory.objectSubject().registerObserver(observer, events);
            isRegister = true;
        }
        // true only means that the request went out; success or failure comes later through
        // observer. The progress dialog cannot be cancelled, so the user waits for that answer.
        if (AssistantServiceUtils.BoxEngineBind("" + userId, boxCode)) {
            showProgressDialogCannotCancel("正在绑定米奇机器人");
        } else {
            ToastUtils.show(context, "绑定失败");
            resumeScanning();
        }
    }

    /**
     * Holds the activity only through a WeakReference and acts only on the bind-box action. On
     * success it asks for the box list again and finishes; on failure it shows the engine's error
     * message if there is one, then resumes scanning.
     */
    private IEngineObserver observer = new IEngineObserver(new WeakReference<Object>(this)) {
        @Override
        protected void onChanged(Object data) {
            Intent intent = (Intent) data;
            if (AssiContacts.BoxAction.RET_ASK_BIND_BOX.equals(intent.getAction())) {
                dismissProgressDialog();
                if ("KEY_RESULT_SUCC".equals(intent.getStringExtra("KEY_RESULT"))) {
                    ToastUtils.show(context, "绑定成功");
                    AssistantServiceUtils.BoxEngineGetBoxList();
                    finish();
                } else {
                    String msg = intent.getStringExtra("KEY_ERR_MSG");
                    ToastUtils.show(context, TextUtils.isEmpty(msg) ? "绑定失败" : "绑定失败：" + msg);
                    resumeScanning();
                }
            }
        }
    };

    @Override
    protected void onDestroy() {
        if (isRegister) {
            // Unregistered only if bindBox registered it.
            ObserverFactory.objectSubject().unregisterObserver(observer);
        }
        super.onDestroy();
    }
}
