// Stand-in for the Sina Weibo SDK: sign-in that completes at once on the main thread with a token made from the app key.
package com.weibo.sdk.android.sso;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.weibo.sdk.android.Weibo;
import com.weibo.sdk.android.WeiboAuthListener;

public class SsoHandler {

	private Weibo weibo;

	public SsoHandler(Activity activity, Weibo weibo) {
		this.weibo = weibo;
	}

	public void authorize(final WeiboAuthListener listener, String packageName) {
		long now = System.currentTimeMillis();
		String uid = String.valueOf(Math.abs(weibo.getAppKey().hashCode()));
		final Bundle values = new Bundle();
		values.putString("uid", uid);
		values.putString("userName", "weibo_" + uid);
		values.putString("expires_in", "86400");
		values.putString("access_token", weibo.getAppKey() + "." + now);
		new Handler(Looper.getMainLooper()).post(() -> listener.onComplete(values));
	}

	// sign-in never leaves the app, so there is no result to forward
	public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
	}
}
