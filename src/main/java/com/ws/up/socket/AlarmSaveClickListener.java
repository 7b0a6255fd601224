/*
 * Click handler for an EditAlarmActivity view: it keeps the activity it was made for and passes
 * each click, with the clicked view, to EditAlarmActivity.access$6300.
 */
package com.ws.up.socket;

import android.view.View;

final class AlarmSaveClickListener implements View.OnClickListener {
    private final EditAlarmActivity activity;

    private AlarmSaveClickListener(EditAlarmActivity activity) {
        this.activity = activity;
    }

    public static View.OnClickListener create(EditAlarmActivity activity) {
        return new AlarmSaveClickListener(activity);
    }

    @Override
    public void onClick(View v) {
        EditAlarmActivity.access$6300(activity, v);
    }
}
