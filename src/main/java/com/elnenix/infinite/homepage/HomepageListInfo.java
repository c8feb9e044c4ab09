/*
 * Holds one homepage entry: ids for type and theme, title and subtitle, a date string, image and
 * thumbnail paths, an HTML body, two counts and a goods marker. Every field is a String with no
 * parsing or checks.
 */
package com.elnenix.infinite.homepage;

public class HomepageListInfo {

	private String id;
	private String typeID;
	private String themeID;
	private String title;
	private String subtitle;
	private String datetime;
	private String img;
	private String thumbnail;
	private String html;
	/**
	 * Counts are kept as text, so sorting or adding them needs a parse first.
	 */
	private String responseCount;
	private String appraiseCount;
	/**
	 * A string, not a boolean; callers compare its text to tell goods entries apart.
	 */
	private String isGoods;

	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getTypeID() {
		return typeID;
	}
	public void setTypeID(String typeID) {
		this.typeID = typeID;
	}
	public String getThemeID() {
		return themeID;
	}
	public void setThemeID(String themeID) {
		this.themeID = themeID;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getSubtitle() {
		return subtitle;
	}
	public void setSubtitle(String subtitle) {
		this.subtitle = subtitle;
	}
	public String getDatetime() {
		return datetime;
	}
	public void setDatetime(String datetime) {
		this.datetime = datetime;
	}
	public String getImg() {
		return img;
	}
	public void setImg(String img) {
		this.img = img;
	}
	public String getThumbnail() {
		return thumbnail;
	}
	public void setThumbnail(String thumbnail) {
		this.thumbnail = thumbnail;
	}
	public String getHtml() {
		return html;
	}
	public void setHtml(String html) {
		this.html = html;
	}
	public String getResponseCount() {
		return responseCount;
	}
	public void setResponseCount(String responseCount) {
		this.responseCount = responseCount;
	}
	public void setAppraiseCount(String appraiseCount) {
		this.appraiseCount = appraiseCount;
	}
	public String getIsGoods() {
		return isGoods;
	}
	public void setIsGoods(String isGoods) {
		this.isGoods = isGoods;
	}
}
