/*
 * Holds the countdown's length in seconds and its on/off action, shows them through showValues,
 * and builds the TimerConfiguration only on save. One CountdownClickListener serves four views,
 * and onViewClicked tells them apart by id. The length dialog fills pickers while it is open; its
 * dismiss listener calls onLengthDialogDismissed, which reads and clears them. save sends the
 * request and closes the screen without waiting for the reply.
 */
package com.ws.up.socket;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.ws.sdk.WsSdk;
import com.ws.sdk.api.TimerConfiguration;
import com.ws.sdk.api.TimerType;
import com.ws.up.R;
import com.ws.up.frame.CoreData;
import com.ws.up.frame.UniId;
import com.ws.up.frame.devices.BaseDevice;
import com.ws.up.frame.devices.slaves.TimerController;
import com.ws.up.ui.activity.BaseActivity2;
import com.ws.up.ui.config.UiHelper;

/**
 * Edits one countdown of a plug: its name, length and whether it turns the outlets on or off at the
 * end. Extras: "dev_id" and, to edit an existing countdown, "start_with_id".
 */
public class EditCountdownActivity extends BaseActivity2 {
    private UniId devId;
    private TimerConfiguration editing;
    /**
     * Defaults for a new countdown: 30 minutes, turning the outlets off.
     */
    private int seconds = 30 * 60;
    private boolean turnOn = false;

    private EditText nameEdit;
    private TextView timeText;
    private TextView actionText;
    /** Hour, minute and second pickers of the open length dialog. */
    private NumberPicker[] pickers;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_countdown);
        devId = new UniId(getIntent().getLongExtra("dev_id", 0));
        // 0 names no countdown, so the lookup matches nothing and the screen starts a new one.
        long timerId = getIntent().getLongExtra("start_with_id", 0);
        for (TimerConfiguration c : WsSdk.getDevManager().getTimerController().getTimerTasks(devId)) {
            if (timerId != 0 && c.__position == timerId && c.timerType == TimerType.COUNTDOWN) editing = c;
        }
        nameEdit = findViewById(R.id.edt_countdown_task_name);
        timeText = findViewById(R.id.tvCountdownTime);
        actionText = findViewById(R.id.tvCountdownDo);
        if (editing != null) {
            seconds = editing.countDown;
            // Any set bit in the low 16 bits, the outlet states, counts as turning on.
            turnOn = (editing.timerTask & 0xFFFF) != 0;
            nameEdit.setText(editing.name);
        }
        View.OnClickListener l = CountdownClickListener.create(this);
        findViewById(R.id.rlCountdownTime).setOnClickListener(l);
        findViewById(R.id.rlDo).setOnClickListener(l);
        findViewById(R.id.ivBack).setOnClickListener(l);
        findViewById(R.id.btnSave).setOnClickListener(l);
        showValues();
    }

    private void showValues() {
        timeText.setText(TimerController.formatDuration(seconds));
        actionText.setText(turnOn ? R.string.turn_on : R.string.turn_off);
    }

    final void onViewClicked(View v) {
        int id = v.getId();
        if (id == R.id.rlCountdownTime) {
            showLengthDialog();
        } else if (id == R.id.rlDo) {
            turnOn = !turnOn;
            showValues();
        } else if (id == R.id.ivBack) {
            finish();
        } else if (id == R.id.btnSave) {
            save();
        }
    }

    private void showLengthDialog() {
        LinearLayout row = new LinearLayout(this);
        int[] max = {23, 59, 59};
        // Splits the length into hours, minutes and seconds; e.g. 5430 s gives 1, 90 % 60 = 30 and
        // 30.
        int[] value = {seconds / 3600, seconds / 60 % 60, seconds % 60};
        pickers = new NumberPicker[3];
        for (int i = 0; i < 3; i++) {
            pickers[i] = new NumberPicker(this);
            pickers[i].setMinValue(0);
            pickers[i].setMaxValue(max[i]);
            pickers[i].setValue(value[i]);
            row.addView(pickers[i], new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        }
        // The confirm button has no listener of its own: it closes the dialog, and the dismiss
        // listener takes the values.
        AlertDialog dialog = new AlertDialog.Builder(this).setView(row).setPositiveButton(R.string.confirm, null).create();
        dialog.setOnDismissListener(CountdownDismissListener.create(this));
        dialog.show();
    }

    /** The length dialog closed: its pickers give the new length. */
    final void onLengthDialogDismissed(DialogInterface dialog) {
        // Any dismissal, by the button, back or a tap outside, applies the pickers; a second call
        // after they are cleared does nothing.
        if (pickers == null) return;
        // clearFocus makes each picker take a value still being typed before getValue is read.
        for (NumberPicker p : pickers) p.clearFocus();
        seconds = pickers[0].getValue() * 3600 + pickers[1].getValue() * 60 + pickers[2].getValue();
        // Clearing the array marks that no length dialog is open.
        pickers = null;
        showValues();
    }

    private void save() {
        // A zero length is refused with a toast and nothing is sent; the screen stays open.
        if (seconds <= 0) {
            UiHelper.showToast(R.string.alert_time_is_zero, false);
            return;
        }
        BaseDevice d = CoreData.getInstance().deviceManager.getDevice(devId);
        // One bit per outlet, at least one; e.g. 2 outlets give mask 3, so the task is 0x30003 to
        // turn on or 0x30000 to turn off.
        int mask = (1 << (d == null ? 1 : Math.max(1, d.getSocketNames().length))) - 1;
        TimerConfiguration c = editing != null ? editing : new TimerConfiguration();
        c.devId = devId;
        c.name = nameEdit.getText().toString().trim();
        c.setCountDown(seconds, (mask << 16) | (turnOn ? mask : 0));
        if (editing != null) {
            WsSdk.getDevManager().getTimerController().modifyTimerTask(c, new CountdownSettingCallback(this));
        } else {
            WsSdk.getDevManager().getTimerController().createNewTimerTask(c, new CountdownSettingCallbackB(this));
        }
        finish();
    }

    /**
     * Both static methods only forward to the matching handler of the given activity.
     */
    static void access$5700(EditCountdownActivity a, View v) {
        a.onViewClicked(v);
    }

    static void access$4600(EditCountdownActivity a, DialogInterface dialog) {
        a.onLengthDialogDismissed(dialog);
    }
}
