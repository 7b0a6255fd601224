/*
 * Lets the user pick which weekdays something repeats on, or choose a single run instead. An
 * eight-entry int array arrives through the "weekRepeat" intent extra. List clicks edit it in
 * place, and it is pushed to WeekSelectAdapter after each click so the check marks refresh.
 * Confirming returns only the first seven entries as the "data" extra with RESULT_OK.
 */
package com.callator.smart360.assistant.smarthome;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.callator.smart360.base.BaseActivity;
import com.callator.smart360.util.LogMgr;
import com.briroto.R;

import java.util.Arrays;

public class WeekSelectActivity extends BaseActivity {
	private static final String TAG = "WeekSelectActivity";
	/**
	 * Row order matches array indices: Monday through Sunday sit at 0 to 6, and the once-only
	 * option sits at 7.
	 */
	private String weekItems[] = { "周一", "周二", "周三", "周四", "周五", "周六", "周日", "仅一次" };
	private int weekRepeat[];
	private ListView listview;
	private WeekSelectAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_week_select);

		getIntentData();
		setupView();
		addListener();
	}

	private void getIntentData() {
		weekRepeat = getIntent().getIntArrayExtra("weekRepeat");
		// A missing or wrongly sized extra is replaced by a fresh array with only the once-only
		// flag set, so the screen never starts with nothing chosen.
		if (weekRepeat == null || weekRepeat.length != 8) {
			weekRepeat = new int[8];
			weekRepeat[7] = 1;
		}
		LogMgr.getInstance().i(TAG, "WeekSelectActivity::getIntentData()::weekRepeat::"
				+ Arrays.toString(weekRepeat));
	}

	private void setupView() {
		initTitle("返回", "重复");
		((TextView) findViewById(R.id.title_right_tv_btn)).setText("确定");
		listview = (ListView) findViewById(R.id.week_select_lv);
		listview.setSelector(new ColorDrawable(0));
		adapter = new WeekSelectAdapter(this, Arrays.asList(weekItems), weekRepeat);
		listview.setAdapter(adapter);
	}

	private void addListener() {
		findViewById(R.id.title_right_tv_btn).setOnClickListener(this);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Picking once-only clears every weekday, and picking a weekday clears once-only,
				// so the two kinds of choice stay mutually exclusive.
				if (position == 7) {
					Arrays.fill(weekRepeat, 0);
					weekRepeat[position] = 1;
				} else {
					if (weekRepeat[position] == 0) {
						weekRepeat[position] = 1;
						weekRepeat[7] = 0;
					} else {
						// After unticking a day, once-only is switched back on when no weekday
						// remains set. For example, unticking Friday when it was the only ticked
						// day leaves count 0 and sets index 7.
						weekRepeat[position] = 0;
						int count = 0;
						// count only the weekdays; index 7 is the "once" flag itself
						for (int i = 0; i < weekRepeat.length - 1; i++) {
							if (weekRepeat[i] == 1) {
								count += 1;
							}
							if (count == 0) {
								weekRepeat[7] = 1;
							} else {
								weekRepeat[7] = 0;
							}
						}
					}
				}
				adapter.changeData(weekRepeat);
			}
		});
	}


	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.title_left_btn) {
			finish();
		} else if (id == R.id.title_right_tv_btn) {
			// Only indices 0 to 6 are copied, so the once-only flag is not returned; the caller
			// reads an all-zero result as once-only.
			int[] reset = new int[7];
			System.arraycopy(weekRepeat, 0, reset, 0, reset.length);

			Intent intent = new Intent();
			intent.putExtra("data", reset);
			setResult(Activity.RESULT_OK, intent);

			finish();
		}
	}
}
