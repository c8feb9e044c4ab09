/*
 * Turns the home-page JSON response into the map that drives the home screen. Key "slider" holds
 * HomepageListInfo items built from the first array element's "list", and key "list" holds one
 * HomePageInfo for each remaining element. Every item field is stored as a string, with "" for a
 * missing text field and "0" for a missing count or goods flag, so readers never see a null field.
 * Any JSONException stops parsing, and the map comes back with neither key, so callers must handle
 * an empty map.
 */
package com.elnenix.infinite.homepage;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ParseHomePage {
	/**
	 * Expects a JSON array shaped like [{"list":[...]}, {"name":"A","top":[...],"list":[...]}].
	 * Element 0 must carry a "list" array, or getJSONArray throws and the whole result is empty.
	 * An empty array still yields both keys, each mapped to an empty list.
	 */
	public static HashMap<String, Object> PareseHomePage(String strResult){
		HashMap<String, Object> map = new HashMap<String, Object>();
		ArrayList<HomepageListInfo> sliderList = new ArrayList<HomepageListInfo>();
		ArrayList<HomePageInfo> list = new ArrayList<HomePageInfo>();
		try {
			JSONArray array = new JSONArray(strResult);
			if(array.length() > 0)
			{
				
				// Only the "list" of element 0 is read; any other keys on it are ignored.
				JSONArray sliderArray = array.getJSONObject(0).getJSONArray("list");
				for(int i = 0; i < sliderArray.length(); i++)
				{
					JSONObject sliderObject = sliderArray.getJSONObject(i);
					HomepageListInfo sliderListInfo = new HomepageListInfo();
					if(sliderObject.has("id"))
					{
						// getString also converts non-string values, so a numeric id such as 12 is
						// stored as "12".
						sliderListInfo.setId(sliderObject.getString("id"));
					}else{
						sliderListInfo.setId("");
					}
					if(sliderObject.has("typeID"))
					{
						sliderListInfo.setTypeID(sliderObject.getString("typeID"));
					}else{
						sliderListInfo.setTypeID("");
					}
					if(sliderObject.has("themeID"))
					{
						sliderListInfo.setThemeID(sliderObject.getString("themeID"));
					}else{
						sliderListInfo.setThemeID("");
					}
					if(sliderObject.has("title"))
					{
						sliderListInfo.setTitle(sliderObject.getString("title"));
					}else{
						sliderListInfo.setTitle("");
					}
					if(sliderObject.has("subtitle"))
					{
						sliderListInfo.setSubtitle(sliderObject.getString("subtitle"));
					}else{
						sliderListInfo.setSubtitle("");
					}
					
					if(sliderObject.has("datetime"))
					{
						sliderListInfo.setDatetime(sliderObject.getString("datetime"));
					}else{
						sliderListInfo.setDatetime("");
					}
					
					if(sliderObject.has("img"))
					{
						sliderListInfo.setImg(sliderObject.getString("img"));
					}else{
						sliderListInfo.setImg("");
					}
					
					if(sliderObject.has("thumbnail"))
					{
						sliderListInfo.setThumbnail(sliderObject.getString("thumbnail"));
					}else{
						sliderListInfo.setThumbnail("");
					}
					
					if(sliderObject.has("html"))
					{
						sliderListInfo.setHtml(sliderObject.getString("html"));
					}else{
						sliderListInfo.setHtml("");
					}
					
					if(sliderObject.has("responseCount"))
					{
						// Counts default to "0" rather than "", unlike the text fields above.
						sliderListInfo.setResponseCount(sliderObject.getString("responseCount"));
					}else{
						sliderListInfo.setResponseCount("0");
					}
					
					if(sliderObject.has("appraiseCount"))
					{
						sliderListInfo.setAppraiseCount(sliderObject.getString("appraiseCount"));
					}else{
						sliderListInfo.setAppraiseCount("0");
					}
					if(sliderObject.has("is_goods"))
					{
						sliderListInfo.setIsGoods(sliderObject.getString("is_goods"));
					}else{
						// Slider items without is_goods default to "0", not goods, as section
						// items do.
						sliderListInfo.setIsGoods("0");
					}
					sliderList.add(sliderListInfo);
				}
				
				// Elements from index 1 on are sections. For an array of length 3, elements 1 and
				// 2 become two HomePageInfo entries, in order.
				for(int i = 1; i < array.length(); i++)
				{
					HomePageInfo homePageInfo = new HomePageInfo();
					// Each section gets its own new lists, and they are stored even when empty.
					// HomePageAdapter therefore sees an empty gallery list rather than null and
					// hides the gallery.
					ArrayList<HomepageListInfo> topList = new ArrayList<HomepageListInfo>();
					ArrayList<HomepageListInfo> childList = new ArrayList<HomepageListInfo>();
					JSONObject object = array.getJSONObject(i);
					if(object.has("name"))
					{
						homePageInfo.setName(object.getString("name"));
					}else{
						homePageInfo.setName("");
					}
					
					// A JSON null for "top" has the string form "null", and this check skips it so
					// getJSONArray is never called on it; that call would throw and abort the
					// whole parse. A missing "top" likewise leaves topList empty.
					if(object.has("top")&&(!TextUtils.equals(object.getString("top"), "null")))
					{
						JSONArray topArray = object.getJSONArray("top");
						for(int j = 0; j < topArray.length(); j++)
						{
							JSONObject topObject = topArray.getJSONObject(j);
							HomepageListInfo topListInfo = new HomepageListInfo();
							if(topObject.has("id"))
							{
								topListInfo.setId(topObject.getString("id"));
							}else{
								topListInfo.setId("");
							}
							
							if(topObject.has("typeID"))
							{
								topListInfo.setTypeID(topObject.getString("typeID"));
							}else{
								topListInfo.setTypeID("");
							}
							
							if(topObject.has("themeID"))
							{
								topListInfo.setThemeID(topObject.getString("themeID"));
							}else{
								topListInfo.setThemeID("");
							}
							
							if(topObject.has("title"))
							{
								topListInfo.setTitle(topObject.getString("title"));
							}else{
								topListInfo.setTitle("");
							}
							
							if(topObject.has("subtitle"))
							{
								topListInfo.setSubtitle(topObject.getString("subtitle"));
							}else{
								topListInfo.setSubtitle("");
							}
							
							if(topObject.has("datetime"))
							{
								topListInfo.setDatetime(topObject.getString("datetime"));
							}else{
								topListInfo.setDatetime("");
							}
							
							if(topObject.has("img"))
							{
								topListInfo.setImg(topObject.getString("img"));
							}else{
								topListInfo.setImg("");
							}
							
							
							if(topObject.has("thumbnail"))
							{
								topListInfo.setThumbnail(topObject.getString("thumbnail"));
							}else{
								topListInfo.setThumbnail("");
							}
							
							if(topObject.has("html"))
							{
								topListInfo.setHtml(topObject.getString("html"));
							}else{
								topListInfo.setHtml("");
							}
							
							if(topObject.has("responseCount"))
							{
								topListInfo.setResponseCount(topObject.getString("responseCount"));
							}else{
								topListInfo.setResponseCount("0");
							}
							
							if(topObject.has("appraiseCount"))
							{
								topListInfo.setAppraiseCount(topObject.getString("appraiseCount"));
							}else{
								topListInfo.setAppraiseCount("0");
							}
							if(topObject.has("is_goods"))
							{
								topListInfo.setIsGoods(topObject.getString("is_goods"));
							}else{
								topListInfo.setIsGoods("0");
							}
							topList.add(topListInfo);
						}
					}
					
					homePageInfo.setGroupList(topList);
			
					// Same null guard for "list". When it is skipped, the section gets an empty
					// child list and so has zero children in the expandable list.
					if(object.has("list")&&(!object.getString("list").equals("null")))
					{
						JSONArray listArray = object.getJSONArray("list");
						for(int j = 0; j < listArray.length(); j++)
						{
							// Child items use the same field defaults as the gallery and slider
							// items.
							JSONObject listObject = listArray.getJSONObject(j);
							HomepageListInfo childListInfo = new HomepageListInfo();
							if(listObject.has("id"))
							{
								childListInfo.setId(listObject.getString("id"));
							}else{
								childListInfo.setId("");
							}
							
							if(listObject.has("typeID"))
							{
								childListInfo.setTypeID(listObject.getString("typeID"));
							}else{
								childListInfo.setTypeID("");
							}
							
							if(listObject.has("themeID"))
							{
								childListInfo.setThemeID(listObject.getString("themeID"));
							}else{
								childListInfo.setThemeID("");
							}
							
							if(listObject.has("title"))
							{
								childListInfo.setTitle(listObject.getString("title"));
							}else{
								childListInfo.setTitle("");
							}
							
							if(listObject.has("subtitle"))
							{
								childListInfo.setSubtitle(listObject.getString("subtitle"));
							}else{
								childListInfo.setSubtitle("");
							}
							
							if(listObject.has("datetime"))
							{
								childListInfo.setDatetime(listObject.getString("datetime"));
							}else{
								childListInfo.setDatetime("");
							}
							
							if(listObject.has("img"))
							{
								childListInfo.setImg(listObject.getString("img"));
							}else{
								childListInfo.setImg("");
							}
							 
							if(listObject.has("thumbnail"))
							{
								childListInfo.setThumbnail(listObject.getString("thumbnail"));
							}else{
								childListInfo.setThumbnail("");
							}
							
							if(listObject.has("html"))
							{
								childListInfo.setHtml(listObject.getString("html"));
							}else{
								childListInfo.setHtml("");
							}
							
							if(listObject.has("responseCount"))
							{
								childListInfo.setResponseCount(listObject.getString("responseCount"));
							}else{
								childListInfo.setResponseCount("0");
							}
							
							if(listObject.has("appraiseCount"))
							{
								childListInfo.setAppraiseCount(listObject.getString("appraiseCount"));
							}else{
								childListInfo.setAppraiseCount("0");
							}
							
							if(listObject.has("is_goods"))
							{
								childListInfo.setIsGoods(listObject.getString("is_goods"));
							}else{
								childListInfo.setIsGoods("0");
							}
							childList.add(childListInfo);
						}
					}
					
					homePageInfo.setChildList(childList);
					// Sections are appended in array order, so group positions in the adapter
					// follow the order of the response.
					list.add(homePageInfo);
				}
			}
			// The values are stored as ArrayList<HomepageListInfo> and ArrayList<HomePageInfo>
			// under Object, so readers must cast them back to those types.
			map.put("slider", sliderList);
			map.put("list", list);
		} catch (JSONException e) {
			// The error is only printed, not rethrown, so the caller gets no other signal than the
			// empty map.
			e.printStackTrace();
		}
		return map;
	}
}
