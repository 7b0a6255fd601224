// Stand-in for the Espressif ESP-Touch library (com.espressif.iot.esptouch, not served by any registry):
// a plain UDP form of the provisioning run. The phone broadcasts one frame per second to the
// Wi-Fi subnet (port 7001): [ssid length][ssid][6-byte bssid][password length][password][phone
// IPv4]; a device that joined answers on UDP 18266 with [any byte][6-byte bssid][4-byte IPv4].
package com.espressif.iot.esptouch;

import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;

import java.io.ByteArrayOutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;

/**
 * Runs one provisioning session: it binds UDP 18266, broadcasts the credential frame to the subnet
 * once a second, and keeps one result for each distinct BSSID that replies. It stops when the
 * expected count is reached, the 58-second limit passes or interrupt() is called. The Espressif
 * library encodes the credentials in the lengths of its UDP packets, but this stub sends them as
 * plain bytes in the payload of a single frame.
 */
public class EsptouchTask implements IEsptouchTask {

    public static final int DEVICE_PORT = 7001;
    public static final int LISTEN_PORT = 18266;
    private static final long TIMEOUT_MS = 58000;

    private final byte[] mSsid;
    private final byte[] mBssid;
    private final byte[] mPassword;
    private final Context mContext;
    private IEsptouchListener mListener;
    private volatile boolean mInterrupted;
    private volatile DatagramSocket mSocket;

    /** espAES: encryption of the frame, not used by this stand-in (pass null). */
    public EsptouchTask(byte[] apSsid, byte[] apBssid, byte[] apPassword, Object espAES, Context context) {
        mSsid = apSsid == null ? new byte[0] : apSsid;
        mBssid = apBssid == null ? new byte[6] : apBssid;
        mPassword = apPassword == null ? new byte[0] : apPassword;
        mContext = context.getApplicationContext();
    }

    @Override
    public void setEsptouchListener(IEsptouchListener listener) {
        mListener = listener;
    }

    @Override
    public void interrupt() {
        mInterrupted = true;
        DatagramSocket socket = mSocket;
        if (socket != null) {
            socket.close();
        }
    }

    @Override
    public boolean isCancelled() {
        return mInterrupted;
    }

    @Override
    public List<IEsptouchResult> executeForResults(int expectTaskResultCount) {
        List<IEsptouchResult> results = new ArrayList<IEsptouchResult>();
        DhcpInfo dhcp = null;
        try {
            WifiManager wifi = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
            dhcp = wifi == null ? null : wifi.getDhcpInfo();
        } catch (Exception e) {
            dhcp = null;
        }
        try {
            DatagramSocket socket = new DatagramSocket(null);
            socket.setReuseAddress(true);
            socket.setBroadcast(true);
            socket.setSoTimeout(500);
            socket.bind(new InetSocketAddress(LISTEN_PORT));
            mSocket = socket;
            InetAddress broadcast = subnetBroadcast(dhcp);
            byte[] frame = buildFrame(dhcp == null ? 0 : dhcp.ipAddress);
            long end = System.currentTimeMillis() + TIMEOUT_MS;
            long lastSend = 0;
            byte[] buf = new byte[64];
            while (!mInterrupted && System.currentTimeMillis() < end
                    && (expectTaskResultCount <= 0 || results.size() < expectTaskResultCount)) {
                if (broadcast != null && System.currentTimeMillis() - lastSend >= 1000) {
                    socket.send(new DatagramPacket(frame, frame.length, broadcast, DEVICE_PORT));
                    lastSend = System.currentTimeMillis();
                }
                DatagramPacket reply = new DatagramPacket(buf, buf.length);
                try {
                    socket.receive(reply);
                } catch (SocketTimeoutException e) {
                    continue;
                }
                if (reply.getLength() < 11) {
                    continue;
                }
                StringBuilder bssid = new StringBuilder();
                for (int i = 1; i < 7; i++) {
                    bssid.append(String.format("%02x", buf[i] & 0xff));
                }
                byte[] ip = new byte[] { buf[7], buf[8], buf[9], buf[10] };
                if (!contains(results, bssid.toString())) {
                    Result result = new Result(true, bssid.toString(), InetAddress.getByAddress(ip), false);
                    results.add(result);
                    if (mListener != null) {
                        mListener.onEsptouchResultAdded(result);
                    }
                }
            }
        } catch (Exception e) {
            // socket closed by interrupt() or not available: report what was found
        } finally {
            if (mSocket != null) {
                mSocket.close();
            }
        }
        if (results.isEmpty()) {
            results.add(new Result(false, null, null, mInterrupted));
        }
        return results;
    }

    private static boolean contains(List<IEsptouchResult> results, String bssid) {
        for (IEsptouchResult r : results) {
            if (bssid.equals(r.getBssid())) {
                return true;
            }
        }
        return false;
    }

    /** The directed broadcast address of the phone's Wi-Fi subnet, null without a lease. */
    private static InetAddress subnetBroadcast(DhcpInfo dhcp) throws Exception {
        if (dhcp == null || dhcp.ipAddress == 0) {
            return null;
        }
        int mask = dhcp.netmask == 0 ? 0x00ffffff : dhcp.netmask;
        int bc = (dhcp.ipAddress & mask) | ~mask;
        return InetAddress.getByAddress(littleEndian(bc));
    }

    private static byte[] littleEndian(int v) {
        return new byte[] { (byte) v, (byte) (v >> 8), (byte) (v >> 16), (byte) (v >> 24) };
    }

    private byte[] buildFrame(int phoneIp) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(mSsid.length);
        out.write(mSsid, 0, mSsid.length);
        out.write(mBssid, 0, Math.min(6, mBssid.length));
        for (int i = mBssid.length; i < 6; i++) {
            out.write(0);
        }
        out.write(mPassword.length);
        out.write(mPassword, 0, mPassword.length);
        byte[] ip = littleEndian(phoneIp);
        out.write(ip, 0, 4);
        return out.toByteArray();
    }

    private static class Result implements IEsptouchResult {
        private final boolean suc;
        private final String bssid;
        private final InetAddress address;
        private final boolean cancelled;

        Result(boolean suc, String bssid, InetAddress address, boolean cancelled) {
            this.suc = suc;
            this.bssid = bssid;
            this.address = address;
            this.cancelled = cancelled;
        }

        @Override
        public boolean isSuc() {
            return suc;
        }

        @Override
        public String getBssid() {
            return bssid;
        }

        @Override
        public boolean isCancelled() {
            return cancelled;
        }

        @Override
        public InetAddress getInetAddress() {
            return address;
        }
    }
}
