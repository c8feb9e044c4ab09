// Stand-in backend routes of one area of the app (see StubServer): splash, weather, home page, points, hits,
// device records and the version check.
package com.elnenix.infinite.server;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

public class HomeRoutes {

	/** The versionCode the version check serves (the manifest has 1). */
	public static volatile String versionCode = "2";
	/** Device records by channel_id (or user_id), as the splash sent them. */
	public static final Map<String, Map<String, String>> devices = new LinkedHashMap<String, Map<String, String>>();
	/** Hits by "typeID/hitID", whichever host was asked. */
	private static final Map<String, Integer> hits = new HashMap<String, Integer>();
	/** Times each path of this area was served. */
	private static final Map<String, Integer> served = new HashMap<String, Integer>();
	private static final Set<String> awarded = new HashSet<String>();
	private static final Map<String, int[]> totals = new HashMap<String, int[]>();
	/** Points given, oldest first: user, action, score, "yyyy-MM-dd HH:mm:ss". */
	private static final List<String[]> awards = new ArrayList<String[]>();
	/** Today's weather, served by both weather routes; a test may take a key out for a while. */
	public static JsonObject today;
	private static final String[] FIELDS = { "id", "typeID", "themeID", "title", "subtitle", "datetime", "img",
			"thumbnail", "html", "responseCount", "appraiseCount", "is_goods" };

	static void register() {
		final JsonObject seed = StubServer.seed("home.json").getAsJsonObject();
		today = seed.getAsJsonObject("weather").getAsJsonObject("today");
		final JsonObject splash = seed.getAsJsonObject("splash");
		route("/briefWeaether_new.php", req -> brief(today));
		route("/weather_json.php", req -> "{\"weatherinfo\":" + seed.get("weather") + "}");
		route("/infiniteYZ/json.json", req -> "{\"showUnicom\":" + splash.get("showUnicom")
				+ ",\"LoginImg\":{\"img\":" + splash.get("img") + ",\"size\":\"" + placeholder().length + "\"}}");
		route(splash.get("img").getAsString(), req -> placeholder());
		route("/infiniteYZ/interface_3.0/GetChannelID_3.0.php", req -> {
			String key = req.p("channel_id") != null ? req.p("channel_id") : req.p("user_id");
			synchronized (devices) {
				devices.put(String.valueOf(key), new HashMap<String, String>(req.params));
			}
			return "1";
		});
		StubServer.route("/infiniteYZ/wxyz.php", "s", "/Index/App/", req -> {
			count(served, req.path);
			return home(seed.getAsJsonArray("sections"));
		});
		StubServer.route("/infiniteYZ/interface_3.0/action_3.0.php", req -> award(req.p("nickname"), req.p("action"), req.p("actionID")));
		StubServer.route("/infiniteYZ/interface_2.0/hit_2.0.php", req -> {
			count(hits, req.p("typeID") + "/" + req.p("hitID"));
			return "1";
		});
		route("/infiniteYZ/interface_3.0/version_3.0.php", req -> "{\"versionCode\":\"" + versionCode
				+ "\",\"versionName\":\"1." + versionCode + "\",\"url\":\"/infiniteYZ/apk/infinite.apk\"}");
		StubServer.route("/infiniteYZ/apk/infinite.apk", req -> "apk".getBytes());
	}

	private static void route(String path, StubServer.Route route) {
		StubServer.route(path, req -> {
			count(served, req.path);
			return route.handle(req);
		});
	}

	private static byte[] placeholder() throws Exception {
		return Files.readAllBytes(new File(StubServer.DIR, "files/placeholder.png").toPath());
	}

	private static String brief(JsonObject today) {
		JsonObject brief = new JsonObject();
		brief.add("img1", today.get("img1"));
		brief.add("temp", today.get("temp"));
		brief.add("temp1", today.get("temp1"));
		brief.add("PM", today.get("PM"));
		return brief.toString();
	}

	/** [{"list":[slider]}, {"name","top","list"} per section]; every item has all fields, is_goods always. */
	private static String home(JsonArray sections) {
		JsonArray home = new JsonArray();
		JsonArray slider = new JsonArray();
		JsonObject first = new JsonObject();
		first.add("list", slider);
		home.add(first);
		for (JsonElement s : sections) {
			JsonObject section = new JsonObject();
			section.add("name", s.getAsJsonObject().get("name"));
			JsonArray top = new JsonArray(), list = new JsonArray();
			for (JsonElement e : s.getAsJsonObject().getAsJsonArray("items")) {
				JsonObject item = new JsonObject();
				for (String f : FIELDS) {
					JsonElement v = e.getAsJsonObject().get(f);
					item.addProperty(f, v != null ? v.getAsString() : f.endsWith("Count") || f.equals("is_goods") ? "0" : "");
				}
				(top.size() == 0 ? top : list).add(item);
				if (e.getAsJsonObject().has("slider")) {
					slider.add(item);
				}
			}
			section.add("top", top);
			section.add("list", list);
			home.add(section);
		}
		return home.toString();
	}

	/** Awards the points of an action once per user, action and item; the reply AddExperience reads. */
	public static synchronized String award(String user, String action, String actionID) {
		if (user == null || user.isEmpty() || !awarded.add(user + "/" + action + "/" + actionID)) {
			return "{\"action\":\"false\",\"experience\":\"0\",\"score\":\"0\",\"message\":\"\"}";
		}
		int[] total = totals.computeIfAbsent(user, k -> new int[2]);
		total[0] += 5;
		total[1] += 2;
		awards.add(new String[] { user, action, "2", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()) });
		return "{\"action\":\"true\",\"experience\":\"5\",\"score\":\"2\",\"message\":\"\"}";
	}

	public static synchronized int experience(String user) {
		return totals.containsKey(user) ? totals.get(user)[0] : 0;
	}

	public static synchronized int score(String user) {
		return totals.containsKey(user) ? totals.get(user)[1] : 0;
	}

	/** The points this user was given: action, score, datetime each, oldest first. */
	public static synchronized List<String[]> awards(String user) {
		List<String[]> list = new ArrayList<String[]>();
		for (String[] a : awards) {
			if (a[0].equals(user)) {
				list.add(new String[] { a[1], a[2], a[3] });
			}
		}
		return list;
	}

	/** Takes score points from the user's total; false (and nothing taken) when there are not enough. */
	public static synchronized boolean spend(String user, int score) {
		if (score(user) < score) {
			return false;
		}
		totals.computeIfAbsent(user, k -> new int[2])[1] -= score;
		return true;
	}

	public static int hits(String typeID, String hitID) {
		synchronized (hits) {
			return hits.getOrDefault(typeID + "/" + hitID, 0);
		}
	}

	public static int served(String path) {
		synchronized (served) {
			return served.getOrDefault(path, 0);
		}
	}

	private static void count(Map<String, Integer> counts, String key) {
		synchronized (counts) {
			counts.merge(key, 1, Integer::sum);
		}
	}
}
