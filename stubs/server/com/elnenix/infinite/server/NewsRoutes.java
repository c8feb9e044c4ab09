// Stand-in backend routes of the news: lists, subjects, article pages and comments.
package com.elnenix.infinite.server;

import java.util.ArrayList;
import java.util.List;

import com.google.gson.JsonObject;

class NewsRoutes {

	/** Comments as comment.php stores them: id, typeID, cid (the article's id), father_id, user, comment, datetime. */
	static final List<JsonObject> comments = new ArrayList<JsonObject>();

	static void register() {
	}

	/** The article with this id, as the news lists send it; null when there is none. */
	static JsonObject article(String id) {
		return null;
	}
}
