/*
 * Click handler for an EditAlarmActivity view: it keeps the activity it was made for and passes
 * each click, with the clicked view, to EditAlarmActivity.access$6000.
 */
package com.ws.up.socket;

import android.view.View;

final class AlarmRingClickListener implements View.OnClickListener {
    private final EditAlarmActivity activity;

    private AlarmRingClickListener(EditAlarmActivity activity) {
        this.activity = activity;
    }

    public static View.OnClickListener create(EditAlarmActivity activity) {
        return new AlarmRingClickListener(activity);
    }

    @Override
    public void onClick(View v) {
        EditAlarmActivity.access$6000(activity, v);
    }
}
