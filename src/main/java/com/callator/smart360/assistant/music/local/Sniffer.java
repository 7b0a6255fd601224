/*
 * Listens for UDP datagrams on port 8088 on a background thread. It passes each one, decoded as a
 * String, through a Handler to a SniffCallback. receiveMessage starts the thread, and
 * stopReceiveMessage clears the running flag and closes the socket. Closing the socket unblocks
 * the waiting receive, which then ends the loop. The first successful delivery stops receiving, so
 * each Sniffer is meant for a single reply.
 */
package com.callator.smart360.assistant.music.local;

import android.os.Handler;
import android.os.Message;

import com.callator.smart360.util.LogMgr;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.SocketException;

public class Sniffer
        implements Handler.Callback {
    private static final String TAG = Sniffer.class.getSimpleName();
    /**
     * What codes for messages posted from the receive thread to the handler.
     */
    private final int SNIFFER_RECEVIER_DATA_SUCC = 0;
    private final int SNIFFER_RECEVIER_DATA_FAIL = 1;

    /**
     * Return codes; both public methods return SNIFFER_ERR_XOK.
     */
    public final int SNIFFER_ERR_BAD_STATE = 0;
    public final int SNIFFER_ERR_XOK = 1;

    private SniffCallback sniffCallback;
    private SniffThread mSniffThread = null;
    private int remotePort = 8088;
    private DatagramSocket mReceiveSocket = null;
    /**
     * Written from the caller's thread and read by the receive loop, hence volatile.
     */
    private volatile Boolean isRunning = false;
    /**
     * Bound to the Looper of the thread that constructs the Sniffer, so callbacks run on that
     * thread, and the constructing thread must have a Looper.
     */
    private Handler mHandler = new Handler(this);

    /**
     * The thread is created here but only started by receiveMessage.
     */
    public Sniffer() {
        LogMgr.getInstance().i(TAG, "Create Sniffer object.");
        if (mSniffThread == null) {
            mSniffThread = new SniffThread();
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch(msg.what) {
            case SNIFFER_RECEVIER_DATA_SUCC: {
                // The callback runs before stopping, so it sees the datagram even though the
                // socket closes right after.
                this.sniffCallback.onSniffCallback(msg.obj.toString(), true);
                LogMgr.getInstance().i(TAG, "Received datagram, then stop receiving data.");
                stopReceiveMessage();
                break;
            }

            case SNIFFER_RECEVIER_DATA_FAIL: {
                this.sniffCallback.onSniffCallback(msg.obj.toString(), false);
                break;
            }
        }
        // Returning false lets the Handler also run its own handleMessage.
        return false;
    }

    /**
     * Only the first call starts the thread. Later calls just replace the callback and log, and
     * the result is SNIFFER_ERR_XOK either way.
     */
    public int receiveMessage(SniffCallback callback) {
        LogMgr.getInstance().e(TAG, "[receiveMessage] >>> recevied data from DatagramSocket.");
        int mRes = SNIFFER_ERR_XOK;

        this.sniffCallback = callback;
        if (mSniffThread == null) {
            mRes = SNIFFER_ERR_BAD_STATE;
        }
        assert mRes == SNIFFER_ERR_XOK;
        if(isRunning == true) {
            LogMgr.getInstance().i(TAG, "The Sniffer thread is running.");
        } else {
            LogMgr.getInstance().i(TAG, "Start run Sniffer thread.");
            mSniffThread.start();
            isRunning = true;
        }

        return SNIFFER_ERR_XOK;
    }

    /**
     * Clearing isRunning ends the loop. Closing the socket makes the blocked receive throw a
     * SocketException, which the inner IOException catch turns into one failure callback before
     * the loop exits. Because mReceiveSocket is nulled here, the thread's finally block skips
     * closing it again.
     */
    public int stopReceiveMessage() {
        if(mReceiveSocket != null || isRunning == true) {
            isRunning = false;
            if(mReceiveSocket != null && !mReceiveSocket.isClosed()) {
                mReceiveSocket.close();
                mReceiveSocket = null;
            } else {
                LogMgr.getInstance().i(TAG, "The Receiver socket is close.");
            }
        }
        return SNIFFER_ERR_XOK;
    }

    public interface SniffCallback {
        void onSniffCallback(String receivedValue, boolean isSucc);
    }

    private class SniffThread extends Thread {
        private final int BUFFER_SIZE = 1024;
        @Override
        public void run() {
            LogMgr.getInstance().e(TAG, "[SniffThread :: run] start run.");
            try {
                // Created unbound so the address can be reused before binding to the port.
                mReceiveSocket = new DatagramSocket(null);
                // With no data for 20000 ms, receive throws a timeout IOException. That posts a
                // failure message, and the loop waits again.
                mReceiveSocket.setSoTimeout(20000);
                mReceiveSocket.setReuseAddress(true);
                mReceiveSocket.bind(new InetSocketAddress(remotePort));
                String getMes = null;
                // Datagrams longer than 1024 bytes are truncated to the buffer.
                byte[] mBuffer = new byte[BUFFER_SIZE];
                DatagramPacket getPacket = new DatagramPacket(mBuffer, mBuffer.length);
                while (isRunning == true) {
                    try {
                        mReceiveSocket.receive(getPacket);
                        // Decoded with the platform default charset, using only the bytes actually
                        // received.
                        getMes = new String(mBuffer, 0, getPacket.getLength());
                        LogMgr.getInstance().i(TAG, "[SniffThread :: run] Recevied data and that is ["
                                + getMes + "].");
                        mHandler.sendMessage(mHandler.obtainMessage(SNIFFER_RECEVIER_DATA_SUCC, getMes));
                    } catch (IOException ex) {
                        LogMgr.getInstance().e(TAG, "[SniffThread :: run] sniff failed >>> " + ex.toString());
                        mHandler.sendMessage(mHandler.obtainMessage(SNIFFER_RECEVIER_DATA_FAIL, "sniff failed"));
                        ex.printStackTrace();
                    }
                }

            } catch (SocketException e) {
                LogMgr.getInstance().e(TAG, "[SniffThread :: run] sniff failed >>> " + e.toString());
                e.printStackTrace();

            } finally {
                if (mReceiveSocket != null) {
                    try {
                        mReceiveSocket.close();
                    } catch (Exception ignored) {
                    }
                }
            }
        }
    }


}
