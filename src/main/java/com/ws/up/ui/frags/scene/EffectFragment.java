/*
 * Subclasses give a title and a colour for an elapsed time and a level. This class builds the
 * screen, keeps the level from the bar, and runs a cyclic step that broadcasts that colour.
 * setPlaying starts or cancels the step and sets the button text.
 */
package com.ws.up.ui.frags.scene;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ws.up.R;
import com.ws.up.frame.CoreData;
import com.ws.up.frame.devices.slaves.X_Light;
import com.ws.up.ui.frags.BaseFragment2;
import com.ws.utils.TaskPool;
import com.ws.utils.Util;

/**
 * A light effect screen: start plays the effect on the active group (a colour every 100 ms) at the
 * brightness of the bar, stop ends it. Leaving the screen ends it too.
 */
public abstract class EffectFragment extends BaseFragment2 {
    static final long STEP_MS = 100;

    /**
     * The level is volatile because the bar listener writes it while the cyclic step, run from the
     * task pool, reads it.
     */
    private volatile double level = 1.0;
    private long startedAt;
    private boolean playing;
    private Button startButton;
    /**
     * Elapsed time is measured from startedAt, which setPlaying resets on each start, so an effect
     * restarts from zero each time.
     */
    private final Runnable step = () -> CoreData.getGroupController().broadcast(
            new X_Light.ControlData(colorAt(System.currentTimeMillis() - startedAt, level)));

    /** The effect's name. */
    abstract int titleRes();

    /** The colour at a time into the effect, for a brightness level 0..1. */
    abstract Util.UIColor colorAt(long elapsedMs, double level);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.dialog_adjust_light, container, false);
        ((TextView) root.findViewById(R.id.title)).setText(titleRes());
        SeekBar bar = root.findViewById(R.id.brt_seeker);
        bar.setMax(100);
        // The bar starts full, matching the initial level of 1.0.
        bar.setProgress(100);
        bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar s, int progress, boolean fromUser) {
                // For example, progress 40 gives level 0.4, used from the next step on.
                level = progress / 100.0;
            }

            @Override
            public void onStartTrackingTouch(SeekBar s) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar s) {
            }
        });
        startButton = root.findViewById(R.id.start_butt);
        startButton.setOnClickListener(v -> setPlaying(!playing));
        root.findViewById(R.id.ivBack).setOnClickListener(v -> getActivity().finish());
        return root;
    }

    final void setPlaying(boolean play) {
        playing = play;
        startButton.setText(play ? R.string.stop : R.string.start);
        if (play) {
            // Any breath BreathPlayer is playing is stopped first, so its broadcasts and this
            // effect's do not mix.
            BreathPlayer.stop();
            startedAt = System.currentTimeMillis();
            TaskPool.DefTaskPool().PushCycTask(step, STEP_MS, 0);
        } else {
            TaskPool.DefTaskPool().CancelCycTask(step);
        }
    }

    public boolean isPlaying() {
        return playing;
    }

    @Override
    public void onDestroyView() {
        // The cyclic step is cancelled before the view goes, so no broadcasts continue after the
        // screen closes.
        TaskPool.DefTaskPool().CancelCycTask(step);
        super.onDestroyView();
    }
}
