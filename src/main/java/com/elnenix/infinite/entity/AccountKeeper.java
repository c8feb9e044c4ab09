/*
 * Reads and writes one string in the private "userInfo" preferences file, looking the file up
 * again on every call; writes use commit, which saves synchronously before returning.
 */
package com.elnenix.infinite.entity;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The logged-in user's nickname, kept in the "userInfo" preferences under "user" (null: nobody).
 */
public class AccountKeeper {

	private static SharedPreferences getPreferences(Context context) {
		return context.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
	}

	public static void keepUser(Context context, String user) {
		getPreferences(context).edit().putString("user", user).commit();
	}

	public static String readUser(Context context) {
		return getPreferences(context).getString("user", null);
	}

	public static void clearUserInfo(Context context) {
		// After removal readUser returns null again, as before any login.
		getPreferences(context).edit().remove("user").commit();
	}
}
