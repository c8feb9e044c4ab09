/*
 * Plain data holder for one app entry: eight String fields, each with a getter and setter, and no
 * logic or checks. Fields stay null until set.
 */
package com.elnenix.infinite.rightpage;

public class SettingAppInfo {

	private String id;
	private String appName;
	private String img;
	private String thumbnail;
	private String briefs;
	private String download_link;
	private String html;
	/**
	 * Kept as text, not a number, so callers must parse it before counting or comparing.
	 */
	private String hits;

	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getAppName() {
		return appName;
	}
	public void setAppName(String appName) {
		this.appName = appName;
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
	public String getBriefs() {
		return briefs;
	}
	public void setBriefs(String briefs) {
		this.briefs = briefs;
	}
	public String getDownload_link() {
		return download_link;
	}
	public void setDownload_link(String download_link) {
		this.download_link = download_link;
	}
	public String getHtml() {
		return html;
	}
	public void setHtml(String html) {
		this.html = html;
	}
	public String getHits() {
		return hits;
	}
	public void setHits(String hits) {
		this.hits = hits;
	}
}
