/*
 * Runs one background thread at a time that builds the /24 broadcast address from the given IPv4
 * address and sends the same UDP datagram once per second while isRunning stays true.
 * sendMultiCast and stopSendMultiCast are synchronized on the instance and share isRunning and
 * mSendThread with the thread's cleanup. The callback is posted through a main-looper Handler at
 * most once per run.
 */
package com.callator.smart360.assistant.music.local;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.callator.smart360.util.LogMgr;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

/**
 * Announces the phone to the boxes on its Wi-Fi: every second it broadcasts
 * {"commandType":"AskMediaState","assistantIp":"<phone ip>"} to the phone's /24 subnet on UDP
 * port SEND_PORT, until stopped. A box answers with its play state on UDP 8088 (see Sniffer).
 * The callback, on the main thread, tells whether the first announcement went out.
 */
public class Sender {
    private static final String TAG = Sender.class.getSimpleName();
    public static final int SEND_PORT = 8089;
    private static final long SEND_INTERVAL_MS = 1000;

    /**
     * volatile so that the send loop sees a stop made from another thread.
     */
    private volatile boolean isRunning = false;
    private Thread mSendThread;
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    public interface SenderCallback {
        void onSenderCallback(boolean isSucc);
    }

    /**
     * A call while a run is active is ignored, together with its callback. The context parameter
     * is not used.
     */
    public synchronized void sendMultiCast(final String ip, Context context, final SenderCallback callback) {
        if (isRunning) {
            return;
        }
        isRunning = true;
        mSendThread = new Thread() {
            @Override
            public void run() {
                DatagramSocket socket = null;
                boolean reported = false;
                try {
                    InetAddress phone = InetAddress.getByName(ip);
                    byte[] phoneAddr = phone.getAddress();
                    InetAddress broadcast = InetAddress.getByAddress(new byte[] { phoneAddr[0], phoneAddr[1], phoneAddr[2], (byte) 255 });
                    byte[] data = ("{\"commandType\":\"AskMediaState\",\"assistantIp\":\"" + ip + "\"}")
                            .getBytes("UTF-8");
                    socket = new DatagramSocket();
                    socket.setBroadcast(true);
                    while (isRunning) {
                        socket.send(new DatagramPacket(data, data.length, broadcast, SEND_PORT));
                        if (!reported) {
                            reported = true;
                            // Success is reported after the first datagram is sent, and only once
                            // per run.
                            report(callback, true);
                        }
                        Thread.sleep(SEND_INTERVAL_MS);
                    }
                } catch (InterruptedException e) {
                    // stopped
                } catch (Exception e) {
                    LogMgr.getInstance().e(TAG, "Send multicast failed: " + e);
                    // A failure after a successful first send is only logged, because the callback
                    // has already been told success.
                    if (!reported) {
                        report(callback, false);
                    }
                } finally {
                    synchronized (Sender.this) {
                        // After a stop followed by a new sendMultiCast, mSendThread points to the
                        // new thread. This check keeps the old thread's cleanup from clearing the
                        // new run's flag. The old thread's pending interrupt ends it at its next
                        // sleep.
                        if (mSendThread == this) {
                            isRunning = false;
                        }
                    }
                    if (socket != null) {
                        socket.close();
                    }
                }
            }
        };
        mSendThread.start();
    }

    private void report(final SenderCallback callback, final boolean isSucc) {
        if (callback == null) {
            return;
        }
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onSenderCallback(isSucc);
            }
        });
    }

    public synchronized void stopSendMultiCast() {
        isRunning = false;
        if (mSendThread != null) {
            // The interrupt wakes the thread from its one-second sleep, so it ends at once instead
            // of after the interval.
            mSendThread.interrupt();
            mSendThread = null;
        }
    }
}
