// Stand-in for the app's backend: one in-process HTTP server on 127.0.0.1:8001 (and :80) that answers every
// http://*.example URL the app calls (stubs/server/hosts maps the names here). Routes are registered by the
// *Routes classes of each area; what the app posts is kept in memory so that later reads return it.
// It also answers the same routes over HTTPS on 127.0.0.1:443 for https://upload.api.weibo.com, with the self-signed
// certificate in weibo.p12 (the test JVM trusts it through javax.net.ssl.trustStore, see pom.xml).
package com.elnenix.infinite.server;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

public class StubServer {

	public static final Gson GSON = new Gson();
	static final File DIR = new File(System.getProperty("stub.dir", "stubs/server"));

	/** One request: host, path, and the query, form and multipart parameters. */
	public static class Req {
		public String method, host, path;
		public final Map<String, String> params = new LinkedHashMap<String, String>();
		public final Map<String, byte[]> files = new LinkedHashMap<String, byte[]>();

		public String p(String key) {
			return params.get(key);
		}
	}

	/** A route answers a String (UTF-8 text), a byte[] (typed by the path) or null (404). */
	public interface Route {
		Object handle(Req req) throws Exception;
	}

	private static final Map<String, Route> routes = new HashMap<String, Route>();
	private static final Map<String, String> keys = new HashMap<String, String>();
	/** Files the app uploaded, served back under their path. */
	private static final Map<String, byte[]> uploads = new HashMap<String, byte[]>();
	/** Paths whose replies a test holds back (a slow network), to see what a screen shows before they come. */
	public static final Set<String> held = ConcurrentHashMap.newKeySet();
	/** Paths that answer 404 (a failing server or network), to see how a screen reports it. */
	public static final Set<String> failing = ConcurrentHashMap.newKeySet();
	private static int uploadCount;
	private static boolean started;

	public static void route(String path, Route route) {
		routes.put(path, route);
	}

	/** A route for one value of a parameter on a shared path (e.g. news_2.0.php with typeID 10). */
	public static void route(String path, String param, String value, Route route) {
		keys.put(path, param);
		routes.put(path + "?" + param + "=" + value, route);
	}

	/** Keeps uploaded bytes and returns the path they are served under. */
	public static synchronized String keepUpload(byte[] bytes, String ext) {
		String path = "/upload/" + (++uploadCount) + "." + ext;
		uploads.put(path, bytes);
		return path;
	}

	/** The page of 20 rows from offset sum (the lists' paging). */
	public static JsonArray page(List<JsonObject> rows, String sum) {
		int from = Math.min(rows.size(), Math.max(0, Integer.parseInt(sum == null ? "0" : sum)));
		JsonArray page = new JsonArray();
		for (JsonObject row : rows.subList(from, Math.min(rows.size(), from + 20))) {
			page.add(row);
		}
		return page;
	}

	/** A plain page showing a title and a text. */
	public static String html(String title, String text) {
		return "<html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h3>" + title + "</h3><p>" + text
				+ "</p></body></html>";
	}

