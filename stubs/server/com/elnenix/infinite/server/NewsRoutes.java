// Stand-in backend routes of the news: lists, subjects, article pages, comments and the Weibo status upload.
package com.elnenix.infinite.server;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

public class NewsRoutes {

	/** Comments as comment.php stores them: id, typeID, cid (the article's id), father_id, user, comment, datetime.
	 * Read or change it inside synchronized (NewsRoutes.class). */
	public static final List<JsonObject> comments = new ArrayList<JsonObject>();
	/** The last status and picture posted to the Weibo upload. */
	public static volatile String weiboStatus;
	public static volatile byte[] weiboPic;
	private static final String PAGE = "/infiniteYZ/interface_2.0/news_2.0.php";
	/** Every article by id (news of types 1, 2, 4 newest first, then the subjects' articles, typeID 3). */
	private static final Map<String, JsonObject> articles = new LinkedHashMap<String, JsonObject>();
	private static final JsonArray subjects = new JsonArray();

	static void register() {
		JsonObject seed = StubServer.seed("news.json").getAsJsonObject();
		for (JsonElement e : seed.getAsJsonArray("news")) {
			put(e.getAsJsonObject());
		}
		for (int i = 1; i <= 24; i++) {
			put(json("{\"id\":\"" + (1000 + i) + "\",\"typeID\":\"1\",\"title\":\"本地简讯 " + i + "\",\"subtitle\":\"简讯摘要 " + i
					+ "\",\"datetime\":\"2014-04-" + String.format("%02d", 30 - i) + " 08:00\",\"thumbnail\":\"/infiniteYZ/pic/b" + i + ".jpg\"}"));
		}
		for (int i = 1; i <= 19; i++) {
			put(json("{\"id\":\"" + (4000 + i) + "\",\"typeID\":\"4\",\"title\":\"网络简讯 " + i + "\",\"subtitle\":\"简讯摘要 " + i
					+ "\",\"datetime\":\"2014-04-" + String.format("%02d", 30 - i) + " 09:00\"}"));
		}
		for (JsonElement e : seed.getAsJsonArray("subjects")) {
			subjects.add(e);
			for (JsonElement a : e.getAsJsonObject().getAsJsonArray("articles")) {
				a.getAsJsonObject().addProperty("typeID", "3");
				put(a.getAsJsonObject());
			}
		}
		for (int i = 1; i <= 20; i++) {
			subjects.add(json("{\"id\":\"" + (40 + i) + "\",\"themeName\":\"专题 " + i + "\",\"img\":\"/infiniteYZ/pic/s" + (40 + i) + ".jpg\",\"articles\":[]}"));
		}
		for (JsonElement e : seed.getAsJsonArray("comments")) {
			comments.add(e.getAsJsonObject());
		}
		for (int i = 1; i <= 20; i++) {
			comments.add(json("{\"id\":\"" + (3 + i) + "\",\"typeID\":\"4\",\"cid\":\"106\",\"father_id\":\"0\",\"user\":\"xiaoming\",\"comment\":\"第" + i
					+ "楼\",\"datetime\":\"2014-05-04 09:" + String.format("%02d", i) + "\"}"));
		}
		for (int i = 1; i <= 20; i++) {
			comments.add(json("{\"id\":\"" + (23 + i) + "\",\"typeID\":\"2\",\"cid\":\"105\",\"father_id\":\"0\",\"user\":\"lihua\",\"comment\":\"校车第" + i
					+ "问\",\"datetime\":\"2014-05-04 10:" + String.format("%02d", i) + "\"}"));
		}
		for (String type : new String[] { "1", "2", "4" }) {
			StubServer.route(PAGE, "typeID", type, req -> {
				return news(type, Integer.parseInt(req.p("sum")));
			});
		}
		StubServer.route(PAGE, "typeID", "3", req -> req.p("themeID") != null ? theme(req.p("themeID")) : subjects(Integer.parseInt(req.p("sum"))));
		for (JsonObject a : articles.values()) {
			String html = a.get("html").getAsString();
			StubServer.route(html, req -> page(a));
			StubServer.route(html.replace(".html", "") + "/share/1", req -> page(a));
			if (a.has("video")) {
				StubServer.route(a.get("video").getAsString(), req -> new byte[16]);
			}
		}
		StubServer.route("/infiniteYZ/App/showHtml.php", req -> "<html><body><h1>问卷 " + req.p("id") + "</h1><p>"
				+ (req.p("nickname") == null ? "游客" : req.p("nickname")) + "</p></body></html>");
		StubServer.route("/infiniteYZ/interface_2.0/getComment.php", req -> comments(req.p("typeID"), req.p("cid"), Integer.parseInt(req.p("sum"))));
		StubServer.route("/infiniteYZ/interface_2.0/comment.php", req -> comment(req));
		StubServer.route("/2/statuses/upload.json", req -> {
			weiboPic = req.files.get("pic");
			weiboStatus = req.p("status");
			// The reply holds only id and text; Weibo's statuses/upload answers with the whole
			// posted status, which also carries fields such as created_at and user.
			return "{\"id\":" + System.currentTimeMillis() + ",\"text\":" + StubServer.GSON.toJson(weiboStatus) + "}";
		});
	}

