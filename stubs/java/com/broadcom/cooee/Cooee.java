// Stand-in for Broadcom's Cooee SmartConfig library (com.broadcom.cooee, native, not served by any
// registry): a plain UDP form. Each send() broadcasts one frame to the phone's /24 subnet on port
// 8301: [ssid length][ssid UTF-8][password length][password UTF-8][phone IPv4]. A box that joined
// then reports itself over TCP to the phone (port 8300), as the caller expects.
package com.broadcom.cooee;

import java.io.ByteArrayOutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.charset.Charset;

public class Cooee {

    public static final int PORT = 8301;
    private static int sPacketIntervalMs = 8;

    /** Pause between the repeated frames of one send(), in ms. */
    public static void SetPacketInterval(int intervalMs) {
        sPacketIntervalMs = Math.max(0, intervalMs);
    }

    /**
     * Broadcasts the Wi-Fi credentials a few times. localIp is the phone's IPv4 in the
     * little-endian int form WifiInfo.getIpAddress() gives; 0 (no Wi-Fi) sends nothing.
     */
    public static void send(String ssid, String password, int localIp) {
        if (localIp == 0) {
            return;
        }
        byte[] ip = new byte[] { (byte) localIp, (byte) (localIp >> 8), (byte) (localIp >> 16), (byte) (localIp >> 24) };
        Charset utf8 = Charset.forName("UTF-8");
        byte[] s = ssid == null ? new byte[0] : ssid.getBytes(utf8);
        byte[] p = password == null ? new byte[0] : password.getBytes(utf8);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(s.length);
        out.write(s, 0, s.length);
        out.write(p.length);
        out.write(p, 0, p.length);
        out.write(ip, 0, 4);
        byte[] frame = out.toByteArray();
        DatagramSocket socket = null;
        try {
            socket = new DatagramSocket();
            socket.setBroadcast(true);
            InetAddress broadcast = InetAddress.getByAddress(new byte[] { ip[0], ip[1], ip[2], (byte) 255 });
            for (int i = 0; i < 3; i++) {
                socket.send(new DatagramPacket(frame, frame.length, broadcast, PORT));
                if (sPacketIntervalMs > 0) {
                    Thread.sleep(sPacketIntervalMs);
                }
            }
        } catch (Exception e) {
            // no network: nothing sent this round
        } finally {
            if (socket != null) {
                socket.close();
            }
        }
    }
}
