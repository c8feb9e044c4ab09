// Stand-in backend routes of the user pages: the seed users (stubs/server/seed/users.json) and their data,
// login, the user page, my comments and orders, pushed news, apps, feedback, the gold store and the tasks
// (seed/user.json). Gold and experience are HomeRoutes' totals.
package com.elnenix.infinite.server;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

public class UserRoutes {

	/** Avatar path by user, as userCover_2.0.php stored it. */
	private static final Map<String, String> avatars = new HashMap<String, String>();
	/** Prizes by user (code, is_taked, name, thumbnail) and exchanges by user (title, score, datetime). */
	private static final Map<String, List<JsonObject>> prizes = new HashMap<String, List<JsonObject>>();
	private static final Map<String, List<JsonObject>> exchanges = new HashMap<String, List<JsonObject>>();
	/** Feedback as feedback.php stored it: cellphone, content, email. */
	public static final List<Map<String, String>> feedback = new ArrayList<Map<String, String>>();
	private static int codes;

	static void register() {
		final JsonObject seed = StubServer.seed("user.json").getAsJsonObject();
		String api = "/infiniteYZ/interface_3.0/", api2 = "/infiniteYZ/interface_2.0/";
		StubServer.route(api + "login_3.0.php", req -> {
			String name = req.p("username"), password = password(name);
			return password != null && password.equals(req.p("password")) ? "{\"result\":\"0\",\"nickname\":\"" + name + "\"}"
					: "{\"result\":\"1\",\"message\":\"用户名或密码错误\"}";
		});
		StubServer.route(api + "personInfo_3.0.php", req -> {
			String user = req.p("nickname");
			int experience = HomeRoutes.experience(user), level = experience / 100 + 1;
			JsonArray names = seed.getAsJsonArray("levels");
			JsonObject info = new JsonObject();
			synchronized (avatars) {
				info.addProperty("thumbnail", avatars.getOrDefault(user, ""));
			}
			info.addProperty("experience", String.valueOf(experience));
			info.addProperty("score", String.valueOf(HomeRoutes.score(user)));
			info.addProperty("level", String.valueOf(level));
			info.addProperty("level_name", names.get(Math.min(level, names.size()) - 1).getAsString());
			return info.toString();
		});
		StubServer.route(api2 + "userCover_2.0.php", req -> {
			byte[] picture = req.files.get("thumbnail");
			if (picture == null || password(req.p("username")) == null) {
				return "1";
			}
			synchronized (avatars) {
				avatars.put(req.p("username"), StubServer.keepUpload(picture, "jpg"));
			}
			return "0";
		});
		StubServer.route(api + "person_message.json", req -> seed.get("messages").toString());
		StubServer.route(api2 + "news_2.0.php", req -> commented(req.p("user"), req.p("sum")));
		StubServer.route("/api/interface_2.0/getComment.php", req -> comments(req.p("user"), req.p("cid"), req.p("sum")));
		StubServer.route("/infiniteYZ/wxyz.php", "s", "/Index/App/myorder", req -> {
			synchronized (ShopRoutes.class) {
				return StubServer.GSON.toJson(ShopRoutes.orders(req.p("nickname")));
			}
		});
		StubServer.route(api2 + "push_2.0.php", req -> seed.get("push").toString());
		for (JsonElement push : seed.getAsJsonArray("push")) {
			JsonObject item = push.getAsJsonObject();
			StubServer.route(item.get("html").getAsString(), req -> StubServer.html(item.get("title").getAsString(), item.get("subtitle").getAsString()));
		}
		StubServer.route(api2 + "appList_2.0.php", req -> {
			JsonArray apps = seed.getAsJsonArray("apps").deepCopy();
			for (JsonElement app : apps) {
				app.getAsJsonObject().addProperty("hits", String.valueOf(HomeRoutes.hits("23", app.getAsJsonObject().get("id").getAsString())));
			}
			return apps.toString();
		});
		for (JsonElement app : seed.getAsJsonArray("apps")) {
			StubServer.route(app.getAsJsonObject().get("android_link").getAsString().replaceFirst("^http://[^/]+", ""), req -> "apk".getBytes());
			StubServer.route(app.getAsJsonObject().get("html").getAsString(),
					req -> StubServer.html(app.getAsJsonObject().get("appName").getAsString(), app.getAsJsonObject().get("briefs").getAsString()));
		}
		StubServer.route("/feedback.php", req -> {
			if (req.p("content") == null || req.p("content").trim().isEmpty()) {
				return "1";
			}
			synchronized (feedback) {
				feedback.add(new HashMap<String, String>(req.params));
			}
			return "0";
		});
		final JsonArray catalogue = seed.getAsJsonArray("prizes");
		StubServer.route(api + "shop_3.0.php", req -> {
			JsonObject store = new JsonObject();
			store.addProperty("score", String.valueOf(HomeRoutes.score(req.p("nickname"))));
			store.add("top", catalogue.get(0));
			JsonArray list = catalogue.deepCopy();
			list.remove(0);
			store.add("list", list);
			return store.toString();
		});
		StubServer.route(api + "shop_3.1.php", req -> exchange(req.p("nickname"), req.p("id"), catalogue));
		StubServer.route(api + "score_history_3.0.php", req -> history(req.p("nickname"), seed.getAsJsonArray("tasks")));
		StubServer.route(api + "myGood_3.0.php", req -> {
			synchronized (UserRoutes.class) {
				return StubServer.GSON.toJson(list(prizes, req.p("nickname")));
			}
		});
		StubServer.route(api + "gold_shop.json", req -> seed.get("explanation").toString());
		StubServer.route(api + "job_3.0.php", req -> {
			JsonArray tasks = seed.getAsJsonArray("tasks").deepCopy();
			String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
			for (JsonElement task : tasks) {
				boolean done = false;
				for (String[] award : HomeRoutes.awards(req.p("nickname"))) {
					done |= award[0].equals(task.getAsJsonObject().get("action").getAsString()) && award[2].startsWith(today);
				}
				task.getAsJsonObject().addProperty("done", String.valueOf(done));
			}
			return tasks.toString();
		});
		for (JsonElement task : seed.getAsJsonArray("tasks")) {
			String name = task.getAsJsonObject().get("job_name").getAsString();
			StubServer.route(task.getAsJsonObject().get("html").getAsString(), req -> StubServer.html(name, ""));
		}
	}

