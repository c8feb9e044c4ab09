// Stand-in for the Baidu Frontia SDK: its start-up call, which has nothing to set up here.
package com.baidu.frontia;

import android.content.Context;

public class FrontiaApplication {

	public static void initFrontiaApplication(Context context) {
	}
}
