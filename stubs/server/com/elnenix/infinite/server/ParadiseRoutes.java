// Stand-in backend routes of one area of the app (see StubServer): the paradise (introduction, turntable,
// tree watering, game), the security page and the convenience tiles with their bill pages.
package com.elnenix.infinite.server;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

public class ParadiseRoutes {

	/** androidFlag the security page gets: "0" not yet open (tips), "1" online (download). */
	public static volatile String securityFlag = "1";
	/** Bodies a test puts in place of the wheel, lottery or security links reply, by path (a broken server). */
	public static final Map<String, String> replies = new ConcurrentHashMap<String, String>();
	private static final Map<String, String> drawn = new HashMap<String, String>();
	private static final Map<String, JsonArray> won = new HashMap<String, JsonArray>();
	private static final Map<String, Integer> watered = new HashMap<String, Integer>();
	private static int level, energy, maxEnergy;
	private static final Random RANDOM = new Random();

	static void register() {
		final JsonObject seed = StubServer.seed("paradise.json").getAsJsonObject();
		final JsonObject tree = seed.getAsJsonObject("tree");
		level = tree.get("tree_level").getAsInt();
		energy = tree.get("tree_energy").getAsInt();
		maxEnergy = tree.get("tree_max_energy").getAsInt();
		String api = "/infiniteYZ/interface_3.0/";
		StubServer.route(api + "wxly.json", req -> "{\"message\":" + seed.get("intro") + "}");
		route(api + "award.json", req -> seed.get("award").toString());
		route(api + "lottery_3.0.php", req -> draw(req.p("nickname"), seed.getAsJsonArray("sectors")));
		StubServer.route(api + "person_lottery_award_3.0.php", req -> awards(req.p("nickname")));
		StubServer.route(api + "wxcy.json", req -> seed.get("game").toString());
		StubServer.route("/app/wxcy.apk", req -> "game apk".getBytes());
		StubServer.route(api + "treeInfo_3.0.php", req -> tree(tree));
		StubServer.route(api + "water_message.json", req -> {
			JsonArray messages = new JsonArray();
			for (JsonElement e : seed.getAsJsonArray("water_messages")) {
				JsonObject m = new JsonObject();
				m.add("message", e);
				messages.add(m);
			}
			return messages.toString();
		});
		StubServer.route(api + "water_action_3.1.php", req -> water(req.p("nickname"), req.p("times")));
		route("/infiniteYZ/interface_2.0/briefsLinkJson_2.0.php", req -> {
			JsonObject security = seed.getAsJsonObject("security").deepCopy();
			security.addProperty("androidFlag", securityFlag);
			return "[" + security + "]";
		});
		StubServer.route("/infiniteYZ/apk/security.apk", req -> "security apk".getBytes());
		StubServer.route("/infiniteYZ/video/security.mp4", req -> "video".getBytes());
		StubServer.route(api + "finger_3.0.php", "typeID", "37", req -> seed.get("convenient").toString());
		for (Map.Entry<String, JsonElement> page : seed.getAsJsonObject("pages").entrySet()) {
			StubServer.route(page.getKey(), req -> page.getValue().getAsString());
		}
	}

	private static void route(String path, StubServer.Route route) {
		StubServer.route(path, req -> replies.containsKey(path) ? replies.get(path) : route.handle(req));
	}

	private static String today() {
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
	}

	/** One draw a day per user: a win names a random sector of the wheel and is recorded. */
	private static synchronized String draw(String user, JsonArray sectors) {
		if (user == null || user.isEmpty() || today().equals(drawn.get(user))) {
			return "{\"action\":\"false\"}";
		}
		drawn.put(user, today());
		JsonObject win = sectors.get(RANDOM.nextInt(sectors.size())).getAsJsonObject().deepCopy();
		win.addProperty("action", "true");
		JsonObject award = new JsonObject();
		award.add("award_info", win.get("award"));
		award.addProperty("date", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()));
		JsonArray list = new JsonArray();
		list.add(award);
		if (won.containsKey(user)) {
			list.addAll(won.get(user));
		}
		won.put(user, list);
		return win.toString();
	}

	private static synchronized String awards(String user) {
		return won.containsKey(user) ? won.get(user).toString() : "[]";
	}

	private static synchronized String tree(JsonObject seed) {
		JsonObject tree = seed.deepCopy();
		tree.addProperty("tree_level", String.valueOf(level));
		tree.addProperty("tree_energy", String.valueOf(energy));
		tree.addProperty("tree_max_energy", String.valueOf(maxEnergy));
		return tree.toString();
	}

	/** Adds the user's waterings (at most 10 a day) to the energy; a full tree goes up a level. */
	private static synchronized String water(String user, String times) {
		if (user == null || user.isEmpty()) {
			return "1";
		}
		String key = user + "/" + today();
		int done = watered.getOrDefault(key, 0);
		int add = Math.max(0, Math.min(Integer.parseInt(times), 10 - done));
		watered.put(key, done + add);
		energy += add;
		while (energy >= maxEnergy) {
			energy -= maxEnergy;
			level++;
		}
		return "0";
	}

	public static synchronized int treeLevel() {
		return level;
	}

	public static synchronized int treeEnergy() {
		return energy;
	}
}
