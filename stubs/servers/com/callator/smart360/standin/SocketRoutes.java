/*
 * Stand-in back end routes (the vendor's servers are not rebuilt): see StandIns.
 */
package com.callator.smart360.standin;

final class SocketRoutes {

	private SocketRoutes() {
	}

	static void register() {
	}
}
