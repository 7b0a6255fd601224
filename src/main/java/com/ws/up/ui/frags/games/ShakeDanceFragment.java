/*
 * Drives a shake/dance screen in which two mini images switch between modes and accelerometer
 * readings arrive through ShakeSensorListener. The listener is registered in onStart and removed
 * in onStop and onDestroy. Readings are reduced to absolute axis values and handed to
 * AccelerationTask on the task pool. onShake gives haptic and animated feedback and pushes
 * ShakeTask. The view and service fields are set in onCreateView.
 */
package com.ws.up.ui.frags.games;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ws.up.R;
import com.ws.up.ui.config.UiHelper;
import com.ws.utils.TaskPool;

/**
 * 摇摆舞
 */
public class ShakeDanceFragment extends Fragment implements View.OnClickListener {


    protected static final String TAG = ShakeDanceFragment.class.getSimpleName();

    /**
     * Created once with the fragment, so onStart, onStop and onDestroy register and unregister the same
     * instance.
     */
    private SensorEventListener sensorListener = new ShakeSensorListener(this);

    ImageView shakeMiniView;
    ImageView danceMiniView;
    ImageView centerImage;

    TextView actionTitle;


    SensorManager sensorManager;

    Vibrator vibrator;

    /**
     * false means dance mode, which is the starting state; onClick flips it.
     */
    boolean shakeMode = false;

    /**
     * The last accepted random value, used only to space out the next one.
     */
    private double lastRandom = 0;


    public void onShake() {
        // Vibrates for 200 ms when a vibrator service was obtained.
        if (vibrator != null) {
            vibrator.vibrate(200);
        }
        UiHelper.Animations.shakeAnimator(centerImage, 35, new UiHelper.Animations.EasingBuilder().ratio(0.382f)).start();

        // pick a new value that differs from the last one by 0.3 to 0.7
        double random = Math.random();
        // With lastRandom at 0.2, only values in 0.5..0.9 pass; the first call, starting from 0,
        // accepts 0.3..0.7. Any lastRandom in 0..1 leaves an accepted range 0.4 wide in total, so
        // the loop ends.
        while (Math.abs(lastRandom - random) < 0.3 || Math.abs(lastRandom - random) > 0.7) {
            random = Math.random();
        }

        lastRandom = random;

        TaskPool.DefTaskPool().PushTask(new ShakeTask(this));

    }

    public void onAccelerometer(float[] values) {


        // Only magnitudes are passed on, so the direction on each axis is lost; at least three
        // values are needed.
        float x = Math.abs(values[0]), y = Math.abs(values[1]), z = Math.abs(values[2]);

        TaskPool.DefTaskPool().PushTask(new AccelerationTask(this, x, y, z));

    }


    @Override
    public void onClick(View v) {
        if (v != null) {
            UiHelper.Animations.clickAnimator(v).start();

            switch (v.getId()) {
                case R.id.img_shake_mini:
                    // Each branch acts only on a real mode change, so tapping the active mode just
                    // plays the click animation.
                    if (!shakeMode) {
                        shakeMiniView.setImageResource(R.drawable.shake_mini_pic_enable);
                        danceMiniView.setImageResource(R.drawable.dance_mini_pic_disable);
                        centerImage.setImageResource(R.drawable.shake_main_pic);
                        shakeMode = true;
                    }
                    break;
                case R.id.img_dance_mini:
                    if (shakeMode) {
                        shakeMiniView.setImageResource(R.drawable.shake_mini_pic_disable);
                        danceMiniView.setImageResource(R.drawable.dance_mini_pic_enable);
                        centerImage.setImageResource(R.drawable.dance_main_pic);
                        shakeMode = false;
                    }
                    break;
            }
        }
    }

    /**
     * Android recreates fragments through a public no-argument constructor, so this constructor
     * must stay.
     */
    public ShakeDanceFragment() {
        super();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // With attachToRoot set to false, attaching the view is left to the fragment manager.
        final View view = inflater.inflate(R.layout.frag_shake_dance, container, false);

        centerImage = (ImageView) view.findViewById(R.id.center_image);
        shakeMiniView = (ImageView) view.findViewById(R.id.img_shake_mini);
        shakeMiniView.setOnClickListener(this);

        danceMiniView = (ImageView) view.findViewById(R.id.img_dance_mini);
        danceMiniView.setOnClickListener(this);

        actionTitle = (TextView) view.findViewById(R.id.action_title);


        // The services are fetched once here, and later callbacks check them for null before use.
        sensorManager = (SensorManager) getActivity().getSystemService(Context.SENSOR_SERVICE);
        vibrator = (Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE);

        return view;

    }


    @Override
    public void onDestroy() {
        if (sensorManager != null) {
            sensorManager.unregisterListener(sensorListener);
        }
        if (vibrator != null) {
            vibrator.cancel();
        }
        super.onDestroy();
    }

    @Override
    public void onStop() {
        if (sensorManager != null) {
            sensorManager.unregisterListener(sensorListener);
        }
        super.onStop();
    }

    @Override
    public void onStart() {
        super.onStart();
        if (sensorManager != null) {
            // SENSOR_DELAY_GAME sets the accelerometer rate. With the unregister in onStop, no
            // readings arrive while the fragment is not started.
            sensorManager.registerListener(sensorListener, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_GAME);
        }
    }
}
