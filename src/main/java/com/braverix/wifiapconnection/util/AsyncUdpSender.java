package com.braverix.wifiapconnection.util;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;

/**
 * Sends UDP datagrams to a fixed destination port. A failed send closes the sender, which the
 * caller sees through isClosed().
 */
public class AsyncUdpSender {

    private final int port;
    private final DatagramSocket socket;
    private boolean closed;

    public AsyncUdpSender(int port) throws SocketException {
        this.port = port;
        socket = new DatagramSocket();
        socket.setBroadcast(true);
    }

    public synchronized void send(byte[] data, InetAddress address) {
        if (closed) {
            return;
        }
        try {
            socket.send(new DatagramPacket(data, data.length, address, port));
        } catch (IOException e) {
            close();
        }
    }

    public synchronized boolean isClosed() {
        return closed;
    }

    public synchronized void close() {
        closed = true;
        socket.close();
    }
}
