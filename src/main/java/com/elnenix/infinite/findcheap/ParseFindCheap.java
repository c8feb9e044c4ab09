/*
 * Turns server JSON text into the find-cheap model objects. getMainList walks a top-level array by
 * hand with org.json and puts a default into each field whose key is absent. getGoodsList and
 * getGoodsDetail hand the whole text to Gson. The payment helpers each read a few fields from one
 * JSON object. The org.json methods catch JSONException and return whatever they had built before
 * the failure, so their callers get a partial or default result instead of an exception.
 */
package com.elnenix.infinite.findcheap;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ParseFindCheap {

	/**
	 * 解析首页大数据包括商品列表
	 * 
	 */
	public static List<FindCheapMainInfo> getMainList(String content) {
		// Created before the try so that entries parsed before a failure are still returned.
		List<FindCheapMainInfo> list = new ArrayList<FindCheapMainInfo>();

		try {
			// Content must be a JSON array; if it is not, the constructor throws and an empty list
			// is returned.
			JSONArray array = new JSONArray(content);
			for (int i = 0; i < array.length(); i++) {
				FindCheapMainInfo info = new FindCheapMainInfo();

				JSONObject body = array.getJSONObject(i);

				// Missing top-level keys fall back to "" for img and 0 for location, so later code
				// never sees them unset.
				if (body.has("img")) {
					info.setImg(body.getString("img"));
				} else {
					info.setImg("");
				}
				if (body.has("location")) {
					info.setLocation(body.getInt("location"));
				} else {
					info.setLocation(0);
				}

				ArrayList<FindCheapMainListInfo> arrayList = new ArrayList<FindCheapMainListInfo>();

				// getString turns a JSON null into the text "null", so this skips the inner list
				// both when the key is absent and when it holds null.
				if (body.has("list") && !body.getString("list").equals("null")) {
					JSONArray listArray = body.getJSONArray("list");

					for (int k = 0; k < listArray.length(); k++) {
						JSONObject object = listArray.getJSONObject(k);
						FindCheapMainListInfo listInfo = new FindCheapMainListInfo();

						if (object.has("id")) {
							listInfo.setId(object.getString("id"));
						} else {
							listInfo.setId("");
						}

						if (object.has("typeID")) {
							listInfo.setTypeID(object.getString("typeID"));
						} else {
							listInfo.setTypeID("");
						}

						if (object.has("title")) {
							listInfo.setTitle(object.getString("title"));
						} else {
							listInfo.setTitle("");
						}

						if (object.has("subtitle")) {
							listInfo.setSubtitle(object.getString("subtitle"));
						} else {
							listInfo.setSubtitle("");
						}
						if (object.has("thumbnail")) {
							listInfo.setThumbnail(object.getString("thumbnail"));
						} else {
							listInfo.setThumbnail("");
						}

						if (object.has("img")) {
							listInfo.setImg(object.getString("img"));
						} else {
							listInfo.setImg("");
						}

						if (object.has("html")) {
							listInfo.setHtml(object.getString("html"));
						} else {
							listInfo.setHtml("");
						}

						if (object.has("datetime")) {
							listInfo.setDatetime(object.getString("datetime"));
						} else {
							listInfo.setDatetime("");
						}

						if (object.has("hour")) {
							// getDouble also accepts numeric strings such as "1.5"; a value that
							// is not numeric throws, which ends the whole parse, not just this
							// item.
							listInfo.setHour(object.getDouble("hour"));
						} else {
							listInfo.setHour(0.0);
						}

						if (object.has("type")) {
							listInfo.setType(object.getString("type"));
						} else {
							listInfo.setType("");
						}

						if (object.has("discount")) {
							listInfo.setDiscount(object.getString("discount"));
						} else {
							listInfo.setDiscount("");
						}

						if (object.has("price")) {
							listInfo.setPrice(object.getDouble("price"));
						} else {
							listInfo.setPrice(0.0);
						}

						if (object.has("price_normal")) {
							listInfo.setPrice_normal(object
									.getDouble("price_normal"));
						} else {
							listInfo.setPrice_normal(0.0);
						}

						arrayList.add(listInfo);
					}
				}

				// Every entry gets a non-null list, which is empty when the list key was missing
				// or null.
				info.setList(arrayList);

				list.add(info);
			}
		} catch (JSONException e) {
			// After an exception the outer loop is abandoned, so items from the bad entry onward
			// are dropped and earlier ones are kept.
			e.printStackTrace();
		}

		return list;
	}

	/**
	 * 解析商品列表数据
	 * 
	 */
	public static List<FindCheapMainListInfo> getGoodsList(String content) {
		// Unlike getMainList, Gson puts no defaults into missing keys: those fields keep their
		// Java defaults (null for objects). Malformed text throws Gson's unchecked
		// JsonSyntaxException to the caller, and empty input gives null.
		Gson gson = new Gson();
		// The anonymous TypeToken subclass keeps the generic element type, so Gson builds
		// FindCheapMainListInfo objects rather than generic maps.
		List<FindCheapMainListInfo> list = gson.fromJson(content,
				new TypeToken<List<FindCheapMainListInfo>>() {
				}.getType());
		return list;
	}

	/**
	 * 解析单个商品详情
	 * 
	 */
	public static FindCheapDetailInfo getGoodsDetail(String content) {
		Gson gson = new Gson();
		FindCheapDetailInfo info = gson.fromJson(content,
				FindCheapDetailInfo.class);
		return info;
	}
	
	/**
	 * 解析支付返回数据
	 * 
	 */
	public static FindCheapPayInfo ParseFindCheapPay(String strResult) {
		// If the text fails to parse, this object is returned with none of the four fields set
		// below.
		FindCheapPayInfo cheapPayInfo = new FindCheapPayInfo();
		
		JSONObject object;
		try {
			object = new JSONObject(strResult);
			if (object.has("status")) {
				cheapPayInfo.setStatus(object.getString("status"));
			} else {
				// An absent status is stored as the text "false", not left empty.
				cheapPayInfo.setStatus("false");
			}

			if (object.has("MERID")) {
				cheapPayInfo.setMERID(object.getString("MERID"));
			} else {
				cheapPayInfo.setMERID("YOUR_MERCHANT_ID");
			}

			if (object.has("statusString")) {
				cheapPayInfo.setStatusString(object.getString("statusString"));
			} else {
				cheapPayInfo.setStatusString("");
			}
			
			if (object.has("out_trade_no")) {
				cheapPayInfo.setOut_trade_no(object.getString("out_trade_no"));
			} else {
				cheapPayInfo.setOut_trade_no("");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return cheapPayInfo;
	}


	/**
	 * 解析银联tn
	 */
	public static String ParseYinLianTn(String strResult) {
		// Starts empty, so both a missing "tn" key and unparsable text give "".
		String tn = "";

		JSONObject object;
		try {
			object = new JSONObject(strResult);
			if (object.has("tn")) {
				tn = object.getString("tn");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return tn;
	}
	
	/**
	 * 解析支付宝out_trade_no
	 */
	public static String ParseAlipayNo(String strResult) {
		// Same pattern as ParseYinLianTn: "" when the key is absent or the text is not valid JSON.
		String out = "";

		JSONObject object;
		try {
			object = new JSONObject(strResult);
			if (object.has("out_trade_no")) {
				out = object.getString("out_trade_no");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return out;
	}
}