	private static JsonObject json(String json) {
		return StubServer.GSON.fromJson(json, JsonObject.class);
	}

	private static void put(JsonObject a) {
		String id = a.get("id").getAsString();
		a.addProperty("html", "/infiniteYZ/news/" + id + ".html");
		articles.put(id, a);
	}

	/** The article with this id, as the news lists send it; null when there is none. */
	public static JsonObject article(String id) {
		JsonObject a = articles.get(id);
		return a == null ? null : item(a, "thumbnail");
	}

	private static JsonObject item(JsonObject a, String img) {
		JsonObject item = new JsonObject();
		String datetime = a.get("datetime").getAsString();
		item.addProperty("id", a.get("id").getAsString());
		item.addProperty("typeID", a.get("typeID").getAsString());
		item.addProperty("title", a.get("title").getAsString());
		item.addProperty("subtitle", a.get("subtitle").getAsString());
		item.addProperty("date", datetime.substring(0, 10));
		item.addProperty("datetime", datetime);
		item.addProperty(img, a.has(img) ? a.get(img).getAsString() : "");
		item.addProperty("html", a.get("html").getAsString());
		item.addProperty("appraiseCount", "0");
		item.addProperty("responseCount", String.valueOf(count(a.get("typeID").getAsString(), a.get("id").getAsString())));
		if (a.has("is_questionnaire")) {
			item.addProperty("is_questionnaire", a.get("is_questionnaire").getAsString());
		}
		return item;
	}

	/** The featured articles of the type and 20 of the others from sum, newest first. */
	private static String news(String type, int sum) {
		JsonArray top = new JsonArray(), list = new JsonArray();
		List<JsonObject> rest = new ArrayList<JsonObject>();
		for (JsonObject a : articles.values()) {
			if (a.get("typeID").getAsString().equals(type)) {
				if (a.has("top")) {
					top.add(item(a, "img"));
				} else {
					rest.add(a);
				}
			}
		}
		rest.sort((x, y) -> y.get("datetime").getAsString().compareTo(x.get("datetime").getAsString()));
		for (int i = sum; i < Math.min(sum + 20, rest.size()); i++) {
			list.add(item(rest.get(i), "thumbnail"));
		}
		JsonObject reply = new JsonObject();
		reply.add("top", top);
		reply.add("list", list);
		return reply.toString();
	}

	/** 20 subjects from sum. */
	private static String subjects(int sum) {
		JsonArray page = new JsonArray();
		for (int i = sum; i < Math.min(sum + 20, subjects.size()); i++) {
			JsonObject s = subjects.get(i).getAsJsonObject().deepCopy();
			s.remove("articles");
			page.add(s);
		}
		return page.toString();
	}

