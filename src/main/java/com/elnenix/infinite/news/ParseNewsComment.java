/*
 * Turns a JSON array of comment records into a list of CommentsInfo, each holding one top-level
 * CommentInfo and, when the record has a "list" key, the replies parsed from it. Each record is
 * read key by key with has() before getString. A missing key falls back to "0" or "" for some
 * fields and leaves others unset. Parsing stops at the first JSONException, which prints its stack
 * trace, and the records already built are returned.
 */
package com.elnenix.infinite.news;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ParseNewsComment {
	
	/**
	 * Returns an empty list when the input is an empty array or is not a JSON array. For example,
	 * [{"comment_id":"5","list":[]}] gives one entry: its comment has comment_id "5", news_id "0",
	 * and user, comment, datetime and avatar "", and its reply list is empty.
	 */
	public static List<CommentsInfo> PareseCommentInfo(String strResult){
		
		ArrayList<CommentsInfo> list_comments = new ArrayList<CommentsInfo>();
		
		try {
			JSONArray jsonObjs = new JSONArray(strResult);
			if (jsonObjs.length() == 0) {
				
			}else {
			
				for (int i = 0; i < jsonObjs.length(); i++) {
					CommentsInfo commentsInfo = new CommentsInfo();
					CommentInfo commentInfo = new CommentInfo();
					
					JSONObject jsonObj = (JSONObject)jsonObjs.opt(i);
					
					if (jsonObj.has("comment_id")) {
						
						String comment_id = jsonObj.getString("comment_id");
						commentInfo.setComment_id(comment_id);
						
					}else {
						commentInfo.setComment_id("0");
					}
					
					if (jsonObj.has("news_id")) {
						
						String news_id = jsonObj.getString("news_id");
						commentInfo.setNews_id(news_id);
						
					}else {
						commentInfo.setNews_id("0");
					}
					
					if (jsonObj.has("user")) {
						
						String user = jsonObj.getString("user");
						commentInfo.setUser(user);
						
					}else {
						commentInfo.setUser("");
					}
					
					if (jsonObj.has("comment")) {
						
						String comment = jsonObj.getString("comment");
						commentInfo.setComment(comment);
						
					}else {
						commentInfo.setComment("");
					}
					
					if (jsonObj.has("datetime")) {
						
						String datetime = jsonObj.getString("datetime");
						commentInfo.setDatetime(datetime);
						
					}else {
						commentInfo.setDatetime("");
					}
					
					// These seven fields have no fallback: when the key is absent the setter is
					// not called, so the field keeps whatever a new CommentInfo starts with.
					if (jsonObj.has("id")) {
						commentInfo.setId(jsonObj.getString("id"));
					}
					
					if (jsonObj.has("typeID")) {
						commentInfo.setTypeID(jsonObj.getString("typeID"));
					}
					
					if (jsonObj.has("cid")) {
						commentInfo.setCid(jsonObj.getString("cid"));
					}
					
					if (jsonObj.has("prev_comment_id")) {
						commentInfo.setPrev_comment_id(jsonObj.getString("prev_comment_id"));
					}
					
					if (jsonObj.has("checked")) {
						commentInfo.setChecked(jsonObj.getString("checked"));
					}
					
					if (jsonObj.has("checker")) {
						commentInfo.setChecker(jsonObj.getString("checker"));
					}
					
					if (jsonObj.has("check_datetime")) {
						commentInfo.setCheck_datetime(jsonObj.getString("check_datetime"));				
					}
					
					// The avatar comes from the "cover" key and falls back to "" like the text
					// fields above.
					if (jsonObj.has("cover")) {
						
						commentInfo.setAvatar(jsonObj.getString("cover"));
						
					}else {
						commentInfo.setAvatar("");
					}
					
					commentsInfo.setCommentInfo(commentInfo);
					
					// The value is read as text and parsed again as an array. Without a "list"
					// key, setList is never called, so the reply list stays as a new CommentsInfo
					// leaves it. An empty array sets an empty list.
					if (jsonObj.has("list")) {
						String str_list_comment = jsonObj.getString("list");
						
						ArrayList<CommentInfo> list_comment = new ArrayList<>();
						JSONArray jsonObjs_list = new JSONArray(str_list_comment);
						
						if (jsonObjs_list.length() == 0) {
							commentsInfo.setList(new ArrayList<>());
						}else {
							for (int j = 0; j < jsonObjs_list.length(); j++) {
								JSONObject jsonObj_list = (JSONObject)jsonObjs_list.opt(j);
								
								CommentInfo commentInfo_detail = new CommentInfo();
								
								// Replies get only the five core fields, with the same fallbacks
								// as the top-level comment; id, cover and the check fields are not
								// read for them.
								if (jsonObj_list.has("comment_id")) {
									
									String comment_id = jsonObj_list.getString("comment_id");
									commentInfo_detail.setComment_id(comment_id);
									
								}else {
									commentInfo_detail.setComment_id("0");
								}
								
								if (jsonObj_list.has("news_id")) {
									
									String news_id = jsonObj_list.getString("news_id");
									commentInfo_detail.setNews_id(news_id);
									
								}else {
									commentInfo_detail.setNews_id("0");
								}
								
								if (jsonObj_list.has("user")) {
									
									String user = jsonObj_list.getString("user");
									commentInfo_detail.setUser(user);
									
								}else {
									commentInfo_detail.setUser("");
								}
								
								if (jsonObj_list.has("comment")) {
									
									String comment = jsonObj_list.getString("comment");
									commentInfo_detail.setComment(comment);
									
								}else {
									commentInfo_detail.setComment("");
								}
								
								if (jsonObj_list.has("datetime")) {
									
									String datetime = jsonObj_list.getString("datetime");
									commentInfo_detail.setDatetime(datetime);
									
								}else {
									commentInfo_detail.setDatetime("");
								}
								list_comment.add(commentInfo_detail);
							}
							commentsInfo.setList(list_comment);
						}
					}
					
				
					
					list_comments.add(commentsInfo);
				}
				return list_comments;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Reached on an empty array or after a JSONException; in the latter case the list holds
		// each record completed before the failing one.
		return list_comments;
	}
	
}
