/*
 * Carries one comment record as plain text fields with no logic. NewsCommentAdapter reads the
 * user, datetime, comment and avatar of a top-level comment and of each of its replies.
 */
package com.elnenix.infinite.news;

public class CommentInfo {

	private String comment_id;
	private String news_id;
	private String user;
	private String comment;
	/**
	 * Kept as text and shown exactly as received; nothing here parses or checks its format.
	 */
	private String datetime;
	private String id;
	private String typeID;
	private String cid;
	private String prev_comment_id;
	private String checked;
	private String checker;
	private String check_datetime;
	/**
	 * A path, not a full URL: NewsCommentAdapter appends it to the comments host, and keeps the
	 * default avatar when it is null or empty.
	 */
	private String avatar;

	public void setComment_id(String comment_id) {
		this.comment_id = comment_id;
	}
	public String getNews_id() {
		return news_id;
	}
	public void setNews_id(String news_id) {
		this.news_id = news_id;
	}
	public String getUser() {
		return user;
	}
	public void setUser(String user) {
		this.user = user;
	}
	public String getComment() {
		return comment;
	}
	public void setComment(String comment) {
		this.comment = comment;
	}
	public String getDatetime() {
		return datetime;
	}
	public void setDatetime(String datetime) {
		this.datetime = datetime;
	}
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
	public void setCid(String cid) {
		this.cid = cid;
	}
	public void setPrev_comment_id(String prev_comment_id) {
		this.prev_comment_id = prev_comment_id;
	}
	public void setChecked(String checked) {
		this.checked = checked;
	}
	public void setChecker(String checker) {
		this.checker = checker;
	}
	public void setCheck_datetime(String check_datetime) {
		this.check_datetime = check_datetime;
	}
	public String getAvatar() {
		return avatar;
	}
	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}
}
