package com.ws.up.socket;

import android.view.View;

/**
 * Opens the timer list of the row's device; create is the only way to build one.
 */
final class SocketEditClickListener implements View.OnClickListener {
    private final SocketDeviceAdapter adapter;
    private final int position;

    private SocketEditClickListener(SocketDeviceAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    public static View.OnClickListener create(SocketDeviceAdapter adapter, int position) {
        return new SocketEditClickListener(adapter, position);
    }

    @Override
    public void onClick(View v) {
        adapter.openTimerList(position, v);
    }
}
