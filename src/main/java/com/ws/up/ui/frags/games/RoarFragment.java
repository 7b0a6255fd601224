/*
 * Runs a loudness game. Pressing start runs a SoundMeter for up to 10000 ms, and each level it
 * reports is mapped to a 0..100 score that bursts a share of the sixteen bubbles in the grid. A
 * round ends when all bubbles have burst, when the timeout fires, or on a second press, and each
 * of these offers a share message; onPause ends the round without one. The meter's baseline is
 * read from settings.roarBaseline when the view is built and written back in onPause.
 */
package com.ws.up.ui.frags.games;

import android.annotation.SuppressLint;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ws.up.R;
import com.ws.up.frame.CoreData;
import com.ws.up.ui.config.Dialogs;
import com.ws.up.ui.config.UiHelper;
import com.ws.up.ui.frags.BaseFragment3;
import com.ws.utils.TaskPool;
import com.ws.utils.sound.DialView;
import com.ws.utils.sound.SoundMeter;

import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;

public class RoarFragment extends BaseFragment3 implements SoundMeter.Listener {
	private static final String TAG = RoarFragment.class.getSimpleName();

	private GridView		bubbleGrid;
	ImageView[]		bubbles = new ImageView[16];
	Button			startButton;
	RelativeLayout	dialLayout;
	ImageView		backgroundView;

	private DialView	dailView;
	private ImageView	dailBg;
	TextView		textView;
	private SoundMeter	 	sm;

	double		db = 100;
	/**
	 * Bubbles burst so far this round. It is a double, but it only steps by whole numbers from 0.
	 */
	double		bubbleCount = 0;
	
	Handler		handler = new Handler();
	private final long timeoutMs = 10000;
	
	AtomicBoolean running = new AtomicBoolean(false);
	
	/**
	 * Elapsed time is checked against startTime rather than trusting the delay, so a timeout left
	 * from an earlier round that fires after a restart does nothing. stopDetection leaves such
	 * timeouts pending; only onPause removes them.
	 */
	private java.lang.Runnable timeoutRunnable = new Runnable(){
		@Override
		public void run() {
			if (System.currentTimeMillis() - startTime >= timeoutMs){
				stopDetection(false);
			}
		}
	}; 
	
	long 		startTime = 0;
	
