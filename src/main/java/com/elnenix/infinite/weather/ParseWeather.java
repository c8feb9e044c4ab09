/*
 * Turns the server's weather JSON into model objects. Both methods read the top-level weatherinfo
 * object: one maps its future array to a list of FWeatherInfo, and the other maps its today object
 * to a single TWeatherInfo. JSON errors are printed and swallowed, so callers get whatever was
 * built before the failure instead of an exception.
 */
package com.elnenix.infinite.weather;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ParseWeather {

	/**
	 * 解析近期天气数据
	 * 
	 * @param strResult 服务器端返回的json数据
	 * @return 近期天气列表
	 */
	public static List<FWeatherInfo> PareseFWeather(String strResult) {

		// Created before parsing, so a JSONException returns the items parsed before the bad one,
		// or an empty list, but never null.
		List<FWeatherInfo> listWeather = new ArrayList<FWeatherInfo>();
		try {
			JSONObject jsonstr = new JSONObject(strResult);
			JSONObject weatherinfo = jsonstr.getJSONObject("weatherinfo");
			JSONArray future_array = weatherinfo.getJSONArray("future");
			for (int i = 0; i < future_array.length(); i++) {
				FWeatherInfo weatherInfo = new FWeatherInfo();
				// A non-object element makes this cast throw ClassCastException, which the
				// JSONException catch does not handle, so it reaches the caller.
				JSONObject weather = (JSONObject) future_array.opt(i);
				weatherInfo.setWeather(weather.getString("weather"));
				weatherInfo.setTemp(weather.getString("temp"));
				weatherInfo.setWeek(weather.getString("week"));
				weatherInfo.setImg(weather.getString("img"));
				weatherInfo.setDate(weather.getString("date"));
				listWeather.add(weatherInfo);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return listWeather;
	}

	/**
	 * 解析当天天气数据
	 * 
	 * @param strResult 服务器端返回的json数据
	 * @return 当天天气
	 */
	public static TWeatherInfo PareseTWeather(String strResult) {
		// On a JSONException, the fields set before the missing key keep their values and the rest
		// stay as TWeatherInfo was constructed.
		TWeatherInfo todayWeather = new TWeatherInfo();
		try {
			JSONObject jsonstr = new JSONObject(strResult);
			JSONObject weatherinfo = jsonstr.getJSONObject("weatherinfo");
			JSONObject today = weatherinfo.getJSONObject("today");
			todayWeather.setImg(today.getString("img1"));
			todayWeather.setJstemp(today.getString("temp"));
			todayWeather.setWeather(today.getString("weather1"));
			todayWeather.setTemp(today.getString("temp1"));
			todayWeather.setHumidity(today.getString("SD"));
			todayWeather.setWD(today.getString("WD"));
			todayWeather.setWS(today.getString("WS"));
			todayWeather.setSuggest(today.getString("index_d"));
			todayWeather.setTime(today.getString("time"));
			todayWeather.setLunar(today.getString("lunarDate"));
			todayWeather.setYi(today.getString("YI"));
			todayWeather.setJi(today.getString("JI"));
			todayWeather.setDate(today.getString("date_y"));
			todayWeather.setWeek(today.getString("week"));
			// PM is the only key checked for presence, because getString throws on a missing key;
			// when it is absent, the empty string is stored, which the activity shows as 无.
			if(today.has("PM")){
			todayWeather.setPm(today.getString("PM"));
			}else {
				todayWeather.setPm("");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return todayWeather;

	}

}
