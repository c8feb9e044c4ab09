package com.elnenix.infinite.gold;

/**
 * A prize the user holds: exchange code, name, thumbnail path and an is_taked flag, all strings.
 * GoldStoreMyAdapter treats "1" as collected and anything else as not collected.
 */
public class GoldStoreMyInfo {

	private String code;
	private String is_taked;
	private String name;
	private String thumbnail;

	public String getCode() {
		return code;
	}
	public void setCode(String code) {
		this.code = code;
	}
	public String getIs_taked() {
		return is_taked;
	}
	public void setIs_taked(String is_taked) {
		this.is_taked = is_taked;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getThumbnail() {
		return thumbnail;
	}
	public void setThumbnail(String thumbnail) {
		this.thumbnail = thumbnail;
	}
}
