/*
 * Stand-in back end routes (the vendor's servers are not rebuilt): see StandIns.
 * Accounts on the DeviceServer (login, SMS verify codes, register with the child's profile, forgotten password,
 * user and children profile, uploaded pictures kept in memory and served back by URL) and the account calls of
 * the "smart" back end that the app still makes (appUser/modifyUser, appUser/logout). No SMS is sent: the code
 * issued for a number is kept here and read by whoever plays the phone (verifyCode()).
 */
package com.callator.smart360.standin;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public final class AccountRoutes {

	private static final String DS = "/DeviceServer";
	private static final String PICTURE_HOST = "http://api.deviceserver.example:8680";
	private static final String MOBILE = "^1[34578]\\d{9}$";

	private static final Map<String, String> CODES = new ConcurrentHashMap<String, String>();
	private static final Set<String> VERIFIED = ConcurrentHashMap.newKeySet();
	private static final AtomicInteger NEXT_PICTURE = new AtomicInteger();
	private static final SecureRandom RANDOM = new SecureRandom();

	private AccountRoutes() {
	}

	/** The SMS code last issued for the number, or null. */
	public static String verifyCode(String mobile) {
		return CODES.get(mobile);
	}

	static void register() {
		JsonServer ds = StandIns.DEVICE_SERVER;
		ds.route(DS + "/fetchVerifyCode", r -> {
			String mobile = mobile(r);
			CODES.put(mobile, String.format("%06d", RANDOM.nextInt(1000000)));
			return null;
		});
		ds.route(DS + "/checkVerifyCode", r -> {
			String mobile = mobile(r);
			String code = CODES.get(mobile);
			if (code == null || !code.equals(r.str("verifyCode"))) {
				throw new JsonServer.Failure("0003", "验证码错误");
			}
			CODES.remove(mobile);
			VERIFIED.add(mobile);
			return null;
		});
		ds.route(DS + "/app/reg", r -> {
			String mobile = mobile(r);
			if (!VERIFIED.contains(mobile)) {
				throw new JsonServer.Failure("0003", "请先验证手机号");
			}
			Accounts.User user = Accounts.register(mobile, required(r, "password"));
			if (user == null) {
				throw new JsonServer.Failure("0004", "该手机号已注册");
			}
			VERIFIED.remove(mobile);
			XmppAccounts.create(mobile, user.password);
			Accounts.Child child = new Accounts.Child();
			child.sex = r.str("childrenSex");
			child.age = r.str("childrenAge");
			child.nickName = r.str("childrenNickName");
			user.children.add(child);
			return userInfo(user);
		});
		ds.route(DS + "/app/login", r -> {
			Accounts.User user = user(r);
			String password = required(r, "password");
			if (user.password == null || !password.equals(user.password) && !password.equals(md5(user.password))) {
				throw new JsonServer.Failure("0007", "密码错误");
			}
			return userInfo(user);
		});
		ds.route(DS + "/app/forgetPassword", r -> {
			Accounts.User user = user(r);
			if (!VERIFIED.remove(user.phone)) {
				throw new JsonServer.Failure("0003", "请先验证手机号");
			}
			user.password = required(r, "password");
			return userInfo(user);
		});
		ds.route(DS + "/app/findUser", r -> userInfo(user(r)));
		ds.route(DS + "/app/fetchUserAndChildren", r -> {
			Accounts.User user = user(r);
			List<Object> children = new ArrayList<Object>();
			for (Accounts.Child c : user.children) {
				Map<String, Object> m = new LinkedHashMap<String, Object>();
				m.put("nickName", text(c.nickName));
				m.put("sex", text(c.sex));
				m.put("age", text(c.age));
				m.put("imgUrl", text(c.imgUrl));
				children.add(m);
			}
			Map<String, Object> content = new LinkedHashMap<String, Object>();
			content.put("user", userInfo(user));
			content.put("children", children);
			return content;
		});
		ds.route(DS + "/app/modifyUser", r -> {
			Accounts.User user = user(r);
			if (r.str("name") != null) {
				user.name = r.str("name");
			}
			if (r.str("imgUrl") != null) {
				user.imgUrl = r.str("imgUrl");
			}
			return userInfo(user);
		});
		ds.route(DS + "/app/modifyChildren", r -> {
			Accounts.User user = user(r);
			Accounts.Child child;
			synchronized (user.children) {
				if (user.children.isEmpty()) {
					user.children.add(new Accounts.Child());
				}
				child = user.children.get(0);
			}
			if (r.str("nickName") != null) {
				child.nickName = r.str("nickName");
			}
			if (r.str("sex") != null) {
				child.sex = r.str("sex");
			}
			if (r.str("age") != null) {
				child.age = r.str("age");
			}
			if (r.str("imgUrl") != null) {
				child.imgUrl = r.str("imgUrl");
			}
			return null;
		});
		ds.route(DS + "/app/uploadFile", r -> {
			byte[] picture;
			try {
				picture = Base64.getMimeDecoder().decode(required(r, "pic"));
			} catch (IllegalArgumentException e) {
				throw new JsonServer.Failure("2002", "图片数据错误");
			}
			if (picture.length == 0) {
				throw new JsonServer.Failure("2002", "图片数据错误");
			}
			String type = r.str("type") == null ? "png" : r.str("type");
			String path = DS + "/pictures/" + NEXT_PICTURE.incrementAndGet() + "." + type;
			ds.file(path, picture);
			return PICTURE_HOST + path;
		});

		JsonServer smart = StandIns.SMART_SERVER;
		smart.route("/api/appUser/modifyUser", r -> {
			Map<String, Object> user = new LinkedHashMap<String, Object>();
			user.put("id", userId(r));
			user.put("name", r.str("name"));
			return user;
		});
		smart.route("/api/appUser/logout", r -> {
			userId(r);
			return null;
		});
	}

	private static String required(JsonServer.Request r, String name) throws JsonServer.Failure {
		String value = r.str(name);
		if (value == null || value.isEmpty()) {
			throw new JsonServer.Failure("2002", "缺少参数" + name);
		}
		return value;
	}

	private static String mobile(JsonServer.Request r) throws JsonServer.Failure {
		String mobile = required(r, "mobile");
		if (!mobile.matches(MOBILE)) {
			throw new JsonServer.Failure("0005", "手机号格式不正确");
		}
		return mobile;
	}

	private static Accounts.User user(JsonServer.Request r) throws JsonServer.Failure {
		Accounts.User user = Accounts.find(mobile(r));
		if (user == null) {
			throw new JsonServer.Failure("0006", "账号不存在");
		}
		return user;
	}

	private static int userId(JsonServer.Request r) throws JsonServer.Failure {
		String id = r.str("id");
		if (id == null || !id.matches("\\d+") || Integer.parseInt(id) <= 0) {
			throw new JsonServer.Failure("0002", "用户id为空");
		}
		return Integer.parseInt(id);
	}

	private static Map<String, Object> userInfo(Accounts.User user) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("id", user.id);
		m.put("mobile", user.phone);
		m.put("name", text(user.name));
		m.put("imgUrl", text(user.imgUrl));
		return m;
	}

	private static String text(String s) {
		return s == null ? "" : s;
	}

	private static String md5(String s) {
		try {
			StringBuilder sb = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
				sb.append(String.format("%02x", b));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
