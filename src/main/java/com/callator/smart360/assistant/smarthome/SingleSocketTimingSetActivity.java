/*
 * Lets the user create or edit one timer for a single socket of a device, either a clock alarm at
 * a set hour and minute or a countdown in hours and minutes, and saves it through the WsSdk timer
 * controller. onCreate reads and checks the intent extras, builds the four wheels, and in edit
 * mode loads the existing timer to decide whether it switches the socket on or off. inputView then
 * redraws the on/off tabs, the alarm-or-delay labels and the repeat text, and positions the
 * visible wheels. The weekday choice lives in the weekRepeat array, which is filled from the
 * loaded timer or returned by WeekSelectActivity and packed into a repeat byte on save. Saving
 * builds a 32-bit task mask from the socket index and the on/off choice, then calls
 * createNewTimerTask or modifyTimerTask and finishes on success.
 */
package com.callator.smart360.assistant.smarthome;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.callator.smart360.assistant.common.AssiUtils;
import com.callator.smart360.assistant.view.wheelview.OnWheelScrollListener;
import com.callator.smart360.assistant.view.wheelview.WheelItemAdapter;
import com.callator.smart360.assistant.view.wheelview.WheelView;
import com.callator.smart360.base.BaseActivity;
import com.callator.smart360.util.LogMgr;
import com.callator.smart360.util.ToastUtils;
import com.briroto.R;
import com.ws.sdk.WsSdk;
import com.ws.sdk.api.IOperationCallBack;
import com.ws.sdk.api.TimerConfiguration;
import com.ws.sdk.api.TimerType;
import com.ws.up.frame.UniId;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SingleSocketTimingSetActivity extends BaseActivity {

    private static final String TAG = "SingleSocketTimingSetActivity";
    private LinearLayout onLayout;
    private LinearLayout offLayout;
    private WheelView onHourWheelView;
    private WheelView onMinuteWheelView;
    private WheelView offHourWheelView;
    private WheelView offMinuteWheelView;
    private TextView repeatTv;
    private Button onBtn;
    private Button offBtn;
    /**
     * Built from the long device id extra; every created timer is bound to it, and in edit mode it
     * selects which device's timer list is searched.
     */
    private UniId devUniId;
    /**
     * Hour labels shared by both hour wheels; wheel positions index into it and the chosen entry
     * is parsed with Integer.parseInt on save, so entries must be numeric text.
     */
    private ArrayList<String> mHourData;
    private ArrayList<String> mMinusData;
    private LinearLayout repeatLayout;
    private View repeatView1;
    private View repeatView2;
    /**
     * Seven flags, index 0 to 6 shown as Monday to Sunday, each 1 when that weekday repeats; all
     * zeros means the alarm runs once. It is always set once inputRepeatView has run.
     */
    private int[] weekRepeat;
    /**
     * Zero-based socket index from the intent; it picks the bits set in the task mask and the bit
     * read back from an existing timer.
     */
    private int whichSocket;
    /**
     * Set only in edit mode, and matched against each loaded timer's __position to find the one
     * being edited.
     */
    private int taskId;
    /**
     * True from a scroll start until its finish on either wheel of the pair; the on and off wheels
     * share one flag per unit.
     */
    private boolean onHourIsScroll = false;
    private boolean onMinuIsScroll = false;
    private boolean isModify;
    /**
     * Which action the timer performs: true switches the socket on, false off. It also picks the
     * visible wheel pair, and it is the only pair read when saving.
     */
    private boolean isSetOn = true;
    /**
     * 1 means a clock alarm with a repeat row; any other non-zero value means a countdown. Zero is
     * rejected in getIntentData.
     */
    private int itemType;
    /**
     * Null in create mode, and in edit mode when no timer matched taskId; modify() updates this
     * same object rather than building a new one.
     */
    private TimerConfiguration timerConfiguration;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.assi_activity_single_socket_timing_set);

        // setupView must run before inputView, which needs the views and lists; initData must run
        // before it so isSetOn and the loaded timer decide which pair is shown and filled.
        if (getIntentData()) {
            setupView();
            addListeners();
            initData();
            inputView(timerConfiguration);
        } else {
            finish();
        }
    }

    /**
     * Called with null when only the on/off tab or the weekdays change; the repeat text is then
     * redrawn from the current weekRepeat and the wheels keep their positions.
     */
    private void inputView(TimerConfiguration timerConfiguration) {
        switchSetOnOff();
        switchTimingOrDelay();
        // 设置重复状态
        inputRepeatView(timerConfiguration);

        if (timerConfiguration != null) {
            String hour = null;
            String minute = null;
            if (timerConfiguration.timerType.equals(TimerType.ALARM)) {
                hour = timerConfiguration.hourOfDay + "";
                minute = timerConfiguration.minute + "";
            } else if (timerConfiguration.timerType.equals(TimerType.COUNTDOWN)) {
                // Countdown is in seconds and is split into whole hours and leftover minutes; for
                // 5400 s, hour is "1" and minute is (5400 - 3600) / 60 = "30".
                hour = timerConfiguration.countDown / 60 / 60 + "";
                minute = (timerConfiguration.countDown - Integer.parseInt(hour) * 60 * 60) / 60 + "";
            }

            if (minute != null && hour != null) {
                inputWheelView(hour, minute);
            }
        }
    }

    /**
     * Bit 7 of repeatPattern flags a repeating alarm and bits 0 to 6 map to weekRepeat[0..6]. A
     * byte such as 0x85 is negative, but after sign extension bit 7 still reads 1, giving Monday
     * and Wednesday. If bit 7 is clear, all flags stay zero.
     */
    private void inputRepeatView(TimerConfiguration timerConfiguration) {
        if (timerConfiguration != null) {
            byte repeat = timerConfiguration.repeatPattern;
            // 标记是否重复
            int isRepeat = (repeat >> 7) & 1;
            weekRepeat = new int[7];
            if (isRepeat == 1) {
                for (int i = 0; i < weekRepeat.length; i++) {
                    weekRepeat[i] = (repeat >> i) & 1;
                }
            }
        } else if (weekRepeat == null || weekRepeat.length != 7) {
            weekRepeat = new int[7];
        }

        int count = 0;
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < weekRepeat.length; i++) {
            if (weekRepeat[i] == 1) {
                count++;
                switch (i) {
                    case 0:
                        sb.append("周一 ");
                        break;
                    case 1:
                        sb.append("周二 ");
                        break;
                    case 2:
                        sb.append("周三 ");
                        break;
                    case 3:
                        sb.append("周四 ");
                        break;
                    case 4:
                        sb.append("周五 ");
                        break;
                    case 5:
                        sb.append("周六 ");
                        break;
                    case 6:
                        sb.append("周日 ");
                        break;

                    default:
                        break;
                }
            }
        }

        // Seven selected days show as every day and none as once; otherwise the text lists the
        // selected days in Monday-first order.
        if (count == weekRepeat.length) {
            repeatTv.setText("每天");
        } else if (count == 0) {
            repeatTv.setText("仅一次");
        } else {
            repeatTv.setText(sb.toString());
            Log.i(TAG, "SingleSocketTimingSetActivity::inputRepeatView()::value::" + sb.toString());
        }
    }

    private void inputWheelView(String hour, String minute) {

        int hourPosition = getTimePosition(hour, mHourData);
        int minuePosition = getTimePosition(minute, mMinusData);

        if (isSetOn) {
            onHourWheelView.setCurrentItem(hourPosition);
            onMinuteWheelView.setCurrentItem(minuePosition);
        } else {
            offHourWheelView.setCurrentItem(hourPosition);
            offMinuteWheelView.setCurrentItem(minuePosition);
        }

    }

    /**
     * Returns the first index whose entry contains the given text as a substring, else 0. The list
     * order therefore decides the match when several entries contain it.
     */
    private int getTimePosition(String curr, ArrayList<String> data) {
        for (int i = 0; i < data.size(); i++) {
            if (data.get(i).contains(curr)) {
                return i;
            }
        }

        return 0;
    }

    /**
     * Alarm mode shows the repeat row and its two separators; countdown mode hides them, so the
     * weekdays cannot be edited for a delay.
     */
    private void switchTimingOrDelay() {
        if (itemType == 1) {
            onBtn.setText("定时开");
            offBtn.setText("定时关");
            repeatLayout.setVisibility(View.VISIBLE);
            repeatView1.setVisibility(View.VISIBLE);
            repeatView2.setVisibility(View.VISIBLE);
        } else {
            onBtn.setText("延时开");
            offBtn.setText("延时关");
            repeatLayout.setVisibility(View.GONE);
            repeatView1.setVisibility(View.GONE);
            repeatView2.setVisibility(View.GONE);
        }
    }

    /**
     * The selected tab gets a drawable background and white text, and the other tab a transparent
     * background with the accent text colour. Only the matching wheel layout is visible.
     */
    private void switchSetOnOff() {
        if (isSetOn) {
            onBtn.setBackgroundResource(R.drawable.tab_bg_01);
            onBtn.setTextColor(Color.parseColor("#ffffff"));
            offBtn.setBackgroundColor(Color.parseColor("#00ffffff"));
            offBtn.setTextColor(Color.parseColor("#ff6868"));
            onLayout.setVisibility(View.VISIBLE);
            offLayout.setVisibility(View.GONE);
        } else {
            onBtn.setBackgroundColor(Color.parseColor("#00ffffff"));
            offBtn.setTextColor(Color.parseColor("#ffffff"));
            offBtn.setBackgroundResource(R.drawable.tab_bg_02);
            onBtn.setTextColor(Color.parseColor("#ff6868"));
            onLayout.setVisibility(View.GONE);
            offLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Only edit mode loads data. The device's timers are scanned for the one whose __position
     * equals taskId, and an alarm is converted to local-time-zone values before its hour and
     * minute are shown.
     */
    @SuppressWarnings("deprecation")
    private void initData() {

        if (isModify) {
            List<TimerConfiguration> allTimerAndDelayList = WsSdk.getDevManager().getTimerController().getTimerTasks(devUniId);
            for (int i = 0; i < allTimerAndDelayList.size(); i++) {
                TimerConfiguration timerConfiguration_ = allTimerAndDelayList.get(i);
                if (timerConfiguration_.__position == taskId) {
                    if (TimerType.ALARM.equals(timerConfiguration_.timerType)) {
                        timerConfiguration_ = timerConfiguration_.getClockLocalTZ();
                        //转成当前时区时间
                    }
                    timerConfiguration = timerConfiguration_;
                    break;
                }
            }

            if (timerConfiguration != null) {
                int timerTask = timerConfiguration.timerTask;
                // Bit whichSocket of timerTask holds the on/off action; for socket 2 a mask of
                // 0x40004 has bit 2 set, so isSetOn becomes true. A clear bit means the timer
                // switches the socket off.
                int sta = timerTask & (1 << whichSocket);
                if (sta == 0) {// 关
                    isSetOn = false;
                } else {// 开
                    isSetOn = true;
                }
            }

        }
    }

    private boolean getIntentData() {
        boolean result = false;

        long longId = getIntent().getLongExtra("EXTRA_KEY_SMART_SOCKET_ID", -1);
        LogMgr.getInstance().i(TAG, "SingleSocketCfgActivity::getIntentData()::uniId long:" + longId);
        this.devUniId = new UniId(longId);

        this.itemType = getIntent().getIntExtra("type", 0);
        // This local shadows the field; the field is only assigned below when the request is an
        // edit, with -100 marking a missing extra.
        int taskId = getIntent().getIntExtra("taskId", -100);
        isModify = getIntent().getBooleanExtra("isModify", false);

        Log.i(TAG, "=>SingleSocketTimingSetActivity::getIntentData()::itemType:" + itemType + ";taskId:" + taskId + ";isModify:" + isModify);

        this.whichSocket = getIntent().getIntExtra("EXTRA_KEY_SMART_SOCKET_POSITION", -1);
        LogMgr.getInstance().i(TAG, "SingleSocketTimingSetActivity::getIntentData()::position:" + this.whichSocket);

        // The request is valid only with a device id and socket position of at least 0 and a
        // non-zero type. An edit also needs a real taskId; a false result makes onCreate finish at
        // once.
        if (longId > -1 && this.whichSocket > -1 && itemType != 0) {
            if (isModify) {
                this.taskId = taskId;
                if (this.taskId == -100) {
                    return result;
                }
            }
            result = true;
        }

        return result;
    }

    protected void setCurrTime() {
        Log.i("info", "setCurrTime");
    }

    private void setupView() {
        initTitle("返回", "时间设置");

        mHourData = AssiUtils.getInstance().getHourList();
        mMinusData = AssiUtils.getInstance().getMinuteList();
        TextView submitTv = (TextView) findViewById(R.id.title_right_tv_btn);
        submitTv.setText("保存");
        onLayout = (LinearLayout) findViewById(R.id.single_socket_timing_on_time_set_layout);
        offLayout = (LinearLayout) findViewById(R.id.single_socket_timing_off_time_set_layout);

        onHourWheelView = (WheelView) findViewById(R.id.single_socket_timing_on_hour_wheelview);
        onMinuteWheelView = (WheelView) findViewById(R.id.single_socket_timing_on_minute_wheelview);
        offHourWheelView = (WheelView) findViewById(R.id.single_socket_timing_off_hour_wheelview);
        offMinuteWheelView = (WheelView) findViewById(R.id.single_socket_timing_off_minute_wheelview);
        onBtn = (Button) findViewById(R.id.single_socket_timing_on_btn);
        offBtn = (Button) findViewById(R.id.single_socket_timing_off_btn);

        repeatLayout = (LinearLayout) findViewById(R.id.single_socket_timing_repeat_layout);
        repeatTv = (TextView) findViewById(R.id.single_socket_timing_repeat_tv);
        repeatView1 = findViewById(R.id.single_socket_timing_repeatview1);
        repeatView2 = findViewById(R.id.single_socket_timing_repeatview2);

        // Each wheel gets its own adapter but shares the label list. The on and off pairs are
        // separate, so each keeps its own position while hidden.
        onHourWheelView.setViewAdapter(new WheelItemAdapter(context, mHourData));
        onHourWheelView.setCurrentItem(0);
        onHourWheelView.addScrollingListener(onHourScrolledListener);
        onHourWheelView.setCyclic(true);

        onMinuteWheelView.setViewAdapter(new WheelItemAdapter(context, mMinusData));
        onMinuteWheelView.setCurrentItem(0);
        onMinuteWheelView.addScrollingListener(onMinuteScrolledListener);
        onMinuteWheelView.setCyclic(true);

        offHourWheelView.setViewAdapter(new WheelItemAdapter(context, mHourData));
        offHourWheelView.setCurrentItem(0);
        offHourWheelView.addScrollingListener(onHourScrolledListener);
        offHourWheelView.setCyclic(true);

        offMinuteWheelView.setViewAdapter(new WheelItemAdapter(context, mMinusData));
        offMinuteWheelView.setCurrentItem(0);
        offMinuteWheelView.addScrollingListener(onMinuteScrolledListener);
        offMinuteWheelView.setCyclic(true);
    }

    private OnWheelScrollListener onHourScrolledListener = new OnWheelScrollListener() {

        @Override
        public void onScrollingStarted(WheelView wheel) {
            onHourIsScroll = true;
        }

        @Override
        public void onScrollingFinished(WheelView wheel) {
            onHourIsScroll = false;
            setCurrTime();
        }
    };
    private OnWheelScrollListener onMinuteScrolledListener = new OnWheelScrollListener() {

        @Override
        public void onScrollingStarted(WheelView wheel) {
            onMinuIsScroll = true;
        }

        @Override
        public void onScrollingFinished(WheelView wheel) {
            onMinuIsScroll = false;
            setCurrTime();
        }
    };

    /**
     * The title's right-hand view acts as the save button.
     */
    private void addListeners() {
        findViewById(R.id.title_right_tv_btn).setOnClickListener(this);
        onBtn.setOnClickListener(this);
        offBtn.setOnClickListener(this);
        repeatLayout.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {

        int id = v.getId();
        if (id == R.id.title_left_btn) {

            finish();

        } else if (id == R.id.single_socket_timing_on_btn) {
            // Guarded so a tap on the tab already selected does nothing; otherwise the flag flips
            // and the view is redrawn to show the other wheel pair.
            if (isSetOn == false) {
                isSetOn = true;

                // 切换到开启
                inputView(null);
            }

        } else if (id == R.id.single_socket_timing_off_btn) {
            if (isSetOn == true) {
                isSetOn = false;

                // 切换到关
                inputView(null);
            }

        } else if (id == R.id.title_right_tv_btn) {

            // Hour and minute are read from the visible wheel pair only, as label text that add()
            // and modify() parse.
            String hour = "";
            String minute = "";
            if (isSetOn) {
                hour = mHourData.get(onHourWheelView.getCurrentItem());
                minute = mMinusData.get(onMinuteWheelView.getCurrentItem());
            } else {
                hour = mHourData.get(offHourWheelView.getCurrentItem());
                minute = mMinusData.get(offMinuteWheelView.getCurrentItem());
            }
            if (isModify) {
                modify(hour, minute);
            } else {
                add(hour, minute);
            }

        } else if (id == R.id.single_socket_timing_repeat_layout) {

            Intent intent = new Intent(SingleSocketTimingSetActivity.this, WeekSelectActivity.class);
            // WeekSelectActivity receives eight slots, the seven days plus an eighth set to 1
            // exactly when no day is selected. For Monday only, the array sent is
            // [1,0,0,0,0,0,0,0].
            int[] weekRepeat_ = new int[8];
            int count = 0;

            System.arraycopy(weekRepeat, 0, weekRepeat_, 0, weekRepeat.length);

            for (int i = 0; i < weekRepeat_.length; i++) {
                if (weekRepeat_[i] == 1) {
                    count++;
                }
            }

            // 写死了第八位
            if (count == 0) {
                weekRepeat_[7] = 1;
            } else {
                weekRepeat_[7] = 0;
            }

            Log.i(TAG, "SingleSocketTimingSetActivity::onclick()::weekRepeat::" + Arrays.toString(weekRepeat_));

            intent.putExtra("weekRepeat", weekRepeat_);
            startActivityForResult(intent, 0);
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only the first seven entries of the returned array are copied into the existing
        // weekRepeat. A redraw with null then updates the repeat text without moving the wheels.
        if (requestCode == 0 && resultCode == RESULT_OK) {

            int[] weekRepeat = data.getIntArrayExtra("data");

            System.arraycopy(weekRepeat, 0, this.weekRepeat, 0, 7);

            Log.i(TAG, "SingleSocketTimingSetActivity::onActivityResult()::weekRepeat::" + Arrays.toString(weekRepeat));

            inputView(null);
        }
    }

    /**
     * Creates a timer from scratch. The progress dialog is shown first, so the zero-countdown
     * branch must dismiss it before returning.
     */
    private void add(String hour, String minute) {

        showProgressDialogCanCancel(R.string.common_setting_toast);
        TimerConfiguration configuration = new TimerConfiguration();
        configuration.devId = this.devUniId;

        // The 32 chars form a binary string, most significant bit first. Index 31 - n is bit n, so
        // bit 16 + whichSocket selects the socket and bit whichSocket holds on (1) or off (0).
        char[] data = new char[32];
        Arrays.fill(data, '0');

        data[data.length - 17 - this.whichSocket] = '1';

        if (isSetOn) {
            data[data.length - 1 - this.whichSocket] = '1';
        } else {
            data[data.length - 1 - this.whichSocket] = '0';
        }

        boolean isAlarm = itemType == 1 ? true : false;
        String setStatus = new String(data);
        Log.i(TAG, "SingleSocketTimingSetActivity::add()::status::" + setStatus);
        // For socket 1 switched on, the string has bits 17 and 1 set, which parses to 131074;
        // switched off it gives 131072.
        int task = Integer.parseInt(setStatus, 2);

        if (isAlarm) {
            int hourInt = Integer.parseInt(hour);
            int minuteInt = Integer.parseInt(minute);
            // An empty weekday choice makes buildRepeatByte throw, which routes the alarm to a
            // one-time timer instead of a repeating one.
            try {
                byte repeat = buildRepeatByte();
                configuration.setClockLocalTZ(repeat, hourInt, minuteInt, task);
            } catch (Exception e) {
                e.printStackTrace();
                configuration.setOnceLocalTZ(hourInt, minuteInt, task);
            }
        } else {
            // A countdown of 0 h 0 min gives 0 seconds, which is refused; 1 h 15 min gives 3600 +
            // 900 = 4500 seconds.
            int sec = Integer.parseInt(hour) * 60 * 60 + Integer.parseInt(minute) * 60;
            if (sec > 0) {
                configuration.setCountDown(sec, task);
            } else {
                dismissProgressDialog();
                ToastUtils.show(context, "延时器时间不能为0");
                return;
            }
        }

        Log.i(TAG, "==>SingleSocketTimingSetActivity::add()::configuration::" + configuration);
        // Result handling runs through RunTaskInMainThreadDelayed with a 100 ms delay argument;
        // the activity finishes only on success, so the user can retry after a failure.
        WsSdk.getDevManager().getTimerController().createNewTimerTask(configuration, new IOperationCallBack() {

            @Override
            public void onSucceeded() {
                dismissProgressDialog();
                RunTaskInMainThreadDelayed(new Runnable() {

                    @Override
                    public void run() {
                        ToastUtils.show(context, "任务添加成功");

                        finish();
                    }
                }, 100);
            }

            @Override
            public void onFailed(final String error) {
                dismissProgressDialog();
                RunTaskInMainThreadDelayed(new Runnable() {

                    @Override
                    public void run() {
                        // A failure text containing both "timer" and "full", in any case, gets the
                        // timer-limit message; any other error gets the generic failure toast.
                        if (error.toLowerCase().contains("timer") && error.toLowerCase().contains("full")) {
                            ToastUtils.show(context, "最多可添加7个定时设置，请删除部分定时设置后再添加");
                        } else {
                            ToastUtils.show(context, "任务添加失败");
                        }
                    }
                }, 100);
            }
        });
    }

    /**
     * Edits the timer loaded in initData. Checks run before the progress dialog is shown, so early
     * returns need no dismiss. The mask is rebuilt the same way as in add.
     */
    private void modify(String hour, String minute) {
        if (this.timerConfiguration == null) {
            ToastUtils.show(context, "修改的数据不存在");
            return;
        }
        char[] data = new char[32];
        Arrays.fill(data, '0');

        data[data.length - 17 - this.whichSocket] = '1';

        if (isSetOn) {
            data[data.length - 1 - this.whichSocket] = '1';
        } else {
            data[data.length - 1 - this.whichSocket] = '0';
        }

        String setStatus = new String(data);
        Log.i(TAG, "SingleSocketTimingSetActivity::modify()::status::" + setStatus);
        int task = Integer.parseInt(setStatus, 2);

        if (itemType == 1) {// 定时
            int hourInt = Integer.parseInt(hour);
            int minuteInt = Integer.parseInt(minute);
            try {
                byte repeatPattern = buildRepeatByte();
                // The loaded object is overwritten in place, including its type and repeat byte,
                // before it is sent to modifyTimerTask.
                timerConfiguration.setClockLocalTZ(repeatPattern, hourInt, minuteInt, task);
            } catch (Exception e) {
                e.printStackTrace();
                timerConfiguration.setOnceLocalTZ(hourInt, minuteInt, task);
            }
        } else {
            int countDown = Integer.parseInt(hour) * 60 * 60 + Integer.parseInt(minute) * 60;
            if (countDown > 0) {
                timerConfiguration.setCountDown(countDown, task);
            } else {
                ToastUtils.show(context, "延时器时间不能为0");
                return;
            }
        }
        Log.i(TAG, "SingleSocketTimingSetActivity::modify()::timerConfiguration::" + timerConfiguration);
        showProgressDialogCanCancel(R.string.common_setting_toast);
        WsSdk.getDevManager().getTimerController().modifyTimerTask(this.timerConfiguration, new IOperationCallBack() {

            @Override
            public void onSucceeded() {
                dismissProgressDialog();
                RunTaskInMainThreadDelayed(new Runnable() {

                    @Override
                    public void run() {
                        ToastUtils.show(context, "任务修改成功");

                        finish();
                    }
                }, 100);
            }

            @Override
            public void onFailed(final String error) {
                dismissProgressDialog();
                RunTaskInMainThreadDelayed(new Runnable() {

                    @Override
                    public void run() {

                        ToastUtils.show(context, "任务修改失败");
                    }
                }, 100);

            }
        });
    }

    /**
     * Packs weekRepeat into one byte, with bit i from weekRepeat[i] and bit 7 set to mark
     * repetition. Throws when the array is missing or not seven long, or when no day is selected,
     * and callers treat that as a one-time alarm.
     */
    private byte buildRepeatByte() throws Exception {
        // 是周期的创建
        boolean isRepeat;

        if (weekRepeat == null || weekRepeat.length == 0 || weekRepeat.length != 7) {
            throw new Exception("is once");
        }
        int unSelectedCount = 0;
        StringBuilder sb = new StringBuilder();
        // The loop runs from index 6 down to 0 so the string reads most significant bit first.
        // Monday and Wednesday give "0000101", and with the leading "1" this becomes 133, stored
        // as the byte -123.
        for (int i = weekRepeat.length - 1; i >= 0; i--) {
            if (weekRepeat[i] == 1) {
                sb.append('1');
            } else {
                sb.append('0');
                unSelectedCount++;
            }
        }

        isRepeat = unSelectedCount == weekRepeat.length ? false : true;
        Log.i(TAG, "==>SingleSocketTimingSetActivity::buildRepeatByte()::" + sb.toString());
        if (isRepeat) {
            return (byte) Integer.parseInt("1" + sb.toString(), 2);
        } else {
            throw new Exception("is once");
        }
    }

}
