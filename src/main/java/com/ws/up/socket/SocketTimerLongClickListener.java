package com.ws.up.socket;

import android.view.View;

/**
 * A long press on "add" skips the type dialog and opens the countdown editor (type index 1).
 */
class SocketTimerLongClickListener implements View.OnLongClickListener {
    final SocketTimerListActivity activity;

    SocketTimerLongClickListener(SocketTimerListActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onLongClick(View v) {
        activity.onTaskTypeSelected(null, 1);
        return true;
    }
}
