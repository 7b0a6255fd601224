// Stand-in for the vendor's com.ws.utils.heartbeat.HeartBeatView (not served by any registry): a
// camera preview that measures the pulse of a finger held over the lens with the torch on. A finger
// turns the frame red; the brightness then dips once per heart beat. Listener calls come on the main
// thread (the camera's callbacks run there).
package com.ws.utils.heartbeat;

import android.content.Context;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class HeartBeatView extends SurfaceView implements SurfaceHolder.Callback, Camera.PreviewCallback {
    public interface HeartBeatListener {
        void onBeat();

        void onBpm(int bpm);

        void onFingerLost();
    }

    private HeartBeatListener listener;
    private Camera camera;
    private double average = -1;
    private boolean above = false;
    private boolean fingerOn = false;
    private long lastBeat = 0;
    private final List<Long> intervals = new ArrayList<>();

    public HeartBeatView(Context context) {
        super(context);
        getHolder().addCallback(this);
    }

    public void setOnHeartBeatListener(HeartBeatListener l) {
        listener = l;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        try {
            camera = Camera.open();
            Camera.Parameters p = camera.getParameters();
            if (p.getSupportedFlashModes() != null && p.getSupportedFlashModes().contains(Camera.Parameters.FLASH_MODE_TORCH)) {
                p.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
            }
            camera.setParameters(p);
            camera.setPreviewDisplay(holder);
            camera.setPreviewCallback(this);
            camera.startPreview();
        } catch (Exception e) {
            release();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        release();
    }

    private void release() {
        if (camera != null) {
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    /** Frames are NV21: the luma plane, then interleaved V/U at quarter size. */
    @Override
    public void onPreviewFrame(byte[] data, Camera cam) {
        Camera.Size size = cam.getParameters().getPreviewSize();
        int pixels = size.width * size.height;
        if (data == null || data.length < pixels * 3 / 2) return;
        long y = 0, v = 0;
        for (int i = 0; i < pixels; i += 16) y += data[i] & 0xFF;
        for (int i = pixels; i < pixels * 3 / 2; i += 32) v += data[i] & 0xFF;
        sample((double) y / (pixels / 16), (double) v / (pixels / 64), System.currentTimeMillis());
    }

    /** One frame's mean brightness and mean red chroma. */
    void sample(double luma, double red, long now) {
        if (red < 150 || luma < 30) {
            if (fingerOn && listener != null) listener.onFingerLost();
            fingerOn = false;
            average = -1;
            intervals.clear();
            return;
        }
        fingerOn = true;
        average = average < 0 ? luma : average * 0.9 + luma * 0.1;
        boolean nowAbove = luma > average;
        // A beat is the fall below the running mean.
        if (above && !nowAbove) beat(now);
        above = nowAbove;
    }

    private void beat(long now) {
        long interval = now - lastBeat;
        lastBeat = now;
        if (interval < 270 || interval > 2000) return;
        if (listener != null) listener.onBeat();
        intervals.add(interval);
        if (intervals.size() > 8) intervals.remove(0);
        if (intervals.size() >= 3 && listener != null) {
            List<Long> sorted = new ArrayList<>(intervals);
            Collections.sort(sorted);
            listener.onBpm((int) (60000 / sorted.get(sorted.size() / 2)));
        }
    }
}
