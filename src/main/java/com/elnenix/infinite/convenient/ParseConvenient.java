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
			map.put("top", list_top);
			if (object.has("wbill")) {
				JSONObject object1 = object.getJSONObject("wbill");
				ConvenientListInfo listInfo = new ConvenientListInfo();
				if(object1.has("available")){
					listInfo.setAvailable(object1.getString("available"));
				}else{
					listInfo.setAvailable("0");
				}
				if(object1.has("entry")){
					listInfo.setEntry(object1.getString("entry"));
				}else{
					listInfo.setEntry("");
				}
				listInfo.setName("水费");
				listInfo.setNamedes("wbill");
				listInfo.setIcon(R.drawable.convenient_icon1);
				list.add(listInfo);
			}
			if (object.has("gbill")) {
				JSONObject object1 = object.getJSONObject("gbill");
				ConvenientListInfo listInfo = new ConvenientListInfo();
				if(object1.has("available")){
					listInfo.setAvailable(object1.getString("available"));
				}else{
					listInfo.setAvailable("0");
				}
				if(object1.has("entry")){
					listInfo.setEntry(object1.getString("entry"));
				}else{
					listInfo.setEntry("");
				}
				listInfo.setName("煤气费");
				listInfo.setNamedes("gbill");
				listInfo.setIcon(R.drawable.convenient_icon2);
				list.add(listInfo);
			}
			if (object.has("tcrime")) {
				JSONObject object1 = object.getJSONObject("tcrime");
				ConvenientListInfo listInfo = new ConvenientListInfo();
				if(object1.has("available")){
					listInfo.setAvailable(object1.getString("available"));
				}else{
					listInfo.setAvailable("0");
				}
				if(object1.has("entry")){
					listInfo.setEntry(object1.getString("entry"));
				}else{
					listInfo.setEntry("");
				}
				listInfo.setName("汽车违章");
				listInfo.setNamedes("tcrime");
				listInfo.setIcon(R.drawable.convenient_icon3);
				list.add(listInfo);
			}
			if (object.has("pfund")) {
				JSONObject object1 = object.getJSONObject("pfund");
				ConvenientListInfo listInfo = new ConvenientListInfo();
				if(object1.has("available")){
					listInfo.setAvailable(object1.getString("available"));
				}else{
					listInfo.setAvailable("0");
				}
				if(object1.has("entry")){
					listInfo.setEntry(object1.getString("entry"));
				}else{
					listInfo.setEntry("");
				}
				listInfo.setName("公积金");
				listInfo.setNamedes("pfund");
				listInfo.setIcon(R.drawable.convenient_icon4);
				list.add(listInfo);
			}
			
			ConvenientListInfo listInfo1 = new ConvenientListInfo();
			listInfo1.setName("我的任务");
			listInfo1.setNamedes("task");
			listInfo1.setIcon(R.drawable.convenient_icon5);
			list.add(listInfo1);
			
			ConvenientListInfo listInfo2 = new ConvenientListInfo();
			listInfo2.setName("金币商城");
			listInfo2.setNamedes("goldstore");
			listInfo2.setIcon(R.drawable.convenient_icon6);
			list.add(listInfo2);
			
			map.put("list", list);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return map;
	}
}
