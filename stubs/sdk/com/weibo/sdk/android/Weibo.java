// Stand-in for the Sina Weibo SDK: holds the app key the sign-in stand-in makes tokens from.
package com.weibo.sdk.android;

public class Weibo {

	private String appKey;

	private Weibo(String appKey) {
		this.appKey = appKey;
	}

	public static Weibo getInstance(String appKey, String redirectUrl, String scope) {
		// New each call; the Weibo SDK reuses one instance.
		return new Weibo(appKey);
	}

	public String getAppKey() {
		return appKey;
	}
}
