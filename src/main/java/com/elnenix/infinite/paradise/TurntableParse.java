/*
 * Turns server JSON text into the wheel, award and history entities. Each parser catches
 * JSONException, prints it and returns the object it built, so callers get a value rather than
 * null. Missing keys become empty strings, with the exceptions noted below.
 */
package com.elnenix.infinite.paradise;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TurntableParse {

	public static InfoTurnTable PareseTurntableInfo(String strResult) {
		InfoTurnTable info = new InfoTurnTable();
		try {
			JSONObject object = new JSONObject(strResult);
			if (object.has("updateTime")) {
				info.setUpdateTime(object.getString("updateTime"));
			} else {
				info.setUpdateTime("");
			}

			if (object.has("lotteryImg")) {
				info.setLotteryImg(object.getString("lotteryImg"));
			} else {
				info.setLotteryImg("");
			}
		} catch (JSONException e) {
			e.printStackTrace();
			// A bad document clears lotteryImg, which Turntable's dot-after-slash check then
			// rejects, so no image load is attempted.
			info.setLotteryImg("");
		}
		return info;
	}

	public static InfoAward PareseAwardInfo(String strResult) {
		InfoAward info = new InfoAward();
		try {
			JSONObject object = new JSONObject(strResult);
			if (object.has("action")) {
				info.setAction(object.getString("action"));
			} else {
				// A missing action defaults to "false", as does unparseable JSON below, and this
				// sends Turntable to its fixed notice instead of a spin.
				info.setAction("false");
			}

			if (object.has("award")) {
				info.setAward(object.getString("award"));
			} else {
				info.setAward("");
			}

			if (object.has("angle_start")) {
				info.setAngle_start(object.getString("angle_start"));
			} else {
				// Missing angles become empty strings that Integer.parseInt in Turntable cannot
				// read, so a "true" action needs both angles present.
				info.setAngle_start("");
			}

			if (object.has("angle_end")) {
				info.setAngle_end(object.getString("angle_end"));
			} else {
				info.setAngle_end("");
			}
		} catch (JSONException e) {
			e.printStackTrace();
			info.setAction("false");
		}
		return info;
	}

	public static ArrayList<InfoLotteryAward> PareseLotteryAwardInfo(
			String strResult) {
		ArrayList<InfoLotteryAward> list = new ArrayList<InfoLotteryAward>();
		try {
			JSONArray jsonArray = new JSONArray(strResult);
			for (int i = 0; i < jsonArray.length(); i++) {
				InfoLotteryAward info = new InfoLotteryAward();
				// On a JSONException the loop stops and the entries parsed so far are returned; an
				// unparseable document gives an empty list.
				JSONObject jsonObject = (JSONObject) jsonArray.opt(i);
				if (jsonObject.has("award_info")) {
					info.setAward_info(jsonObject.getString("award_info"));
				} else {
					info.setAward_info("");
				}

				if (jsonObject.has("date")) {
					info.setDate(jsonObject.getString("date"));
				} else {
					info.setDate("");
				}
				list.add(info);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
	}
	
	public static InfoGamePro PareseGameInfo(String strResult) {
		InfoGamePro info = new InfoGamePro();
		try {
			JSONObject object = new JSONObject(strResult);
			if (object.has("imgs")) {
				ArrayList<String> list = new ArrayList<String>();
				// imgs is read as a string and parsed again as an array. Unlike the other parsers,
				// title and list stay unset when their keys are absent.
				JSONArray ja=new JSONArray(object.getString("imgs"));
				for (int i = 0; i < ja.length(); i++) {
					list.add(ja.getString(i));
				}
				info.setList(list);
			}
			if (object.has("message")) {
				info.setTitle(object.getString("message"));
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return info;
	}
}
