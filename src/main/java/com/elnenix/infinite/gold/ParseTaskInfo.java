/*
 * Parses a JSON array of task objects into InfoTask entries, keeping array order. Missing keys
 * become empty strings, except done, which defaults to the text false, so a task without that key
 * shows as not done in the task list. Parsing errors are printed, and the tasks read before the
 * error are returned.
 */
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
				InfoTask taskInfo=new InfoTask();
				JSONObject jsonObject=(JSONObject) jsonArray.opt(i);
				if(jsonObject.has("id")){
					taskInfo.setId(jsonObject.getString("id"));
				}else{
					taskInfo.setId("");
				}
				if(jsonObject.has("job_name")){
					taskInfo.setJob_name(jsonObject.getString("job_name"));
				}else{
					taskInfo.setJob_name("");
				}
				if(jsonObject.has("score")){
					taskInfo.setScore(jsonObject.getString("score"));
				}else{
					taskInfo.setScore("");
				}
				if(jsonObject.has("html")){
					taskInfo.setHtml(jsonObject.getString("html"));
				}else{
					taskInfo.setHtml("");
				}
				if(jsonObject.has("done")){
					taskInfo.setDone(jsonObject.getString("done"));
				}else{
					taskInfo.setDone("false");
				}
				arrayList.add(taskInfo);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return arrayList;
	}
}
