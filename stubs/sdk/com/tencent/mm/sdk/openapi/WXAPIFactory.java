// Stand-in for the WeChat SDK: sendReq hands the message to the WeChat app as an Activity intent.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;

public class WXAPIFactory {

	public static IWXAPI createWXAPI(final Context context, String appId) {
		return new IWXAPI() {
			@Override
			public boolean registerApp(String appId) {
				// This always returns true, even when WeChat is not installed, whereas the SDK can
				// return false.
				return true;
			}

			@Override
			public boolean sendReq(BaseReq req) {
				Intent intent = new Intent(Intent.ACTION_SEND);
				intent.setPackage("com.tencent.mm");
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.putExtra("transaction", req.transaction);
				if (req instanceof SendMessageToWX.Req) {
					SendMessageToWX.Req r = (SendMessageToWX.Req) req;
					intent.putExtra("scene", r.scene);
					if (r.message != null) {
						intent.putExtra("title", r.message.title);
						intent.putExtra("description", r.message.description);
						if (r.message.mediaObject instanceof WXWebpageObject) {
							intent.putExtra("url", ((WXWebpageObject) r.message.mediaObject).webpageUrl);
						} else if (r.message.mediaObject instanceof WXTextObject) {
							intent.putExtra("text", ((WXTextObject) r.message.mediaObject).text);
						}
					}
				}
				try {
					context.startActivity(intent);
					return true;
				} catch (Exception e) {
					return false;
				}
			}
		};
	}
}
