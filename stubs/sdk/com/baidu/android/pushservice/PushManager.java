// Stand-in for the Baidu push SDK: no push server; startWork marks push on and sends the app its bind broadcast.
package com.baidu.android.pushservice;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.provider.Settings;

public class PushManager {

	public static final String ACTION_MESSAGE = "com.baidu.android.pushservice.action.MESSAGE";
	public static final String ACTION_RECEIVE = "com.baidu.android.pushservice.action.RECEIVE";
	public static final String ACTION_NOTIFICATION_CLICK = "com.baidu.android.pushservice.action.notification.CLICK";

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences("pushservice", Context.MODE_PRIVATE);
	}

	// loginType 0 = by api key; the ids in the bind are made from the api key and the device
	public static void startWork(Context context, int loginType, String apiKey) {
		prefs(context).edit().putBoolean("started", true).commit();
		String device = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		Intent intent = new Intent(ACTION_RECEIVE);
		intent.setPackage(context.getPackageName());
		intent.putExtra("method", "method_bind");
		intent.putExtra("error_msg", 0);
		intent.putExtra("appid", String.valueOf(Math.abs(String.valueOf(apiKey).hashCode())));
		intent.putExtra("user_id", String.valueOf(Math.abs((apiKey + "/" + device).hashCode())));
		intent.putExtra("channel_id", String.valueOf(Math.abs((device + "/" + apiKey).hashCode())));
		context.sendBroadcast(intent);
	}

	/**
	 * stopWork only clears the flag and sends no unbind broadcast, unlike the Baidu SDK, which
	 * reports onUnbind.
	 */
	public static void stopWork(Context context) {
		prefs(context).edit().putBoolean("started", false).commit();
	}

	public static boolean isPushEnabled(Context context) {
		return prefs(context).getBoolean("started", false);
	}

	public static boolean isConnected(Context context) {
		return isPushEnabled(context);
	}
}
