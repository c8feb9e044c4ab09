// Stand-in backend routes of one area of the app (see StubServer).
package com.elnenix.infinite.server;

class UserRoutes {

	static void register() {
	}
}
