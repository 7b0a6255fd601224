/*
 * Stand-in for the box hardware on the phone's LAN during Wi-Fi set-up (the real box is not here), on
 * 127.0.0.1. It answers the three set-up flows the app runs:
 * - ESP-Touch: hears the ESP-Touch stand-in's frame on UDP 7001, answers on UDP 18266 with its BSSID and
 *   address, then serves TCP 9099: int32 length + JSON {phoneNumber, userId} in, int32 length + JSON
 *   {deviceSN} out.
 * - SmartLink/Cooee: hears the Cooee stand-in's frame on UDP 8301, connects to the phone's TCP 8300 and
 *   sends "connect wifi success#_@#!SN#_@#!ip#_@#!port", then reads the user line on its own TCP port.
 * - AP hotspot: serves TCP 9099 (the AP address, pointed here by a setting): int32 length + TranSportInfo
 *   JSON (ssid, password, encryptType, phoneNumber, userId) in, {stateCode 801, boxSn} out; once it has
 *   "joined" the home Wi-Fi it broadcasts {boxSn, boxIp} to UDP 20000 until the phone confirms on UDP 10001
 *   (errorCode 810).
 * A box that joined the network comes online on the DeviceServer stand-in (BoxRoutes.online).
 */
package com.callator.smart360.standin;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public final class LanBox {

	public final String sn;
	/** What the box was given: the home Wi-Fi and the user who set it up. */
	public volatile String ssid, password, phone, userId;
	/** The phone confirmed the AP set-up over UDP. */
	public volatile boolean confirmed;

	private final List<java.io.Closeable> open = new ArrayList<java.io.Closeable>();
	private volatile boolean running = true;

	public LanBox(String sn) {
		this.sn = sn;
	}

	/** Listens for the ESP-Touch and AP set-up (UDP 7001, TCP 9099). */
	public LanBox espTouchAndAp() throws Exception {
		DatagramSocket udp = udp(7001);
		thread(() -> {
			byte[] buf = new byte[512];
			while (running) {
				DatagramPacket p = new DatagramPacket(buf, buf.length);
				udp.receive(p);
				byte[] d = p.getData();
				int i = 0;
				int sl = d[i++] & 0xff;
				String s = new String(d, i, sl, StandardCharsets.UTF_8);
				i += sl;
				byte[] bssid = new byte[6];
				System.arraycopy(d, i, bssid, 0, 6);
				i += 6;
				int pl = d[i++] & 0xff;
				password = new String(d, i, pl, StandardCharsets.UTF_8);
				ssid = s;
				byte[] reply = new byte[11];
				reply[0] = 1;
				byte[] mac = {(byte) 0x18, (byte) 0xfe, (byte) 0x34, (byte) sn.hashCode(), (byte) (sn.hashCode() >> 8), 1};
				System.arraycopy(mac, 0, reply, 1, 6);
				System.arraycopy(InetAddress.getLoopbackAddress().getAddress(), 0, reply, 7, 4);
				udp.send(new DatagramPacket(reply, reply.length, p.getAddress(), 18266));
				BoxRoutes.online(sn, ssid);
			}
		});
		ServerSocket tcp = server(9099);
		thread(() -> {
			while (running) {
				try (Socket s = tcp.accept()) {
					DataInputStream in = new DataInputStream(s.getInputStream());
					byte[] b = new byte[in.readInt()];
					in.readFully(b);
					JsonObject req = JsonParser.parseString(new String(b, StandardCharsets.UTF_8)).getAsJsonObject();
					phone = str(req, "phoneNumber");
					userId = str(req, "userId");
					JsonObject reply = new JsonObject();
					if (req.has("ssid")) {
						ssid = str(req, "ssid");
						password = str(req, "password");
						reply.addProperty("stateCode", 801);
						reply.addProperty("boxSn", sn);
						thread(this::announce);
					} else {
						reply.addProperty("deviceSN", sn);
					}
					byte[] out = reply.toString().getBytes(StandardCharsets.UTF_8);
					DataOutputStream os = new DataOutputStream(s.getOutputStream());
					os.writeInt(out.length);
					os.write(out);
					os.flush();
				}
			}
		});
		return this;
	}

	/** AP flow, after the box joined the home Wi-Fi: tells the phone where it is until the phone confirms. */
	private void announce() throws Exception {
		BoxRoutes.online(sn, ssid);
		DatagramSocket confirm = udp(10001);
		confirm.setSoTimeout(500);
		try (DatagramSocket out = new DatagramSocket()) {
			out.setBroadcast(true);
			byte[] hello = ("{\"boxSn\":\"" + sn + "\",\"boxIp\":\"127.0.0.1\"}").getBytes(StandardCharsets.UTF_8);
			long end = System.currentTimeMillis() + 60000;
			byte[] buf = new byte[512];
			while (running && !confirmed && System.currentTimeMillis() < end) {
				out.send(new DatagramPacket(hello, hello.length, InetAddress.getLoopbackAddress(), 20000));
				try {
					DatagramPacket p = new DatagramPacket(buf, buf.length);
					confirm.receive(p);
					JsonObject o = JsonParser.parseString(new String(buf, 0, p.getLength(), StandardCharsets.UTF_8))
							.getAsJsonObject();
					confirmed = sn.equals(str(o, "boxSn")) && o.has("errorCode") && o.get("errorCode").getAsInt() == 810;
				} catch (java.net.SocketTimeoutException e) {
					// not confirmed yet: announce again
				}
			}
		}
	}

	/** Listens for the SmartLink/Cooee frame (UDP 8301), then reports to the phone's TCP 8300. */
	public LanBox cooee() throws Exception {
		DatagramSocket udp = udp(8301);
		ServerSocket user = server(0);
		thread(() -> {
			byte[] buf = new byte[512];
			while (running && ssid == null) {
				DatagramPacket p = new DatagramPacket(buf, buf.length);
				udp.receive(p);
				byte[] d = p.getData();
				int i = 0;
				int sl = d[i++] & 0xff;
				ssid = new String(d, i, sl, StandardCharsets.UTF_8);
				i += sl;
				int pl = d[i++] & 0xff;
				password = new String(d, i, pl, StandardCharsets.UTF_8);
				i += pl;
				InetAddress phoneIp = InetAddress.getByAddress(new byte[]{d[i], d[i + 1], d[i + 2], d[i + 3]});
				BoxRoutes.online(sn, ssid);
				try (Socket s = new Socket()) {
					s.connect(new InetSocketAddress(phoneIp, 8300), 5000);
					OutputStream os = s.getOutputStream();
					os.write(("connect wifi success#_@#!" + sn + "#_@#!127.0.0.1#_@#!" + user.getLocalPort())
							.getBytes(StandardCharsets.UTF_8));
					os.flush();
				}
			}
			try (Socket s = user.accept()) {
				String line = new BufferedReader(new InputStreamReader(s.getInputStream())).readLine();
				String[] f = line == null ? new String[0] : line.split("#_@#!");
				if (f.length >= 2) {
					userId = f[0];
					phone = f[1];
				}
			}
		});
		return this;
	}

	public void stop() {
		running = false;
		synchronized (open) {
			for (java.io.Closeable c : open) {
				try {
					c.close();
				} catch (Exception e) {
					// already closed
				}
			}
			open.clear();
		}
	}

	private interface Body {
		void run() throws Exception;
	}

	private void thread(Body body) {
		Thread t = new Thread(() -> {
			try {
				body.run();
			} catch (Exception e) {
				// closed by stop()
			}
		}, "LanBox " + sn);
		t.setDaemon(true);
		t.start();
	}

	private DatagramSocket udp(int port) throws Exception {
		DatagramSocket s = new DatagramSocket(null);
		s.setReuseAddress(true);
		s.bind(new InetSocketAddress(port));
		synchronized (open) {
			open.add(s);
		}
		return s;
	}

	private ServerSocket server(int port) throws Exception {
		ServerSocket s = new ServerSocket();
		s.setReuseAddress(true);
		s.bind(new InetSocketAddress("127.0.0.1", port));
		synchronized (open) {
			open.add(s);
		}
		return s;
	}

	private static String str(JsonObject o, String name) {
		return o.has(name) && !o.get(name).isJsonNull() ? o.get(name).getAsString() : "";
	}
}
