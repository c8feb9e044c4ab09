// Stand-in backend routes of the road conditions: broadcast tags, posts and their comments, publishing,
// traffic notices and the mailbox letters (stubs/server/seed/road.json, plus numbered filler rows for paging).
package com.elnenix.infinite.server;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

public class RoadRoutes {

	private static final String NEWS = "/infiniteYZ/interface_2.0/news_2.0.php";
	private static JsonArray tags;
	/** Posts newest first, each with its tabID and all its comments, newest first. */
	public static final List<JsonObject> posts = new ArrayList<JsonObject>();
	private static final List<JsonObject> traffic = new ArrayList<JsonObject>();
	/** Letters newest first: id, title, html, mark, source, nickname, message. */
	public static final List<JsonObject> letters = new ArrayList<JsonObject>();
	private static int ids;

	static void register() {
		JsonObject seed = StubServer.seed("road.json").getAsJsonObject();
		tags = seed.getAsJsonArray("tags");
		for (int i = 1; i <= 20; i++) {
			post("路友" + i, String.valueOf(i % 5 + 1), "2024-04-0" + (i % 9 + 1) + " 09:00", "往期路况 " + i, "", "");
		}
		JsonArray seedPosts = seed.getAsJsonArray("posts");
		for (int i = seedPosts.size() - 1; i >= 0; i--) {
			JsonObject p = seedPosts.get(i).getAsJsonObject();
			JsonObject post = post(s(p, "editor"), s(p, "tabID"), s(p, "date"), s(p, "content"), s(p, "img"), s(p, "thumbnail"));
			for (JsonElement c : p.getAsJsonArray("comments")) {
				comment(post, s(c.getAsJsonObject(), "user"), s(c.getAsJsonObject(), "reply_user"), s(c.getAsJsonObject(), "comment"));
			}
		}
		JsonArray seedTraffic = seed.getAsJsonArray("traffic");
		for (int i = 0; i < 25; i++) {
			JsonObject t = i < seedTraffic.size() ? seedTraffic.get(i).getAsJsonObject() : new JsonObject();
			JsonObject notice = new JsonObject();
			notice.addProperty("id", String.valueOf(701 + i));
			notice.addProperty("img", t.has("img") ? s(t, "img") : "/infiniteYZ/road/pic/t.jpg");
			notice.addProperty("title", t.has("title") ? s(t, "title") : "交通管制通告 " + (i + 1));
			notice.addProperty("subtitle", t.has("subtitle") ? s(t, "subtitle") : "详见公告");
			notice.addProperty("date", "2024-04-" + (10 + i % 10));
			notice.addProperty("responseCount", "0");
			notice.addProperty("html", "/infiniteYZ/road/traffic.html?id=" + (701 + i));
			traffic.add(notice);
		}
		for (int i = 1; i <= 19; i++) {
			letter("居民" + i, "往期来信 " + i, "来信内容 " + i);
		}
		for (JsonElement l : seed.getAsJsonArray("letters")) {
			letter(s(l.getAsJsonObject(), "nickname"), s(l.getAsJsonObject(), "title"), s(l.getAsJsonObject(), "message"));
		}

		pages("traffic", traffic, "subtitle");
		pages("letter", letters, "message");
		StubServer.route(NEWS, "typeID", "10", req -> {
			synchronized (RoadRoutes.class) {
				if (req.p("sum") == null) {
					return tags.toString();
				}
				List<JsonObject> shown = new ArrayList<JsonObject>();
				for (JsonObject post : posts) {
					if ("0".equals(req.p("tabID")) || s(post, "tabID").equals(req.p("tabID"))) {
						shown.add(post);
					}
				}
				return StubServer.page(shown, req.p("sum")).toString();
			}
		});
		StubServer.route(NEWS, "typeID", "7", req -> {
			return StubServer.page(traffic, req.p("sum")).toString();
		});
		StubServer.route("/infiniteYZ/interface_2.0/comment.php", "typeID", "10", req -> {
			boolean reply = req.p("reply_user") != null;
			String text = reply ? req.p("reply") : req.p("comment");
			synchronized (RoadRoutes.class) {
				JsonObject post = find(req.p("cid"));
				if (post == null || empty(req.p("user")) || empty(text) || reply && empty(req.p("reply_user"))) {
					return "1";
				}
				comment(post, req.p("user"), reply ? req.p("reply_user") : "", text);
				return "0";
			}
		});
		StubServer.route("/infiniteYZ/interface_3.0/action_3.0.php", "action", "remind", req -> {
			String tab = req.p("themeID");
			if (empty(req.p("nickname")) || empty(req.p("content")) || name(tab) == null) {
				return "error";
			}
			String img = req.files.containsKey("image") ? StubServer.keepUpload(req.files.get("image"), "jpg") : "";
			String thumbnail = req.files.containsKey("thumbnail") ? StubServer.keepUpload(req.files.get("thumbnail"), "jpg") : "";
			JsonObject post;
			synchronized (RoadRoutes.class) {
				post = post(req.p("nickname"), tab, new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()),
						req.p("content"), img, thumbnail);
			}
			return HomeRoutes.award(req.p("nickname"), "remind", s(post, "id"));
		});
		StubServer.route("/infiniteYZ/interface_2.0/mailbox_2.1.php", req -> {
			synchronized (RoadRoutes.class) {
				return StubServer.page(letters, req.p("sum")).toString();
			}
		});
		StubServer.route("/interface_2.0/mailbox_2.1.php", req -> {
			synchronized (RoadRoutes.class) {
				String nickname = req.p("nickname");
				if (req.p("sum") != null) {
					List<JsonObject> mine = new ArrayList<JsonObject>();
					for (JsonObject letter : letters) {
						if (s(letter, "nickname").equals(nickname)) {
							mine.add(letter);
						}
					}
					return StubServer.page(mine, req.p("sum")).toString();
				}
				if (empty(nickname) || empty(req.p("title"))) {
					return "-1";
				}
				for (JsonObject letter : letters) {
					if (s(letter, "nickname").equals(nickname) && s(letter, "title").equals(req.p("title"))) {
						return "-1";
					}
				}
				letter(nickname, req.p("title"), String.valueOf(req.p("message")));
				return "0";
			}
		});
	}

	private static JsonObject post(String editor, String tabID, String date, String content, String img, String thumbnail) {
		JsonObject post = new JsonObject();
		post.addProperty("id", String.valueOf(++ids));
		post.addProperty("editor", editor);
		post.addProperty("cover", "");
		post.addProperty("img", img);
		post.addProperty("thumbnail", thumbnail);
		post.addProperty("date", date);
		post.addProperty("themeName", name(tabID));
		post.addProperty("tabID", tabID);
		post.addProperty("content", content);
		post.addProperty("hits", "0");
		post.add("comments", new JsonArray());
		posts.add(0, post);
		return post;
	}

	private static void comment(JsonObject post, String user, String replyUser, String text) {
		JsonObject comment = new JsonObject();
		comment.addProperty("id", String.valueOf(++ids));
		comment.addProperty("user", user);
		comment.addProperty("reply_user", replyUser);
		comment.addProperty("comment", text);
		JsonArray old = post.getAsJsonArray("comments");
		JsonArray comments = new JsonArray();
		comments.add(comment);
		comments.addAll(old);
		post.add("comments", comments);
	}

	private static void letter(String nickname, String title, String message) {
		JsonObject letter = new JsonObject();
		int id = ++ids;
		letter.addProperty("id", String.valueOf(id));
		letter.addProperty("title", title);
		letter.addProperty("html", "/infiniteYZ/road/letter.html?id=" + id);
		letter.addProperty("message", message);
		letter.addProperty("mark", "0");
		letter.addProperty("source", nickname);
		letter.addProperty("nickname", nickname);
		letters.add(0, letter);
	}

	/** Serves the article pages of one kind: PATH/kind.html?id=N shows the row's title and text. */
	private static void pages(String kind, List<JsonObject> rows, String text) {
		StubServer.route("/infiniteYZ/road/" + kind + ".html", req -> {
			synchronized (RoadRoutes.class) {
				for (JsonObject row : rows) {
					if (s(row, "id").equals(req.p("id"))) {
						return StubServer.html(s(row, "title"), s(row, text));
					}
				}
				return null;
			}
		});
	}


	private static JsonObject find(String id) {
		for (JsonObject post : posts) {
			if (s(post, "id").equals(id)) {
				return post;
			}
		}
		return null;
	}

	private static String name(String tabID) {
		for (JsonElement tag : tags) {
			if (s(tag.getAsJsonObject(), "id").equals(tabID)) {
				return s(tag.getAsJsonObject(), "tabName");
			}
		}
		return null;
	}

	private static String s(JsonObject o, String key) {
		return o.get(key).getAsString();
	}

	private static boolean empty(String s) {
		return s == null || s.trim().isEmpty();
	}
}
