// Stand-in backend routes of the user pages: the seed users (stubs/server/seed/users.json) and their data.
package com.elnenix.infinite.server;

import com.google.gson.JsonElement;

class UserRoutes {

	static void register() {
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
}
