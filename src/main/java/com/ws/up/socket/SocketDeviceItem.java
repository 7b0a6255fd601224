package com.ws.up.socket;

/**
 * A plug in the socket device list.
 */
class SocketDeviceItem {
    enum Type {
        /** A plug with one outlet. */
        SingleSocket,
        /** A power strip. */
        Sockets
    }

    /** The device's UniId in its long form. */
    final long devId;
    final String name;
    final Type type;

    SocketDeviceItem(long devId, String name, Type type) {
        this.devId = devId;
        this.name = name;
        this.type = type;
    }
}
