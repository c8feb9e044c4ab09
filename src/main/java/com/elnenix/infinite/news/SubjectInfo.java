/*
 * Holds one subject entry as ten String fields with plain getters and setters, as
 * parseSubjectDetail fills it from JSON. No value is checked or converted, so ids, counts and the
 * questionnaire flag stay as the text read.
 */
package com.elnenix.infinite.news;

public class SubjectInfo {

	/**
	 * The fields are package-private, so code in the same package can set them without the
	 * setters.
	 */
	String id;
	String title;
	String subtitle;
	String cover_img;
	String news_url;
	String date_time;
	/**
	 * parseSubjectDetail sets this to "0" for each entry it builds.
	 */
	String read;
	String appraiseCount;
	String responseCount;
	String is_questionnaire;
	
	public String getResponseCount() {
		return responseCount;
	}
	public void setResponseCount(String responseCount) {
		this.responseCount = responseCount;
	}
	public String getAppraiseCount() {
		return appraiseCount;
	}
	public void setAppraiseCount(String appraiseCount) {
		this.appraiseCount = appraiseCount;
	}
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
	public String getCover_img() {
		return cover_img;
	}
	public void setCover_img(String coverImg) {
		cover_img = coverImg;
	}
	public String getNews_url() {
		return news_url;
	}
	public void setNews_url(String newsUrl) {
		news_url = newsUrl;
	}
	public String getDate_time() {
		return date_time;
	}
	public void setDate_time(String dateTime) {
		date_time = dateTime;
	}
	public String getRead() {
		return read;
	}
	public void setRead(String read) {
		this.read = read;
	}
	public String getIs_questionnaire() {
		return is_questionnaire;
	}
	public void setIs_questionnaire(String is_questionnaire) {
		this.is_questionnaire = is_questionnaire;
	}
}
