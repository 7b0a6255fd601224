/*
 * Starts the stand-in back ends in this JVM (tests and the start): the DeviceServer (port 8680), the "smart"
 * REST back end (port 80) and the message/push API (port 9134). Each area registers its routes in its own
 * file; see README "Stand-ins".
 */
package com.callator.smart360.standin;

public final class StandIns {

	public static final JsonServer DEVICE_SERVER = new JsonServer(8680);
	public static final JsonServer SMART_SERVER = new JsonServer(80);
	public static final JsonServer MESSAGE_SERVER = new JsonServer(9134);

	private static boolean started;

	private StandIns() {
	}

	public static synchronized void start() {
		if (started) {
			return;
		}
		AccountRoutes.register();
		HomeRoutes.register();
		TalkRoutes.register();
		RobotRoutes.register();
		BoxRoutes.register();
		MusicRoutes.register();
		SocketRoutes.register();
		WalletRoutes.register();
		try {
			DEVICE_SERVER.start();
			SMART_SERVER.start();
			MESSAGE_SERVER.start();
		} catch (java.io.IOException e) {
			throw new IllegalStateException("stand-in servers could not start", e);
		}
		started = true;
	}
}
