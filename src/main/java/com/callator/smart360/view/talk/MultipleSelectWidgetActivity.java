/*
 * Multiple-choice panel. The caller passes labels joined by "#@" in the "buttons" extra, along
 * with componentId and widgetId, and registers a static OnMultipleSelected listener. Up to eleven
 * label buttons are filled, and tapping one toggles whether its label is in mResult. The confirm
 * button, widget_details_button12, hands both ids and mResult to the listener; tapping the blank
 * background closes the panel without calling it. Both paths clear the static listener before
 * finishing.
 */
package com.callator.smart360.view.talk;

import android.app.Activity;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.briroto.R;

public class MultipleSelectWidgetActivity extends Activity implements View.OnClickListener {

	/**
	 * Parallel arrays indexed by each button's tag: mButtonFocus[i] is true while mButtons[i] is
	 * selected.
	 */
	private TextView[] mButtons;
	private boolean[] mButtonFocus;

	private String mResult = "";
	/**
	 * Static so it can be set before the activity starts, and cleared on close so a later panel
	 * does not call an old listener.
	 */
	private static OnMultipleSelected mOnSelected;

	private int mComponentId = 0;
	private int mWidgetId = 0;

	public static void setOnSelected(OnMultipleSelected selected) {
		mOnSelected = selected;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_talk_widget_detail);

		View blank = findViewById(R.id.talk_widget_detail);
		blank.setOnClickListener(this);
		View details = findViewById(R.id.talk_widget_detail_main);
		details.setOnClickListener(this);
		Intent i = getIntent();
		String buttons = i.getStringExtra("buttons");
		// Both ids default to 0 when the extra is missing; they are only passed back unchanged to
		// the listener.
		mComponentId = i.getIntExtra("componentId", 0);
		mWidgetId = i.getIntExtra("widgetId", 0);
		mButtons = new TextView[11];
		mButtons[0] = (TextView) findViewById(R.id.widget_details_button1);
		mButtons[1] = (TextView) findViewById(R.id.widget_details_button2);
		mButtons[2] = (TextView) findViewById(R.id.widget_details_button3);
		mButtons[3] = (TextView) findViewById(R.id.widget_details_button4);
		mButtons[4] = (TextView) findViewById(R.id.widget_details_button5);
		mButtons[5] = (TextView) findViewById(R.id.widget_details_button6);
		mButtons[6] = (TextView) findViewById(R.id.widget_details_button7);
		mButtons[7] = (TextView) findViewById(R.id.widget_details_button8);
		mButtons[8] = (TextView) findViewById(R.id.widget_details_button9);
		mButtons[9] = (TextView) findViewById(R.id.widget_details_button10);
		mButtons[10] = (TextView) findViewById(R.id.widget_details_button11);
		mButtonFocus = new boolean[11];
		for (int j = 0; j < 11; ++j) {
			mButtonFocus[j] = false;
		}
		initButtons(buttons);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.talk_widget_detail) {
			mOnSelected = null;
			finish();
		} else if (id == R.id.talk_widget_detail_main) {
			// clicks on the panel itself are swallowed
		} else if (id == R.id.widget_details_button12) {
			if (mOnSelected != null) {
				mOnSelected.onMultipleSelected(mComponentId, mWidgetId, mResult);
			}
			mOnSelected = null;
			finish();
		} else {
			// Any other clicked view is one of the label buttons, whose tag holds its index.
			onButtonClicked(v);
		}
	}

	public interface OnMultipleSelected {
		public void onMultipleSelected(int componentId, int widgetId, String result);
	}

	private void initButtons(String buttons) {
		if (null == buttons || buttons.equals("")) {
			return;
		}

		// For example, "Red#@Green#@Blue" fills buttons 0 to 2; labels after the eleventh are
		// ignored.
		String[] strings = buttons.split("#@");

		int length = strings.length;
		if (length > 11)
			length = 11;

		TextView btn = null;
		for (int i = 0; i < length; ++i) {
			btn = mButtons[i];
			btn.setText(strings[i]);
			btn.setVisibility(View.VISIBLE);
			// The tag holds the array index, which onButtonClicked parses back to find the
			// button's focus flag.
			btn.setTag(i);
			btn.setOnClickListener(this);
		}

		// The confirm button is set up only when at least one label was given, because an empty or
		// null extra returns early.
		btn = (TextView) findViewById(R.id.widget_details_button12);
		btn.setText(R.string.common_button_confirm);
		btn.setBackgroundResource(R.drawable.chat_btn_yes);
		btn.setVisibility(View.VISIBLE);
		btn.setOnClickListener(this);
	}

	private void onButtonClicked(View v) {
		Resources resource = getResources();
		ColorStateList red = resource.getColorStateList(R.color.talk_text_red);
		ColorStateList grey = resource.getColorStateList(R.color.talk_form_text);

		int mTag = Integer.parseInt(v.getTag().toString());
		if (mButtonFocus[mTag]) {
			v.setBackgroundResource(R.drawable.chat_btn_unselected);
			TextView tv = (TextView) v;
			// Deselecting rebuilds mResult without the label, so "A#@B#@C" minus "B" gives "A#@C".
			// Every entry equal to the label is dropped.
			String[] oldStr = mResult.split("#@");
			mResult = "";
			for (int k = 0; k < oldStr.length; k++) {
				if (!oldStr[k].equals(tv.getText().toString())) {
					if (mResult == null || mResult.equals("")) {
						mResult += oldStr[k];
					} else {
						mResult += "#@" + oldStr[k];
					}

				}

			}
			tv.setTextColor(grey);
			mButtonFocus[mTag] = false;
		} else {
			v.setBackgroundResource(R.drawable.chat_btn_no);
			TextView tv = (TextView) v;
			// The first selection is stored bare, and each later one is prefixed with "#@".
			if (mResult == null || mResult.equals("")) {
				mResult += tv.getText().toString();
			} else {
				mResult += "#@" + tv.getText().toString();
			}
			tv.setTextColor(red);
			mButtonFocus[mTag] = true;
		}

	}

}
