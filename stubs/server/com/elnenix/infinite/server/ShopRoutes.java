// Stand-in backend routes of the shop: goods, the pay page, and the orders it records (unpaid).
package com.elnenix.infinite.server;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.google.gson.JsonObject;

class ShopRoutes {

	/** Orders by user, as the pay page records them; My orders reads them. */
	private static final Map<String, List<JsonObject>> orders = new HashMap<String, List<JsonObject>>();

	static void register() {
	}

	static synchronized List<JsonObject> orders(String user) {
		List<JsonObject> list = orders.get(user);
		if (list == null) {
			orders.put(user, list = new ArrayList<JsonObject>());
		}
		return list;
	}
}
