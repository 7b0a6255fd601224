/*
 * Keeps the alarm's fields in plain members, shows them through showValues, and builds a
 * TimerConfiguration from them only on save. onCreate looks up the alarm to edit among the plug's
 * timer tasks, copies its values in, and gives each view a small listener that reaches one of the
 * package-private handlers. save and remove send their request to the timer controller with a
 * settings callback and close the screen without waiting for the reply.
 */
package com.ws.up.socket;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TimePicker;

import com.ws.sdk.WsSdk;
import com.ws.sdk.api.TimerConfiguration;
import com.ws.sdk.api.TimerType;
import com.ws.up.R;
import com.ws.up.frame.CoreData;
import com.ws.up.frame.UniId;
import com.ws.up.frame.devices.BaseDevice;
import com.ws.up.frame.devices.slaves.StandardSlave;
import com.ws.up.frame.devices.slaves.TimerController;
import com.ws.up.ui.activity.BaseActivity2;
import com.ws.up.ui.config.UiHelper;
import com.ws.utils.TaskPool;

/**
 * Edits one alarm of a plug: its name, time of day, weekdays and whether it turns the outlets on or
 * off. Extras: "dev_id" (the plug's UniId as a long) and, to edit an existing alarm, "start_with_id".
 */
public class EditAlarmActivity extends BaseActivity2 {
    private static final int[] DAY_IDS = {R.id.bt1, R.id.bt2, R.id.bt3, R.id.bt4, R.id.bt5, R.id.bt6, R.id.bt7};

    private UniId devId;
    /** The alarm being edited; null for a new one. */
    private TimerConfiguration editing;
    /**
     * Defaults for a new alarm: 07:00, no weekdays, turning the outlets on.
     */
    private int hour = 7, minute = 0;
    /** Bits 0..6 Monday..Sunday. */
    private int days = 0;
    private boolean turnOn = true;

