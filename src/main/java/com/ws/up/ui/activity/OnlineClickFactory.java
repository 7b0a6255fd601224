/*
 * Passes a click on to turnOnDevices of the MainActivity it was built with, along with the clicked
 * view; it keeps no other state.
 */
package com.ws.up.ui.activity;

import android.view.View;

/**
 * ; create is the only way to build one.
 */
final class OnlineClickFactory implements View.OnClickListener {
    private final MainActivity activity;

    private OnlineClickFactory(MainActivity activity) {
        this.activity = activity;
    }

    public static View.OnClickListener create(MainActivity activity) {
        return new OnlineClickFactory(activity);
    }

    @Override
    public void onClick(View v) {
        activity.turnOnDevices(v);
    }
}
