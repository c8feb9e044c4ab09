/*
 * Holds one road-condition broadcast post together with its comments. Every scalar field, datetime
 * and hits included, is a String, so parsing is left to callers. Serializing works only because
 * ArrayList and RoadConditionBroadcastCommentInfo are serializable too.
 */
package com.elnenix.infinite.roadcondition;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class RoadConditionBroadcastInfo implements Serializable {

	private String id;
	private String editor;
	private String cover;
	private String img;
	private String thumbnail;
	private String datetime;
	private String themeName;
	private String content;
	private String hits;
	/**
	 * Starts as an empty list rather than null, so callers can iterate or add comments before
	 * setList is ever called.
	 */
	private List<RoadConditionBroadcastCommentInfo> list = new ArrayList<RoadConditionBroadcastCommentInfo>();

	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getEditor() {
		return editor;
	}
	public void setEditor(String editor) {
		this.editor = editor;
	}
	public String getCover() {
		return cover;
	}
	public void setCover(String cover) {
		this.cover = cover;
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
	public String getDatetime() {
		return datetime;
	}
	public void setDatetime(String datetime) {
		this.datetime = datetime;
	}
	public String getThemeName() {
		return themeName;
	}
	public void setThemeName(String themeName) {
		this.themeName = themeName;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public String getHits() {
		return hits;
	}
	public void setHits(String hits) {
		this.hits = hits;
	}
	/**
	 * Returns the live list, not a copy, so changes made by the caller change this object.
	 */
	public List<RoadConditionBroadcastCommentInfo> getList() {
		return list;
	}
	/**
	 * Stores the given reference as is; passing null makes getList return null.
	 */
	public void setList(List<RoadConditionBroadcastCommentInfo> list) {
		this.list = list;
	}
}
