/*
 * Turns one JSON response into a map with two lists: "top" holds NewsInfo items and "list" holds
 * service entries. Missing item fields default to "0" for id and counts, and to "" for text
 * fields. The wbill, gbill, tcrime and pfund objects are each optional and are read in that fixed
 * order. The task and goldstore entries are always added last. With all four services present, the
 * indexes run 0 to 5 in that order, so row 0 of the adapter holds wbill, gbill and tcrime, and row
 * 1 holds pfund, task and goldstore. These are the slots whose namedes values each click handler
 * checks. On a JSONException the stack trace is printed and the map is returned with only what was
 * stored before the failure.
 */
package com.elnenix.infinite.convenient;

import com.elnenix.infinite.R;
import com.elnenix.infinite.news.NewsInfo;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ParseConvenient {
	public static HashMap<String, Object> pConvenient(String strResult) {
		HashMap<String, Object> map = new HashMap<String, Object>();
		ArrayList<NewsInfo> list_top = new ArrayList<NewsInfo>();
		ArrayList<ConvenientListInfo> list = new ArrayList<ConvenientListInfo>();
		try {
			// If strResult is not a JSON object, the exception skips every put, and an empty map
			// is returned.
			JSONObject object = new JSONObject(strResult);
			if (object.has("top")) {
				JSONArray jsonArray = object.getJSONArray("top");
				for (int i = 0; i < jsonArray.length(); i++) {
					NewsInfo topInfo = new NewsInfo();
					JSONObject jsonObject = jsonArray.getJSONObject(i);
					if (jsonObject.has("id")) {
						topInfo.setId(jsonObject.getString("id"));
					} else {
						topInfo.setId("0");
					}
					if (jsonObject.has("title")) {
						topInfo.setTitle(jsonObject.getString("title"));
					} else {
						topInfo.setTitle("");
					}
					if (jsonObject.has("subtitle")) {
						topInfo.setSubtitle(jsonObject.getString("subtitle"));
					} else {
						topInfo.setSubtitle("");
					}
					if (jsonObject.has("date")) {
						topInfo.setDatetime(jsonObject.getString("date"));
					} else {
						topInfo.setDatetime("");
					}
					if (jsonObject.has("img")) {
						topInfo.setImgUrl(jsonObject.getString("img"));
					} else {
						topInfo.setImgUrl("");
					}
					if (jsonObject.has("html")) {
						topInfo.setLink(jsonObject.getString("html"));
					} else {
						topInfo.setLink("");
					}
					if (jsonObject.has("appraiseCount")) {
						topInfo.setAppraiseCount(jsonObject
								.getString("appraiseCount"));
					} else {
						topInfo.setAppraiseCount("0");
					}
					if (jsonObject.has("responseCount")) {
						topInfo.setResponseCount(jsonObject
								.getString("responseCount"));
					} else {
						topInfo.setResponseCount("0");
					}
					list_top.add(topInfo);
				}
			}
			// Stored even when "top" is absent; in that case the list is empty.
			map.put("top", list_top);
			if (object.has("wbill")) {
				JSONObject service = object.getJSONObject("wbill");
				ConvenientListInfo listInfo = new ConvenientListInfo();
				if(service.has("available")){
					listInfo.setAvailable(service.getString("available"));
				}else{
					// A missing available flag becomes "0", which keeps the entry shown but not
					// opened, since the adapter opens web entries only for "1".
					listInfo.setAvailable("0");
				}
				if(service.has("entry")){
					listInfo.setEntry(service.getString("entry"));
				}else{
					listInfo.setEntry("");
				}
				listInfo.setName("水费");
				listInfo.setNamedes("wbill");
				listInfo.setIcon(R.drawable.convenient_icon1);
				list.add(listInfo);
			}
			if (object.has("gbill")) {
				JSONObject service = object.getJSONObject("gbill");
				ConvenientListInfo listInfo = new ConvenientListInfo();
				if(service.has("available")){
					listInfo.setAvailable(service.getString("available"));
				}else{
					listInfo.setAvailable("0");
				}
				if(service.has("entry")){
					listInfo.setEntry(service.getString("entry"));
				}else{
					listInfo.setEntry("");
				}
				listInfo.setName("煤气费");
				listInfo.setNamedes("gbill");
				listInfo.setIcon(R.drawable.convenient_icon2);
				list.add(listInfo);
			}
			if (object.has("tcrime")) {
				JSONObject service = object.getJSONObject("tcrime");
				ConvenientListInfo listInfo = new ConvenientListInfo();
				if(service.has("available")){
					listInfo.setAvailable(service.getString("available"));
				}else{
					listInfo.setAvailable("0");
				}
				if(service.has("entry")){
					listInfo.setEntry(service.getString("entry"));
				}else{
					listInfo.setEntry("");
				}
				listInfo.setName("汽车违章");
				listInfo.setNamedes("tcrime");
				listInfo.setIcon(R.drawable.convenient_icon3);
				list.add(listInfo);
			}
			if (object.has("pfund")) {
				JSONObject service = object.getJSONObject("pfund");
				ConvenientListInfo listInfo = new ConvenientListInfo();
				if(service.has("available")){
					listInfo.setAvailable(service.getString("available"));
				}else{
					listInfo.setAvailable("0");
				}
				if(service.has("entry")){
					listInfo.setEntry(service.getString("entry"));
				}else{
					listInfo.setEntry("");
				}
				listInfo.setName("公积金");
				listInfo.setNamedes("pfund");
				listInfo.setIcon(R.drawable.convenient_icon4);
				list.add(listInfo);
			}
			
			// Always appended, with no available or entry value set; the adapter starts these
			// activities without reading either one.
			ConvenientListInfo taskInfo = new ConvenientListInfo();
			taskInfo.setName("我的任务");
			taskInfo.setNamedes("task");
			taskInfo.setIcon(R.drawable.convenient_icon5);
			list.add(taskInfo);
			
			ConvenientListInfo goldStoreInfo = new ConvenientListInfo();
			goldStoreInfo.setName("金币商城");
			goldStoreInfo.setNamedes("goldstore");
			goldStoreInfo.setIcon(R.drawable.convenient_icon6);
			list.add(goldStoreInfo);
			
			// Put only after every service is read, so an exception anywhere above leaves the map
			// without "list".
			map.put("list", list);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return map;
	}
}
