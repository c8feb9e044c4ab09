package com.elnenix.infinite.gold;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ParseTaskInfo {
	public static ArrayList<InfoTask> PareseTaskInfo(String strResult){
		ArrayList<InfoTask> arrayList=new ArrayList<>();
		try {
			JSONArray jsonArray=new JSONArray(strResult);
			for (int i = 0; i < jsonArray.length(); i++) {
				InfoTask infoCollects2=new InfoTask();
				JSONObject jsonObject=(JSONObject) jsonArray.opt(i);
				if(jsonObject.has("id")){
					infoCollects2.setId(jsonObject.getString("id"));
				}else{
					infoCollects2.setId("");
				}
				if(jsonObject.has("job_name")){
					infoCollects2.setJob_name(jsonObject.getString("job_name"));
				}else{
					infoCollects2.setJob_name("");
				}
				if(jsonObject.has("score")){
					infoCollects2.setScore(jsonObject.getString("score"));
				}else{
					infoCollects2.setScore("");
				}
				if(jsonObject.has("html")){
					infoCollects2.setHtml(jsonObject.getString("html"));
				}else{
					infoCollects2.setHtml("");
				}
				if(jsonObject.has("done")){
					infoCollects2.setDone(jsonObject.getString("done"));
				}else{
					infoCollects2.setDone("false");
				}
				arrayList.add(infoCollects2);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return arrayList;
	}
}
