/*
 * Debug settings dialog with two switches that edit the release-mode and assist flags stored in
 * BasePreferences. onCreate sizes the panel from the host activity's screen width, loads both
 * flags and sets the switches. Switch changes update only the two fields. Confirm writes both
 * fields back to preferences and shows a toast, while cancel dismisses without saving, so nothing
 * persists until the user confirms.
 */
package com.callator.smart360.view.talk;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.Toast;

import com.callator.smart360.base.BaseActivity;
import com.callator.smart360.base.BasePreferences;
import com.briroto.R;

public class DebugDialog extends Dialog implements View.OnClickListener {

    private Context mContext;

    /**
     * Defaults to true, matching the default used when the preference key is absent.
     */
    private boolean isRelease = true;

    /**
     * Defaults to false, matching the default used when the preference key is absent.
     */
    private boolean isContainAssist = false;

    public DebugDialog(Context context) {
        super(context, R.style.MyDialog);
        mContext = context;
    }

    public void show(TalkImpView talkView) {
        super.show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dialog_debug_mode);

        LinearLayout mainLayout = (LinearLayout) findViewById(R.id.dialog_debug);

        ViewGroup.LayoutParams p = mainLayout.getLayoutParams();
        // Dialog width is 504/720 of the screen width, e.g. 1080 px gives 756 px. Multiplying
        // first avoids integer division truncating to 0. mContext must be a
        // com.callator.smart360.base.BaseActivity or the cast throws.
        p.width = (((BaseActivity) mContext).getScreenWidthPx() * 504) / 720;

        mainLayout.setLayoutParams(p);
        findViewById(R.id.dialog_debug_confirm_btn).setOnClickListener(this);
        findViewById(R.id.dialog_debug_cancel_btn).setOnClickListener(this);
        // The stored flags are read in onCreate, when the dialog builds its content.
        isRelease = new BasePreferences(getContext()).getPrefBoolean("PRE_KEY_IS_RELEASE", true);
        isContainAssist = new BasePreferences(getContext()).getPrefBoolean("PRE_KEY_CONTAIN_ASSIST", false);
        initSwitches();
    }

    private void initSwitches() {
        Switch switch_release = (Switch) findViewById(R.id.switch_release);
        Switch switch_assist = (Switch) findViewById(R.id.switch_assist);
        // The release switch is inverted: checked means release mode is off, so a stored true
        // shows the switch unchecked.
        if (isRelease) {
            switch_release.setChecked(false);
        } else {
            switch_release.setChecked(true);
        }

        if (isContainAssist) {
            switch_assist.setChecked(true);
        } else {
            switch_assist.setChecked(false);
        }

        // Listeners are attached only after setChecked, so setting the initial state does not
        // trigger them.
        switch_release.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    isRelease = false;
                } else {
                    isRelease = true;
                }
            }
        });
        switch_assist.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    isContainAssist = true;
                } else {
                    isContainAssist = false;
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.dialog_debug_confirm_btn) {
            // Both keys are written on confirm, even when only one switch was changed.
            new BasePreferences(getContext()).setPrefBoolean("PRE_KEY_IS_RELEASE", isRelease);
            new BasePreferences(getContext()).setPrefBoolean("PRE_KEY_CONTAIN_ASSIST", isContainAssist);
            Toast.makeText(getContext(), "设置成功", Toast.LENGTH_SHORT).show();
            dismiss();
        } else if (id == R.id.dialog_debug_cancel_btn) {
            dismiss();
        }
    }
}
