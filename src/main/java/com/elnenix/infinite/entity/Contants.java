/*
 * Holds app-wide static values and small helpers the screens call. The static fields are public
 * and mutable, shared by every caller in the process. HTTP helpers forward to NetWorkTool with
 * their own failure strings; both WeChat share methods build a different message body and end in
 * sendToWeiXin, which wraps it in a request. The device queries return a fallback (-1 or "")
 * instead of throwing.
 */
package com.elnenix.infinite.entity;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXTextObject;
import com.tencent.mm.sdk.openapi.WXWebpageObject;
import com.elnenix.infinite.R;

import java.io.BufferedReader;
import java.io.FileReader;
import java.text.SimpleDateFormat;
import java.util.Map;

/**
 * Values and helpers shared by the screens.
 */
public class Contants {

	/** Index of the current screen in the left menu. */
	public static int ItemPosition = 0;
	/** External storage root, ending with "/". */
	public static String SD_PATH = Environment.getExternalStorageDirectory().getPath() + "/";
	/**
	 * Built from SD_PATH when the class loads; changing SD_PATH afterwards does not update it.
	 */
	public static String DisclosePath = SD_PATH + "infiniteYZ/disclose";

	/**
	 * Holds 32 entries, indexes 0 to 31, and an index of 32 or more throws; some positions share
	 * an icon, e.g. 10, 11 and 12 all give w10.
	 */
	public static int[] weatherImages = { R.drawable.w0, R.drawable.w1, R.drawable.w2, R.drawable.w3, R.drawable.w4,
			R.drawable.w5, R.drawable.w6, R.drawable.w7, R.drawable.w8, R.drawable.w9, R.drawable.w10, R.drawable.w10,
			R.drawable.w10, R.drawable.w13, R.drawable.w14, R.drawable.w15, R.drawable.w16, R.drawable.w17,
			R.drawable.w18, R.drawable.w19, R.drawable.w20, R.drawable.w8, R.drawable.w9, R.drawable.w10,
			R.drawable.w10, R.drawable.w10, R.drawable.w15, R.drawable.w16, R.drawable.w17, R.drawable.w20,
			R.drawable.w20, R.drawable.w20 };

	/**
	 * Width in pixels from the display metrics of the context's resources, so it follows the
	 * current orientation.
	 */
	public static int getWindowWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	/** GET; "error" on failure. */
	public static String getContent(String url) {
		return NetWorkTool.getContent(url);
	}

	/** UTF-8 form POST; "-1" on failure. */
	public static String postInfo(Map<String, String> params, String validateUrl) {
		// Passes "-1" as the failure value, whereas NetWorkTool.getContent2 returns "error" for
		// the same POST.
		return NetWorkTool.post(params, validateUrl, "-1");
	}

	/**
	 * The values are concatenated as given, so a null argument shows as "null" after the plus
	 * sign.
	 */
	public static void showToastView(Context context, String experience, String score) {
		View view = View.inflate(context, R.layout.toast_layout, null);
		((TextView) view.findViewById(R.id.toast_layout_experience)).setText("经验+" + experience);
		((TextView) view.findViewById(R.id.toast_layout_score)).setText("金币+" + score);
		Toast toast = new Toast(context);
		toast.setView(view);
		toast.setDuration(Toast.LENGTH_LONG);
		toast.show();
	}

	/**
	 * Any package the package manager can find counts as present; flags 0 ask for no extra data.
	 */
	public static boolean checkApkExist(Context context, String packageName) {
		try {
			context.getPackageManager().getApplicationInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/** Sends a web page to WeChat: to Moments when timeline, else to a chat. */
	public static void shareToWeiXin(Context context, String webUrl, String title, String desc, String thumbUrl,
			IWXAPI api, boolean timeline) {
		WXMediaMessage msg = new WXMediaMessage();
		msg.mediaObject = new WXWebpageObject(webUrl);
		msg.title = title;
		msg.description = desc;
		sendToWeiXin(msg, api, timeline);
	}

	/** Sends a text to WeChat: to Moments when timeline, else to a chat. */
	public static void shareToWeiXin2(Context context, String text, IWXAPI api, boolean timeline) {
		WXMediaMessage msg = new WXMediaMessage();
		msg.mediaObject = new WXTextObject(text);
		msg.description = text;
		sendToWeiXin(msg, api, timeline);
	}

	private static void sendToWeiXin(WXMediaMessage msg, IWXAPI api, boolean timeline) {
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		// The current time in milliseconds serves as the transaction id, so two sends in the same
		// millisecond share one.
		req.transaction = String.valueOf(System.currentTimeMillis());
		req.message = msg;
		req.scene = timeline ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
		api.sendReq(req);
	}

	/** 0 mobile, 1 wifi, -1 no connection. */
	public static int getNetworkState(Context context) {
		// Only the active network is checked; a connected type other than mobile or Wi-Fi also
		// gives -1.
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		if (info != null && info.isConnected()) {
			if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
				return 0;
			} else if (info.getType() == ConnectivityManager.TYPE_WIFI) {
				return 1;
			}
		}
		return -1;
	}

	/** Carrier name from the SIM operator code, "" when unknown. */
	public static String getPhoneNumberType(Context context) {
		// getSimOperator gives the MCC and MNC as one string; any code not listed here, and the
		// empty value when no SIM is present, falls through to "".
		String operator = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getSimOperator();
		if ("46001".equals(operator) || "46006".equals(operator)) {
			return "中国联通";
		} else if ("46000".equals(operator) || "46002".equals(operator) || "46007".equals(operator)) {
			return "中国移动";
		} else if ("46003".equals(operator)) {
			return "中国电信";
		}
		return "";
	}

	/** The processor name from /proc/cpuinfo, "" when unknown. */
	public static String getCpuName() {
		try {
			// The first line starting with "Processor" or "model name" decides; its text after the
			// first colon is returned trimmed, e.g. "model name : X" gives "X". Any read error
			// gives "".
			BufferedReader reader = new BufferedReader(new FileReader("/proc/cpuinfo"));
			String line;
			while ((line = reader.readLine()) != null) {
				if (line.startsWith("Processor") || line.startsWith("model name")) {
					reader.close();
					return line.substring(line.indexOf(':') + 1).trim();
				}
			}
			reader.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}

	/** Counts one hit in its own thread. */
	public static void addHits(String id, String typeID, String url) {
		// Arguments are passed in a different order: NetWorkTool.addHits takes typeID first, then
		// id.
		NetWorkTool.addHits(typeID, id, url);
	}

	/** "yyyy-MM-dd HH:mm:ss" to epoch seconds, 0 if unreadable. */
	public static long StringDate2LongSecond(String date) {
		try {
			// Parsed in the device's default time zone, so one string gives different seconds
			// under different zones; the milliseconds are divided by 1000, dropping the fraction.
			return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(date).getTime() / 1000;
		} catch (Exception e) {
			e.printStackTrace();
			return 0;
		}
	}
}
