/*
 * Stores the user's name, phone and address in the private SharedPreferences file "kaixingou" and
 * reads them back one at a time; each read returns the saved string, or null when keepUserInfo has
 * never written that key.
 */
package com.elnenix.infinite.findcheap;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 保存用户基本信息
 * 
 */
public class FindCheapSpUtil {

	public static void keepUserInfo(Context mContext, String userName,
			String userPhone, String userAddress) {
		SharedPreferences sharedPreferences = mContext.getSharedPreferences(
				"kaixingou", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		// Each put is followed by its own synchronous commit, so the three keys are written to
		// disk one after another rather than in a single write; the boolean that commit returns is
		// not checked.
		editor.putString("name", userName).commit();
		editor.putString("phone", userPhone).commit();
		editor.putString("address", userAddress).commit();

	}

	public static String readName(Context mContext) {
		SharedPreferences sharedPreferences = mContext.getSharedPreferences(
				"kaixingou", Context.MODE_PRIVATE);
		// Null is the default, so a caller can tell "never saved" apart from a saved empty string.
		return sharedPreferences.getString("name", null);
	}

	public static String readPhone(Context mContext) {
		SharedPreferences sharedPreferences = mContext.getSharedPreferences(
				"kaixingou", Context.MODE_PRIVATE);
		return sharedPreferences.getString("phone", null);
	}

	public static String readAddress(Context mContext) {
		SharedPreferences sharedPreferences = mContext.getSharedPreferences(
				"kaixingou", Context.MODE_PRIVATE);
		return sharedPreferences.getString("address", null);
	}
	
}
