/*
 * On the broadcast it receives, posts a notification that opens LogoActivity, but only until
 * LogoActivity has run once: LogoActivity writes "boot" = true into the "boot" prefs, and a
 * missing entry counts as false.
 */
package com.elnenix.infinite;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

public class BootReceiver extends BroadcastReceiver {
	private SharedPreferences preferences;
	@Override
	public void onReceive(Context context, Intent intent) 
	{
		preferences = context.getSharedPreferences("boot",context.MODE_APPEND);
		Boolean boot = preferences.getBoolean("boot",false);
		
		if (!boot)
		{
			Intent myintent = new Intent(context, LogoActivity.class);
			myintent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			myintent.setFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
			myintent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
	    	myintent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
	    	myintent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	     
	    	Notification notification = new Notification();
	    	notification.icon = R.drawable.ico_ad;
	    	notification.defaults = Notification.DEFAULT_SOUND;
	    	notification.flags = Notification.FLAG_AUTO_CANCEL | Notification.FLAG_AUTO_CANCEL;
	    	// Fixed request code 1 with FLAG_UPDATE_CURRENT and fixed notification id 256 make a
	    	// repeat broadcast replace the earlier notification rather than add another.
	    	PendingIntent contentIntent = PendingIntent.getActivity(context, 1,
	    			myintent, PendingIntent.FLAG_UPDATE_CURRENT);
	    	notification.setLatestEventInfo(context, "无限扬州", "点击会有惊喜哦", contentIntent);
	    	NotificationManager mNotificationManager = (NotificationManager) context
					.getSystemService(context.NOTIFICATION_SERVICE)  ;
	    	mNotificationManager.notify(256, notification);
		}
		
		

	}

}
