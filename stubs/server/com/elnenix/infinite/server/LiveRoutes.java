// Stand-in backend routes of live TV, live radio and the road cameras (see StubServer). The cameras' hits
// go to HomeRoutes' hit route.
package com.elnenix.infinite.server;

import java.net.URI;
import java.util.HashMap;
import java.util.Map;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

public class LiveRoutes {

	/** The station stream the server refuses (404). */
	static final String REFUSED = "/radio/fm3.mp3";
	static final String TV = "/json/liveVideo_json_Andriod.json";
	/** When set, the TV list served in place of the seed's. */
	public static volatile String tvList;
	/** Requests by path, of the three lists. */
	private static final Map<String, Integer> served = new HashMap<String, Integer>();

	static void register() {
		JsonObject seed = StubServer.seed("live.json").getAsJsonObject();
		// a few KB standing for a stream or a video file
		byte[] media = new byte[4096];
		list(TV, seed.get("tv"));
		list("/json/live_audio_list.json", seed.get("radio"));
		list("/json/crossing_img.json", seed.get("cameras"));
		for (JsonElement channel : seed.getAsJsonArray("tv")) {
			StubServer.route(path(channel, "iphone_link"), req -> media);
			String name = channel.getAsJsonObject().get("kind_name").getAsString();
			StubServer.route(path(channel, "html"), req -> StubServer.html(name, ""));
		}
		for (JsonElement station : seed.getAsJsonArray("radio")) {
			String path = path(station, "link");
			StubServer.route(path, req -> path.equals(REFUSED) ? null : media);
		}
		for (JsonElement camera : seed.getAsJsonArray("cameras")) {
			String playlist = path(camera, "media_url");
			String segment = playlist.replace(".m3u8", ".ts");
			StubServer.route(playlist, req -> "#EXTM3U\n#EXT-X-TARGETDURATION:10\n#EXTINF:10,\n" + segment + "\n#EXT-X-ENDLIST\n");
			StubServer.route(segment, req -> media);
		}
	}

	private static void list(String path, JsonElement items) {
		StubServer.route(path, req -> {
			synchronized (served) {
				served.merge(path, 1, Integer::sum);
			}
			return path.equals(TV) && tvList != null ? tvList : items.toString();
		});
	}

	public static int served(String path) {
		synchronized (served) {
			return served.getOrDefault(path, 0);
		}
	}

	private static String path(JsonElement item, String key) {
		return URI.create(item.getAsJsonObject().get(key).getAsString()).getPath();
	}
}