    private EditText nameEdit;
    private TextView timeText;
    private TextView actionText;
    private CheckBox repeatBox;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_alarm);
        devId = new UniId(getIntent().getLongExtra("dev_id", 0));
        // 0 names no alarm, so the loop below matches nothing and the screen starts a new alarm;
        // an id not found among the plug's alarms has the same effect.
        long timerId = getIntent().getLongExtra("start_with_id", 0);
        for (TimerConfiguration c : WsSdk.getDevManager().getTimerController().getTimerTasks(devId)) {
            if (timerId != 0 && c.__position == timerId && c.timerType == TimerType.ALARM) editing = c;
        }
        nameEdit = findViewById(R.id.edt_alarm_task_name);
        timeText = findViewById(R.id.tvAlarmTime);
        actionText = findViewById(R.id.tvDo);
        repeatBox = findViewById(R.id.cbRepeat);
        if (editing != null) {
            TimerConfiguration local = editing.getClockLocalTZ();
            hour = local.hourOfDay;
            minute = local.minute;
            // The mask keeps only the weekday bits 0..6; the repeat box takes its state from
            // isReuseable instead.
            days = local.repeatPattern & 0x7F;
            repeatBox.setChecked(local.isReuseable());
            // Any set bit in the low 16 bits, the outlet states, makes the action "turn on".
            turnOn = (local.timerTask & 0xFFFF) != 0;
            nameEdit.setText(local.name);
        }
        findViewById(R.id.rlAlarmTime).setOnClickListener(AlarmPickClickListener.create(this));
        for (int id : DAY_IDS) findViewById(id).setOnClickListener(AlarmToggleClickListener.create(this));
        findViewById(R.id.ivDelete).setOnClickListener(AlarmRemoveClickListener.create(this));
        findViewById(R.id.ivDelete).setVisibility(editing != null ? View.VISIBLE : View.GONE);
        findViewById(R.id.rlDo).setOnClickListener(AlarmRingClickListener.create(this));
        findViewById(R.id.ivDoIndicator).setOnClickListener(AlarmTestClickListener.create(this));
        findViewById(R.id.ivBack).setOnClickListener(AlarmCancelClickListener.create(this));
        findViewById(R.id.btnSave).setOnClickListener(AlarmSaveClickListener.create(this));
        showValues();
    }

    private void showValues() {
        // The time goes in as seconds since midnight, e.g. 07:30 as 7*3600 + 30*60 = 27000.
        timeText.setText(TimerController.formatTime(hour * 3600L + minute * 60L));
        actionText.setText(turnOn ? R.string.turn_on : R.string.turn_off);
        for (int i = 0; i < DAY_IDS.length; i++) findViewById(DAY_IDS[i]).setSelected((days & (1 << i)) != 0);
    }

    /** All outlets of the plug, switched to the chosen state. */
    private int task() {
        BaseDevice d = CoreData.getInstance().deviceManager.getDevice(devId);
        // An unknown device or one with no socket names is treated as one outlet, so the mask is
        // never 0.
        int outlets = d == null ? 1 : Math.max(1, d.getSocketNames().length);
        int mask = (1 << outlets) - 1;
        // The high 16 bits say which outlets the task touches and the low 16 bits their new state;
        // e.g. 3 outlets give mask 7, so on is 0x70007 and off is 0x70000.
        return (mask << 16) | (turnOn ? mask : 0);
    }

    final void pickTime(View v) {
        final TimePicker picker = new TimePicker(this);
        picker.setIs24HourView(true);
        picker.setCurrentHour(hour);
        picker.setCurrentMinute(minute);
        new AlertDialog.Builder(this).setView(picker).setPositiveButton(R.string.confirm, (d, w) -> {
            // clearFocus makes the picker take a value still being typed before it is read.
            picker.clearFocus();
            hour = picker.getCurrentHour();
            minute = picker.getCurrentMinute();
            showValues();
        }).setNegativeButton(R.string.cancel, null).show();
    }

    final void toggleDay(View v) {
        for (int i = 0; i < DAY_IDS.length; i++) {
            // Flips the bit of the tapped day; e.g. the third button, index 2, toggles bit value
            // 4.
            if (DAY_IDS[i] == v.getId()) days ^= 1 << i;
        }
        showValues();
    }

    final void remove(View v) {
        // Nothing is sent for a new alarm; either way the screen closes without waiting for the
        // reply.
        if (editing != null) WsSdk.getDevManager().getTimerController().deleteTimerTask(editing, new AlarmSettingCallback(this));
        finish();
    }

    /** Switches what the alarm does: turn the outlets on or off. */
    final void toggleAction(View v) {
        turnOn = !turnOn;
        showValues();
    }

    /** Carries the action out now, so the user sees what the alarm will do. */
    final void test(View v) {
        BaseDevice d = CoreData.getInstance().deviceManager.getDevice(devId);
        if (!(d instanceof StandardSlave) || !d.isConnected()) {
            UiHelper.showToast(R.string.alert_device_not_connected, false);
            return;
        }
        // The task word is built here on the calling thread; only sending it is pushed onto the
        // task pool.
        final int task = task();
        TaskPool.DefTaskPool().PushTask(() -> ((StandardSlave) d).setPlugValue(task));
    }

    final void cancel(View v) {
        finish();
    }

    final void save(View v) {
        TimerConfiguration c = editing != null ? editing : new TimerConfiguration();
        c.devId = devId;
        c.name = nameEdit.getText().toString().trim();
        // Bit 7 carries the repeat box and the low bits the weekdays; e.g. Monday and Wednesday
        // with repeat give 0x80 | 0x05.
        byte repeat = (byte) (days | (repeatBox.isChecked() ? 0x80 : 0));
        c.setClockLocalTZ(repeat, hour, minute, task());
        // An existing alarm is changed in place through modifyTimerTask; a new one goes to
        // createNewTimerTask with the other callback class.
        if (editing != null) {
            WsSdk.getDevManager().getTimerController().modifyTimerTask(c, new AlarmSettingCallback(this));
        } else {
            WsSdk.getDevManager().getTimerController().createNewTimerTask(c, new AlarmSettingCallbackB(this));
        }
        finish();
    }

    /**
     * Each static method below only forwards to the matching handler of the given activity.
     */
    static void access$5700(EditAlarmActivity a, View v) {
        a.pickTime(v);
    }

    static void access$5800(EditAlarmActivity a, View v) {
        a.toggleDay(v);
    }

    static void access$5900(EditAlarmActivity a, View v) {
        a.remove(v);
    }

    static void access$6000(EditAlarmActivity a, View v) {
        a.toggleAction(v);
    }

    static void access$6100(EditAlarmActivity a, View v) {
        a.test(v);
    }

    static void access$6200(EditAlarmActivity a, View v) {
        a.cancel(v);
    }

    static void access$6300(EditAlarmActivity a, View v) {
        a.save(v);
    }
}
