/*
 * Shows a colour wheel and fourteen hue blocks, and broadcasts whichever colour is picked to the
 * light group. Wheel changes arrive through colorListener and block taps arrive through
 * blockListener. Both turn the colour into a Util.UIColor with hue as a 0..1 fraction and pass it
 * to applyColor, which pushes the broadcast onto the shared task pool. The colour is kept in
 * settings.lastRGB across pauses: onPause stores the wheel position, and onResume puts it back and
 * sends it again.
 */
package com.ws.up.ui.frags.color;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.ws.up.R;
import com.ws.up.frame.CoreData;
import com.ws.up.frame.devices.slaves.X_Light;
import com.ws.up.ui.activity.MainActivity;
import com.ws.up.ui.config.UiHelper;
import com.ws.up.ui.frags.BaseFragment2;
import com.ws.up.ui.view.ColorView;
import com.ws.up.ui.view.SimpleColorPicker;
import com.ws.utils.TaskPool;
import com.ws.utils.Util;

/** 色盘拾取器 */
public class ColorDrawFragment extends BaseFragment2 implements View.OnClickListener {
	private RelativeLayout pickerContainer;
	private ColorView colorView;
	SimpleColorPicker	colorPicker;
	
	/**
	 * Android reports hue in degrees from 0 to 360, so it is divided by 360; pure green gives 120
	 * and becomes 0.333. The vibration already happens here, so applyColor is called with vibrate
	 * false and goes through the throttle.
	 */
	ColorView.Listener colorListener = new ColorView.Listener() {
		@Override
		public void recv(int color, boolean vibrate) {
			if (vibrate)
				UiHelper.vibrate();
			float[] hsv = new float[3];
			Color.colorToHSV(color, hsv);
			applyColor(new Util.UIColor(hsv[0] / 360.0, hsv[1], hsv[2]), false);
		}
	};
	
	// block ids are 1..14, matching the hue steps used when the blocks are created
	View.OnClickListener blockListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Only ImageView blocks react. Id 8 gives (8 - 1) / 14 = 0.5, which is 180 degrees,
			// the same hue that block was painted with; saturation and value are full.
			if ((v instanceof ImageView))
				applyColor(new Util.UIColor((v.getId() - 1) / 14.0, 1.0, 1.0), true);
		}
	};
	
	private Util.Throttle clickThrottle = new Util.Throttle(120);
	
    /**
     * When vibrate is true the || short-circuits and the throttle is not consulted, so block taps
     * always pass. Other calls are dropped whenever the 120-unit throttle refuses. The broadcast
     * runs on a task pool thread, and the vibration is posted back through handler after the
     * broadcast call returns.
     */
    public void applyColor(final Util.UIColor uc, final boolean vibrate) {
    	if (vibrate || clickThrottle.allow()){
	    	clickThrottle.allow();
	    	TaskPool.DefTaskPool().PushTask(new Runnable() {
				@Override
				public void run() {
					CoreData.getGroupController().broadcast(new X_Light.ControlData(uc));
					handler.post(new Runnable() {
						@Override
						public void run() {
							if (vibrate) UiHelper.vibrate();
						}
					});
				}
			});
    	}
    }
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The back image opens MainActivity through an explicit Intent built on the application
		// context.
		case R.id.color_draw_back_img:
			Intent intent = new Intent();  
	        intent.setClass(getActivity().getApplicationContext(), MainActivity.class);  
	        startActivity(intent);  				
			break;
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View root = inflater.inflate(
				R.layout.frag_color_draw,
				container,
				false);
		
		getActivity().getWindow().getWindowManager();
		
		// 初始化调色盘容器
		root.findViewById(R.id.color_draw_back_img).setOnClickListener(this);
		pickerContainer = (RelativeLayout)root.findViewById(R.id.color_draw_picker);
		// The picker fills the container and is centred in it both ways.
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
		lp.addRule(RelativeLayout.CENTER_VERTICAL);
		
		colorPicker = new SimpleColorPicker(
				this.getActivity(),
				null,
				0);
		colorPicker.colorView.setListener(colorListener);
		colorPicker.setMode(0);
		pickerContainer.addView(colorPicker, lp);
		
		final LinearLayout leftBlockList = (LinearLayout)root.findViewById(R.id.color_block_list1);
		final LinearLayout rightBlockList = (LinearLayout)root.findViewById(R.id.color_block_list2);
		final ImageView blockTemp = (ImageView)root.findViewById(R.id.color_block);
		
		// 调色板按钮
		{
	        final int colorNum = 14;
	        // Even i go to the left column and odd i to the right, so hues alternate between the
	        // columns. Ids start at 1, which blockListener subtracts back out.
	        for (int i = 0; i < colorNum; ++i)
	        {
	        	final ImageView block = (ImageView)inflater.inflate(
	    				R.layout.image_view_layout,
	    				(i % 2 == 0) ? leftBlockList : rightBlockList,
	    				false);
	        	// The hue step is 360 / 14 degrees, so i = 3 gives about 77.1 degrees at full
	        	// saturation and value.
	        	block.setBackgroundColor(Color.HSVToColor(new float[]{(float)(360/((double)colorNum) * (i % colorNum)), 1f, 1f}));
	        	block.setId(i+1);
	        	// Every block borrows the size of the template block from the layout, and the
	        	// template is hidden once all blocks are added.
	        	block.setLayoutParams(blockTemp.getLayoutParams());
	        	block.setOnClickListener(blockListener);
	        	if (i % 2 == 0) leftBlockList.addView(block);
	            else rightBlockList.addView(block);
	        }        
	        blockTemp.setVisibility(View.GONE);
		}
		
		return root;
	}
	@Override 
	public void onPause() {
		// Only hue and brightness are kept: the hue is the wheel angle in degrees divided by 360,
		// the value is the line percentage, and saturation is stored as 1.0.
		CoreData.getInstance().settings.lastRGB = new Util.UIColor(
				colorPicker.getAngel() / 360.0,
				1.0,
				colorPicker.getLinePercent());
		
		super.onPause();
	}
	@Override
	public void onResume() {
		super.onResume();
		
		// Posted through handler, so the restore runs after onResume returns rather than inside
		// it.
		handler.post(new Runnable(){
			@Override
			public void run() {
				// vibrate = false keeps the restore silent, but it also subjects the restore to
				// the click throttle. The wheel is put back too, so the next onPause saves it again.
				colorPicker.setColor(CoreData.getInstance().settings.lastRGB);
				applyColor(CoreData.getInstance().settings.lastRGB, false);
			}
		});
	}
}
