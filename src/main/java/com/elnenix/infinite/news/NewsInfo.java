/*
 * Plain data record for a news item, with all fields held as strings. The adapters and
 * RightPushActivity read it to fill rows and the extras of the news page intent.
 */
package com.elnenix.infinite.news;

/**
 * One news item. Also stored by DbUtils (ChengQing screens): the field id is the key.
 */
public class NewsInfo {

	private String id;
	private String title;
	private String subtitle;
	private String time;
	private String datetime;
	/**
	 * A path, not a full URL. In NewsListViewAdapter a null or empty value hides the row's picture
	 * frame.
	 */
	private String imgUrl;
	private String link;
	private String appraiseCount;
	private String responseCount;
	/**
	 * Only the exact string "1" marks the news as read and gives it a grey title; null or any
	 * other value counts as unread.
	 */
	private String read;
	/**
	 * Passed to the news page under the key "typeID".
	 */
	private String type;

	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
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
	public String getTime() {
		return time;
	}
	public void setTime(String time) {
		this.time = time;
	}
	public String getDatetime() {
		return datetime;
	}
	public void setDatetime(String datetime) {
		this.datetime = datetime;
	}
	public String getImgUrl() {
		return imgUrl;
	}
	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}
	public String getLink() {
		return link;
	}
	public void setLink(String link) {
		this.link = link;
	}
	public void setAppraiseCount(String appraiseCount) {
		this.appraiseCount = appraiseCount;
	}
	public String getResponseCount() {
		return responseCount;
	}
	public void setResponseCount(String responseCount) {
		this.responseCount = responseCount;
	}
	public String getRead() {
		return read;
	}
	public void setRead(String read) {
		this.read = read;
	}
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
}
