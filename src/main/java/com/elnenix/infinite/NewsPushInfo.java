/*
 * Holds one pushed news item as plain strings, set and read through its accessors; nothing is
 * checked or converted, so ids and the response count stay text exactly as given, and an unset
 * field reads as null.
 */
package com.elnenix.infinite;

/**
 * One pushed news item.
 */
public class NewsPushInfo {

	/**
	 * The underscored name carries into its accessors, getNews_id and setNews_id.
	 */
	private String news_id;
	private String typeID;
	private String themeID;
	private String title;
	private String subtitle;
	private String url;
	private String responseCount;

	public String getNews_id() {
		return news_id;
	}

	public void setNews_id(String news_id) {
		this.news_id = news_id;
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

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getResponseCount() {
		return responseCount;
	}

	public void setResponseCount(String responseCount) {
		this.responseCount = responseCount;
	}
}
