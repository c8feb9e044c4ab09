// Stand-in backend routes of the interactive gossip: disclosures (typeID 34) with their comments, the
// rewarded disclosures, and the multipart disclose upload.
package com.elnenix.infinite.server;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

public class GossipRoutes {

	/** Every disclosure, newest first, each with "comments" newest first (and "addition" when rewarded). */
	public static final List<JsonObject> posts = new ArrayList<JsonObject>();
	private static int nextId = 3500, nextComment = 100;

	static void register() {
		JsonObject seed = StubServer.seed("gossip.json").getAsJsonObject();
		for (JsonElement post : seed.getAsJsonArray("posts")) {
			posts.add(post.getAsJsonObject());
		}
		JsonObject older = seed.getAsJsonObject("older");
		for (int i = 1; i <= 22; i++) {
			JsonObject post = new JsonObject();
			post.addProperty("id", String.valueOf(3400 - i));
			post.addProperty("editor", older.get("editor").getAsString());
			post.addProperty("cover", "");
			post.addProperty("img", "");
			post.addProperty("thumbnail", "");
			post.addProperty("date", String.format(older.get("date").getAsString(), 29 - i));
			post.addProperty("content", String.format(older.get("content").getAsString(), 23 - i));
			post.addProperty("hits", "0");
			post.add("addition", older.get("addition"));
			post.add("comments", new JsonArray());
			posts.add(post);
		}
		StubServer.route("/infiniteYZ/interface_2.0/news_2.0.php", "typeID", "34", req -> {
			List<JsonObject> shown = new ArrayList<JsonObject>();
			synchronized (posts) {
				for (JsonObject post : posts) {
					if (req.p("nickname") == null || req.p("nickname").equals(post.get("editor").getAsString())) {
						shown.add(post);
					}
				}
				return StubServer.page(shown, req.p("sum")).toString();
			}
		});
		StubServer.route("/infiniteYZ/interface_2.0/comment.php", "typeID", "34", req -> comment(req));
		StubServer.route("/infiniteYZ/interface_3.0/disclose_award_3.0.php", req -> {
			List<JsonObject> rewarded = new ArrayList<JsonObject>();
			int sum = 0;
			synchronized (posts) {
				for (JsonObject post : posts) {
					if (post.has("addition")) {
						JsonObject row = new JsonObject();
						for (String key : new String[] { "id", "content", "cover", "thumbnail", "addition" }) {
							row.add(key, post.get(key));
						}
						row.add("nickname", post.get("editor"));
						row.add("datetime", post.get("date"));
						rewarded.add(row);
						sum += post.get("addition").getAsInt();
					}
				}
			}
			JsonObject reply = new JsonObject();
			reply.addProperty("count", String.valueOf(rewarded.size()));
			reply.addProperty("sum", String.valueOf(sum));
			reply.add("list", StubServer.page(rewarded, req.p("sum")));
			return reply.toString();
		});
		StubServer.route("/infiniteYZ/interface_3.0/getDisclose_3.0.php", req -> disclose(req));
	}


	/** A comment (user, comment) or a reply (user = the one answered, reply_user = the writer, reply). */
	private static String comment(StubServer.Req req) {
		boolean reply = req.p("comment") == null;
		String writer = reply ? req.p("reply_user") : req.p("user");
		String text = reply ? req.p("reply") : req.p("comment");
		synchronized (posts) {
			JsonObject post = find(req.p("cid"));
			if (post == null || UserRoutes.password(writer) == null || (reply && req.p("user") == null)
					|| text == null || text.trim().isEmpty()) {
				return "1";
			}
			JsonObject comment = new JsonObject();
			comment.addProperty("id", String.valueOf(++nextComment));
			comment.addProperty("user", req.p("user"));
			comment.addProperty("reply_user", reply ? writer : "");
			comment.addProperty("comment", text);
			JsonArray comments = new JsonArray();
			comments.add(comment);
			comments.addAll(post.getAsJsonArray("comments"));
			post.add("comments", comments);
			return "0";
		}
	}

	/** Stores a disclosure of a known user with its picture, sound and video files. */
	private static String disclose(StubServer.Req req) {
		String content = req.p("content");
		if (UserRoutes.password(req.p("nickname")) == null || content == null || content.trim().isEmpty()) {
			return "1";
		}
		JsonObject post = new JsonObject();
		post.addProperty("editor", req.p("nickname"));
		post.addProperty("cover", "");
		String image = req.files.containsKey("image") ? StubServer.keepUpload(req.files.get("image"), "jpg") : "";
		post.addProperty("img", image);
		post.addProperty("thumbnail", image);
		post.addProperty("date", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()));
		post.addProperty("themeName", "");
		post.addProperty("content", content);
		post.addProperty("hits", "0");
		post.addProperty("place", req.p("loaction"));
		if (req.files.containsKey("audio")) {
			post.addProperty("audio", StubServer.keepUpload(req.files.get("audio"), "amr"));
		}
		if (req.files.containsKey("video")) {
			post.addProperty("video", StubServer.keepUpload(req.files.get("video"), "mp4"));
		}
		post.add("comments", new JsonArray());
		synchronized (posts) {
			post.addProperty("id", String.valueOf(++nextId));
			posts.add(0, post);
		}
		return "0";
	}

	public static JsonObject find(String id) {
		for (JsonObject post : posts) {
			if (post.get("id").getAsString().equals(id)) {
				return post;
			}
		}
		return null;
	}
}
