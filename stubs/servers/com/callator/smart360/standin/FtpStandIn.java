/*
 * Stand-in for the vendor's FTP servers (voice and image uploads, the robot's voice messages): Apache FtpServer
 * in-process on 127.0.0.1:21 with in-memory users (the app's FTP accounts) over one temporary directory.
 */
package com.callator.smart360.standin;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.Authority;
import org.apache.ftpserver.ftplet.UserManager;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.PropertiesUserManagerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Collections;

public final class FtpStandIn {

	private static File root;
	private static FtpServer server;

	private FtpStandIn() {
	}

	/** The directory every FTP account sees as "/". */
	public static synchronized File root() {
		if (root == null) {
			try {
				root = Files.createTempDirectory("smart360-ftp").toFile();
			} catch (IOException e) {
				throw new IllegalStateException(e);
			}
		}
		return root;
	}

	static synchronized void start(String[][] accounts) {
		if (server != null) {
			return;
		}
		try {
			FtpServerFactory factory = new FtpServerFactory();
			ListenerFactory listener = new ListenerFactory();
			listener.setServerAddress("127.0.0.1");
			listener.setPort(21);
			factory.addListener("default", listener.createListener());
			UserManager users = new PropertiesUserManagerFactory().createUserManager();
			for (String[] account : accounts) {
				BaseUser user = new BaseUser();
				user.setName(account[0]);
				user.setPassword(account[1]);
				user.setHomeDirectory(root().getAbsolutePath());
				user.setAuthorities(Collections.<Authority>singletonList(new WritePermission()));
				users.save(user);
			}
			factory.setUserManager(users);
			server = factory.createServer();
			server.start();
		} catch (Exception e) {
			throw new IllegalStateException("FTP stand-in could not start", e);
		}
	}
}
