// Stand-in for the Sina Weibo SDK: a sign-in page error.
package com.weibo.sdk.android;

public class WeiboDialogError extends Exception {

	public WeiboDialogError(String message) {
		super(message);
	}
}
