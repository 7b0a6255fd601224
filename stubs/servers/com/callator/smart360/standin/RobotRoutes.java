/*
 * Stand-in back end routes (the vendor's servers are not rebuilt): see StandIns.
 * Stands in for the DeviceServer's robot commands (ControlDao, /DeviceServer/app, "cmdType"/"command"
 * packages and the volume, bind and online-publish commands) and the box's IR key learning (StudyDao). It keeps
 * a stand-in robot per box SN (the request's "sn", or the deviceSN of a bind or online-publish): bound user,
 * online, volume, run mode, last move, camera/microphone/resolution state, last message, the appliances whose
 * keys it was asked to learn and the learned IR keys of each. Commands change it and replies report it.
 */
package com.callator.smart360.standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class RobotRoutes {

	static final String APP = "/DeviceServer/app";

	/** The keys of an IR remote that the box can learn, in the order the remote shows them. */
	static final String[] REMOTE_KEYS = { "电源", "音量+", "音量-", "频道+", "频道-", "静音" };

	public static final int MAX_VOLUME = 15;

	/** The stand-in robot of one box. */
	public static class Robot {
		public final String sn;
		/** Phone of the user the robot is bound to, null when unbound. */
		public volatile String boundTo;
		/** Set once a user has owned the robot: from then on only bind/unbind commands change boundTo. */
		volatile boolean claimed;
		public volatile boolean online = true;
		public volatile int volume = 8;
		public volatile String mode = "STANDBY";
		public volatile int energyLeft = 80;
		public volatile String moveAngle;
		public volatile boolean moving;
		public final Map<String, Map<String, String>> devices = new ConcurrentHashMap<String, Map<String, String>>();
		public volatile String lastMessage;
		/** appliance id → the appliance as the learning requests describe it */
		public final Map<String, JsonObject> appliances = new ConcurrentHashMap<String, JsonObject>();
		/** appliance id → key name → learned */
		public final Map<String, Map<String, Boolean>> keys = new ConcurrentHashMap<String, Map<String, Boolean>>();

		Robot(String sn) {
			this.sn = sn;
		}

		synchronized Map<String, Boolean> keysOf(String applianceId) {
			Map<String, Boolean> k = keys.get(applianceId);
			if (k == null) {
				k = new LinkedHashMap<String, Boolean>();
				for (String name : REMOTE_KEYS) {
					k.put(name, false);
				}
				keys.put(applianceId, k);
			}
			return k;
		}
	}

	private static final Map<String, Robot> ROBOTS = new ConcurrentHashMap<String, Robot>();

	private RobotRoutes() {
	}

	/** The robot of a box, or null when no request has named it yet. */
	public static Robot robot(String sn) {
		return sn == null ? null : ROBOTS.get(sn);
	}

	static void register() {
		JsonServer d = StandIns.DEVICE_SERVER;
		// RobotControlCmd packages carry no commandType: they reach the path's own route.
		d.route(APP, RobotRoutes::control);
		d.route(APP + "#CommandSystemVolume", r -> {
			Robot robot = ready(r);
			String op = r.content().getAsJsonObject("data").get("operationName").getAsString();
			if ("mediaVolumeIncrease".equals(op)) {
				robot.volume = Math.min(MAX_VOLUME, robot.volume + 1);
			} else if ("mediaVolumeDecrease".equals(op)) {
				robot.volume = Math.max(0, robot.volume - 1);
			} else {
				throw new JsonServer.Failure("2002", "unknown operation " + op);
			}
			JsonObject reply = r.content().deepCopy();
			reply.addProperty("volume", robot.volume);
			return reply;
		});
		d.route(APP + "#deviceBindCmd", r -> {
			JsonObject info = r.content().getAsJsonObject("DeviceBindInfo");
			Robot robot = robotOf(text(info, "deviceSN"), user(r).phone);
			robot.boundTo = text(info, "phoneNumber");
			robot.claimed = true;
			return null;
		});
		d.route(APP + "#deviceUnbindCmd", r -> {
			JsonObject info = r.content().getAsJsonObject("DeviceBindInfo");
			Robot robot = robotOf(text(info, "deviceSN"), user(r).phone);
			if (!text(info, "phoneNumber").equals(robot.boundTo)) {
				throw new JsonServer.Failure("2007", "机器人未绑定");
			}
			robot.boundTo = null;
			return null;
		});
		d.route(APP + "#boxOnlineCmd", r -> {
			robotOf(text(r.content().getAsJsonObject("UserInfo"), "deviceSN"), user(r).phone).online = true;
			return null;
		});
		d.route(APP + "#boxUnOnlineCmd", r -> {
			robotOf(text(r.content().getAsJsonObject("UserInfo"), "deviceSN"), user(r).phone).online = false;
			return null;
		});
		d.route(APP + "#queryRoomAndDevices", r -> {
			JsonObject reply = r.content().deepCopy();
			reply.add("appliance", JsonServer.GSON.toJsonTree(robotOf(r, false).appliances.values()));
			return reply;
		});
		d.route(APP + "#queryDevStudyedResult", r -> {
			Robot robot = robotOf(r, false);
			String id = r.str("id");
			JsonObject reply = r.content().deepCopy();
			com.google.gson.JsonArray function = new com.google.gson.JsonArray();
			synchronized (robot) {
				for (Map.Entry<String, Boolean> e : robot.keysOf(id).entrySet()) {
					JsonObject k = new JsonObject();
					k.addProperty("functionName", e.getKey());
					k.addProperty("studyed", e.getValue());
					function.add(k);
				}
			}
			reply.add("function", function);
			return reply;
		});
		d.route(APP + "#assistantProDevStudyStartCmd", r -> {
			Robot robot = robotOf(r, false);
			if (!robot.online) {
				throw new JsonServer.Failure("3011", "设备不在线");
			}
			String name = r.str("functionName");
			synchronized (robot) {
				Map<String, Boolean> k = robot.keysOf(r.str("id"));
				if (name == null || !k.containsKey(name)) {
					throw new JsonServer.Failure("2002", "no such key " + name);
				}
				// The box learns the key from the remote pointed at it.
				k.put(name, true);
			}
			JsonObject appliance = new JsonObject();
			appliance.addProperty("id", r.str("id"));
			appliance.addProperty("name", r.str("devName"));
			appliance.addProperty("brand", r.str("brand"));
			appliance.addProperty("brandId", r.str("brandId"));
			appliance.addProperty("proApplianceId", r.str("applianceType"));
			appliance.addProperty("type", r.str("type"));
			robot.appliances.put(r.str("id"), appliance);
			return r.content();
		});
	}

	private static Object control(JsonServer.Request r) throws JsonServer.Failure {
		String command = r.str("command");
		if (r.str("cmdType") == null || command == null) {
			throw new JsonServer.Failure("2002", "no such command");
		}
		JsonObject data = r.content().has("cmdData") && r.content().get("cmdData").isJsonObject()
				? r.content().getAsJsonObject("cmdData") : new JsonObject();
		JsonObject reply = r.content().deepCopy();
		JsonObject out = new JsonObject();
		reply.add("cmdData", out);
		if ("cmdGetRobotBindStatus".equals(command)) {
			Robot robot = robotOf(r, true);
			out.addProperty("bindStatus", user(r).phone.equals(robot.boundTo) ? "BIND" : "UNBIND");
			return reply;
		}
		if ("cmdGetRobotOnlineStatus".equals(command)) {
			out.addProperty("onlineStatus", robotOf(r, true).online ? "ONLINE" : "OFFLINE");
			return reply;
		}
		Robot robot = ready(r);
		if ("cmdSetRunMode".equals(command)) {
			robot.mode = text(data, "mode");
			robot.moving = false;
		} else if ("cmdGetRunMode".equals(command)) {
			// reported below
		} else if ("cmdStartMoving".equals(command)) {
			robot.moveAngle = text(data, "angle");
			robot.moving = true;
			out.addProperty("angle", robot.moveAngle);
		} else if ("cmdStopMoving".equals(command)) {
			robot.moving = false;
		} else if (data.has("msgURL")) {
			robot.lastMessage = text(data, "msgURL");
			out.add("msgType", data.get("msgType"));
			out.addProperty("msgURL", robot.lastMessage);
		} else if (data.has("devType")) {
			String devType = text(data, "devType");
			Map<String, String> dev = robot.devices.get(devType);
			if (dev == null) {
				dev = new ConcurrentHashMap<String, String>();
				robot.devices.put(devType, dev);
			}
			for (Map.Entry<String, JsonElement> e : data.entrySet()) {
				if (!e.getValue().isJsonNull()) {
					dev.put(e.getKey(), e.getValue().getAsString());
				}
			}
			for (Map.Entry<String, String> e : dev.entrySet()) {
				out.addProperty(e.getKey(), e.getValue());
			}
			return reply;
		} else {
			throw new JsonServer.Failure("2002", "unknown command " + command);
		}
		out.addProperty("mode", robot.mode);
		out.addProperty("energyLeft", robot.energyLeft);
		return reply;
	}

	private static String text(JsonObject o, String name) {
		JsonElement e = o.get(name);
		return e == null || e.isJsonNull() ? null : e.getAsString();
	}

	private static Accounts.User user(JsonServer.Request r) throws JsonServer.Failure {
		Accounts.User u = Accounts.find(r.body.has("userId") ? r.body.get("userId").getAsString() : null);
		if (u == null) {
			throw new JsonServer.Failure("0001", "用户不存在");
		}
		return u;
	}

	/**
	 * The robot of the request's box. The first user whose phone names a box is its owner: the robot is bound
	 * to that user. No box selected is the "no box" error.
	 */
	private static Robot robotOf(JsonServer.Request r, boolean checkUser) throws JsonServer.Failure {
		return robotOf(r.body.has("sn") ? r.body.get("sn").getAsString() : "", checkUser ? user(r).phone : null);
	}

	private static Robot robotOf(String sn, String phone) throws JsonServer.Failure {
		if (sn == null || sn.isEmpty() || "null".equals(sn)) {
			throw new JsonServer.Failure("2007", "当前账号未绑定设备");
		}
		ROBOTS.putIfAbsent(sn, new Robot(sn));
		Robot robot = ROBOTS.get(sn);
		synchronized (robot) {
			if (phone != null && !robot.claimed) {
				robot.boundTo = phone;
				robot.claimed = true;
			}
		}
		return robot;
	}

	/** The robot of a command: bound to this user and online. */
	private static Robot ready(JsonServer.Request r) throws JsonServer.Failure {
		Robot robot = robotOf(r, true);
		if (!user(r).phone.equals(robot.boundTo)) {
			throw new JsonServer.Failure("2007", "机器人未绑定");
		}
		if (!robot.online) {
			throw new JsonServer.Failure("3011", "机器人不在线");
		}
		return robot;
	}
}
