/*
 * Listens to a row's CustomSwitch and passes each new on/off value, together with the row's
 * device, to SocketDeviceAdapter.pushSwitchState, which queues the command.
 */
package com.ws.up.socket;

import com.ws.up.ui.view.CustomSwitch;

final class SocketSwitchListener implements CustomSwitch.OnStateChangedListener {
    private final SocketDeviceItem device;

    private SocketSwitchListener(SocketDeviceItem device) {
        this.device = device;
    }

    public static CustomSwitch.OnStateChangedListener create(SocketDeviceItem device) {
        return new SocketSwitchListener(device);
    }

    @Override
    public void onStateChanged(int nOnOff) {
        SocketDeviceAdapter.pushSwitchState(device, nOnOff);
    }
}
