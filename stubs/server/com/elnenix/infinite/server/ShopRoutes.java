// Stand-in backend routes of the shop: home sections, goods lists and details, the pay page, and the
// orders it records (unpaid; no billing service is rebuilt); also the two ChengQing news lists.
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
import com.google.gson.JsonParser;

public class ShopRoutes {

	/** Orders by user, as the pay page records them; My orders reads them. */
	private static final Map<String, List<JsonObject>> orders = new HashMap<String, List<JsonObject>>();
	/** Goods by id, in the shape the lists send, and the category of each. */
	private static final Map<String, JsonObject> goods = new LinkedHashMap<String, JsonObject>();
	private static final Map<String, String> categories = new HashMap<String, String>();
	/** Times the shop home and each ChengQing list were served. */
	private static final Map<String, Integer> served = new HashMap<String, Integer>();
	private static int orderCount;

	static void register() {
		final JsonObject seed = StubServer.seed("shop.json").getAsJsonObject();
		Map<String, JsonObject> cats = new HashMap<String, JsonObject>();
		for (JsonElement e : seed.getAsJsonArray("categories")) {
			JsonObject c = e.getAsJsonObject();
			cats.put(c.get("id").getAsString(), c);
			for (int i = 1; c.has("series") && i <= c.get("count").getAsInt(); i++) {
				JsonObject g = c.deepCopy();
				g.addProperty("id", c.get("id").getAsString() + String.format("%03d", i));
				g.addProperty("cat", c.get("id").getAsString());
				g.addProperty("title", c.get("series").getAsString() + " " + i);
				g.addProperty("subtitle", "第" + i + "款");
				add(g, cats);
			}
		}
		for (JsonElement e : seed.getAsJsonArray("goods")) {
			add(e.getAsJsonObject(), cats);
		}
		for (JsonElement e : seed.getAsJsonArray("ads")) {
			JsonObject ad = e.getAsJsonObject();
			StubServer.route(ad.get("html").getAsString(), req -> StubServer.html(ad.get("title").getAsString(), ""));
		}
		StubServer.route("/mall/app.php", "s", "/Index/App/mallHome", req -> home(seed, cats));
		StubServer.route("/infiniteYZ/wxyz.php", "s", "/Index/App/goodslist", req -> list(req.p("type"), req.p("name"), req.p("sum")));
		StubServer.route("/infiniteYZ/wxyz.php", "s", "/Index/App/goodsinfo", req -> info(req.p("id")));
		StubServer.route("/infiniteYZ/interface_3.0/pay/pay_3.0.php", req -> pay(req.p("nickname"), req.p("json"), req.p("phoneNum"), req.p("mailAddress")));
		chengQing("/app/index.php", "38", "城情资讯", 25);
		chengQing("/portal/api.php", "39", "热点话题", 25);
	}

	/** A ChengQing list of one type on its path, and the page of each of its rows. */
	private static void chengQing(String path, String typeID, String title, int size) {
		StubServer.route(path, "typeID", typeID, req -> news(typeID, title, size, req.p("sum")));
		for (int i = 1; i <= size; i++) {
			JsonObject n = row(typeID, title, i);
			StubServer.route(n.get("html").getAsString(), req -> StubServer.html(n.get("title").getAsString(), n.get("subtitle").getAsString()));
		}
	}

	/** Completes a goods item to the list shape and serves its page. */
	private static void add(JsonObject seed, Map<String, JsonObject> cats) {
		String id = seed.get("id").getAsString();
		JsonObject g = new JsonObject();
		g.addProperty("id", id);
		g.addProperty("typeID", "23");
		g.add("title", seed.get("title"));
		g.add("subtitle", seed.get("subtitle"));
		g.addProperty("thumbnail", "/mall/pic/g" + id + "s.jpg");
		g.addProperty("img", "/mall/pic/g" + id + ".jpg");
		g.addProperty("html", "/mall/goods/" + id + ".html");
		g.addProperty("datetime", "2024-04-10 09:00:00");
		g.addProperty("hour", seed.has("hour") ? seed.get("hour").getAsDouble() : 0);
		g.add("type", cats.get(seed.get("cat").getAsString()).get("type"));
		g.addProperty("discount", seed.has("discount") ? seed.get("discount").getAsString() : "6.6");
		g.add("price", seed.get("price"));
		g.add("price_normal", seed.get("price_normal"));
		goods.put(id, g);
		categories.put(id, seed.get("cat").getAsString());
		StubServer.route(g.get("html").getAsString(), req -> StubServer.html(g.get("title").getAsString(), g.get("subtitle").getAsString()));
	}

