/*
 * Keeps a Weibo access token with its absolute expiry time, the uid and the nickname as separate
 * keys in the private "weibo" preferences, each write committed on its own. readWeibo rebuilds a
 * token from the stored values, turning the absolute expiry back into seconds left.
 */
package com.elnenix.infinite.entity;

import android.content.Context;
import android.content.SharedPreferences;

import com.weibo.sdk.android.Oauth2AccessToken;

/**
 * The Weibo sign-in, kept in the "weibo" preferences. Unset values read as "".
 */
public class WeiboKeeper {

	private static SharedPreferences getPreferences(Context context) {
		return context.getSharedPreferences("weibo", Context.MODE_PRIVATE);
	}

	public static void keepWeibo(Context context, Oauth2AccessToken token) {
		// The expiry is saved as getExpiresTime, an absolute time in milliseconds, not a duration.
		getPreferences(context).edit().putString("token", token.getToken())
				.putLong("expiresTime", token.getExpiresTime()).commit();
	}

	public static void keepWeiboUid(Context context, String uid) {
		getPreferences(context).edit().putString("uid", uid).commit();
	}

	public static void keepWeiboNickName(Context context, String nickName) {
		getPreferences(context).edit().putString("nickname", nickName).commit();
	}

	/** Never null; the token is "" when none is kept. */
	public static Oauth2AccessToken readWeibo(Context context) {
		SharedPreferences pref = getPreferences(context);
		// Example: an expiry 90,000 ms ahead gives "90"; a passed expiry gives a negative count,
		// and a missing one (0) a large negative count.
		long expiresIn = (pref.getLong("expiresTime", 0) - System.currentTimeMillis()) / 1000;
		return new Oauth2AccessToken(pref.getString("token", ""), String.valueOf(expiresIn));
	}

	public static String readWeiboNickName(Context context) {
		return getPreferences(context).getString("nickname", "");
	}
}
