/*
 * Runs a timed game in which dengs are flicked toward a target and hits are scored, while also
 * reacting to a connected monkey toy through the MonkeyDevice callbacks. Each deng slot has a
 * touch view, a tail view and a ground view, kept in three parallel arrays under the same slot
 * number; DengTouchListener and BombAnimationListener rely on this. startTime doubles as the
 * running flag. The first hit starts a round through startOrTick, which pushes the cyclic
 * tickTask. stopGame cancels the tick and may offer a share dialog and a reset.
 */
package com.ws.up.ui.frags.games;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ws.up.R;
import com.ws.up.frame.devices.toy.monkey.MonkeyDevice;
import com.ws.up.ui.config.Dialogs;
import com.ws.up.ui.config.UiHelper;
import com.ws.up.ui.frags.BaseFragment3;
import com.ws.utils.TaskPool;

import java.util.Locale;

/**
 * 捏捏炸
 */

public class PinchBombFragment extends BaseFragment3 implements View.OnClickListener, MonkeyDevice {
    private static final String TAG = PinchBombFragment.class.getSimpleName();

    /**
     * These three id arrays must keep the same length and order, because each index names one slot
     * across dengs, dengWeibas and dengGrounds.
     */
    private static final int[] dengIds = { R.id.deng0, R.id.deng1, R.id.deng2, R.id.deng3, R.id.deng4, R.id.deng5 };
    private static final int[] weibaIds = { R.id.deng_weiba0, R.id.deng_weiba1, R.id.deng_weiba2, R.id.deng_weiba3, R.id.deng_weiba4, R.id.deng_weiba5 };
    private static final int[] dengGroundIds = { R.id.deng_ground_0, R.id.deng_ground_1, R.id.deng_ground_2, R.id.deng_ground_3, R.id.deng_ground_4, R.id.deng_ground_5 };

    ImageView closeButton;
    ImageView barrel;
    ImageView monkey;

    RelativeLayout dengGround;
    LinearLayout hitsBoard;
    LinearLayout timeBoard;

    TextView hitsScore;
    TextView restTime;

    /**
     * The resting point that deng grounds return to after a miss, a cancel or a hit restore.
     */
    Point barrelPos;

    boolean firstRun = true;

    ImageView[] dengs = new ImageView[dengIds.length];
    ImageView[] dengWeibas = new ImageView[dengIds.length];
    RelativeLayout[] dengGrounds = new RelativeLayout[dengIds.length];

    Handler handler = new Handler();

    ObjectAnimator barrelAnimator = null;
    /**
     * Start time of the round in milliseconds, or 0 when no round is running.
     */
    long startTime = 0;
    int hitCount = 0;

    
    private Runnable tickTask = new TickTask(this);

    /**
     * Must be true for startGame to begin a round; startGame clears it.
     */
    boolean ready = true;

    Runnable endTask = new EndGameTask(this);


    AlertDialog exitDialog = null;
    AlertDialog shareDialog = null;
    MultiPlayerCtrl pinchBombCtrl = new MultiPlayerCtrl(this);

    void onCloseClicked(View sender) {
        getActivity().finish();
    }

    /**
     * With no round running, startTime is 0 and the call does nothing. The method is synchronized
     * with startGame.
     */
    final synchronized void stopGame(boolean force) {
        if (startTime == 0) {
            return;
        }

        // The elapsed time is read before startTime is reset.
        final long wasted = System.currentTimeMillis() - startTime;
        startTime = 0;

        TaskPool.DefTaskPool().CancelCycTask(tickTask);


        restTime.setText("0S");

        final Runnable resetTask = new ResetTask(this);

        String[] sds = getActivity().getResources().getStringArray(R.array.pinch_bomb_designation);

        // The dialog shows only for a round that ran over 30 s. For example, a round stopped at
        // 31000 ms shares hitCount, but one stopped at 12000 ms does not. The designation index,
        // floor(length × random), always falls in 0..length−1.
        if (!ready && wasted > 30000) {
            Dialogs.showShareDialog(String.format(Locale.getDefault(), UiHelper.getString(R.string.pinch_bomb_share_msg), hitCount,
                            sds == null ? "" : sds[(int) (sds.length * Math.random())]),
                    null,
                    new ShareDialogListener(this, resetTask));
        }

        // force resets at once; otherwise resetTask is only handed to ShareDialogListener.
        if (force) {
            resetTask.run();
        }

    }


