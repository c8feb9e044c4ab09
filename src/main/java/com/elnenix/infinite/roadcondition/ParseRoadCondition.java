/*
 * Turns JSON array strings into lists of model objects: road live streams, broadcast tags,
 * broadcast posts with nested comments, traffic news, and message items. Every static method works
 * the same way. It creates an empty list, parses the whole input as a JSONArray, builds one model
 * per element from known keys, and appends it. On a JSONException the stack trace is printed and
 * the list built so far is returned, so callers receive a possibly partial or empty list instead
 * of an exception. The methods share no state and can be called in any order.
 */
package com.elnenix.infinite.roadcondition;

import com.elnenix.infinite.news.NewsInfo;
import com.elnenix.infinite.roadlive.RoadConditionLiveInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ParseRoadCondition {
	
	/**
	 * Absent "id" and "name" become empty strings. The image and stream URLs are only set when
	 * their keys exist; otherwise the model keeps whatever defaults it has.
	 */
	public static List<RoadConditionLiveInfo> PareseRoadLiveInfo(String strResult){
		List<RoadConditionLiveInfo> listRoadInfo = new ArrayList<RoadConditionLiveInfo>();
		JSONObject NewsJsonObject = null;
		JSONArray NewsJsonArray = null;
		try {
			NewsJsonArray = new JSONArray(strResult);
			for(int i=0;i<NewsJsonArray.length();i++){
				RoadConditionLiveInfo roadInfo =  new RoadConditionLiveInfo();
				// opt returns the element at index i, and the cast expects every element to be a
				// JSON object.
				NewsJsonObject = (JSONObject)NewsJsonArray.opt(i);
				
				if(NewsJsonObject.has("id")){
					roadInfo.setId(NewsJsonObject.getString("id"));
				}else{
					roadInfo.setId("");
				}
				
				
				if(NewsJsonObject.has("name")){
					roadInfo.setTitle(NewsJsonObject.getString("name"));
				}else{
					roadInfo.setTitle("");
				}
				
				if(NewsJsonObject.has("img_url")){
					roadInfo.setImgUrl(NewsJsonObject.getString("img_url"));
				}
				// "img" is read after "img_url", so when both keys exist "img" wins. For example,
				// {"img_url":"a","img":"b"} leaves the image URL as "b".
				if(NewsJsonObject.has("img")){
					roadInfo.setImgUrl(NewsJsonObject.getString("img"));
				}
				// The two media keys fill separate fields: "media_url_android" goes to the RTSP
				// URL and "media_url" to the M3U8 URL. An item can carry either key, both, or
				// neither.
				if(NewsJsonObject.has("media_url_android")){
					roadInfo.setRtspUrl(NewsJsonObject.getString("media_url_android"));
				}
				if(NewsJsonObject.has("media_url")){
					roadInfo.setM3u8Url(NewsJsonObject.getString("media_url"));
				}
				
				listRoadInfo.add(roadInfo);
			}
			return listRoadInfo;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return listRoadInfo;
	}
	//活动标签json解析
	public static ArrayList<RoadConditionBroadcastTagInfo> parseTagInfo(String strResult){
		// The server key "tabName" is stored as the tag. A missing "id" or "tabName" becomes an
		// empty string, so every tag in the list has non-absent values.
		ArrayList<RoadConditionBroadcastTagInfo> listTag = new ArrayList<RoadConditionBroadcastTagInfo>();
		try {
			JSONArray jsonArray = new JSONArray(strResult);
			for (int i = 0; i < jsonArray.length(); i++) {

				// getJSONObject throws JSONException when an element is not an object. That ends
				// the loop through the catch, and the caller receives only the tags parsed before
				// the bad element.
				JSONObject jsonObject = jsonArray.getJSONObject(i);
				RoadConditionBroadcastTagInfo broadcastTagInfo = new RoadConditionBroadcastTagInfo();

				if (jsonObject.has("id")) {
					broadcastTagInfo.setId(jsonObject.getString("id"));
				} else {
					broadcastTagInfo.setId("");
				}
				

				if (jsonObject.has("tabName")) {
					broadcastTagInfo.setTag(jsonObject.getString("tabName"));
				} else {
					broadcastTagInfo.setTag("");
				}
				listTag.add(broadcastTagInfo);
			}

			return listTag;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return listTag;
	}
	//活动信息json解析
	public static ArrayList<RoadConditionBroadcastInfo> parseYouthInfo(String strResult){
		// Each scalar field of a post falls back to an empty string when its key is absent. Nested
		// comments are handled separately below.
		ArrayList<RoadConditionBroadcastInfo> listYouth = new ArrayList<RoadConditionBroadcastInfo>();
		try {
			JSONArray jsonArray = new JSONArray(strResult);
			for (int i = 0; i < jsonArray.length(); i++) {

				JSONObject jsonObject = jsonArray.getJSONObject(i);
				RoadConditionBroadcastInfo broadcastInfo = new RoadConditionBroadcastInfo();

				if(jsonObject.has("id")){
					broadcastInfo.setId(jsonObject.getString("id"));
				}else{
					broadcastInfo.setId("");
				}
				if(jsonObject.has("editor")){
					broadcastInfo.setEditor(jsonObject.getString("editor"));
				}else{
					broadcastInfo.setEditor("");
				}
				if(jsonObject.has("cover")){
					broadcastInfo.setCover(jsonObject.getString("cover"));
				}else{
					broadcastInfo.setCover("");
				}
				if(jsonObject.has("img")){
					broadcastInfo.setImg(jsonObject.getString("img"));
				}else{
					broadcastInfo.setImg("");
				}
				if(jsonObject.has("thumbnail")){
					broadcastInfo.setThumbnail(jsonObject.getString("thumbnail"));
				}else{
					broadcastInfo.setThumbnail("");
				}
				// The server key "date" is stored through setDatetime.
				if(jsonObject.has("date")){
					broadcastInfo.setDatetime(jsonObject.getString("date"));
				}else{
					broadcastInfo.setDatetime("");
				}
				if(jsonObject.has("themeName")){
					broadcastInfo.setThemeName(jsonObject.getString("themeName"));
				}else{
					broadcastInfo.setThemeName("");
				}
				if(jsonObject.has("content")){
					broadcastInfo.setContent(jsonObject.getString("content"));
				}else{
					broadcastInfo.setContent("");
				}
				if(jsonObject.has("hits")){
					broadcastInfo.setHits(jsonObject.getString("hits"));
				}else{
					broadcastInfo.setHits("");
				}
				//comment
				if(jsonObject.has("comments")){
					// The comment list is only built when "comments" exists; otherwise setList is
					// never called. If "comments" is not an array, getJSONArray throws and parsing
					// stops.
					ArrayList<RoadConditionBroadcastCommentInfo> listComment = new ArrayList<RoadConditionBroadcastCommentInfo>();
					JSONArray jsonComments = jsonObject.getJSONArray("comments");
					for(int j=0;j<jsonComments.length();j++){
						JSONObject jsonComment = jsonComments.getJSONObject(j);
						RoadConditionBroadcastCommentInfo BCommentInfo = new RoadConditionBroadcastCommentInfo();
						
						if(jsonComment.has("id")){
							BCommentInfo.setId(jsonComment.getString("id"));
						}else{
							BCommentInfo.setId("");
						}
						if(jsonComment.has("user")){
							BCommentInfo.setUser(jsonComment.getString("user"));
						}else{
							BCommentInfo.setUser("");
						}
						if(jsonComment.has("reply_user")){
							BCommentInfo.setReply_user(jsonComment.getString("reply_user"));
						}else{
							BCommentInfo.setReply_user("");
						}
						if(jsonComment.has("comment")){
							BCommentInfo.setComment(jsonComment.getString("comment"));
						}else{
							BCommentInfo.setComment("");
						}
						listComment.add(BCommentInfo);
					}
					broadcastInfo.setList(listComment);
				}
				// A post is appended only after its comments parse. If a comment fails, the
				// current post is dropped, and earlier posts are still returned.
				listYouth.add(broadcastInfo);
			}
			return listYouth;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return listYouth;
	}
	/**
	 * Defaults here are not uniform. A missing "id" or "responseCount" becomes "0", while the
	 * other text fields become empty strings. The "html" key is stored as the link.
	 */
	public static ArrayList<NewsInfo> PareseTrafficInfo(String strResult) {
		ArrayList<NewsInfo> listNews = new ArrayList<NewsInfo>();
		try {
			JSONArray jsonArray = new JSONArray(strResult);
			for (int i = 0; i < jsonArray.length(); i++) {
				NewsInfo newsInfo = new NewsInfo();
				JSONObject jsonObject = (JSONObject) jsonArray.opt(i);
				if (jsonObject.has("img")) {
					newsInfo.setImgUrl(jsonObject.getString("img"));
				} else {
					newsInfo.setImgUrl("");
				}
				if (jsonObject.has("id")) {
					newsInfo.setId(jsonObject.getString("id"));
				} else {
					newsInfo.setId("0");
				}
				if (jsonObject.has("title")) {
					newsInfo.setTitle(jsonObject.getString("title"));
				} else {
					newsInfo.setTitle("");
				}
				if (jsonObject.has("subtitle")) {
					newsInfo.setSubtitle(jsonObject.getString("subtitle"));
				} else {
					newsInfo.setSubtitle("");
				}
				if (jsonObject.has("date")) {
					newsInfo.setTime(jsonObject.getString("date"));
				} else {
					newsInfo.setTime("");
				}
				if (jsonObject.has("responseCount")) {
					newsInfo.setResponseCount(jsonObject
							.getString("responseCount"));
				} else {
					newsInfo.setResponseCount("0");
				}
				if (jsonObject.has("html")) {
					newsInfo.setLink(jsonObject.getString("html"));
				} else {
					newsInfo.setLink("");
				}
				// Every item parsed here starts with its read flag set to "0", whatever the JSON
				// contains.
				newsInfo.setRead("0");
				listNews.add(newsInfo);
			}
			return listNews;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return listNews;
	}

	/**
	 * No defaults are applied in this method: a missing key simply leaves its setter uncalled on
	 * the new InfoZDZ.
	 */
	public static ArrayList<InfoZDZ> parseMsgInfos(String strResult) {
		ArrayList<InfoZDZ> infoZDZs = new ArrayList<InfoZDZ>();
		try {
			JSONArray jsonArray = new JSONArray(strResult);
			for (int i = 0; i < jsonArray.length(); i++) {
				InfoZDZ infoZDZ = new InfoZDZ();
				JSONObject obj = (JSONObject) jsonArray.opt(i);
				if (obj.has("id")) {
					infoZDZ.setId(obj.getString("id"));
				}
				if (obj.has("title")) {
					infoZDZ.setTitle(obj.getString("title"));
				}
				if (obj.has("html")) {
					infoZDZ.setHtml(obj.getString("html"));
				}
				if (obj.has("mark")) {
					infoZDZ.setMark(obj.getString("mark"));
				}
				if (obj.has("source")) {
					infoZDZ.setSource(obj.getString("source"));
				}
				infoZDZs.add(infoZDZ);
			}
			return infoZDZs;
		} catch (JSONException e) {
			// As in the other methods, a failure part-way through returns the items already parsed
			// rather than propagating the exception.
			e.printStackTrace();
		}
		return infoZDZs;
	}
}
