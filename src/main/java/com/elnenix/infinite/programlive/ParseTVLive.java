/*
 * Turns a JSON array string into LiveTVInfo channels, one per element, copying seven text keys and
 * using "" when a key is absent. The debugger argument marks each item as a "tv" or "broadcast"
 * channel, and only tv items also get their hd_link and compatibility_link. On a JSONException the
 * trace is printed and the items built so far are returned.
 */
package com.elnenix.infinite.programlive;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ParseTVLive {

	 /**
	  * @param strResult  接口返回的json数据转换成集合实体
	  */
	public static ArrayList<LiveTVInfo> parseJsonMulti(String strResult,String debugger) {
		ArrayList<LiveTVInfo> list = new ArrayList<LiveTVInfo>();
		try {
			JSONArray jsonObjs = new JSONArray(strResult);
				
			String msg = "";
			for (int i = 0; i < jsonObjs.length(); i++) {
				
				LiveTVInfo programLiveInfo = new LiveTVInfo();
				// opt(i) returns the element at index i, so the loop bound keeps every index in
				// range.
				JSONObject jsonObj = (JSONObject) jsonObjs.opt(i);

				if (jsonObj.has("kind")){
					String kind = jsonObj.getString("kind");
					programLiveInfo.setKind(kind);
				}else{
					programLiveInfo.setKind(msg);				
				}	
				if (jsonObj.has("kind_name")){
					String kind_name = jsonObj.getString("kind_name");
					programLiveInfo.setKind_name(kind_name);
				}else{
					programLiveInfo.setKind_name(msg);				
				}			
				if (jsonObj.has("chief_logo")){
					String chief_logo = jsonObj.getString("chief_logo");
					programLiveInfo.setChief_logo(chief_logo);
				}else{
					programLiveInfo.setChief_logo(msg);				
				}
				if (jsonObj.has("link")){
					String link = jsonObj.getString("link");
					programLiveInfo.setLink(link);
				}else{
					programLiveInfo.setLink(msg);				
				}
				if (jsonObj.has("iphone_link")){
					String iphone_link = jsonObj.getString("iphone_link");
					programLiveInfo.setIphone_link(iphone_link);
				}else{
					programLiveInfo.setIphone_link(msg);				
				}
				if (jsonObj.has("html")){
					String html = jsonObj.getString("html");
					programLiveInfo.setHtml(html);
				}else{
					programLiveInfo.setHtml(msg);				
				}
				if (jsonObj.has("advertisement")){
					String advertisement = jsonObj.getString("advertisement");
					programLiveInfo.setAdvertisement(advertisement);
				}else{
					programLiveInfo.setAdvertisement(msg);				
				}
				
				//判断是电视还是广播频道
				if(debugger.equals("tv")){
					
					programLiveInfo.setDebugger_channel("tv");
					// A missing link becomes "", like the keys above.
					String compatibility_link=jsonObj.optString("compatibility_link");
					String hd_link = jsonObj.optString("hd_link");
					
					programLiveInfo.setHd_link(hd_link);
					programLiveInfo.setCompatibility_link(compatibility_link);
					
				}else if(debugger.equals("broadcast")){
					
					programLiveInfo.setDebugger_channel("broadcast");
					
				}
				
				// Every item starts as "noplay", so LiveTVAdapter first shows its watch button.
				programLiveInfo.setDebugger("noplay");
				list.add(programLiveInfo);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;

	}
}
