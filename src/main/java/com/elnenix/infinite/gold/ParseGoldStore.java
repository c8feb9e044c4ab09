/*
 * Turns JSON text from the gold store service into model objects: the store summary with its
 * featured item and item list, the user's own items, the exchange history, and an exchange result.
 * Each method creates its result first and then fills it field by field, writing an empty string
 * for any key the JSON lacks. A JSONException is printed and swallowed, so callers always get a
 * non-null object or list, though it may be empty or only partly filled.
 */
package com.elnenix.infinite.gold;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ParseGoldStore {
	/**
	 * 解析积分商城积分和列表
	 * @param strResult
	 * @return
	 */
	public static GoldStoreInfo PareseGoldStoreInfo(String strResult){
		// Created before the try so it can still be returned when strResult is not a JSON object;
		// in that case none of its setters has run.
		GoldStoreInfo storeInfo=new GoldStoreInfo();
		try {
			JSONObject jsonObject=new JSONObject(strResult);
			if(jsonObject.has("score")){
				storeInfo.setScore(jsonObject.getString("score"));
			}else{
				storeInfo.setScore("");
			}
			// The featured item is attached to storeInfo even when the JSON has no top key, so
			// once parsing reaches this point storeInfo holds an item whose fields were simply
			// never set rather than no item.
			GoldStoreListInfo topInfo=new GoldStoreListInfo();
			if(jsonObject.has("top")){
				JSONObject toip_jsonObject=jsonObject.getJSONObject("top");
				if(toip_jsonObject.has("id")){
					topInfo.setId(toip_jsonObject.getString("id"));
				}else{
					topInfo.setId("");
				}
				if(toip_jsonObject.has("name")){
					topInfo.setName(toip_jsonObject.getString("name"));
				}else{
					topInfo.setName("");
				}
				if(toip_jsonObject.has("score")){
					topInfo.setScore(toip_jsonObject.getString("score"));
				}else{
					topInfo.setScore("");
				}
				if(toip_jsonObject.has("img")){
					topInfo.setImg(toip_jsonObject.getString("img"));
				}else{
					topInfo.setImg("");
				}
				if(toip_jsonObject.has("thumbnail")){
					topInfo.setThumbnail(toip_jsonObject.getString("thumbnail"));
				}else{
					topInfo.setThumbnail("");
				}
				// The JSON key deadline is stored through setDeadtime; every other key maps to the
				// setter of the same name.
				if(toip_jsonObject.has("deadline")){
					topInfo.setDeadtime(toip_jsonObject.getString("deadline"));
				}else{
					topInfo.setDeadtime("");
				}
				if(toip_jsonObject.has("rule")){
					topInfo.setRule(toip_jsonObject.getString("rule"));
				}else{
					topInfo.setRule("");
				}
				if(toip_jsonObject.has("explaination")){
					topInfo.setExplaination(toip_jsonObject.getString("explaination"));
				}else{
					topInfo.setExplaination("");
				}
			}
			storeInfo.setInfo(topInfo);
			ArrayList<GoldStoreListInfo> list_info=new ArrayList<>();
			if(jsonObject.has("list")){
				JSONArray list_arr=jsonObject.getJSONArray("list");
				// Items are added in array order. If element i is not an object, getJSONObject
				// throws, the catch ends parsing and setList below is never reached, so the items
				// already parsed are not attached to storeInfo.
				for (int i = 0; i < list_arr.length(); i++) {
					JSONObject item_jsonObject=list_arr.getJSONObject(i);
					GoldStoreListInfo listInfo=new GoldStoreListInfo();
					if(item_jsonObject.has("id")){
						listInfo.setId(item_jsonObject.getString("id"));
					}else{
						listInfo.setId("");
					}
					if(item_jsonObject.has("name")){
						listInfo.setName(item_jsonObject.getString("name"));
					}else{
						listInfo.setName("");
					}
					if(item_jsonObject.has("score")){
						listInfo.setScore(item_jsonObject.getString("score"));
					}else{
						listInfo.setScore("");
					}
					if(item_jsonObject.has("img")){
						listInfo.setImg(item_jsonObject.getString("img"));
					}else{
						listInfo.setImg("");
					}
					if(item_jsonObject.has("thumbnail")){
						listInfo.setThumbnail(item_jsonObject.getString("thumbnail"));
					}else{
						listInfo.setThumbnail("");
					}
					if(item_jsonObject.has("deadline")){
						listInfo.setDeadtime(item_jsonObject.getString("deadline"));
					}else{
						listInfo.setDeadtime("");
					}
					if(item_jsonObject.has("rule")){
						listInfo.setRule(item_jsonObject.getString("rule"));
					}else{
						listInfo.setRule("");
					}
					if(item_jsonObject.has("explaination")){
						listInfo.setExplaination(item_jsonObject.getString("explaination"));
					}else{
						listInfo.setExplaination("");
					}
					list_info.add(listInfo);
				}
			}
			storeInfo.setList(list_info);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return storeInfo;
	}
	/**
	 * 解析我的物品
	 * @param strResult
	 * @return
	 */
	public static ArrayList<GoldStoreMyInfo> PareseGoldStoreMyInfo(String strResult){
		// Each item is added as soon as it is built, so items parsed before a failing element stay
		// in the returned list.
		ArrayList<GoldStoreMyInfo> arrayList=new ArrayList<>();
		try {
			// Expects a top-level JSON array, unlike the store summary, which is an object.
			JSONArray jsonArray=new JSONArray(strResult);
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonObject=jsonArray.getJSONObject(i);
				GoldStoreMyInfo myInfo=new GoldStoreMyInfo();
				if(jsonObject.has("code")){
					myInfo.setCode(jsonObject.getString("code"));
				}else{
					myInfo.setCode("");
				}
				if(jsonObject.has("is_taked")){
					// is_taked is kept as the raw string from the JSON, with no conversion to a
					// boolean.
					myInfo.setIs_taked(jsonObject.getString("is_taked"));
				}else{
					myInfo.setIs_taked("");
				}
				if(jsonObject.has("name")){
					myInfo.setName(jsonObject.getString("name"));
				}else{
					myInfo.setName("");
				}
				if(jsonObject.has("thumbnail")){
					myInfo.setThumbnail(jsonObject.getString("thumbnail"));
				}else{
					myInfo.setThumbnail("");
				}
				arrayList.add(myInfo);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return arrayList;
	}
	/**
	 * 解析兑换记录
	 * @param strResult
	 * @return
	 */
	public static ArrayList<GoldStoreListInfo> PareseGoldStoreHistory(String strResult){
		ArrayList<GoldStoreListInfo> arrayList=new ArrayList<>();
		try {
			JSONArray jsonArray=new JSONArray(strResult);
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonObject=jsonArray.getJSONObject(i);
				GoldStoreListInfo listInfo=new GoldStoreListInfo();
				// History rows reuse GoldStoreListInfo: title goes into name and datetime into
				// deadtime, while id, img, thumbnail, rule and explaination are never set.
				if(jsonObject.has("title")){
					listInfo.setName(jsonObject.getString("title"));
				}else{
					listInfo.setName("");
				}
				if(jsonObject.has("score")){
					listInfo.setScore(jsonObject.getString("score"));
				}else{
					listInfo.setScore("");
				}
				if(jsonObject.has("datetime")){
					listInfo.setDeadtime(jsonObject.getString("datetime"));
				}else{
					listInfo.setDeadtime("");
				}
				arrayList.add(listInfo);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return arrayList;
	}
	/**
	 * 解析积分兑换信息
	 * @param strResult
	 * @return
	 */
	public static GoldStoreExchangeInfo PareseGoldStoreExchangeInfo(String strResult){
		GoldStoreExchangeInfo exchangeInfo=new GoldStoreExchangeInfo();
		try {
			JSONObject jsonObject=new JSONObject(strResult);
			// The JSON key return is stored as res alongside the message text, and both are left
			// empty when absent.
			if(jsonObject.has("return")){
				exchangeInfo.setRes(jsonObject.getString("return"));
			}else{
				exchangeInfo.setRes("");
			}
			if(jsonObject.has("message")){
				exchangeInfo.setMessage(jsonObject.getString("message"));
			}else{
				exchangeInfo.setMessage("");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return exchangeInfo;
	}
}
