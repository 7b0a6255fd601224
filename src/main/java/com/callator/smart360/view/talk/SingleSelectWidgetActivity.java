/*
 * Lets the user pick one of up to twelve text options passed in the launching intent, and reports
 * the choice through a static callback. The caller registers OnSelected with setOnSelected before
 * starting the activity. onCreate reads the option string plus the component and widget ids and
 * fills the buttons. A button tap highlights that button, calls the callback with both ids and the
 * button text, clears the callback and finishes.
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

public class SingleSelectWidgetActivity extends Activity implements
		View.OnClickListener {
	public interface OnSelected {
		public void onSelected(int componentId,int widgetId, String result);
	}

	/**
	 * Static so it survives the activity launch; it is cleared on every exit path below, so one
	 * registration fires at most once.
	 */
	private static OnSelected mOnSelected;

	private TextView[] mButtons;

	private String mResult = "";
	private int mComponentId = 0;
	private int mWidgetId = 0;

	public static void setOnSelected(OnSelected onSelected) {
		mOnSelected = onSelected;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_talk_widget_detail);
		findViewById(R.id.talk_widget_detail).setOnClickListener(this);
		findViewById(R.id.talk_widget_detail_main).setOnClickListener(this);

		Intent intent = getIntent();
		String content = intent.getStringExtra("buttons");
		mComponentId = intent.getIntExtra("componentId", 0);
		mWidgetId = intent.getIntExtra("widgetId", 0);
		
		// Twelve fixed slots; only the ones filled by initButtons are made visible and clickable.
		mButtons = new TextView[12];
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
		mButtons[11] = (TextView) findViewById(R.id.widget_details_button12);
		initButtons(content);
	}
	


	@Override
	public void onClick(View v) {
		int viewId = v.getId();
		// A tap on the outer area closes without a result. Taps on the inner main layout are
		// swallowed so they don't count as a close, and every other click is an option button.
		if (viewId == R.id.talk_widget_detail) {
			mOnSelected = null;
			finish();
		} else if (viewId != R.id.talk_widget_detail_main) {
			onButtonClicked(v);
		}
	}

	/**
	 * 此方法用于初始化
	 * 
	 * @param str
	 *            上个页面传递下来的的参数
	 */
	private void initButtons(String str) {
		if (str == null || str.equals("")) {
			return;
		}
		// Options are separated by "#@", e.g. "Yes#@No#@Later" gives three buttons; anything past
		// the twelfth is dropped.
		String[] strings = str.split("#@");
		int num = strings.length;
		if (num > 12) {
			num = 12;
		}
		for (int i=0; i<num; i++) {
			TextView tv = mButtons[i];
			tv.setText(strings[i]);
			tv.setVisibility(View.VISIBLE);
			tv.setOnClickListener(this);
		}
	}

	private void onButtonClicked(View v) {


		Resources resource = getResources();
		ColorStateList red = resource.getColorStateList(R.color.talk_text_red);
		ColorStateList grey = resource.getColorStateList(R.color.talk_form_text);
		// All slots, visible or not, are reset to the unselected look before the tapped one is
		// marked.
		for (TextView text : mButtons) {
			text.setBackgroundResource(R.drawable.chat_btn_unselected);
			text.setTextColor(grey);
		}
		v.setBackgroundResource(R.drawable.chat_btn_no);
		TextView tv = ((TextView) v);
		tv.setTextColor(red);

		mResult = ((TextView) v).getText().toString();
		if (mOnSelected != null) {
			mOnSelected.onSelected(mComponentId, mWidgetId, mResult);
		}
		mOnSelected = null;
		finish();
	}
}
