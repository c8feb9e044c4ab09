/*
 * Stores the two push ids in the private "baiduPush" preferences file; each reader returns null
 * while its key is absent, and writes are committed synchronously.
 */
package com.elnenix.infinite.entity;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The push user and channel ids, null until the first bind.
 */
public class BaiduPushKeeper {

	private static SharedPreferences getPreferences(Context context) {
		return context.getSharedPreferences("baiduPush", Context.MODE_PRIVATE);
	}

	public static void keepBaiduUser(Context context, String userId, String channelId) {
		// Both keys are put in one edit and one commit, so they are saved together.
		getPreferences(context).edit().putString("userId", userId).putString("channelId", channelId).commit();
	}

	public static String readUserId(Context context) {
		return getPreferences(context).getString("userId", null);
	}

	public static String readChannelId(Context context) {
		return getPreferences(context).getString("channelId", null);
	}
}
