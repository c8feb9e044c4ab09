/*
 * Data holder for one live entry: id, title, picture address and stream addresses as Strings, plus
 * an int count. Nothing here checks or joins the addresses.
 */
package com.elnenix.infinite.roadlive;

public class RoadConditionLiveInfo {

	private String id;
	private String title;
	private String imgUrl;
	private String m3u8Url;
	private String rtspUrl;
	/**
	 * An int, so an unset count reads as 0, not null.
	 */
	private int count;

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
	public String getImgUrl() {
		return imgUrl;
	}
	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}
	public String getM3u8Url() {
		return m3u8Url;
	}
	public void setM3u8Url(String m3u8Url) {
		this.m3u8Url = m3u8Url;
	}
	public void setRtspUrl(String rtspUrl) {
		this.rtspUrl = rtspUrl;
	}
	public int getCount() {
		return count;
	}
	public void setCount(int count) {
		this.count = count;
	}
}
