/*
 * Click handler for an EditAlarmActivity view: it keeps the activity it was created for and passes
 * each click, with the clicked view, to EditAlarmActivity.access$5900.
 */
package com.ws.up.socket;

import android.view.View;

final class AlarmRemoveClickListener implements View.OnClickListener {
    private final EditAlarmActivity activity;

    private AlarmRemoveClickListener(EditAlarmActivity activity) {
        this.activity = activity;
    }

    public static View.OnClickListener create(EditAlarmActivity activity) {
        return new AlarmRemoveClickListener(activity);
    }

    @Override
    public void onClick(View v) {
        EditAlarmActivity.access$5900(activity, v);
    }
}
