/*
 * Stand-in back end routes (the vendor's servers are not rebuilt): see StandIns. The DeviceServer's smart socket
 * commands (POST /DeviceServer/app, content.commandType assistant*SmallZhiSocketCmd) and the weather query
 * (APPNLPCommand). Sockets are kept in memory per user (the request's userId, the phone): each socket as the app
 * sent it (deviceId, deviceType, name, firmwareVer, appConfig, whose slotNames hold the three slot names).
 */
package com.callator.smart360.standin;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class SocketRoutes {

	private static final String PATH = "/DeviceServer/app";
	private static final String[] SKIES = { "晴", "多云", "阴", "小雨" };

	/** Sockets by user, then by device id, in the order they were registered. */
	static final Map<String, Map<String, JsonObject>> SOCKETS = new ConcurrentHashMap<String, Map<String, JsonObject>>();

	private SocketRoutes() {
	}

	static void register() {
		JsonServer server = StandIns.DEVICE_SERVER;
		server.route(PATH + "#assistantRegisterSmallZhiSocketCmd", r -> save(r, true));
		server.route(PATH + "#assistantUpdateSmallZhiSocketCmd", r -> save(r, false));
		server.route(PATH + "#assistantDeleteSmallZhiSocketCmd", r -> {
			if (sockets(r).remove(deviceId(r)) == null) {
				throw new JsonServer.Failure("3001", "设备不存在");
			}
			return null;
		});
		server.route(PATH + "#assistantGetSmallZhiSocketCmd", r -> {
			JsonObject bean = sockets(r).get(deviceId(r));
			if (bean == null) {
				throw new JsonServer.Failure("3001", "设备不存在");
			}
			Map<String, Object> content = new LinkedHashMap<String, Object>();
			content.put("deviceInfo", bean);
			return content;
		});
		server.route(PATH + "#assistantShowSmallZhiSocketCmd", r -> {
			Map<String, Object> content = new LinkedHashMap<String, Object>();
			content.put("deviceInfo", new ArrayList<JsonObject>(sockets(r).values()));
			return content;
		});
	}

	/** The answer to a weather question (an APPNLPCommand asking for 天气; TalkRoutes' NLP route hands it here). */
	static Object weather(JsonServer.Request r) {
		String asked = r.str("content");
		Calendar now = Calendar.getInstance();
		int day = now.get(Calendar.DAY_OF_YEAR);
		Map<String, Object> content = new LinkedHashMap<String, Object>();
		content.put("commandType", r.str("commandType"));
		content.put("text", (asked == null ? "" : asked) + "：今天" + SKIES[day % SKIES.length] + "，"
				+ (10 + day % 15) + "到" + (18 + day % 12) + "度");
		return content;
	}

	/** The sockets of the user, for tests: device id → the stored bean. */
	public static Map<String, JsonObject> of(String phone) {
		Map<String, JsonObject> map = SOCKETS.get(phone);
		return map == null ? new LinkedHashMap<String, JsonObject>() : map;
	}

	private static Object save(JsonServer.Request r, boolean register) throws JsonServer.Failure {
		JsonObject bean = r.content().getAsJsonObject("Device");
		String id = deviceId(r);
		Map<String, JsonObject> mine = sockets(r);
		if (!register && !mine.containsKey(id)) {
			throw new JsonServer.Failure("3001", "设备不存在");
		}
		mine.put(id, bean);
		return null;
	}

	private static String deviceId(JsonServer.Request r) throws JsonServer.Failure {
		JsonObject device = r.content().has("Device") && r.content().get("Device").isJsonObject()
				? r.content().getAsJsonObject("Device") : null;
		if (device == null || !device.has("deviceId") || device.get("deviceId").getAsString().isEmpty()) {
			throw new JsonServer.Failure("3002", "缺少设备ID");
		}
		return device.get("deviceId").getAsString();
	}

	private static Map<String, JsonObject> sockets(JsonServer.Request r) throws JsonServer.Failure {
		String user = r.body.has("userId") && !r.body.get("userId").isJsonNull() ? r.body.get("userId").getAsString() : "";
		if (user.isEmpty()) {
			throw new JsonServer.Failure("0002", "用户ID为空");
		}
		Map<String, JsonObject> mine = SOCKETS.get(user);
		if (mine == null) {
			mine = java.util.Collections.synchronizedMap(new LinkedHashMap<String, JsonObject>());
			SOCKETS.put(user, mine);
		}
		return mine;
	}
}
