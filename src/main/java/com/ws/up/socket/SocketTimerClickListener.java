/*
 * Click handler for SocketTimerListActivity that forwards each click, with the clicked view, to
 * the activity's onAddClicked method.
 */
package com.ws.up.socket;

import android.view.View;

final class SocketTimerClickListener implements View.OnClickListener {
    private final SocketTimerListActivity activity;

    private SocketTimerClickListener(SocketTimerListActivity activity) {
        this.activity = activity;
    }

    public static View.OnClickListener create(SocketTimerListActivity activity) {
        return new SocketTimerClickListener(activity);
    }

    @Override
    public void onClick(View v) {
        activity.onAddClicked(v);
    }
}
