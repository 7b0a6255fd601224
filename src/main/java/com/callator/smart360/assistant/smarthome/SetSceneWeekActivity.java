/*
 * Lets the user choose which weekdays a scene repeats on and returns that choice to the calling
 * screen. The incoming "WEEK_VALUE" extra holds day numbers 1 to 7 joined by "#@"; it is parsed
 * into seven boolean flags, and the check image of each set day is shown. Each day button toggles
 * its flag and its image. The title's left button rebuilds the string from the flags and returns
 * it with setResult, together with whether it differs from the value received. initView must run
 * before the extra is parsed, because showing the images needs the list it fills.
 */
package com.callator.smart360.assistant.smarthome;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.callator.smart360.assistant.AssiBaseActivity;
import com.callator.smart360.util.LogMgr;
import com.briroto.R;

import java.util.ArrayList;
import java.util.List;

public class SetSceneWeekActivity extends AssiBaseActivity {
    private final String TAG = SetSceneWeekActivity.class.getSimpleName();

    private LinearLayout mWeekBtn = null;
    private ImageView mWeekImg = null;
    private List<ImageView> mWeekImgs = new ArrayList<ImageView>();
    /**
     * One flag per day; index i stands for day number i + 1, and slots 0 to 6 match the order of
     * mWeekImgs and the onClick branches.
     */
    private Boolean[] mWeekValue = {false, false, false, false, false, false, false, };
    /**
     * The string as received (never left null), kept so the result can report whether the
     * selection changed.
     */
    private String mValue = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.assi_activity_set_scene_week);
        // Must come first: getDataFromParent may call initData, which reads mWeekImgs, and that
        // list is empty until initView fills it.
        initView();
        getDataFromParent();
    }

    private void getDataFromParent() {
        mValue = getIntent().getStringExtra("WEEK_VALUE");
        LogMgr.getInstance().i(TAG, "mValue = " + mValue);
        // A missing extra is treated as an empty string. An empty string means no day is selected,
        // so every flag stays false.
        if(mValue == null) {
            mValue = "";
        }else if((mValue.length() > 0)) {
            // Example: "1#@3" splits into "1" and "3", which set mWeekValue[0] and mWeekValue[2].
            String[] selWeek = mValue.split("#@");
            if(selWeek.length > 0) {
                for (String weekStr : selWeek) {
                    LogMgr.getInstance().i(TAG, "week = " + weekStr);
                    // Each piece must be a whole number from 1 to 7: text that is not a number
                    // makes Integer.valueOf throw, and a number outside that range goes past the
                    // array.
                    int index = Integer.valueOf(weekStr);
                    LogMgr.getInstance().i(TAG, "the week index = " + (index-1));
                    mWeekValue[index-1] = true;
                }
                // Runs only when at least one day was parsed, so the images are touched only for a
                // non-empty value.
                initData();
            }
        }
    }

    private void initView() {
        initTitle("返回", "重复");
        mWeekBtn = (LinearLayout) findViewById(R.id.scene_execute_week_mon_btn);
        mWeekBtn.setOnClickListener(this);

        mWeekBtn = (LinearLayout) findViewById(R.id.scene_execute_week_tues_btn);
        mWeekBtn.setOnClickListener(this);

        mWeekBtn = (LinearLayout) findViewById(R.id.scene_execute_week_wed_btn);
        mWeekBtn.setOnClickListener(this);

        mWeekBtn = (LinearLayout) findViewById(R.id.scene_execute_week_thu_btn);
        mWeekBtn.setOnClickListener(this);

        mWeekBtn = (LinearLayout) findViewById(R.id.scene_execute_week_fri_btn);
        mWeekBtn.setOnClickListener(this);

        mWeekBtn = (LinearLayout) findViewById(R.id.scene_execute_week_sat_btn);
        mWeekBtn.setOnClickListener(this);

        mWeekBtn = (LinearLayout) findViewById(R.id.scene_execute_week_sun_btn);
        mWeekBtn.setOnClickListener(this);

        // Images are added Monday to Sunday, so a list position equals the matching mWeekValue
        // index.
        mWeekImg = (ImageView) findViewById(R.id.scene_execute_week_mon_img);
        mWeekImgs.add(mWeekImg);
        mWeekImg = (ImageView) findViewById(R.id.scene_execute_week_tues_img);
        mWeekImgs.add(mWeekImg);
        mWeekImg = (ImageView) findViewById(R.id.scene_execute_week_wed_img);
        mWeekImgs.add(mWeekImg);
        mWeekImg = (ImageView) findViewById(R.id.scene_execute_week_thu_img);
        mWeekImgs.add(mWeekImg);
        mWeekImg = (ImageView) findViewById(R.id.scene_execute_week_fri_img);
        mWeekImgs.add(mWeekImg);
        mWeekImg = (ImageView) findViewById(R.id.scene_execute_week_sat_img);
        mWeekImgs.add(mWeekImg);
        mWeekImg = (ImageView) findViewById(R.id.scene_execute_week_sun_img);
        mWeekImgs.add(mWeekImg);
    }

    /**
     * Only makes the images of set days visible; it never hides any, so the other days keep their
     * layout state.
     */
    private void initData() {
        for(int i = 0; i < mWeekValue.length; i++) {
            if(mWeekValue[i]) {
                mWeekImgs.get(i).setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Each day branch flips its flag and sets the image to match, so a second tap undoes the
        // first.
        int id = v.getId();
        if (id == R.id.scene_execute_week_mon_btn) {
            mWeekValue[0] = !mWeekValue[0];
            mWeekImgs.get(0).setVisibility(mWeekValue[0] ? View.VISIBLE : View.INVISIBLE);
        } else if (id == R.id.scene_execute_week_tues_btn) {
            mWeekValue[1] = !mWeekValue[1];
            mWeekImgs.get(1).setVisibility(mWeekValue[1] ? View.VISIBLE : View.INVISIBLE);
        } else if (id == R.id.scene_execute_week_wed_btn) {
            mWeekValue[2] = !mWeekValue[2];
            mWeekImgs.get(2).setVisibility(mWeekValue[2] ? View.VISIBLE : View.INVISIBLE);
        } else if (id == R.id.scene_execute_week_thu_btn) {
            mWeekValue[3] = !mWeekValue[3];
            mWeekImgs.get(3).setVisibility(mWeekValue[3] ? View.VISIBLE : View.INVISIBLE);
        } else if (id == R.id.scene_execute_week_fri_btn) {
            mWeekValue[4] = !mWeekValue[4];
            mWeekImgs.get(4).setVisibility(mWeekValue[4] ? View.VISIBLE : View.INVISIBLE);
        } else if (id == R.id.scene_execute_week_sat_btn) {
            mWeekValue[5] = !mWeekValue[5];
            mWeekImgs.get(5).setVisibility(mWeekValue[5] ? View.VISIBLE : View.INVISIBLE);
        } else if (id == R.id.scene_execute_week_sun_btn) {
            mWeekValue[6] = !mWeekValue[6];
            mWeekImgs.get(6).setVisibility(mWeekValue[6] ? View.VISIBLE : View.INVISIBLE);
        }else if (id == R.id.title_left_btn) {
            setWeekResult();
        }
    }

    private void setWeekResult() {
        String value = getWeekValue();
        Intent intent = new Intent();
        // True only when the rebuilt string differs from the one received; for example "1#@3" in
        // and "1#@3" out gives false. mValue is never null here, because getDataFromParent
        // replaces null with "".
        intent.putExtra("IS_SET_WEEK_KEY", !mValue.equals(value));
        intent.putExtra("WEEK_VALUE", value);
        setResult(SetSceneTimeActivity.TO_SENCE_SET_WEEK_SAVE_BUTTON, intent);
        finish();
    }

    private String getWeekValue() {
        String value = "";
        for(int i = 0; i < mWeekValue.length; i++) {
            if(mWeekValue[i]) {
                // Builds the string in day order whatever order the taps came in: flags 0 and 2
                // give "1#@3#@", and the trailing separator is then cut to give "1#@3". With no
                // day set, the result is "".
                value += ((i + 1) + "#@");
            }
        }
        if(value.endsWith("#@")) {
            value = value.substring(0, (value.length() - 2));
        }
        LogMgr.getInstance().i(TAG, "getWeekValue value = " + value  );
        return value;
    }
}
