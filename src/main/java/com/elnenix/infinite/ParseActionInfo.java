/*
 * Turns a JSON reply into an ActionInfo, setting each of its four string fields from the matching
 * key, or to an empty string when that key is absent.
 */
package com.elnenix.infinite;

import org.json.JSONException;
import org.json.JSONObject;

public class ParseActionInfo {
    public static ActionInfo parseInfo(String strResult) {
        ActionInfo info = new ActionInfo();
        try {
            JSONObject obj = new JSONObject(strResult);
            if(obj.has("action")) {
                info.setAction(obj.getString("action"));
            } else info.setAction("");
            
            if(obj.has("experience")) {
                info.setExperience(obj.getString("experience"));
            } else info.setExperience("");
            
            if(obj.has("score")) {
                info.setScore(obj.getString("score"));
            } else info.setScore("");
            
            if(obj.has("message")) {
                info.setMessage(obj.getString("message"));
            } else info.setMessage("");            
            
        } catch (JSONException e) {
            e.printStackTrace();
        }
        
        return info;
    }    
}
