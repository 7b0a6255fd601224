package com.braverix.wifiapconnection.util;

import android.content.Context;
import android.net.wifi.WifiManager;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.DatagramChannel;
import java.util.ArrayList;

/**
 * Non-blocking UDP receiver on a local port (broadcasts included). receiver() takes whatever
 * datagrams are waiting without waiting for more.
 */
public class AsyncUdpReceiver {

    private static final int BUFFER_SIZE = 2048;

    private DatagramChannel channel;
    private WifiManager.MulticastLock multicastLock;
    private boolean closed;

    public AsyncUdpReceiver(Context context, int port) throws IOException {
        try {
            WifiManager wifiManager = (WifiManager) context.getApplicationContext()
                    .getSystemService(Context.WIFI_SERVICE);
            multicastLock = wifiManager.createMulticastLock("AsyncUdpReceiver");
            multicastLock.acquire();
        } catch (Exception e) {
            // without the lock some phones drop broadcasts, the receiver still works
            multicastLock = null;
        }
        try {
            channel = DatagramChannel.open();
            channel.configureBlocking(false);
            channel.socket().setReuseAddress(true);
            channel.socket().setBroadcast(true);
            channel.socket().bind(new InetSocketAddress(port));
        } catch (IOException e) {
            close();
            throw e;
        }
    }

    /**
     * Reads the waiting datagrams into out (buffers are reused, or added when out is too short).
     * Each datagram's length is its buffer's position(). Returns how many were read.
     */
    public synchronized int receiver(ArrayList<ByteBuffer> out) {
        int count = 0;
        if (closed) {
            return 0;
        }
        try {
            while (true) {
                if (count >= out.size()) {
                    out.add(ByteBuffer.allocate(BUFFER_SIZE));
                }
                ByteBuffer buffer = out.get(count);
                buffer.clear();
                if (channel.receive(buffer) == null) {
                    break;
                }
                count++;
            }
        } catch (IOException e) {
            close();
        }
        return count;
    }

    public synchronized boolean isClosed() {
        return closed;
    }

    public synchronized void close() {
        if (closed) {
            return;
        }
        closed = true;
        try {
            if (channel != null) {
                channel.close();
            }
        } catch (IOException e) {
            // already gone
        }
        if (multicastLock != null && multicastLock.isHeld()) {
            multicastLock.release();
        }
    }
}