	/** All articles of a subject. */
	private static String theme(String themeID) {
		JsonArray page = new JsonArray();
		for (JsonElement s : subjects) {
			if (s.getAsJsonObject().get("id").getAsString().equals(themeID)) {
				for (JsonElement a : s.getAsJsonObject().getAsJsonArray("articles")) {
					page.add(item(a.getAsJsonObject(), "thumbnail"));
				}
			}
		}
		return page.toString();
	}

	private static String page(JsonObject a) {
		String video = a.has("video") ? "<p><a href=\"javascript:alert('" + a.get("video").getAsString() + "')\">播放视频</a></p>" : "";
		return "<html><head><meta charset=\"utf-8\"><title>" + a.get("title").getAsString() + "</title></head><body><h1>"
				+ a.get("title").getAsString() + "</h1><p>" + a.get("subtitle").getAsString() + "</p>" + video + "</body></html>";
	}

	private static synchronized int count(String typeID, String cid) {
		int n = 0;
		for (JsonObject c : comments) {
			n += c.get("typeID").getAsString().equals(typeID) && c.get("cid").getAsString().equals(cid) ? 1 : 0;
		}
		return n;
	}

	/** 20 top-level comments of the article from sum, newest first, each with its replies; -1 when none. */
	private static synchronized String comments(String typeID, String cid, int sum) {
		List<JsonObject> top = new ArrayList<JsonObject>();
		for (JsonObject c : comments) {
			if (c.get("typeID").getAsString().equals(typeID) && c.get("cid").getAsString().equals(cid)
					&& c.get("father_id").getAsString().equals("0")) {
				top.add(0, c);
			}
		}
		if (sum >= top.size()) {
			return "-1";
		}
		JsonArray page = new JsonArray();
		for (JsonObject c : top.subList(sum, Math.min(sum + 20, top.size()))) {
			JsonObject row = row(c);
			row.addProperty("id", c.get("id").getAsString());
			row.addProperty("typeID", typeID);
			row.addProperty("cid", cid);
			row.addProperty("prev_comment_id", "0");
			row.addProperty("checked", "1");
			row.addProperty("checker", "");
			row.addProperty("check_datetime", c.get("datetime").getAsString());
			row.addProperty("cover", "/infiniteYZ/pic/avatar_" + c.get("user").getAsString() + ".jpg");
			JsonArray replies = new JsonArray();
			for (JsonObject r : comments) {
				if (r.get("father_id").getAsString().equals(c.get("id").getAsString())) {
					replies.add(row(r));
				}
			}
			row.add("list", replies);
			page.add(row);
		}
		return page.toString();
	}

	private static JsonObject row(JsonObject c) {
		JsonObject row = new JsonObject();
		row.addProperty("comment_id", c.get("id").getAsString());
		row.addProperty("news_id", c.get("cid").getAsString());
		row.addProperty("user", c.get("user").getAsString());
		row.addProperty("comment", c.get("comment").getAsString());
		row.addProperty("datetime", c.get("datetime").getAsString());
		return row;
	}

	/** A known user and some text store the comment (approved at once) and answer 0; anything else 1. */
	private static synchronized String comment(StubServer.Req req) {
		String user = req.p("user"), text = req.p("comment");
		if (UserRoutes.password(user) == null || text == null || text.trim().isEmpty() || req.p("typeID") == null || req.p("cid") == null) {
			return "1";
		}
		JsonObject c = new JsonObject();
		c.addProperty("id", String.valueOf(Integer.parseInt(comments.get(comments.size() - 1).get("id").getAsString()) + 1));
		c.addProperty("typeID", req.p("typeID"));
		c.addProperty("cid", req.p("cid"));
		c.addProperty("father_id", req.p("father_id") == null ? "0" : req.p("father_id"));
		c.addProperty("user", user);
		c.addProperty("comment", text);
		c.addProperty("datetime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
		comments.add(c);
		return "0";
	}
}
