/*
 * Turns JSON replies from the tree screen's endpoints into model objects. One method maps a single
 * object's keys into TreeInfo, substituting an empty string for any missing key; the other maps a
 * JSON array into a list of its elements' message strings.
 */
package com.elnenix.infinite.paradise;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 解析果树界面接口返回的数据
 */
public class ParseTreeInfo {
	//解析果树界面信息
	public static TreeInfo PareseTreeInfo(String strResult){
		// The object is returned even if parsing fails, so callers always get a non-null TreeInfo.
		TreeInfo info =new TreeInfo();
		try {
			// If the reply is not a JSON object, the exception is thrown here and none of the
			// setters run, so every field is left unset rather than empty.
			JSONObject jsonobject = new JSONObject(strResult);
			// Each key is optional; a missing key yields "" so later reads of that field are not
			// null.
			if(jsonobject.has("tree_name")){
				info.setTreeName(jsonobject.getString("tree_name"));//果树名称
			}else{
				info.setTreeName("");
			}
			
			if(jsonobject.has("tree_level")){
				info.setTreeLevel(jsonobject.getString("tree_level"));//果树等级
			}else{
				info.setTreeLevel("");
			}
			
			if(jsonobject.has("tree_max_energy")){
				info.setLoveTotal(jsonobject.getString("tree_max_energy"));//总需要的爱心值
			}else{
				info.setLoveTotal("");
			} 
			
			if(jsonobject.has("tree_energy")){
				info.setLoveNow(jsonobject.getString("tree_energy"));//已储有的爱心值
			}else{
				info.setLoveNow("");
			}
			
			if(jsonobject.has("tree_desciption")){
				info.setTreeDes(jsonobject.getString("tree_desciption"));//果树描述
			}else{
				info.setTreeDes("");
			}
			
			if(jsonobject.has("tree_img")){
				info.setTreeImg(jsonobject.getString("tree_img"));//果树图片url
			}else{
				info.setTreeImg("");
			}
			
			if(jsonobject.has("tree_html")){
				info.setTreeUrl(jsonobject.getString("tree_html"));//我的果树界面URL
			}else{
				info.setTreeUrl("");
			}
		
		} catch (JSONException e) {
			e.printStackTrace();
		}
	
		return info;
	}
	
	//解析果树提示信息
	public static ArrayList<String> pareseTreeToastInfo(String strResult){
		ArrayList<String> infoList=new ArrayList<String>();
		try {
			// Each array element adds exactly one entry, its message or "", so list positions
			// match array positions; for example, [{"message":"a"},{}] gives ["a", ""].
			JSONArray jsonArray = new JSONArray(strResult);
			for(int i=0;i<jsonArray.length();i++){
				JSONObject jsonobject=jsonArray.getJSONObject(i);
				if(jsonobject.has("message")){
					infoList.add(jsonobject.getString("message"));
				}else{
					infoList.add("");
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return infoList;
	}
}
