/*
 * Click handler for EditCountdownActivity: it keeps the activity it was created for and passes
 * each click, with the clicked view, to EditCountdownActivity.access$5700.
 */
package com.ws.up.socket;

import android.view.View;

final class CountdownClickListener implements View.OnClickListener {
    private final EditCountdownActivity activity;

    private CountdownClickListener(EditCountdownActivity activity) {
        this.activity = activity;
    }

    public static View.OnClickListener create(EditCountdownActivity activity) {
        return new CountdownClickListener(activity);
    }

    @Override
    public void onClick(View v) {
        EditCountdownActivity.access$5700(activity, v);
    }
}
