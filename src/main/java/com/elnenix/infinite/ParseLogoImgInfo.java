/*
 * Reads a JSON reply into a LogoImgInfo: a showUnicom flag that defaults to false, and an image
 * URL and size taken from the nested LoginImg object, each defaulting to an empty string.
 */
package com.elnenix.infinite;

import org.json.JSONObject;

public class ParseLogoImgInfo {
    public static LogoImgInfo parseLoginImg(String strResult) {
        LogoImgInfo imgInfo = new LogoImgInfo();
        try {
            JSONObject obj = new JSONObject(strResult);
            
            if(obj.has("showUnicom"))
                imgInfo.setShowUnicom(obj.getBoolean("showUnicom"));
            else imgInfo.setShowUnicom(false);
            
            // getJSONObject throws when LoginImg is missing, so control jumps to the catch and
            // neither image field is set.
            JSONObject loginObj = obj.getJSONObject("LoginImg");
            if(loginObj.has("img"))
                imgInfo.setImgUrl(loginObj.getString("img"));
            else imgInfo.setImgUrl("");
            
            if(loginObj.has("size"))
                imgInfo.setImgSize(loginObj.getString("size"));
            else imgInfo.setImgSize("");
            
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        return imgInfo;
    }
}
