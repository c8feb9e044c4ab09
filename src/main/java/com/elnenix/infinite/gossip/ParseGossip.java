/*
 * Turns a JSON response string into a GossipPrizeInfo that holds count, sum and a list of
 * RoadConditionBroadcastInfo entries. Each absent key becomes an empty string rather than null;
 * nickname is stored as editor and addition as hits.
 */
package com.elnenix.infinite.gossip;

import com.elnenix.infinite.roadcondition.RoadConditionBroadcastInfo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ParseGossip {

	/**
	 * On JSONException the error is only logged and the partly built info is returned. Fields set
	 * before the failure keep their values, and because setList runs after the loop, a bad entry
	 * leaves the list unset. When "list" is absent setList is never called. For example,
	 * {"count":"3"} gives count "3", sum "" and no list.
	 */
	public static GossipPrizeInfo parseGossipPrizeInfo(String result) {
		GossipPrizeInfo info = new GossipPrizeInfo();
		try {
			JSONObject jsonObject = new JSONObject(result);
			if (jsonObject.has("count")) {
				info.setCount(jsonObject.getString("count"));
			} else {
				info.setCount("");
			}
			if (jsonObject.has("sum")) {
				info.setSum(jsonObject.getString("sum"));
			} else {
				info.setSum("");
			}
			// Entries are added in array order, one per element.
			ArrayList<RoadConditionBroadcastInfo> uList = new ArrayList<RoadConditionBroadcastInfo>();
			if (jsonObject.has("list")) {
				JSONArray jsonArray = jsonObject.getJSONArray("list");
				int count = jsonArray.length();
				for (int i = 0; i < count; i++) {
					JSONObject jsonObject2 = jsonArray.getJSONObject(i);
					RoadConditionBroadcastInfo uInfo = new RoadConditionBroadcastInfo();
					if (jsonObject2.has("id")) {
						uInfo.setId(jsonObject2.getString("id"));
					} else {
						uInfo.setId("");
					}
					if (jsonObject2.has("content")) {
						uInfo.setContent(jsonObject2.getString("content"));
					} else {
						uInfo.setContent("");
					}
					if (jsonObject2.has("nickname")) {
						uInfo.setEditor(jsonObject2.getString("nickname"));
					} else {
						uInfo.setEditor("");
					}
					if (jsonObject2.has("cover")) {
						uInfo.setCover(jsonObject2.getString("cover"));
					} else {
						uInfo.setCover("");
					}
					if (jsonObject2.has("thumbnail")) {
						uInfo.setThumbnail(jsonObject2.getString("thumbnail"));
					} else {
						uInfo.setThumbnail("");
					}
					if (jsonObject2.has("datetime")) {
						uInfo.setDatetime(jsonObject2.getString("datetime"));
					} else {
						uInfo.setDatetime("");
					}
					if (jsonObject2.has("addition")) {
						uInfo.setHits(jsonObject2.getString("addition"));
					} else {
						uInfo.setHits("");
					}
					uList.add(uInfo);
				}
				info.setList(uList);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return info;

	}

}