	/** The seed user's password, or null for a name the server does not know. */
	static String password(String name) {
		for (JsonElement user : StubServer.seed("users.json").getAsJsonArray()) {
			if (user.getAsJsonObject().get("name").getAsString().equals(name)) {
				return user.getAsJsonObject().get("password").getAsString();
			}
		}
		return null;
	}

	/** Test data: a comment record as the news' comment.php stores it. */
	public static void addComment(JsonObject comment) {
		synchronized (NewsRoutes.class) {
			NewsRoutes.comments.add(comment);
		}
	}

	/** Test data: an order as the shop's pay page records it. */
	public static void addOrder(String user, JsonObject order) {
		synchronized (ShopRoutes.class) {
			ShopRoutes.orders(user).add(order);
		}
	}

	private static List<JsonObject> list(Map<String, List<JsonObject>> lists, String user) {
		return lists.computeIfAbsent(String.valueOf(user), k -> new ArrayList<JsonObject>());
	}

	/** The news the user commented on, latest first, 20 from sum, with the keys of both the app's parsers. */
	private static String commented(String user, String sum) {
		JsonArray page = new JsonArray();
		synchronized (NewsRoutes.class) {
			// Each news the user commented on, with the user's latest comment on it, latest first.
			Map<String, JsonObject> news = new LinkedHashMap<String, JsonObject>();
			Map<String, Integer> counts = new HashMap<String, Integer>();
			for (int i = NewsRoutes.comments.size() - 1; i >= 0; i--) {
				JsonObject c = NewsRoutes.comments.get(i);
				String cid = c.get("cid").getAsString();
				counts.merge(cid, 1, Integer::sum);
				if (c.get("user").getAsString().equals(user) && !news.containsKey(cid)) {
					news.put(cid, c);
				}
			}
			List<String> ids = new ArrayList<String>(news.keySet());
			int first = sum == null ? 0 : Integer.parseInt(sum);
			for (String cid : ids.subList(Math.min(first, ids.size()), Math.min(first + 20, ids.size()))) {
				JsonObject article = NewsRoutes.article(cid);
				JsonObject from = article != null ? article : news.get(cid);
				JsonObject item = new JsonObject();
				item.addProperty("id", cid);
				for (String key : new String[] { "typeID", "title", "subtitle", "thumbnail", "html", "appraiseCount" }) {
					item.addProperty(key, from.has(key) ? from.get(key).getAsString() : key.endsWith("Count") ? "0" : "");
				}
				item.addProperty("date", from.has("datetime") ? from.get("datetime").getAsString() : from.has("date") ? from.get("date").getAsString() : "");
				item.addProperty("count", String.valueOf(counts.get(cid)));
				item.addProperty("responseCount", String.valueOf(counts.get(cid)));
				page.add(item);
			}
		}
		return page.toString();
	}

