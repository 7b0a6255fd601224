/*
 * Stand-in back end routes (the vendor's servers are not rebuilt): the music catalogues the app's "smart"
 * server relays for Qingting FM (type 2) and GCSBB (type 3), POST /smart/appMusic/findCategory, findAlbum
 * and findAudio (MusicResourceDao). Each source has a small catalogue computed from ids: categories, albums
 * per category with play counts (paged, by play count when isHot, all categories when categoryId is empty)
 * and tracks per album (paged), with play URLs under audio.<source>.example. GCSBB answers its lists whole, unpaged
 * (the app pages only Qingting FM).
 */
package com.callator.smart360.standin;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class MusicRoutes {

	private static final String[][] CATEGORIES = {
			{},
			{},
			{ "小说", "音乐电台", "新闻", "脱口秀", "历史" },
			{ "科学实验", "动手制作", "自然百科", "数学游戏" } };
	private static final String[] SOURCE_HOST = { "", "", "qingting", "gcsbb" };
	private static final int ALBUMS_PER_CATEGORY = 25;

	private MusicRoutes() {
	}

	static void register() {
		StandIns.SMART_SERVER.route("/smart/appMusic/findCategory", r -> {
			int type = type(r);
			List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
			for (int c = 1; c <= CATEGORIES[type].length; c++) {
				Map<String, Object> m = new LinkedHashMap<String, Object>();
				m.put("id", type + "-" + c);
				m.put("name", CATEGORIES[type][c - 1]);
				out.add(m);
			}
			return out;
		});
		StandIns.SMART_SERVER.route("/smart/appMusic/findAlbum", r -> {
			int type = type(r);
			String catId = r.str("categoryId") == null ? "" : r.str("categoryId");
			List<Map<String, Object>> all = new ArrayList<Map<String, Object>>();
			for (int c = 1; c <= CATEGORIES[type].length; c++) {
				if (catId.length() == 0 || catId.equals(type + "-" + c)) {
					for (int i = 1; i <= ALBUMS_PER_CATEGORY; i++) {
						all.add(album(type, c, i));
					}
				}
			}
			if (all.isEmpty()) {
				throw new JsonServer.Failure("404", "no such category: " + catId);
			}
			for (Map<String, Object> m : all) {
				m.put("totalCount", all.size());
			}
			if ("true".equals(r.str("isHot"))) {
				Collections.sort(all, (a, b) -> Integer.compare((Integer) b.get("playCount"), (Integer) a.get("playCount")));
			}
			return page(all, r);
		});
		StandIns.SMART_SERVER.route("/smart/appMusic/findAudio", r -> {
			int type = type(r);
			String albumId = r.str("albumId") == null ? "" : r.str("albumId");
			String[] p = albumId.split("-");
			Map<String, Object> album;
			try {
				album = p.length == 3 && Integer.parseInt(p[0]) == type ? album(type, Integer.parseInt(p[1]), Integer.parseInt(p[2])) : null;
			} catch (RuntimeException e) {
				album = null;
			}
			if (album == null) {
				throw new JsonServer.Failure("404", "no such album: " + albumId);
			}
			int count = (Integer) album.get("includeAudioCount");
			List<Map<String, Object>> all = new ArrayList<Map<String, Object>>();
			for (int n = 1; n <= count; n++) {
				Map<String, Object> m = new LinkedHashMap<String, Object>();
				m.put("id", albumId + "-" + n);
				m.put("albumId", albumId);
				m.put("albumName", album.get("name"));
				m.put("categoryId", album.get("categoryId"));
				m.put("name", album.get("name") + " 第" + n + "期");
				m.put("intro", album.get("desc"));
				m.put("artist", album.get("artist"));
				m.put("picUrl", "");
				m.put("playUrl", "http://audio." + SOURCE_HOST[type] + ".example/" + albumId + "/" + n + ".mp3");
				m.put("duration", 120 + n * 15);
				m.put("totalCount", count);
				all.add(m);
			}
			return page(all, r);
		});
	}

	private static int type(JsonServer.Request r) throws JsonServer.Failure {
		String t = r.str("type");
		if (!"2".equals(t) && !"3".equals(t)) {
			throw new JsonServer.Failure("400", "unknown source type: " + t);
		}
		return Integer.parseInt(t);
	}

	private static Map<String, Object> album(int type, int category, int index) {
		if (category < 1 || category > CATEGORIES[type].length || index < 1 || index > ALBUMS_PER_CATEGORY) {
			return null;
		}
		String id = type + "-" + category + "-" + index;
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("id", id);
		m.put("categoryId", type + "-" + category);
		m.put("name", CATEGORIES[type][category - 1] + "精选" + index);
		m.put("artist", (type == 2 ? "蜻蜓主播" : "工程师爸爸") + index);
		m.put("desc", CATEGORIES[type][category - 1] + "专辑 " + index);
		m.put("picUrl", "");
		m.put("playCount", (category * 7919 + index * 104729) % 50000 + 100);
		m.put("includeAudioCount", 3 + (category * 5 + index * 3) % 28);
		m.put("favoriteCount", index * 11);
		return m;
	}

	private static List<Map<String, Object>> page(List<Map<String, Object>> all, JsonServer.Request r) {
		if ("3".equals(r.str("type"))) {
			return all;
		}
		int page = Math.max(1, num(r.str("page"), 1));
		int size = Math.max(1, num(r.str("pageSize"), 20));
		int from = (page - 1) * size;
		if (from >= all.size()) {
			return new ArrayList<Map<String, Object>>();
		}
		return new ArrayList<Map<String, Object>>(all.subList(from, Math.min(all.size(), from + size)));
	}

	private static int num(String s, int def) {
		try {
			return s == null ? def : Integer.parseInt(s.trim());
		} catch (NumberFormatException e) {
			return def;
		}
	}
}
