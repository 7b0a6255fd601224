/*
 * Stand-in back end routes (the vendor's servers are not rebuilt): the DeviceServer's box commands
 * (POST /DeviceServer/app, content.commandType): box list, bind, unbind, default box, box params, box Wi-Fi, members
 * (query, update, bind by QR/SN). The boxes the server knows come online through the LAN stand-in boxes
 * (LanBoxes) or online(); bindings and the users' default box are kept in memory, users from Accounts.
 */
package com.callator.smart360.standin;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class BoxRoutes {

	private static final String APP = "/DeviceServer/app";

	/** A box the server knows, with its users. */
	public static final class Box {
		public final String sn;
		public volatile String nickName = "米奇";
		public volatile String environment = "";
		public volatile String wakeupName = "";
		public volatile String ssid = "";
		public volatile String password = "";
		public volatile boolean online = true;
		public final List<Member> members = new ArrayList<Member>();

		Box(String sn) {
			this.sn = sn;
		}

		public synchronized Member member(String phone) {
			for (Member m : members) {
				if (m.phone.equals(phone)) {
					return m;
				}
			}
			return null;
		}
	}

	/** A user bound to a box. */
	public static final class Member {
		public final String phone;
		public volatile String role;
		public volatile String relation;
		public volatile String remark;
		public volatile String imgUrl = "";

		Member(String phone, String role, String relation, String remark) {
			this.phone = phone;
			this.role = role;
			this.relation = relation == null ? "" : relation;
			this.remark = remark == null ? "" : remark;
		}
	}

	private static final Map<String, Box> BOXES = new LinkedHashMap<String, Box>();
	private static final Map<String, String> DEFAULT_BOX = new LinkedHashMap<String, String>();

	private BoxRoutes() {
	}

	/** A box that joined a network reports to the server: known from then on, online. */
	public static synchronized Box online(String sn, String ssid) {
		Box box = BOXES.get(sn);
		if (box == null) {
			box = new Box(sn);
			BOXES.put(sn, box);
		}
		box.ssid = ssid == null ? "" : ssid;
		box.online = true;
		return box;
	}

	/** A box online with the phone bound to it (its admin when first), as set up earlier. */
	public static synchronized Box bound(String sn, String phone) {
		Box box = online(sn, "home");
		synchronized (box) {
			box.members.add(new Member(phone, box.members.isEmpty() ? "ADMIN" : "COMMON", "", ""));
		}
		return box;
	}

	public static synchronized String defaultBox(String phone) {
		return DEFAULT_BOX.get(phone);
	}

	public static synchronized Box find(String sn) {
		return sn == null ? null : BOXES.get(sn);
	}

	static void register() {
		JsonServer s = StandIns.DEVICE_SERVER;
		s.route(APP + "#assistantGetDevicesCmd", BoxRoutes::devices);
		s.route(APP + "#assistantBindCmd", r -> bind(r, null));
		s.route(APP + "#assistantQRBindCmd", r -> bind(r, "COMMON"));
		s.route(APP + "#assistantUnbindCmd", BoxRoutes::unbind);
		s.route(APP + "#assistantSetUserDefaultBoxCmd", BoxRoutes::setDefault);
		s.route(APP + "#assistantSetBoxParmCmd", BoxRoutes::setParam);
		s.route(APP + "#assistantSetBoxWlanCmd", BoxRoutes::setWlan);
		s.route(APP + "#assistantQueryBindUserCmd", BoxRoutes::members);
		s.route(APP + "#assistantUpdateBindCmd", BoxRoutes::updateMember);
	}

	private static String str(JsonObject o, String name) {
		return o == null || !o.has(name) || o.get(name).isJsonNull() ? "" : o.get(name).getAsString().trim();
	}

	private static Box box(String sn) throws JsonServer.Failure {
		Box box = find(sn);
		if (box == null) {
			throw new JsonServer.Failure("4001", "no such box: " + sn);
		}
		return box;
	}

	private static synchronized Object devices(JsonServer.Request r) {
		JsonObject user = r.content().getAsJsonObject("UserInfo");
		String phone = str(user, "userId").isEmpty() ? str(r.body, "userId") : str(user, "userId");
		List<Object> list = new ArrayList<Object>();
		for (Box box : BOXES.values()) {
			if (box.member(phone) == null) {
				continue;
			}
			Map<String, Object> o = new LinkedHashMap<String, Object>();
			o.put("boxSN", box.sn);
			o.put("nickName", box.nickName);
			o.put("environment", box.environment);
			o.put("ssid", box.ssid);
			o.put("appLevel", "" + box.members.size());
			o.put("boxState", box.online ? "Online" : "Offline");
			o.put("isCurrentDefault", box.sn.equals(DEFAULT_BOX.get(phone)));
			List<Object> users = new ArrayList<Object>();
			synchronized (box) {
				for (Member m : box.members) {
					Map<String, Object> u = new LinkedHashMap<String, Object>();
					Accounts.User account = Accounts.find(m.phone);
					u.put("userName", account != null && account.name != null ? account.name : m.phone);
					u.put("phoneNumber", m.phone);
					u.put("userId", account != null ? "" + account.id : m.phone);
					users.add(u);
				}
			}
			o.put("UserInfo", users);
			list.add(o);
		}
		Map<String, Object> content = new LinkedHashMap<String, Object>();
		content.put("BoxsInfo", list);
		return content;
	}

	/** Binds the phone to the box; the first user is its admin, the ones the admin adds are "COMMON". */
	private static synchronized Object bind(JsonServer.Request r, String role) throws JsonServer.Failure {
		JsonObject user = r.content().getAsJsonObject("UserInfo");
		String sn = str(user, "deviceSN");
		String phone = str(user, "phoneNumber");
		Box box = box(sn);
		if (phone.isEmpty()) {
			throw new JsonServer.Failure("4002", "no phone number");
		}
		if (box.member(phone) != null) {
			throw new JsonServer.Failure("4003", "already bound");
		}
		synchronized (box) {
			if (role == null) {
				role = box.members.isEmpty() ? "ADMIN" : "COMMON";
			}
			box.members.add(new Member(phone, role, str(user, "bindRelation"), str(user, "remark")));
		}
		if (!DEFAULT_BOX.containsKey(phone)) {
			DEFAULT_BOX.put(phone, sn);
		}
		return "";
	}

	private static synchronized Object unbind(JsonServer.Request r) throws JsonServer.Failure {
		JsonObject user = r.content().getAsJsonObject("UserInfo");
		Box box = box(str(user, "deviceSN"));
		Member m = box.member(str(user, "phoneNumber"));
		if (m == null) {
			throw new JsonServer.Failure("4004", "not bound");
		}
		synchronized (box) {
			box.members.remove(m);
		}
		if (box.sn.equals(DEFAULT_BOX.get(m.phone))) {
			DEFAULT_BOX.remove(m.phone);
		}
		return "";
	}

	private static synchronized Object setDefault(JsonServer.Request r) throws JsonServer.Failure {
		Box box = box(str(r.body, "sn"));
		String phone = str(r.content(), "phoneNumber");
		if (box.member(phone) == null) {
			throw new JsonServer.Failure("4004", "not bound");
		}
		DEFAULT_BOX.put(phone, box.sn);
		return "";
	}

	private static synchronized Object setParam(JsonServer.Request r) throws JsonServer.Failure {
		JsonObject param = r.content().getAsJsonObject("BoxPram");
		Box box = box(str(param, "boxSN"));
		if (box.member(str(r.body, "userId")) == null) {
			throw new JsonServer.Failure("4004", "not bound");
		}
		box.nickName = str(param, "nickName");
		box.environment = str(param, "environment");
		box.wakeupName = str(param, "wakeupName");
		return "";
	}

	/** The box joins the Wi-Fi network it is given. */
	private static synchronized Object setWlan(JsonServer.Request r) throws JsonServer.Failure {
		JsonObject wlan = r.content().getAsJsonObject("BoxWlan");
		Box box = box(str(wlan, "boxSN"));
		if (box.member(str(r.body, "userId")) == null) {
			throw new JsonServer.Failure("4004", "not bound");
		}
		box.ssid = str(wlan, "ssid");
		box.password = str(wlan, "password");
		return "";
	}

	private static synchronized Object members(JsonServer.Request r) throws JsonServer.Failure {
		Box box = box(str(r.content(), "deviceSN"));
		List<Object> list = new ArrayList<Object>();
		synchronized (box) {
			for (Member m : box.members) {
				Map<String, Object> o = new LinkedHashMap<String, Object>();
				o.put("imgUrl", m.imgUrl);
				o.put("bindRelation", m.relation);
				o.put("bindRole", m.role);
				o.put("phoneNumber", m.phone);
				o.put("remark", m.remark);
				list.add(o);
			}
		}
		return list;
	}

	private static synchronized Object updateMember(JsonServer.Request r) throws JsonServer.Failure {
		JsonObject user = r.content().getAsJsonObject("UserInfo");
		Box box = box(str(user, "deviceSN"));
		Member m = box.member(str(user, "phoneNumber"));
		if (m == null) {
			throw new JsonServer.Failure("4004", "not bound");
		}
		m.relation = str(user, "bindRelation");
		m.remark = str(user, "remark");
		return "";
	}
}
