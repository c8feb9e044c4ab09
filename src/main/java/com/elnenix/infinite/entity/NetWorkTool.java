/*
 * Sends GET and UTF-8 form POST requests with Apache HttpClient and returns the body as text, or a
 * caller-chosen failure string when the request throws or the status is not 200. All requests pass
 * through execute, which makes a fresh client each time. The points and hit-count calls post on a
 * new thread; the points reply goes back through a Handler message, while the hit reply is
 * dropped. The direct methods block, so they belong off the UI thread, where Android refuses
 * network access.
 */
package com.elnenix.infinite.entity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.util.EntityUtils;

/**
 * Text requests to the servers. Failures give the literal "error".
 */
public class NetWorkTool {

	private static final String EXPERIENCE_URL = "http://api.example:8001/infiniteYZ/interface_3.0/action_3.0.php";
	private static final String HITS_URL = "http://app.example:8001/infiniteYZ/interface_2.0/hit_2.0.php";

	public static String getContent(String url) {
		return execute(new HttpGet(url), "error");
	}

	/**
	 * Same request and failure value as getContent.
	 */
	public static String getNetContents(String url) {
		return getContent(url);
	}

	/**
	 * A POST whose failure value is "error", as for GET.
	 */
	public static String getContent2(Map<String, String> params, String url) {
		return post(params, url, "error");
	}

	/**
	 * UTF-8 form POST; also used by Contants.postInfo, which fails with "-1".
	 */
	static String post(Map<String, String> params, String url, String failure) {
		HttpPost httpRequest = new HttpPost(url);
		// Each map entry becomes one form field; with a HashMap the field order is unspecified.
		List<NameValuePair> prms = new ArrayList<NameValuePair>();
		for (Map.Entry<String, String> entry : params.entrySet()) {
			prms.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
		}
		try {
			// If building the body throws, the failure value is returned without sending anything.
			httpRequest.setEntity(new UrlEncodedFormEntity(prms, "UTF-8"));
		} catch (Exception e) {
			e.printStackTrace();
			return failure;
		}
		return execute(httpRequest, failure);
	}

	private static String execute(HttpUriRequest request, String failure) {
		try {
			HttpClient httpclient = new DefaultHttpClient();
			// Only the connect timeout (8000 ms) is set; the socket read timeout stays at the
			// client default.
			httpclient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 8000);
			HttpResponse httpResponse = httpclient.execute(request);
			// Any other status, e.g. 404 or 500, gives the failure value and its body is not read.
			if (httpResponse.getStatusLine().getStatusCode() == 200) {
				return EntityUtils.toString(httpResponse.getEntity(), "UTF-8");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return failure;
	}

	/**
	 * Asks for the points of an action in its own thread; the handler gets a message whose data
	 * holds "result": the reply, or "error".
	 */
	public static void AddExperience(final String user, final String typeID, final String action,
			final String actionID, final Handler handler) {
		// The thread ends after one send; the result is read on the handler's thread, so a UI
		// handler can update views.
		new Thread(new Runnable() {
			@Override
			public void run() {
				Map<String, String> map = new HashMap<String, String>();
				map.put("nickname", user);
				map.put("typeID", typeID);
				map.put("action", action);
				map.put("actionID", actionID);
				Bundle bundle = new Bundle();
				// getContent2 blocks here; on failure the bundle holds "error".
				bundle.putString("result", getContent2(map, EXPERIENCE_URL));
				Message msg = handler.obtainMessage();
				msg.setData(bundle);
				handler.sendMessage(msg);
			}
		}).start();
	}

	/**
	 * Counts a hit at HITS_URL; Contants.addHits supplies its own url instead.
	 */
	public static void AddHits(String typeID, String id) {
		addHits(typeID, id, HITS_URL);
	}

	/**
	 * Counts one hit in its own thread; the reply is not read.
	 */
	static void addHits(final String typeID, final String id, final String url) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				Map<String, String> map = new HashMap<String, String>();
				map.put("typeID", typeID);
				map.put("hitID", id);
				map.put("phoneType", "android");
				// The reply is ignored, so a failed count is neither retried nor reported.
				getContent2(map, url);
			}
		}).start();
	}
}
