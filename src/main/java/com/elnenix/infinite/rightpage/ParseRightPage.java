/*
 * Three static parsers for server replies: a user profile object, an array of app entries, and a
 * list of orders. The two org.json parsers store "" for any missing key and catch JSONException by
 * printing it, returning the object or list as built up to the failure. The Gson parser lets its
 * own exceptions reach the caller.
 */
package com.elnenix.infinite.rightpage;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ParseRightPage {
	
	/**
	 * Reads five keys from a single JSON object. getString turns non-string values into text, so a
	 * numeric score of 12 is stored as "12". If the text is not a JSON object, an InfoUserRight
	 * with no fields set is returned.
	 */
	public static InfoUserRight PareseUserInfoRight(String result){
		
		InfoUserRight info = new InfoUserRight();
		try {
			JSONObject jsonObject = new JSONObject(result);
			
			
			if(jsonObject.has("thumbnail")){
				info.setThumbnail(jsonObject.getString("thumbnail"));
			}else{
				info.setThumbnail("");
			}
			if(jsonObject.has("experience")){
				// The "experience" key goes through setExpericence, spelled as in InfoUserRight.
				info.setExpericence(jsonObject.getString("experience"));
			}else{
				info.setExpericence("");
			}
			
			if(jsonObject.has("score")){
				info.setScore(jsonObject.getString("score"));
			}else{
				info.setScore("");
			}
			
			if(jsonObject.has("level")){
				info.setLevel(jsonObject.getString("level"));
			}else{
				info.setLevel("");
			}
			
			if(jsonObject.has("level_name")){
				info.setLevel_name(jsonObject.getString("level_name"));
			}else{
				info.setLevel_name("");
			}
			
			
			
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		
		return info;
		
	}
	/**
	 * Builds one SettingAppInfo per array element. An element that is not an object throws, and
	 * the entries parsed before it are returned.
	 */
	public static ArrayList<SettingAppInfo> parseAppInfo(String result) {

		ArrayList<SettingAppInfo> list = new ArrayList<SettingAppInfo>();
		try {
			JSONArray appArray = new JSONArray(result);
			for (int i = 0; i < appArray.length(); i++) {
				JSONObject appObject = appArray.getJSONObject(i);
				SettingAppInfo info = new SettingAppInfo();
				if (appObject.has("id")) {
					info.setId(appObject.getString("id"));
				} else {
					info.setId("");
				}

				if (appObject.has("appName")) {
					info.setAppName(appObject.getString("appName"));
				} else {
					info.setAppName("");
				}
				if (appObject.has("img")) {
					info.setImg(appObject.getString("img"));
				} else {
					info.setImg("");
				}
				if (appObject.has("thumbnail")) {
					info.setThumbnail(appObject
							.getString("thumbnail"));
				} else {
					info.setThumbnail("");
				}
				if (appObject.has("briefs")) {
					info.setBriefs(appObject.getString("briefs"));
				} else {
					info.setBriefs("");
				}

				// The server's "android_link" key is stored as the download link.
				if (appObject.has("android_link")) {
					info.setDownload_link(appObject
							.getString("android_link"));
				} else {
					info.setDownload_link("");
				}

				if (appObject.has("html")) {
					info.setHtml(appObject.getString("html"));
				} else {
					info.setHtml("");
				}

				if (appObject.has("hits")) {
					info.setHits(appObject.getString("hits"));
				} else {
					info.setHits("");
				}

				list.add(info);
				}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return list;
	}
	
	/**
	 * The TypeToken keeps the element type, so Gson builds RightMyOrderInfo objects rather than
	 * maps. Empty content gives null, and malformed JSON throws a Gson exception to the caller.
	 */
	public static List<RightMyOrderInfo> getMyOrderList(String content){
		
		Gson gson = new Gson();
		List<RightMyOrderInfo> list = gson.fromJson(content, new TypeToken<List<RightMyOrderInfo>>() {}.getType());
		
		return list;
	}
 
	
}
