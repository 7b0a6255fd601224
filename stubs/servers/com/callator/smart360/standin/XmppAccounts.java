/*
 * Stand-in for the vendor's XMPP account provisioning (Openfire users): creates accounts on the local prosody
 * (stubs/prosody, started by stubs/prosody/start.sh) with prosodyctl, the server's own tool.
 */
package com.callator.smart360.standin;

import java.io.File;

public final class XmppAccounts {

	/** The running prosody's configuration, as stubs/prosody/start.sh installs it. */
	static final String CONFIG = "/tmp/smart360-prosody/prosody.cfg.lua";
	public static final String DOMAIN = "cluster.openfire";

	private XmppAccounts() {
	}

	/**
	 * Creates (or resets) the XMPP account of an app user with the MD5 of the password, as the app's register
	 * sends it (the app logs in with the plain password; stubs/prosody/mod_auth_md5.lua compares its MD5).
	 * False when prosody is not set up.
	 */
	public static synchronized boolean create(String phone, String md5Password) {
		String password = md5Password;
		if (phone == null || password == null || !new File(CONFIG).exists()) {
			return false;
		}
		try {
			Process p = new ProcessBuilder("prosodyctl", "--config", CONFIG, "register", phone, DOMAIN, password)
					.redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
			return p.waitFor() == 0;
		} catch (Exception e) {
			return false;
		}
	}
}
