// Stand-in for the vendor SDK's com.ws.up.base.protocol.LeCommand (not served by any registry): a raw
// Bluetooth LE message for one device. The payload frame is: length byte, data, xor checksum.
package com.ws.up.base.protocol;

import java.io.ByteArrayOutputStream;

public class LeCommand {
    public final String address;
    public byte[] payload = new byte[0];

    public LeCommand(String address) {
        this.address = address;
    }

    public Builder builder() {
        return new Builder();
    }

    public static class Builder {
        private final ByteArrayOutputStream data = new ByteArrayOutputStream();

        public Builder append(byte[] bytes) {
            data.write(bytes, 0, bytes.length);
            return this;
        }

        public byte[] build() {
            byte[] d = data.toByteArray();
            byte[] frame = new byte[d.length + 2];
            frame[0] = (byte) d.length;
            byte sum = 0;
            for (int i = 0; i < d.length; i++) {
                frame[i + 1] = d[i];
                sum ^= d[i];
            }
            frame[frame.length - 1] = sum;
            return frame;
        }
    }
}
