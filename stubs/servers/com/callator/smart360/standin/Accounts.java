/*
 * Stand-in back end state: the DeviceServer's user accounts, kept in memory and shared by the routes of every
 * area (accounts, robot, boxes, sockets). A user's password is the MD5 hex the app sends (AccountRoutes also
 * accepts a plain one registered from code); children are the profiles given at registration.
 */
package com.callator.smart360.standin;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public final class Accounts {

	public static class User {
		public final int id;
		public final String phone;
		public volatile String password;
		public volatile String name;
		public volatile String imgUrl;
		public final List<Child> children = new CopyOnWriteArrayList<Child>();

		User(int id, String phone, String password) {
			this.id = id;
			this.phone = phone;
			this.password = password;
		}
	}

	public static class Child {
		public volatile String nickName;
		public volatile String sex;
		public volatile String age;
		public volatile String imgUrl;
	}

	private static final Map<String, User> USERS = new ConcurrentHashMap<String, User>();
	private static final AtomicInteger NEXT_ID = new AtomicInteger(1000);

	private Accounts() {
	}

	/** Creates the account, or returns null when the phone number is taken. */
	public static synchronized User register(String phone, String password) {
		if (phone == null || USERS.containsKey(phone)) {
			return null;
		}
		User user = new User(NEXT_ID.incrementAndGet(), phone, password);
		USERS.put(phone, user);
		return user;
	}

	public static User find(String phone) {
		return phone == null ? null : USERS.get(phone);
	}

	public static User findById(int id) {
		for (User u : USERS.values()) {
			if (u.id == id) {
				return u;
			}
		}
		return null;
	}
}
