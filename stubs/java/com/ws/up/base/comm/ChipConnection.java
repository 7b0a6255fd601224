// Stand-in for the vendor SDK's com.ws.up.base.comm.ChipConnection (not served by any registry): a
// Bluetooth LE link, which knows the radio chip of the device.
package com.ws.up.base.comm;

import com.ws.up.frame.devices.BaseDevice;

public class ChipConnection extends CommConnection {
    public enum Chip {
        TI,
        NORDIC
    }

    private final Chip chip;

    public ChipConnection(BaseDevice device, Chip chip) {
        super(device);
        this.chip = chip;
    }

    public Chip getChip() {
        return chip;
    }
}