	/** The user's comments on one news item, each with the replies to it, 20 from sum. */
	private static String comments(String user, String cid, String sum) {
		List<JsonObject> list = new ArrayList<JsonObject>();
		String cover;
		synchronized (avatars) {
			cover = avatars.getOrDefault(user, "");
		}
		synchronized (NewsRoutes.class) {
			for (JsonObject c : NewsRoutes.comments) {
				if (c.get("user").getAsString().equals(user) && c.get("cid").getAsString().equals(cid)) {
					JsonObject item = comment(c);
					item.addProperty("cover", cover);
					JsonArray replies = new JsonArray();
					for (JsonObject r : NewsRoutes.comments) {
						if (r.has("father_id") && r.get("father_id").getAsString().equals(c.get("id").getAsString())) {
							replies.add(comment(r));
						}
					}
					item.add("list", replies);
					list.add(item);
				}
			}
		}
		return StubServer.page(list, sum).toString();
	}

	private static JsonObject comment(JsonObject c) {
		JsonObject item = new JsonObject();
		item.add("comment_id", c.get("id"));
		item.add("news_id", c.get("cid"));
		item.add("user", c.get("user"));
		item.add("comment", c.get("comment"));
		item.add("datetime", c.get("datetime"));
		return item;
	}

	/** Takes the prize's price (the server's, not the one sent) from the user's gold and gives the prize. */
	private static synchronized String exchange(String user, String id, JsonArray catalogue) {
		JsonObject prize = null;
		for (JsonElement p : catalogue) {
			if (p.getAsJsonObject().get("id").getAsString().equals(id)) {
				prize = p.getAsJsonObject();
			}
		}
		if (password(user) == null || prize == null) {
			return "{\"return\":\"false\",\"message\":\"用户或奖品不存在\"}";
		}
		int price = prize.get("score").getAsInt();
		if (!HomeRoutes.spend(user, price)) {
			return "{\"return\":\"false\",\"message\":\"金币不足\"}";
		}
		JsonObject mine = new JsonObject();
		mine.addProperty("code", String.format("YZ%06d", ++codes));
		mine.addProperty("is_taked", "0");
		mine.add("name", prize.get("name"));
		mine.add("thumbnail", prize.get("thumbnail"));
		list(prizes, user).add(mine);
		JsonObject row = new JsonObject();
		row.addProperty("title", "兑换" + prize.get("name").getAsString());
		row.addProperty("score", "-" + price);
		row.addProperty("datetime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
		list(exchanges, user).add(row);
		return "{\"return\":\"true\",\"message\":\"兑换成功\"}";
	}

	/** The user's gold ledger, latest first: the points of the tasks and the exchanges. */
	private static synchronized String history(String user, JsonArray tasks) {
		List<JsonObject> rows = new ArrayList<JsonObject>(list(exchanges, user));
		for (String[] award : HomeRoutes.awards(user)) {
			JsonObject row = new JsonObject();
			row.addProperty("title", award[0]);
			for (JsonElement task : tasks) {
				if (task.getAsJsonObject().get("action").getAsString().equals(award[0])) {
					row.add("title", task.getAsJsonObject().get("job_name"));
				}
			}
			row.addProperty("score", "+" + award[1]);
			row.addProperty("datetime", award[2]);
			rows.add(row);
		}
		rows.sort((a, b) -> b.get("datetime").getAsString().compareTo(a.get("datetime").getAsString()));
		return StubServer.GSON.toJson(rows);
	}
}
