/*
 * Click handler for an EditAlarmActivity view: it keeps the activity it was made for and passes
 * each click, with the clicked view, to EditAlarmActivity.access$5700.
 */
package com.ws.up.socket;

import android.view.View;

final class AlarmPickClickListener implements View.OnClickListener {
    private final EditAlarmActivity activity;

    private AlarmPickClickListener(EditAlarmActivity activity) {
        this.activity = activity;
    }

    public static View.OnClickListener create(EditAlarmActivity activity) {
        return new AlarmPickClickListener(activity);
    }

    @Override
    public void onClick(View v) {
        EditAlarmActivity.access$5700(activity, v);
    }
}
