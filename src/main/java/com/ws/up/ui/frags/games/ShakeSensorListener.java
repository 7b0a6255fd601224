package com.ws.up.ui.frags.games;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;

import com.ws.utils.Util;

/**
 * Passes accelerometer readings to the fragment (at most every 100 ms) and reports a shake when the
 * acceleration beyond gravity passes 12 m/s² (at most once per 800 ms).
 */
class ShakeSensorListener implements SensorEventListener {
    static final float SHAKE_THRESHOLD = 12f;
    final ShakeDanceFragment fragment;
    private final Util.Throttle readThrottle = new Util.Throttle(100);
    private final Util.Throttle shakeThrottle = new Util.Throttle(800);

    ShakeSensorListener(ShakeDanceFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (event.sensor.getType() != Sensor.TYPE_ACCELEROMETER || fragment.getView() == null) return;
        float[] v = event.values;
        double beyondGravity = Math.abs(Math.sqrt(v[0] * v[0] + v[1] * v[1] + v[2] * v[2]) - 9.81);
        if (beyondGravity > SHAKE_THRESHOLD && shakeThrottle.allow()) fragment.onShake();
        if (readThrottle.allow()) fragment.onAccelerometer(v);
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
