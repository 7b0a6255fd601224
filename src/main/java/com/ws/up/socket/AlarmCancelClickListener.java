/*
 * Click handler for an EditAlarmActivity view: it keeps the activity it was created for and passes
 * each click, with the clicked view, to EditAlarmActivity.access$6200.
 */
package com.ws.up.socket;

import android.view.View;

final class AlarmCancelClickListener implements View.OnClickListener {
    private final EditAlarmActivity activity;

    private AlarmCancelClickListener(EditAlarmActivity activity) {
        this.activity = activity;
    }

    public static View.OnClickListener create(EditAlarmActivity activity) {
        return new AlarmCancelClickListener(activity);
    }

    @Override
    public void onClick(View v) {
        EditAlarmActivity.access$6200(activity, v);
    }
}