	@Override
	public void onLevel(double db) {
		// Levels at or below 0.6 score 0. Above that, the excess is scaled to 0..1.1 and raised to
		// the fourth power. A level of 0.8 gives (0.5 * 1.1)^4 * 100, about 9, and the score hits
		// the 100 cap from about 0.964 upward.
		this.db = Math.min(Math.pow((db > 0.6) ? (db -0.6) / (1 - 0.6) * 1.1 : 0 , 4) * 100, 100);
		if (this.db < 0){
			this.db = 0;
		}
		if (this.db > 100){
			this.db = 100;
		}
		
		if (dailView != null){
			dailView.setAngle(180 * db);
		}
		
		getActivity().runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				textView.setText(String.format(Locale.getDefault(), "%.0f", RoarFragment.this.db));
				
				// The score becomes a bubble target; 50 gives 8. Only bubbles beyond bubbleCount
				// are burst, so a falling score bursts none and restores none. Within one batch
				// the delay is 250 * i with i counting down, so the last bubble of the batch
				// bursts first, after 250, and the first bubble bursts last.
				int bubblesToBurst = (int)(RoarFragment.this.db / 100 * 16);
				for (int i = bubblesToBurst - (int)bubbleCount; i > 0; i--){
					final ImageView bubble = bubbles[(int)bubbleCount];
					bubbleCount++;

					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							bubble.setImageResource(R.drawable.roar_bubble_burst);
							AnimationDrawable anim = (AnimationDrawable)bubble.getDrawable();
							if (null != anim){
								anim.start();
							}
						}
					}, 250 * i);
				}
				
				// Once all sixteen have burst, the round ends with the share message.
				if (bubbleCount >= 16){
					RoarFragment.this.stopDetection(false);
				}
			}
		});
	}
	@Override
	public void onPreviousLevel(double former) {
		
	}
	
	@Override
	@SuppressLint("InflateParams")
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final View 			view = inflater.inflate(R.layout.frag_roar, null);
		
		backgroundView = (ImageView)view.findViewById(R.id.bg);
		startButton = (Button)view.findViewById(R.id.start_butt);
		startButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The button stays enabled when a round starts. A press during a round disables it
				// until stopDetection enables it again.
				startButton.setEnabled(!running.get());
				if (!running.get()){
					startDetection();
				}
				else {
					stopDetection(false);
				}
			}
		});
		
		dialLayout 	= (RelativeLayout)view.findViewById(R.id.dail);
		dialLayout.setVisibility(View.INVISIBLE);

		sm = new SoundMeter();
    	sm.setListener(this);

    	// Only a positive stored baseline is applied, so zero leaves the meter as it was created.
    	int lastDb = CoreData.getInstance().settings.roarBaseline;
    	if (lastDb > 0){
    		sm.setBaseline(lastDb);
    	}

    	dailBg 	  = (ImageView)view.findViewById(R.id.dail_bg);
    	dailBg.setPivotY(dialLayout.getHeight());
    	dailBg.setPivotX(dialLayout.getWidth() / 2);
		textView  = (TextView)view.findViewById(R.id.db_value);
		
    	bubbleGrid = (GridView)view.findViewById(R.id.bubbles);
    	for (int i = 0; i < bubbles.length; i++){
    		// Each bubble is created once. The adapter returns the same view for its position and
    		// ignores convertView, so the grid never gets recycled cells.
    		bubbles[i] = (ImageView)inflater.inflate(R.layout.image_view_layout, null);
    		bubbles[i].setScaleType(ImageView.ScaleType.CENTER_INSIDE);
    	}
    	bubbleGrid.setVisibility(View.VISIBLE);
    	
    	bubbleGrid.setAdapter(new BaseAdapter() {
			@Override
			public int getCount() {
				return 16;
			}
			@Override
			public Object getItem(int position) {
				return bubbles[position];
			}
			@Override
			public long getItemId(int position) {
				return position;
			}
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				return (ImageView)getItem(position);
			}
		});
    	
    	final RelativeLayout layout = (RelativeLayout)view.findViewById(R.id.test_view_change);
		layout.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {

				@Override
				public void onLayoutChange(
						View arg0, 
						int left, 
						int top, 
						int right, 
						int bottom,
						int oldLeft, 
						int oldTop, 
						int oldRight,
						int oldBottom) {
					// Whenever the bounds change, the layout is rotated 90 degrees about its
					// centre, which is recomputed from the new size.
					boolean layoutChanged = left != oldLeft || right != oldRight ||
							top != oldTop || bottom != oldBottom;
				
					if (layoutChanged){
						Rect rect = new Rect(0, 0, 0, 0);
						layout.getDrawingRect(rect);
						layout.setPivotY(rect.height() / 2);
						layout.setPivotX(rect.width() / 2);
						layout.setRotation(90.0f);
						
					}
				}
			});
		
		setFullScreen(true);
		
		return view;
	}
	@Override
	public void onPause() {
		// Passing true ends a running round without the share dialog.
		stopDetection(true);
		TaskPool.DefTaskPool().CancelCycTask(this.pollRunnable);
		handler.removeCallbacks(timeoutRunnable);
		// The baseline is stored truncated to int.
		CoreData.getInstance().settings.roarBaseline = (int) sm.getBaseline();
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		TaskPool.DefTaskPool().PushCycTask(pollRunnable, 120, 200);
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	final void startDetection() {
		// A call made while a round is running does nothing.
		if (!running.get()){
			running.set(true);
			startButton.setText(R.string.detecting);
			textView.setText("0");
			dailBg.setRotation(0.0f);
 
			final long stopTime = 1000;
			
			// countdown shown on the start button
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					if (running.get()){
						// Shows the whole seconds left, so 3.2 seconds in gives 10 - 3 = 7. The
						// first tick comes one second after posting, by which time startTime below
						// has been set.
						int sec = (int)((System.currentTimeMillis()  - startTime) / 1000);
						startButton.setText(UiHelper.getString(R.string.detecting) + " (" + (timeoutMs / 1000 - sec) + ")");
						handler.postDelayed(this, stopTime);
					}
				}
			}, stopTime);

			for (ImageView bubble : bubbles){
				bubble.setImageResource(R.drawable.roar_bubble);
			}
			
			startTime = System.currentTimeMillis();
			sm.start();
			
			handler.postDelayed(timeoutRunnable, timeoutMs);
			
			// The score and bubble count are reset last, after the meter has started.
			this.db = 0;
			this.bubbleCount = 0;
		}
	}
	
	private void stopDetection(boolean pause) {
		// The running check turns repeated stops into no-ops, for example when the sixteenth
		// bubble and the timeout both end the same round.
		if (running.get()){
			startButton.setEnabled(true);
			startButton.setText(R.string.start);
			
			running.set(false);
			sm.stop();
			if (dailView != null)
				dailView.setAngle(0.0);
			textView.setText("0");
			
			if (!pause){
				// The shared number is the share of the 16 bubbles burst, out of 100. For example,
				// all 16 bubbles give 100 and 8 give 50.
				String msg = String.format(
						Locale.getDefault(), 
						UiHelper.getString(R.string.roar_share_msg), 
						(int)(bubbleCount / 16.0 * 100.0));
				
				Dialogs.showShare(msg, null, null);
			}
		}
	}
	
	private Runnable pollRunnable = new Runnable() {
		@Override
		public void run() {

		}
	};

	Runnable refreshRunnable = new Runnable() {
		@Override
		public void run() {

		}
	};
}
