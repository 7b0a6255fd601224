/*
 * Queued job that, when run, switches one StandardSlave through SocketDeviceAdapter.setSlaveOn; a
 * state of 1 means on, any other value off.
 */
package com.ws.up.socket;

import com.ws.up.frame.devices.slaves.StandardSlave;

final class SocketOnOffTask implements Runnable {
    private final StandardSlave slave;
    private final int state;

    private SocketOnOffTask(StandardSlave slave, int state) {
        this.slave = slave;
        this.state = state;
    }

    public static Runnable create(StandardSlave slave, int state) {
        return new SocketOnOffTask(slave, state);
    }

    @Override
    public void run() {
        SocketDeviceAdapter.setSlaveOn(slave, state);
    }
}
