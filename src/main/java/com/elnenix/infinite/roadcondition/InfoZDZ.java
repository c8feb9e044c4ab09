/*
 * Plain data holder for one entry shown by ZDZListViewAdapter, which reads its title and source;
 * all five fields are Strings that stay null until set.
 */
package com.elnenix.infinite.roadcondition;

public class InfoZDZ {

	private String id;
	private String title;
	private String html;
	private String mark;
	private String source;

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
	public String getHtml() {
		return html;
	}
	public void setHtml(String html) {
		this.html = html;
	}
	public void setMark(String mark) {
		this.mark = mark;
	}
	public String getSource() {
		return source;
	}
	public void setSource(String source) {
		this.source = source;
	}
}
