/*
 * Turns a JSON array string into LiveBCInfo objects, one per element, copying kind_name,
 * chief_logo and link into name, logo and flow and using "" for any absent key, with play set to
 * false. On a JSONException the stack trace is printed and the items built so far are returned, so
 * bad input gives a partial or empty list instead of an exception.
 */
package com.elnenix.infinite.programlive;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ParseBCLive {
	 /**
	  * @param strResult  接口返回的json数据转换成集合实体
	  */
	public static ArrayList<LiveBCInfo> parseEventsLive(String strResult) {
		ArrayList<LiveBCInfo> list = new ArrayList<LiveBCInfo>();
		try {
			JSONArray jsonObjs = new JSONArray(strResult);
				
			String msg = "";
			for (int i = 0; i < jsonObjs.length(); i++) {
				
				LiveBCInfo LiveInfo = new LiveBCInfo();
				// getJSONObject throws when an element is not an object, which ends the loop and
				// keeps only the earlier items.
				JSONObject jsonObj = jsonObjs.getJSONObject(i);

				if (jsonObj.has("kind_name"))
					LiveInfo.setName(jsonObj.getString("kind_name"));
				else
					LiveInfo.setName(msg);
				if (jsonObj.has("chief_logo"))
					LiveInfo.setLogo(jsonObj.getString("chief_logo"));
				else
					LiveInfo.setLogo(msg);
				if (jsonObj.has("link"))
					LiveInfo.setFlow(jsonObj.getString("link"));
				else
					LiveInfo.setFlow(msg);
				LiveInfo.setPlay(false);
				list.add(LiveInfo);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;

	}
}
