/*
 * Static parsers that turn JSON text into entry objects: a front page split into top and regular
 * items, a subject list, subject details, pushed news, a single push message and a list of items
 * with comment counts. Each parser checks a key with has() before reading it with getString. A
 * missing key gets a fallback, mostly "" for text and "0" for ids and counts, and all values are
 * kept as strings. On a JSONException each parser prints the stack trace and returns what it built
 * so far instead of throwing, so callers get an empty or partial result rather than an error.
 */
package com.elnenix.infinite.news;

import com.elnenix.infinite.NewsPushInfo;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ParseNewsInfo2_0 {


	/**
	 * Returns a map with key "top" for the highlighted items and key "list" for the regular ones;
	 * the JSON object is rebuilt from the raw text for each check and read. "top" is put before
	 * "list" is parsed, so a JSONException while reading "list" returns a map with only "top", and
	 * one while reading "top" returns an empty map. For example, {"top":[],"list":[{"id":"7"}]}
	 * gives an empty "top" list and one "list" item with id "7", title "", image "", both counts
	 * "0" and read "0".
	 */
	public static HashMap<String, ArrayList<NewsInfo>> parseNewsInfo(String strResult){
		HashMap<String, ArrayList<NewsInfo>> map = new HashMap<>();
		ArrayList<NewsInfo> list = new ArrayList<>();
		ArrayList<NewsInfo> list_top = new ArrayList<>();
		try {
			
			// contains checks the raw text, so "top" may appear inside a title; has then checks
			// that the key itself is there before getString reads it.
			if (strResult.contains("top") && new JSONObject(strResult).has("top")) {
				
				// A "top" value that reads as the text null is skipped, leaving the top list
				// empty.
				if (!new JSONObject(strResult).getString("top").equals("null")) {
					JSONArray jsonObjs = new JSONObject(strResult).getJSONArray("top");
					if (jsonObjs.length() == 0) {
					}else {
						for (int i = 0; i < jsonObjs.length(); i++) {
							NewsInfo newsInfo = new NewsInfo();
							JSONObject jsonObj = (JSONObject)jsonObjs.opt(i);
							
							if (jsonObj.has("id")) {
								
								newsInfo.setId(jsonObj.getString("id"));
								
							}else {
								newsInfo.setId("0");
							}
							
							if (jsonObj.has("title")) {
								
								newsInfo.setTitle(jsonObj.getString("title"));
								
							}else {
								newsInfo.setTitle("");
							}
							
							if (jsonObj.has("subtitle")) {
								
								newsInfo.setSubtitle(jsonObj.getString("subtitle"));
								
							}else {
								newsInfo.setSubtitle("");
							}
							
							if (jsonObj.has("date")) {
								
								newsInfo.setTime(jsonObj.getString("date"));
								
							}else {
								newsInfo.setTime("");
							}
							
							if (jsonObj.has("datetime")) {
								
								newsInfo.setDatetime(jsonObj.getString("datetime"));
								
							}else {
								newsInfo.setDatetime(""); 
							}
							
							// Top items take their image from "img", while regular items below use
							// "thumbnail".
							if (jsonObj.has("img")) {
								
								newsInfo.setImgUrl(jsonObj.getString("img"));
								
							}else {
								newsInfo.setImgUrl(""); 
							}
							
							if (jsonObj.has("html")) {
								
								newsInfo.setLink(jsonObj.getString("html"));
								
							}else {
								newsInfo.setLink("");
							}
							
							// Counts are stored as the text read from JSON, with "0" when the key
							// is absent, so a caller that needs a number parses it itself.
							if (jsonObj.has("appraiseCount")) {
								
								newsInfo.setAppraiseCount(jsonObj.getString("appraiseCount"));
								
							}else {
								newsInfo.setAppraiseCount("0");
							}
							
							if (jsonObj.has("responseCount")) {
								
								newsInfo.setResponseCount(jsonObj.getString("responseCount"));
								
							}else {
								newsInfo.setResponseCount("0");
							}
							
							// Items from both arrays start with read "0".
							newsInfo.setRead("0");
							
							list_top.add(newsInfo);
						}
					}
				}
			}
			
			map.put("top", list_top);
			
			// Same checks as for "top", so the word in a title without a "list" key gives an empty
			// list.
			if (strResult.contains("list") && new JSONObject(strResult).has("list")) {
				
				// Unlike "top", the "list" value gets no null check, so a value that is not an
				// array throws here and the map is returned without the "list" key.
				JSONArray	jsonObjs_list = new JSONObject(strResult).getJSONArray("list");
				for (int i = 0; i < jsonObjs_list.length(); i++) {
					NewsInfo newsInfo = new NewsInfo();
					JSONObject jsonObj = (JSONObject)jsonObjs_list.opt(i);
					
					if (jsonObj.has("id")) {
						
						newsInfo.setId(jsonObj.getString("id"));
						
					}else {
						newsInfo.setId("0");
					}
					
					if (jsonObj.has("title")) {
						
						newsInfo.setTitle(jsonObj.getString("title"));
						
					}else {
						newsInfo.setTitle("");
					}
					
					if (jsonObj.has("subtitle")) {
						
						newsInfo.setSubtitle(jsonObj.getString("subtitle"));
						
					}else {
						newsInfo.setSubtitle("");
					}
					
					if (jsonObj.has("date")) {
						
						newsInfo.setTime(jsonObj.getString("date"));
						
					}else {
						newsInfo.setTime("");
					}
					
					if (jsonObj.has("datetime")) {
						
						newsInfo.setDatetime(jsonObj.getString("datetime"));
						
					}else {
						newsInfo.setDatetime(""); 
					}
					
					if (jsonObj.has("thumbnail")) {
						
						newsInfo.setImgUrl(jsonObj.getString("thumbnail"));
						
					}else {
						newsInfo.setImgUrl(""); 
					}
					
					if (jsonObj.has("html")) {
						
						newsInfo.setLink(jsonObj.getString("html"));
								
					}else {
						newsInfo.setLink("");
					}
					
					if (jsonObj.has("appraiseCount")) {
						
						newsInfo.setAppraiseCount(jsonObj.getString("appraiseCount"));
								
					}else {
						newsInfo.setAppraiseCount("0");
					}
					
					if (jsonObj.has("responseCount")) {
						
						newsInfo.setResponseCount(jsonObj.getString("responseCount"));
								
					}else {
						newsInfo.setResponseCount("0");
					}
					newsInfo.setRead("0");
					list.add(newsInfo);
				}
			}
			
			map.put("list", list);
		
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return map;
		
		
	}


	/**
	 * Parses a JSON array of subjects, taking the name from "themeName" and the cover image from
	 * "img". A missing id becomes "" here, not "0" as in the other parsers.
	 */
	public static ArrayList<NewsSubjectInfo> parseNewsSubject(String strResult) {
		ArrayList<NewsSubjectInfo> list = new ArrayList<>();
		try {
			// Text that is not a JSON array throws here, and the method returns an empty list.
			JSONArray jsonObjs = new JSONArray(strResult);
			for (int i = 0; i < jsonObjs.length(); i++) {
				NewsSubjectInfo newsSubjectInfo = new NewsSubjectInfo();
				
				JSONObject jsonObj = (JSONObject)jsonObjs.opt(i);
				
				if (jsonObj.has("id")) {
					
					String id = jsonObj.getString("id");
					newsSubjectInfo.setId(id);
				}else {
					newsSubjectInfo.setId("");
				}
				
				if (jsonObj.has("themeName")) {
					
					newsSubjectInfo.setName(jsonObj.getString("themeName"));
					
				}else {
					newsSubjectInfo.setName("");
				}
				
				if (jsonObj.has("img")) {
					
					newsSubjectInfo.setCover_img(jsonObj.getString("img"));
					
				}else {
					newsSubjectInfo.setCover_img("");
				}
				list.add(newsSubjectInfo);
			}
			return list;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
	}


	/**
	 * Parses a JSON array into SubjectInfo entries: "date" fills the date, "thumbnail" the cover
	 * and "html" the news URL. A missing is_questionnaire falls back to "0", and each entry gets
	 * read "0".
	 */
	public static ArrayList<SubjectInfo> parseSubjectDetail(String strResult) {
		ArrayList<SubjectInfo> list = new ArrayList<>();
		try {
			JSONArray jsonObjs = new JSONArray(strResult);
			for (int i = 0; i < jsonObjs.length(); i++) {
				SubjectInfo subjectInfo = new SubjectInfo();
				
				JSONObject jsonObj = (JSONObject)jsonObjs.opt(i);
				
				if (jsonObj.has("id")) {
					
					subjectInfo.setId(jsonObj.getString("id"));
					
				}else {
					subjectInfo.setId("0");
				}
				
				if (jsonObj.has("title")) {
					
					subjectInfo.setTitle(jsonObj.getString("title"));
					
				}else {
					subjectInfo.setTitle("");
				}
				
				if (jsonObj.has("subtitle")) {
					
					subjectInfo.setSubtitle(jsonObj.getString("subtitle"));
					
				}else {
					subjectInfo.setSubtitle("");
				}
				
				if (jsonObj.has("date")) {
					
					subjectInfo.setDate_time(jsonObj.getString("date"));
					
				}else {
					subjectInfo.setDate_time("");
				}
				
				if (jsonObj.has("thumbnail")) {
					
					subjectInfo.setCover_img(jsonObj.getString("thumbnail"));
					
				}else {
					subjectInfo.setCover_img("");
				}
				
				if (jsonObj.has("html")) {
					
					subjectInfo.setNews_url(jsonObj.getString("html"));
					
				}else {
					subjectInfo.setNews_url("");
				}
				
				if (jsonObj.has("appraiseCount")) {
					
					subjectInfo.setAppraiseCount(jsonObj.getString("appraiseCount"));
					
				}else {
					subjectInfo.setAppraiseCount("0");
				}
				
				if (jsonObj.has("responseCount")) {
					
					subjectInfo.setResponseCount(jsonObj.getString("responseCount"));
					
				}else {
					subjectInfo.setResponseCount("0");
				}
				
				if (jsonObj.has("is_questionnaire")) {
					
					subjectInfo.setIs_questionnaire(jsonObj.getString("is_questionnaire"));
					
				}else {
					subjectInfo.setIs_questionnaire("0");
				}
				
				subjectInfo.setRead("0");
				
				list.add(subjectInfo);
			}
			
		return list;
		} catch (JSONException e) {
		  e.printStackTrace();
		}
		return list;
	}


	/**
	 * Parses a JSON array of pushed news into NewsInfo items, taking the type from "typeID".
	 * Unlike parseNewsInfo, it neither reads "datetime" nor sets read.
	 */
	public static ArrayList<NewsInfo> parsePushNews(String strResult) {
		ArrayList<NewsInfo> list = new ArrayList<>();
		try {
			JSONArray jsonArray = new JSONArray(strResult);
			
			for (int i = 0; i < jsonArray.length(); i++) {
				NewsInfo newsInfo = new NewsInfo();
				// getJSONObject throws a JSONException for an element that is not an object, which
				// ends parsing and keeps only the items before it.
				JSONObject jsonObj = jsonArray.getJSONObject(i);
				
				
				if (jsonObj.has("id")) {
					
					newsInfo.setId(jsonObj.getString("id"));
					
				}else {
					newsInfo.setId("0");
				}
				
				if (jsonObj.has("typeID")) {
					
					newsInfo.setType(jsonObj.getString("typeID"));
					
				}else {
					newsInfo.setType("");
				}
				
				if (jsonObj.has("title")) {
					
					newsInfo.setTitle(jsonObj.getString("title"));
					
				}else {
					newsInfo.setTitle("");
				}
				
				if (jsonObj.has("subtitle")) {
					
					newsInfo.setSubtitle(jsonObj.getString("subtitle"));
					
				}else {
					newsInfo.setSubtitle("");
				}
				
				if (jsonObj.has("date")) {
					
					newsInfo.setTime(jsonObj.getString("date"));
							
				}else {
					newsInfo.setTime("");
				}
				
				if (jsonObj.has("thumbnail")) {
					
					newsInfo.setImgUrl(jsonObj.getString("thumbnail"));
							
				}else {
					newsInfo.setImgUrl("");
				}
				
				if (jsonObj.has("html")) {
					
					newsInfo.setLink(jsonObj.getString("html"));
							
				}else {
					newsInfo.setLink("");
				}
				
				if (jsonObj.has("appraiseCount")) {
					
					newsInfo.setAppraiseCount(jsonObj.getString("appraiseCount"));
							
				}else {
					newsInfo.setAppraiseCount("0");
				}
				
				if (jsonObj.has("responseCount")) {
					
					newsInfo.setResponseCount(jsonObj.getString("responseCount"));
							
				}else {
					newsInfo.setResponseCount("0");
				}
				
				list.add(newsInfo);
			}
			return list;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
	}


	/**
	 * Parses one JSON object, not an array, into a NewsPushInfo. The same instance is returned on
	 * success and on failure, so after a JSONException it carries only the fields set before the
	 * error. If the text is not an object at all, no field is set.
	 */
	public static NewsPushInfo parseBaiduPushNews(String strResult) {
		NewsPushInfo newsInfo = new NewsPushInfo();
		try {
			JSONObject jsonObj = new JSONObject(strResult);
			
			if (jsonObj.has("news_id")) {
				
				newsInfo.setNews_id(jsonObj.getString("news_id"));
				
			}else {
				newsInfo.setNews_id("0");
			}
			
			if (jsonObj.has("typeID")) {
				
				newsInfo.setTypeID(jsonObj.getString("typeID"));
				
			}else {
				newsInfo.setTypeID("");
			}
			
			// A missing theme_id falls back to "0", like news_id.
			if (jsonObj.has("theme_id")) {
				
				newsInfo.setThemeID(jsonObj.getString("theme_id"));
				
			}else {
				newsInfo.setThemeID("0");
			}
			
			if (jsonObj.has("title")) {
				
				newsInfo.setTitle(jsonObj.getString("title"));
				
			}else {
				newsInfo.setTitle("");
			}
			
			if (jsonObj.has("subtitle")) {
				
				newsInfo.setSubtitle(jsonObj.getString("subtitle"));
						
			}else {
				newsInfo.setSubtitle("");
			}
			
			if (jsonObj.has("url")) {
				
				newsInfo.setUrl(jsonObj.getString("url"));
						
			}else {
				newsInfo.setUrl("");
			}
			
			if (jsonObj.has("responseCount")) {
				
				newsInfo.setResponseCount(jsonObj.getString("responseCount"));
						
			}else {
				newsInfo.setResponseCount("0");
			}
			
			return newsInfo;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return newsInfo;
	}


	/**
	 * Parses a JSON array into NewsInfo items holding only id, title, date, thumbnail and a count.
	 * The value of "count" is stored as the response count, with "0" when absent.
	 */
	public static ArrayList<NewsInfo> parseRightComments(String strResult) {
		ArrayList<NewsInfo> list = new ArrayList<>();
		try {
			JSONArray jsonArray = new JSONArray(strResult);
			
			for (int i = 0; i < jsonArray.length(); i++) {
				NewsInfo newsInfo = new NewsInfo();
				JSONObject jsonObj = jsonArray.getJSONObject(i);
				
				if (jsonObj.has("id")) {
					
					newsInfo.setId(jsonObj.getString("id"));
							
				}else {
					newsInfo.setId("0");
				}
				
				if (jsonObj.has("title")) {
					
					newsInfo.setTitle(jsonObj.getString("title"));
							
				}else {
					newsInfo.setTitle("");
				}
				
				if (jsonObj.has("date")) {
					
					newsInfo.setTime(jsonObj.getString("date"));
							
				}else {
					newsInfo.setTime("");
				}
				
				if (jsonObj.has("thumbnail")) {
					
					newsInfo.setImgUrl(jsonObj.getString("thumbnail"));
							
				}else {
					newsInfo.setImgUrl("");
				}
				
				if (jsonObj.has("count")) {
					
					newsInfo.setResponseCount(jsonObj.getString("count"));
							
				}else {
					newsInfo.setResponseCount("0");
				}
				
				list.add(newsInfo);
			}
			
			return list;
		} catch (JSONException e) {
			e.printStackTrace();
		}
			return list;
	}
	
}