	/** The five sections by location: ads, the limited item (started an hour ago), categories, grid, more. */
	private static String home(JsonObject seed, Map<String, JsonObject> cats) {
		count("mallHome");
		JsonObject tags = seed.getAsJsonObject("tags");
		JsonArray home = new JsonArray();
		home.add(section(1, "", seed.getAsJsonArray("ads")));
		JsonObject limited = goods.get(seed.get("limited").getAsString()).deepCopy();
		limited.addProperty("datetime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis() - 3600000)));
		JsonArray one = new JsonArray();
		one.add(limited);
		home.add(section(2, tags.get("limited").getAsString(), one));
		JsonArray list = new JsonArray();
		for (JsonElement e : seed.getAsJsonArray("categories")) {
			JsonObject c = new JsonObject();
			for (String f : new String[] { "id", "type", "img" }) {
				c.add(f, e.getAsJsonObject().get(f));
			}
			list.add(c);
		}
		home.add(section(3, "", list));
		home.add(section(4, tags.get("grid").getAsString(), byIds(seed.getAsJsonArray("grid"))));
		home.add(section(5, tags.get("more").getAsString(), byIds(seed.getAsJsonArray("more"))));
		return home.toString();
	}

	private static JsonObject section(int location, String img, JsonArray list) {
		JsonObject s = new JsonObject();
		s.addProperty("location", location);
		s.addProperty("img", img);
		s.add("list", list);
		return s;
	}

	private static JsonArray byIds(JsonArray ids) {
		JsonArray list = new JsonArray();
		for (JsonElement id : ids) {
			list.add(goods.get(id.getAsString()));
		}
		return list;
	}

	/** Goods of a category, or whose name contains the keyword; sum is the offset, 20 a page. */
	private static String list(String type, String name, String sum) {
		JsonArray found = new JsonArray(), page = new JsonArray();
		for (Map.Entry<String, JsonObject> g : goods.entrySet()) {
			if (name != null ? g.getValue().get("title").getAsString().contains(name) : categories.get(g.getKey()).equals(type)) {
				found.add(g.getValue());
			}
		}
		int from = sum == null ? 0 : Integer.parseInt(sum);
		for (int i = from; i < found.size() && i < from + 20; i++) {
			page.add(found.get(i));
		}
		return page.size() == 0 && from == 0 ? "null" : page.toString();
	}

	private static String info(String id) {
		JsonObject g = goods.get(id);
		if (g == null) {
			return null;
		}
		JsonObject info = new JsonObject();
		for (String f : new String[] { "id", "title", "html", "price", "price_normal" }) {
			info.add(f, g.get(f));
		}
		JsonArray attachment = new JsonArray();
		for (String n : new String[] { "a", "b" }) {
			JsonObject img = new JsonObject();
			img.addProperty("img", "/mall/pic/g" + id + n + ".jpg");
			attachment.add(img);
		}
		info.add("attachment", attachment);
		return info.toString();
	}

	/** The pay page: records the order with its goods as unpaid and says so; it never calls back success. */
	private static synchronized String pay(String user, String json, String phone, String address) {
		JsonArray list = new JsonArray();
		double total = 0;
		for (JsonElement e : JsonParser.parseString(json).getAsJsonArray()) {
			JsonObject in = e.getAsJsonObject(), item = new JsonObject();
			for (String f : new String[] { "id", "name", "number", "imgurl", "price" }) {
				item.add(f, in.get(f));
			}
			total += in.get("price").getAsDouble() * in.get("number").getAsInt();
			list.add(item);
		}
		JsonObject order = new JsonObject();
		order.addProperty("out_trade_no", new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + (++orderCount));
		order.addProperty("price", String.format("%.2f", total));
		order.add("list", list);
		order.addProperty("paid", false);
		order.addProperty("phoneNum", phone);
		order.addProperty("mailAddress", address);
		orders(user).add(order);
		return StubServer.html("订单 " + order.get("out_trade_no").getAsString(), "合计 ￥" + order.get("price").getAsString() + "，未支付");
	}

	/** A news list of one type as the news lists send it: "top" (first page only) and 20 a page. */
	private static String news(String typeID, String title, int size, String sum) {
		count(typeID);
		int from = sum == null ? 0 : Integer.parseInt(sum);
		JsonArray top = new JsonArray(), list = new JsonArray();
		for (int i = 1; i <= size; i++) {
			JsonObject n = row(typeID, title, i);
			String id = n.get("id").getAsString();
			if (i <= 2 && from == 0) {
				JsonObject t = n.deepCopy();
				t.addProperty("img", "/infiniteYZ/pic/" + id + ".jpg");
				top.add(t);
			}
			if (i > from && i <= from + 20) {
				n.addProperty("thumbnail", "/infiniteYZ/pic/" + id + "s.jpg");
				list.add(n);
			}
		}
		JsonObject reply = new JsonObject();
		reply.add("top", top);
		reply.add("list", list);
		return reply.toString();
	}

	/** Row i of a ChengQing list; its page is served under "html". */
	private static JsonObject row(String typeID, String title, int i) {
		String id = typeID + String.format("%02d", i);
		JsonObject n = new JsonObject();
		n.addProperty("id", id);
		n.addProperty("title", title + " " + i);
		n.addProperty("subtitle", title + "第" + i + "条");
		n.addProperty("date", "2024-04-" + (10 + i % 18));
		n.addProperty("datetime", "2024-04-" + (10 + i % 18) + " 09:00");
		n.addProperty("html", "/infiniteYZ/news/" + typeID + "/" + id + ".html");
		n.addProperty("appraiseCount", "0");
		n.addProperty("responseCount", "0");
		return n;
	}

	private static synchronized void count(String key) {
		served.merge(key, 1, Integer::sum);
	}

	public static synchronized int served(String key) {
		return served.getOrDefault(key, 0);
	}

	public static synchronized List<JsonObject> orders(String user) {
		List<JsonObject> list = orders.get(user);
		if (list == null) {
			orders.put(user, list = new ArrayList<JsonObject>());
		}
		return list;
	}
}
