package com.ws.up.socket;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * A tap on a device row opens or closes its action row; create is the only way to build one.
 */
final class SocketActionsClickListener implements View.OnClickListener {
    private final SocketDeviceAdapter adapter;
    private final FrameLayout flActions;
    private final ViewGroup vgCaller;
    private final int position;

    private SocketActionsClickListener(SocketDeviceAdapter adapter, FrameLayout flActions, ViewGroup vgCaller, int position) {
        this.adapter = adapter;
        this.flActions = flActions;
        this.vgCaller = vgCaller;
        this.position = position;
    }

    public static View.OnClickListener create(SocketDeviceAdapter adapter, FrameLayout flActions, ViewGroup vgCaller, int position) {
        return new SocketActionsClickListener(adapter, flActions, vgCaller, position);
    }

    @Override
    public void onClick(View v) {
        adapter.toggleActions(flActions, vgCaller, position, v);
    }
}
