/*
 * On each broadcast it receives, restarts the push service unless push was switched off in the
 * "pushMessage" prefs, reusing the api_key metadata as the login key.
 */
package com.elnenix.infinite;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.baidu.android.pushservice.PushManager;
import com.elnenix.infinite.entity.BaiduUtils;

public class AlarmReceiver extends BroadcastReceiver {

	 @Override
	 public void onReceive(Context context, Intent intent) {
	 
		SharedPreferences preferences = context.getSharedPreferences("pushMessage",
				context.MODE_PRIVATE);
		// A missing entry counts as on, the same default LogoActivity reads for this key.
		boolean isPush = preferences.getBoolean("isPush", true);
		if(isPush)
		{
			// restart the push service if it is off or disconnected (login type 0: api key)
			if (!PushManager.isPushEnabled(context) || !PushManager.isConnected(context)) 
			{
				PushManager.startWork(context, 0,
						BaiduUtils.getMetaValue(context, "api_key"));
	        }
		}
	 }
	 
}