    /**
     * Called on each hit: the first hit of a round starts it, and later hits run the tick task at
     * once.
     */
    final void startOrTick() {
        if (startTime == 0) {
            startGame();
        } else {
            tickTask.run();
        }
    }

    private synchronized void startGame() {

        // A start during a round, or before ready is set again, is ignored.
        if (startTime != 0 || !ready) {
            return;
        }

        ready = false;

        startTime = System.currentTimeMillis();

        hitCount = 0;

        // tickTask keeps repeating on the task pool until stopGame cancels it.
        TaskPool.DefTaskPool().PushCycTask(tickTask, 1000, 0);

        hitsScore.setText("0");
        restTime.setText("30S");

    }

    @Override
    public void onDeviceReady() {
        // Device callbacks switch to the UI thread through runOnUiThread before touching views;
        // unplug and error do the same.
        getActivity().runOnUiThread(new ReadyTask(this));
    }


    @Override
    public void onMonkeyAction(byte motion, byte strength) {
        // Each toy action plays monkey_0 about 90% of the time and monkey_1 otherwise.
        UiHelper.playSound(Math.random() > 0.1 ? R.raw.monkey_0 : R.raw.monkey_1);
    }

    @Override
    public void onDeviceUnplugged() {
        getActivity().runOnUiThread(new UnplugTask(this));
    }

    @Override
    public void onDeviceError() {
        getActivity().runOnUiThread(new ErrorTask(this));
    }

    @Override
    @SuppressLint("InflateParams")
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.frag_pinch_bomb, null);


        closeButton = (ImageView)rootView.findViewById(R.id.x);
        closeButton.setOnClickListener(CloseClickListener.create(this));

        this.barrel = (ImageView) rootView.findViewById(R.id.barrel);
        this.barrel.setX(rootView.getWidth() / 2 - barrel.getWidth());
        this.barrel.setY((float) (rootView.getHeight() * 19.0 / 20.0 - barrel.getHeight()));

        this.dengGround = (RelativeLayout) rootView.findViewById(R.id.deng_ground);

        this.hitsBoard = (LinearLayout) rootView.findViewById(R.id.hits_board);
        this.timeBoard = (LinearLayout) rootView.findViewById(R.id.time_board);
        this.hitsScore = (TextView) rootView.findViewById(R.id.hits_score);
        this.restTime = (TextView) rootView.findViewById(R.id.rest_time);

        monkey = (ImageView) rootView.findViewById(R.id.monkey);

        // Slot i's views are found through matching ids. The touch listener gets i, so later
        // callbacks reach the same slot.
        for (int i = 0; i < dengIds.length; i++) {
            dengs[i] = (ImageView) rootView.findViewById(dengIds[i]);
            dengWeibas[i] = (ImageView) rootView.findViewById(weibaIds[i]);
            // Tails start hidden; BombAnimationListener hides them again after each flight.
            dengWeibas[i].setVisibility(View.INVISIBLE);
            dengGrounds[i] = (RelativeLayout) rootView.findViewById(dengGroundIds[i]);

            // A slot without a deng view gets no touch listener.
            if (dengs[i] != null) 
            dengs[i].setOnTouchListener(new DengTouchListener(this, i));
        }
        
        RelativeLayout dectectView = (RelativeLayout)rootView.findViewById(R.id.detect_view_change);
        // Layout changes of this view are handed to BarrelLayoutListener.
        dectectView.addOnLayoutChangeListener(new BarrelLayoutListener(this));


        return rootView;

    }



    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStop() {
        // Stopping the fragment forces a reset; the share dialog still appears if the round ran
        // past 30 s.
        stopGame(true);
        super.onStop();
    }

    @Override
    public void onClick(View v) {

    }
}
