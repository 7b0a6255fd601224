/*
 * Runs a camera-based heart-rate measurement. A click starts detection, which installs a
 * HeartBeatView whose events HeartBeatCallback turns into bpm text and buffer entries.
 * startDetecting and stopDetecting share detecting, startTime and bpmBuffer, and both are
 * synchronized on the fragment. Handler tasks drive a once-a-second countdown and a 20-second
 * timeout. Stopping without a timeout shares the average bpm, while pausing stops quietly.
 */
package com.ws.up.ui.frags.games;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.ws.up.R;
import com.ws.up.ui.config.Dialogs;
import com.ws.up.ui.config.UiHelper;
import com.ws.up.ui.frags.BaseFragment3;
import com.ws.utils.buffers.RingBuffer;
import com.ws.utils.heartbeat.HeartBeatView;

import java.util.Locale;

/**
 * 心动感应器
 */
public class HeartFeelFragment extends BaseFragment3 {

    private static final String TAG = HeartFeelFragment.class.getSimpleName();

    TextView bpmText;
    TextView printFingerTip;
    ImageView redHeart;
    Button startButton;

    /**
     * Holds the bpm readings of the current run; it is cleared on each start and averaged for the
     * share message.
     */
    RingBuffer bpmBuffer = new RingBuffer(10);

    /**
     * Used by the countdown, timeout and beat tasks, which touch views from its posts.
     */
    Handler handler = new Handler();

    /**
     * One callback instance is reused for every HeartBeatView this fragment creates.
     */
    HeartBeatView.HeartBeatListener heartBeatListener = new HeartBeatCallback(this);

    /**
     * True while a measurement runs; StartClickListener and BpmCountdownTask check it.
     */
    boolean detecting = false;
    /**
     * Zero means no run is active.
     */
    long startTime = 0;

    private HeartBeatView cameraView = null;
    private FrameLayout cameraContainer;


    final synchronized void startDetecting() {
        detecting = true;
        bpmBuffer.clear();

        startTime = System.currentTimeMillis();
        startButton.setText(R.string.detecting);
        bpmText.setText(R.string.detecting);

        // The camera view is created lazily and kept until stopDetecting runs, so a start while
        // one exists reuses it.
        if (cameraView == null) {
            cameraContainer.removeAllViews();
            cameraView = new HeartBeatView(getActivity());
            cameraView.setOnHeartBeatListener(heartBeatListener);
            // -1 and -1 mean MATCH_PARENT for width and height.
            cameraContainer.addView(cameraView, -1, -1);
        }
        // detection times out after 20 seconds
        handler.postDelayed(new DetectTimeoutTask(this), 20000);

        // The first countdown update comes one second in; BpmCountdownTask reposts itself after
        // that.
        handler.postDelayed(new BpmCountdownTask(this), 1000);
    }

    final synchronized void stopDetecting(boolean timeout) {

        this.detecting = false;

        // Only a user stop of an active run shows the dialog, with average() truncated to int, so
        // 73.6 is shown as 73.
        if (startTime != 0 && ! timeout) {
            Dialogs.showShareDialog(String.format(Locale.getDefault(), UiHelper.getString(R.string.heart_feel_share_msg), (int) bpmBuffer.average()), null, null);
        }
        // Clearing startTime keeps a repeated stop from showing the dialog a second time.
        startTime = 0;


        if (cameraView != null) {
            // Dropping the reference makes the next start build a fresh HeartBeatView.
            cameraContainer.removeAllViews();
            cameraView = null;
        }

        startButton.setText(R.string.start);
        bpmText.setText(R.string.heart_beat_bmp);
    }


    @SuppressLint("InflateParams")
    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.frag_heart_feel, null);

        bpmText = (TextView) rootView.findViewById(R.id.bpm_text);
        printFingerTip = (TextView) rootView.findViewById(R.id.print_finger_tip);
        // The tip stays hidden until HeartBeatCallback reports a lost finger.
        printFingerTip.setVisibility(View.INVISIBLE);

        startButton = (Button) rootView.findViewById(R.id.start_butt);
        startButton.setOnClickListener(new StartClickListener(this));


        redHeart= (ImageView)rootView.findViewById(R.id.red_heart);

        cameraContainer = (FrameLayout) rootView.findViewById(R.id.camera_container);

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
    }


    @Override
    public void onPause() {
        // Passing true ends any run without the share dialog.
        stopDetecting(true);
        super.onPause();
    }
}
