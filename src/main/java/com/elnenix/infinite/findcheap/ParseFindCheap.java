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
		List<FindCheapMainInfo> list = new ArrayList<FindCheapMainInfo>();

		try {
			JSONArray array = new JSONArray(content);
			for (int i = 0; i < array.length(); i++) {
				FindCheapMainInfo info = new FindCheapMainInfo();

				JSONObject body = array.getJSONObject(i);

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

				if (body.has("list") && !body.getString("list").equals("null")) {
					JSONArray array2 = body.getJSONArray("list");

					for (int k = 0; k < array2.length(); k++) {
						JSONObject object = array2.getJSONObject(k);
						FindCheapMainListInfo info2 = new FindCheapMainListInfo();

						if (object.has("id")) {
							info2.setId(object.getString("id"));
						} else {
							info2.setId("");
						}

						if (object.has("typeID")) {
							info2.setTypeID(object.getString("typeID"));
						} else {
							info2.setTypeID("");
						}

						if (object.has("title")) {
							info2.setTitle(object.getString("title"));
						} else {
							info2.setTitle("");
						}

						if (object.has("subtitle")) {
							info2.setSubtitle(object.getString("subtitle"));
						} else {
							info2.setSubtitle("");
						}
						if (object.has("thumbnail")) {
							info2.setThumbnail(object.getString("thumbnail"));
						} else {
							info2.setThumbnail("");
						}

						if (object.has("img")) {
							info2.setImg(object.getString("img"));
						} else {
							info2.setImg("");
						}

						if (object.has("html")) {
							info2.setHtml(object.getString("html"));
						} else {
							info2.setHtml("");
						}

						if (object.has("datetime")) {
							info2.setDatetime(object.getString("datetime"));
						} else {
							info2.setDatetime("");
						}

						if (object.has("hour")) {
							info2.setHour(object.getDouble("hour"));
						} else {
							info2.setHour(0.0);
						}

						if (object.has("type")) {
							info2.setType(object.getString("type"));
						} else {
							info2.setType("");
						}

						if (object.has("discount")) {
							info2.setDiscount(object.getString("discount"));
						} else {
							info2.setDiscount("");
						}

						if (object.has("price")) {
							info2.setPrice(object.getDouble("price"));
						} else {
							info2.setPrice(0.0);
						}

						if (object.has("price_normal")) {
							info2.setPrice_normal(object
									.getDouble("price_normal"));
						} else {
							info2.setPrice_normal(0.0);
						}

						arrayList.add(info2);
					}
				}

				info.setList(arrayList);

				list.add(info);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return list;
	}

	/**
	 * 解析商品列表数据
	 * 
	 */
	public static List<FindCheapMainListInfo> getGoodsList(String content) {
		Gson gson = new Gson();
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
		FindCheapPayInfo cheapPayInfo = new FindCheapPayInfo();
		
		JSONObject object;
		try {
			object = new JSONObject(strResult);
			if (object.has("status")) {
				cheapPayInfo.setStatus(object.getString("status"));
			} else {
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
