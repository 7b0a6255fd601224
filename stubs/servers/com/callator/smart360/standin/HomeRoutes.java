/*
 * Stand-in back end routes (the vendor's servers are not rebuilt): see StandIns. Stands in for the home hub's
 * services: the app update check on the DeviceServer (assistantUpgradeCheckCmd), the push-server list of the
 * message API (/open-api/fetchMessageServers), and the "smart" REST back end's service content (banners, home
 * page tiles, service provider cards, H5 order marks, cities) and message centre, all held in memory.
 */
package com.callator.smart360.standin;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public final class HomeRoutes {

	/** The newest app release the update check offers. */
	private static volatile Map<String, Object> release = release("2.0", "新版本：更稳定的对话与遥控",
			"http://update.example:8680/", "apk/smart360-2.0.apk");

	private static final List<Map<String, Object>> PROVIDERS = new ArrayList<Map<String, Object>>();
	private static final Map<Integer, List<Map<String, Object>>> CARDS = new LinkedHashMap<Integer, List<Map<String, Object>>>();
	private static final List<Map<String, Object>> BANNERS = new ArrayList<Map<String, Object>>();
	private static final List<Map<String, Object>> CITIES = new ArrayList<Map<String, Object>>();
	/** Message centre: user id → messages, newest last. */
	private static final Map<Integer, List<Map<String, Object>>> MESSAGES = new LinkedHashMap<Integer, List<Map<String, Object>>>();
	private static final AtomicInteger NEXT_MESSAGE = new AtomicInteger(100);
	/** Catalogue version: a client that already holds it gets isParse 0 and no data. */
	private static final int VERSION = 3;

	private HomeRoutes() {
	}

	static void register() {
		provider(11, "家政保洁", 2, "1", "日常保洁#@深度保洁");
		provider(12, "洗衣洗鞋", 1, "2", "上门取送");
		card(11, "C1101", "日常保洁", "2小时起", "35元/小时");
		card(11, "C1102", "深度保洁", "全屋除尘", "298元起");
		card(12, "C1201", "洗衣", "上门取送", "15元/件");
		banner("http://smart.service.example/img/banner1.png", "http://smart.service.example/h5/clean_063C1101.html", 1);
		banner("http://smart.service.example/img/banner2.png", "http://smart.service.example/h5/coupon.html?toReceiveCoupon=1", 2);
		city("北京", "beijing", "B");
		city("上海", "shanghai", "S");

		StandIns.DEVICE_SERVER.route("/DeviceServer/app#assistantUpgradeCheckCmd", r -> {
			String appVersion = r.body.has("appVersion") ? r.body.get("appVersion").getAsString() : "";
			synchronized (HomeRoutes.class) { // waits while the class is held (an answer that comes late)
				Map<String, Object> newest = release;
				return ((String) newest.get("version")).compareTo(appVersion) > 0 ? newest : "";
			}
		});
		StandIns.MESSAGE_SERVER.route("/open-api/fetchMessageServers", r -> {
			String host = r.headers.containsKey("host") ? r.headers.get("host").replaceAll(":\\d+$", "") : "localhost";
			Map<String, Object> server = new LinkedHashMap<String, Object>();
			server.put("ip", host);
			server.put("port", 3000);
			Map<String, Object> content = new LinkedHashMap<String, Object>();
			content.put("data", java.util.Collections.singletonList(server));
			return content;
		});
		StandIns.SMART_SERVER.route("/smart/appProvider/findBanner", r -> versioned(r, BANNERS));
		StandIns.SMART_SERVER.route("/smart/appProvider/queryHomePage", r -> versioned(r, PROVIDERS));
		StandIns.SMART_SERVER.route("/smart/appProvider/serviceProviderCardPage", r -> {
			int id = r.content().get("serviceProviderId").getAsInt();
			Map<String, Object> provider = null;
			for (Map<String, Object> p : PROVIDERS) {
				if (p.get("serviceProviderId").equals(id)) {
					provider = p;
				}
			}
			if (provider == null) {
				throw new JsonServer.Failure("2001", "no such service provider: " + id);
			}
			Map<String, Object> out = versioned(r, CARDS.get(id));
			out.put("serviceProviderId", id);
			out.put("serviceProviderName", provider.get("serviceProviderName"));
			return out;
		});
		StandIns.SMART_SERVER.route("/smart/appProvider/findCity", r -> CITIES);
		StandIns.SMART_SERVER.route("/smart/appProvider/queryH5MarkByMark", r -> {
			String mark = r.str("mark");
			for (List<Map<String, Object>> cards : CARDS.values()) {
				for (Map<String, Object> c : cards) {
					if (c.get("cardId").equals(mark)) {
						Map<String, Object> out = new LinkedHashMap<String, Object>();
						out.put("mark", mark);
						out.put("content", "我要预约" + c.get("cardName"));
						return out;
					}
				}
			}
			throw new JsonServer.Failure("2001", "no such H5 mark: " + mark);
		});

		StandIns.SMART_SERVER.route("/smart/appUser/findMessageCenterPage", r -> {
			List<Map<String, Object>> all = messages(r.content().get("userId").getAsInt());
			int page = r.content().get("currentPage").getAsInt();
			int size = r.content().get("pageSize").getAsInt();
			List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();
			synchronized (all) {
				for (int i = all.size() - 1 - (page - 1) * size; i >= 0 && data.size() < size; i--) {
					Map<String, Object> head = new LinkedHashMap<String, Object>(all.get(i));
					head.remove("content");
					data.add(head);
				}
				Map<String, Object> out = new LinkedHashMap<String, Object>();
				out.put("totalCount", all.size());
				out.put("data", data);
				return out;
			}
		});
		StandIns.SMART_SERVER.route("/smart/appUser/deleteMessage", r -> {
			String ids = r.str("ids");
			if (ids == null || ids.isEmpty()) {
				throw new JsonServer.Failure("2002", "no message ids");
			}
			List<String> gone = java.util.Arrays.asList(ids.split("#@"));
			synchronized (MESSAGES) {
				for (List<Map<String, Object>> list : MESSAGES.values()) {
					list.removeIf(m -> gone.contains(m.get("id")));
				}
			}
			return null;
		});
		StandIns.SMART_SERVER.route("/smart/appUser/findMessageDetail", r -> {
			String id = r.str("id");
			synchronized (MESSAGES) {
				for (List<Map<String, Object>> list : MESSAGES.values()) {
					for (Map<String, Object> m : list) {
						if (m.get("id").equals(id)) {
							return m;
						}
					}
				}
			}
			throw new JsonServer.Failure("2001", "no such message: " + id);
		});
	}

	/** Publishes a new app release for the update check. */
	public static void publish(String version, String desc) {
		release = release(version, desc, "http://update.example:8680/", "apk/smart360-" + version + ".apk");
	}

	/**
	 * Puts a message into a user's message centre (what the back end does when it pushes one): type 1 push
	 * message, 2-4 plain, 5 coupon; content is the type's detail object. Returns the message id.
	 */
	public static String postMessage(int userId, String type, String title, String intro, Object content) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("id", String.valueOf(NEXT_MESSAGE.incrementAndGet()));
		m.put("type", type);
		m.put("title", title);
		m.put("contentIntro", intro);
		m.put("createTime", System.currentTimeMillis());
		m.put("userId", userId);
		m.put("content", content);
		List<Map<String, Object>> list = messages(userId);
		synchronized (list) {
			list.add(m);
		}
		return (String) m.get("id");
	}

	public static int messageCount(int userId) {
		return messages(userId).size();
	}

	private static List<Map<String, Object>> messages(int userId) {
		synchronized (MESSAGES) {
			return MESSAGES.computeIfAbsent(userId, k -> java.util.Collections.synchronizedList(new ArrayList<Map<String, Object>>()));
		}
	}

	private static Map<String, Object> versioned(JsonServer.Request r, List<Map<String, Object>> data) {
		JsonObject c = r.content();
		int version = c.has("version") && !c.get("version").isJsonNull() ? c.get("version").getAsInt() : 0;
		Map<String, Object> out = new LinkedHashMap<String, Object>();
		out.put("version", VERSION);
		out.put("isParse", version == VERSION ? 0 : 1);
		out.put("data", version == VERSION ? null : data);
		return out;
	}

	private static Map<String, Object> release(String version, String desc, String rootPath, String filePath) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("version", version);
		m.put("desc", desc);
		m.put("rootPath", rootPath);
		m.put("filePath", filePath);
		return m;
	}

	private static void provider(int id, String name, int sort, String style, String replenish) {
		Map<String, Object> p = new LinkedHashMap<String, Object>();
		p.put("serviceProviderId", id);
		p.put("serviceProviderName", name);
		p.put("sort", sort);
		p.put("style", style);
		p.put("bigIcon", "http://smart.service.example/img/provider" + id + ".png");
		p.put("replenishText", replenish);
		PROVIDERS.add(p);
		CARDS.put(id, new ArrayList<Map<String, Object>>());
	}

	private static void card(int providerId, String cardId, String name, String desc, String price) {
		Map<String, Object> c = new LinkedHashMap<String, Object>();
		c.put("cardId", cardId);
		c.put("cardName", name);
		c.put("contentDesc", desc);
		c.put("priceDesc", price);
		c.put("icon", "http://smart.service.example/img/" + cardId + ".png");
		c.put("sort", CARDS.get(providerId).size() + 1);
		c.put("version", VERSION);
		CARDS.get(providerId).add(c);
	}

	private static void banner(String img, String url, int sort) {
		Map<String, Object> b = new LinkedHashMap<String, Object>();
		b.put("imgUrl", img);
		b.put("url", url);
		b.put("sort", sort);
		BANNERS.add(b);
	}

	private static void city(String name, String spelling, String identify) {
		Map<String, Object> c = new LinkedHashMap<String, Object>();
		c.put("cityName", name);
		c.put("citySpelling", spelling);
		c.put("identify", identify);
		CITIES.add(c);
	}
}
