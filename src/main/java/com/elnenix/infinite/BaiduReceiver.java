/*
 * Handles push-service callbacks: on bind it stores the user and channel ids, and on a message it
 * parses the payload into a NewsPushInfo and posts a notification whose tap opens the matching
 * screen. The parsed message is held in a field that setIntent reads, so setIntent relies on
 * onMessage having filled it just before. The tag, unbind and click callbacks do nothing.
 */
package com.elnenix.infinite;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.baidu.frontia.api.FrontiaPushMessageReceiver;
import com.elnenix.infinite.entity.BaiduPushKeeper;
import com.elnenix.infinite.news.NewsSubjectDetail;
import com.elnenix.infinite.news.ParseNewsInfo2_0;
import com.elnenix.infinite.news.WebViewActivity;

import java.util.List;
import java.util.Random;

public class BaiduReceiver extends FrontiaPushMessageReceiver {


	private NewsPushInfo pushInfo;

	@Override
	public void onBind(Context context, int errorCode, String appid,
			String userId, String channelId, String requestId) {

		if (userId != null) {
			String keepUserId = BaiduPushKeeper.readUserId(context);
			// Only the first bind is stored: once a user id is kept, later binds leave the saved
			// user and channel pair untouched.
			if(keepUserId == null)
			{
				BaiduPushKeeper.keepBaiduUser(context, userId, channelId);
			}

		}
	}

	@Override
	public void onMessage(Context context, String message,
			String customContentString) {
		if (message != null) {
			pushInfo = ParseNewsInfo2_0.parseBaiduPushNews(message);
			if(pushInfo != null)
			{
				setIntent(context);
			}
		}
	}

	@Override
	public void onNotificationClicked(Context context, String title, String description,
			String customContentString) {

	}

	@Override
	public void onSetTags(Context context, int errorCode, List<String> sucessTags,
			List<String> failTags, String requestId) {

	}

	@Override
	public void onDelTags(Context context, int errorCode, List<String> sucessTags,
			List<String> failTags, String requestId) {

	}

	@Override
	public void onListTags(Context context, int errorCode, List<String> tags,
			String requestId) {

	}

	@Override
	public void onUnbind(Context context, int errorCode, String requestId) {

	}
	
	private void setIntent(Context context)
	{
		NotificationManager notificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);

		// Random value from 0 to 999999 used both as notification id and PendingIntent request
		// code, so each push usually gets its own entry instead of replacing the previous one; two
		// pushes can still draw the same number.
		int state_id = new Random().nextInt(1000000);

		Intent myintent;
		String typeID = pushInfo.getTypeID();
		// Type "10" gets an Intent with no target, type "3" opens the subject detail with the
		// theme id, and any other type opens the web view with the news fields.
		if (typeID.equals("10"))
		{
			myintent = new Intent();

		} else if (typeID.equals("3"))
		{
			//专题
			myintent = new Intent(context, NewsSubjectDetail.class);
			Bundle bundle = new Bundle();
			bundle.putString("id", pushInfo.getThemeID());
			myintent.putExtras(bundle);
			myintent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		} else
		{
			myintent = new Intent(context, WebViewActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("typeID", typeID);
			bundle.putString("news_id", pushInfo.getNews_id());
			bundle.putString("url", pushInfo.getUrl());
			bundle.putString("title", pushInfo.getTitle());
			bundle.putString("responseCount",pushInfo.getResponseCount());
			myintent.putExtras(bundle);
			myintent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		}

		Notification notification = new Notification();
		notification.icon = R.drawable.ico_ad;
		notification.defaults = Notification.DEFAULT_SOUND;
		notification.flags = Notification.FLAG_AUTO_CANCEL
				| Notification.FLAG_AUTO_CANCEL;
		PendingIntent contentIntent = PendingIntent.getActivity(context, state_id,
				myintent, PendingIntent.FLAG_UPDATE_CURRENT);
		// Heading is the app name; the body is the title followed directly by the subtitle, with
		// no separator.
		notification.setLatestEventInfo(context, "无限扬州", pushInfo.getTitle()
				+ pushInfo.getSubtitle(), contentIntent);
		notificationManager.notify(state_id, notification);
	
	}

}
