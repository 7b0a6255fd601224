/*
 * Runs a colour-naming game: a picture is shown, its colour is spoken, and the child taps one of
 * eight colour buttons. Every table uses a colour index 0..7 in the order of colorButtonIds, and
 * pictureColorIndex maps each picture to that index. showNextPicture picks the picture and starts
 * a repeating spoken prompt. checkAnswer plays right or wrong feedback and, on a right answer,
 * moves on after 1500 units. promptGeneration ties each pending loop and delayed step to the
 * picture that started it, so a newer picture or onStop retires them.
 */
package com.ws.up.ui.frags.games;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.ws.up.R;
import com.ws.up.ui.config.UiHelper;
import com.ws.utils.Shuffler;
import com.ws.utils.TaskPool;

public class BabyColorFragment extends Fragment {
	/**
	 * Button order fixes the colour index used by every other table; index 5 is blue, which is why
	 * picture 0, blue_sky_sea, has answer 5.
	 */
	private static int [] colorButtonIds = {
		R.id.red, R.id.orange, R.id.yellow, R.id.green, R.id.cyan, R.id.blue, R.id.purple, R.id.pink
	};
	
	/**
	 * Gives the row order of the audio tables. A language string with no match leaves langIndex at
	 * 0, the first row.
	 */
	private static String [] languages = {"EN", "CHS"};
	
	private static int [][] colorAudioIds = {
		{
			R.raw.red_en,
			R.raw.orange_en,
			R.raw.yellow_en,
			R.raw.green_en,
			R.raw.cyan_en,
			R.raw.blue_en,
			R.raw.purple_en,
			R.raw.pink_en,
		},
		{
			R.raw.red_chs,
			R.raw.orange_chs,
			R.raw.yellow_chs,
			R.raw.green_chs,
			R.raw.cyan_chs,
			R.raw.blue_chs,
			R.raw.purple_chs,
			R.raw.pink_chs,
		},
	};

	/**
	 * Column 0 is the right-answer sound and column 1 the wrong-answer sound.
	 */
	private static  int [][] feedbackAudioIds = {
			{
				R.raw.year_right_en,
				R.raw.aha_wong_en,
			},
			{
				R.raw.right_chs, 
				R.raw.wrong_chs
			}
	};
	
	private static int [] pictureIds = {
		R.drawable.blue_sky_sea,	// 0
		R.drawable.cyan_stone, 
		R.drawable.green_lotus, 
		R.drawable.pink_doll, 
		R.drawable.pink_ted_bear,
		R.drawable.red_apple, 
		R.drawable.yellow_banana, 
		R.drawable.blue_stone,		// 7
		R.drawable.green_bean, 
		R.drawable.orange, 
		R.drawable.pink_flower, 
		R.drawable.purple_flower,
		R.drawable.red_rose, 
		R.drawable.yellow_duck, 
		R.drawable.cyan_clothes,	// 14
		R.drawable.green_grass, 
		R.drawable.orange_cloud, 
		R.drawable.pink_lotus, 
		R.drawable.purple_windmill,
		R.drawable.red_sugar, 
	};
	// right answer for picture i
	private static int pictureColorIndex[] = {
		5,	4, 3, 7, 7, 0, 2, 5, 3, 1, 7, 6, 0, 2, 4, 3, 1, 7, 6, 0
	};
		
	static {
		// Checked when the class loads, so mismatched table sizes fail at once rather than by
		// indexing out of range later.
		if (colorButtonIds.length != 8 || pictureIds.length != pictureColorIndex.length){
			throw new IllegalArgumentException(BabyColorFragment.class.getSimpleName() + " need fix!");
		}
	}
	
	private ImageView pictureView;
	private Button	nextButton;
	
	private ImageView colorButtons[] = new ImageView[8]; 
	float []colorStops = {0.0f,0.04f, 0.166667f, 0.33333f, 0.472222f, 0.66667f, 0.79f, 0.975f};
	
	/**
	 * Colour index of the current answer, not the picture index.
	 */
	int currentIndex = 0;
	private int langIndex = 0;
	/**
	 * Volatile because the prompt loop and the delayed step read it from task pool jobs.
	 */
	private volatile int promptGeneration = 0;
	private Shuffler shuffler =  new Shuffler(pictureIds.length);
	
	// pictures are shown in shuffled order
	final void showNextPicture(){
		int idx 	= shuffler.next();
		currentIndex = pictureColorIndex[idx];
		
		pictureView.setImageResource(pictureIds[idx]);
		UiHelper.playSound(colorAudioIds[langIndex][currentIndex]);
		
		// The prompt replays every 5000 units while nextButton is enabled. Each call replaces
		// the previous loop, and onStop ends it.
		final int generation = ++promptGeneration;
		TaskPool.DefTaskPool().PushTask(new Runnable() {
			@Override
			public void run() {
				if (generation == promptGeneration && nextButton.isEnabled()){
					UiHelper.playSound(colorAudioIds[langIndex][currentIndex]);
					TaskPool.DefTaskPool().PushTask(this, 5000);
				}
			}
		});
	}
	
	final void checkAnswer(int index){
		boolean correct = index == currentIndex;
		UiHelper.playSound(feedbackAudioIds[langIndex][correct?0:1]);
		if (correct){
			// If next is pressed or the fragment stops within the 1500-unit delay, the generation
			// moves on and this step does nothing, so no picture is skipped.
			final int generation = promptGeneration;
			final Runnable showNext = new Runnable(){
				@Override
				public void run() {
					if (generation == promptGeneration)
						showNextPicture();
				}
			};
			TaskPool.DefTaskPool().PushTask(showNext, 1500);
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.frag_baby_color, container,  false);
		
		for (int i = 0; i < languages.length; i++)
			if (languages[i].equalsIgnoreCase(UiHelper.getString(R.string.LANG))){
				langIndex = i;
				break;
			}
		
		for (int i = 0; i < 8; i++) {
			colorButtons[i] = (ImageView) view.findViewById(colorButtonIds[i]);
			// A final copy gives each listener its own button index.
			final int index = i;
			colorButtons[i].setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					checkAnswer(index);
				}
			});
		}
		
		pictureView = (ImageView)view.findViewById(R.id.galary);
		nextButton  = (Button)view.findViewById(R.id.next);
		
		nextButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showNextPicture();
			}
		});
		
		return view;
	}

	@Override
	public void onStart() {
		super.onStart();
		showNextPicture();
	}

	@Override
	public void onStop() {
		// Bumping the generation ends the prompt loop and any pending step from checkAnswer.
		promptGeneration++;
		super.onStop();
	}
	

	
}