	public static JsonElement seed(String name) {
		try {
			return GSON.fromJson(new String(Files.readAllBytes(new File(DIR, "seed/" + name).toPath()), StandardCharsets.UTF_8), JsonElement.class);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	public static synchronized void start() {
		if (started) {
			return;
		}
		started = true;
		HomeRoutes.register();
		NewsRoutes.register();
		LiveRoutes.register();
		RoadRoutes.register();
		GossipRoutes.register();
		ParadiseRoutes.register();
		UserRoutes.register();
		ShopRoutes.register();
		listen(8001);
		listen(80);
		listen(443);
	}

	private static void listen(int port) {
		try {
			HttpServer server;
			if (port == 443) {
				char[] password = "stubpass".toCharArray();
				KeyStore keys = KeyStore.getInstance("PKCS12");
				try (InputStream in = new FileInputStream(new File(DIR, "weibo.p12"))) {
					keys.load(in, password);
				}
				KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
				kmf.init(keys, password);
				SSLContext tls = SSLContext.getInstance("TLS");
				tls.init(kmf.getKeyManagers(), null, null);
				HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 50);
				https.setHttpsConfigurator(new HttpsConfigurator(tls));
				server = https;
			} else {
				server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 50);
			}
			server.createContext("/", StubServer::serve);
			server.setExecutor(Executors.newCachedThreadPool(r -> {
				Thread t = new Thread(r, "stub-server");
				t.setDaemon(true);
				return t;
			}));
			server.start();
		} catch (BindException e) {
			// Already served by this JVM's first copy of the server (another class loader).
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private static void serve(HttpExchange ex) {
		try {
			Req req = read(ex);
			Object body = answer(req);
			String type = "text/html; charset=utf-8";
			byte[] bytes;
			if (body instanceof byte[]) {
				bytes = (byte[]) body;
				type = typeOf(req.path);
			} else if (body != null) {
				bytes = body.toString().getBytes(StandardCharsets.UTF_8);
			} else {
				bytes = "not found".getBytes(StandardCharsets.UTF_8);
			}
			ex.getResponseHeaders().set("Content-Type", type);
			ex.sendResponseHeaders(body == null ? 404 : 200, bytes.length);
			OutputStream out = ex.getResponseBody();
			out.write(bytes);
			out.close();
		} catch (Exception e) {
			e.printStackTrace();
			try {
				ex.sendResponseHeaders(500, -1);
			} catch (Exception ignored) {
			}
		} finally {
			ex.close();
		}
	}

	static Object answer(Req req) throws Exception {
		while (held.contains(req.path)) {
			Thread.sleep(20);
		}
		if (failing.contains(req.path)) {
			return null;
		}
		String key = keys.get(req.path);
		Route route = key == null ? null : routes.get(req.path + "?" + key + "=" + req.p(key));
		if (route == null) {
			route = routes.get(req.path);
		}
		if (route != null) {
			return route.handle(req);
		}
		synchronized (StubServer.class) {
			if (uploads.containsKey(req.path)) {
				return uploads.get(req.path);
			}
		}
		File file = new File(DIR, "files/" + req.path.substring(req.path.lastIndexOf('/') + 1));
		if (file.isFile()) {
			return Files.readAllBytes(file.toPath());
		}
		if (typeOf(req.path).startsWith("image/")) {
			return Files.readAllBytes(new File(DIR, "files/placeholder.png").toPath());
		}
		return null;
	}

	private static Req read(HttpExchange ex) throws Exception {
		Req req = new Req();
		req.method = ex.getRequestMethod();
		req.host = String.valueOf(ex.getRequestHeaders().getFirst("Host")).replaceAll(":\\d+$", "");
		req.path = ex.getRequestURI().getRawPath();
		form(req, ex.getRequestURI().getRawQuery());
		byte[] body = readAll(ex.getRequestBody());
		String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
		if (type.startsWith("multipart/form-data")) {
			multipart(req, body, type.substring(type.indexOf("boundary=") + 9).replace("\"", ""));
		} else if (body.length > 0) {
			form(req, new String(body, StandardCharsets.ISO_8859_1));
		}
		return req;
	}

	private static void form(Req req, String query) throws Exception {
		if (query == null || query.isEmpty()) {
			return;
		}
		for (String pair : query.split("&")) {
			int eq = pair.indexOf('=');
			String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
			req.params.put(k, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
		}
	}

	private static void multipart(Req req, byte[] body, String boundary) {
		String all = new String(body, StandardCharsets.ISO_8859_1);
		for (String part : all.split("--" + boundary)) {
			int head = part.indexOf("\r\n\r\n");
			if (head < 0) {
				continue;
			}
			String headers = part.substring(0, head);
			String name = attr(headers, "name");
			if (name == null) {
				continue;
			}
			String content = part.substring(head + 4, part.endsWith("\r\n") ? part.length() - 2 : part.length());
			byte[] bytes = content.getBytes(StandardCharsets.ISO_8859_1);
			if (attr(headers, "filename") != null) {
				req.files.put(name, bytes);
			} else {
				req.params.put(name, new String(bytes, StandardCharsets.UTF_8));
			}
		}
	}

	private static String attr(String headers, String name) {
		int i = headers.indexOf(" " + name + "=\"");
		if (i < 0) {
			i = headers.indexOf(";" + name + "=\"");
		}
		return i < 0 ? null : headers.substring(i + name.length() + 3, headers.indexOf('"', i + name.length() + 3));
	}

	private static byte[] readAll(InputStream in) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		for (int n; (n = in.read(buf)) > 0;) {
			out.write(buf, 0, n);
		}
		return out.toByteArray();
	}

	static String typeOf(String path) {
		String p = path.toLowerCase();
		if (p.endsWith(".png")) {
			return "image/png";
		}
		if (p.endsWith(".jpg") || p.endsWith(".jpeg")) {
			return "image/jpeg";
		}
		if (p.endsWith(".gif")) {
			return "image/gif";
		}
		if (p.endsWith(".apk")) {
			return "application/vnd.android.package-archive";
		}
		if (p.endsWith(".mp4") || p.endsWith(".3gp")) {
			return "video/mp4";
		}
		return "application/octet-stream";
	}

	public static void main(String[] args) throws Exception {
		start();
		System.out.println("stub server on 127.0.0.1:8001");
		Thread.currentThread().join();
	}
}
