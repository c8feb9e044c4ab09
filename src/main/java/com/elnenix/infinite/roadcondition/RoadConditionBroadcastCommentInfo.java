/*
 * Holds one comment on a road-condition broadcast. Serializable because RoadConditionBroadcastInfo
 * is Serializable and keeps a list of these; a non-serializable element would make serializing the
 * parent fail.
 */
package com.elnenix.infinite.roadcondition;

import java.io.Serializable;

public class RoadConditionBroadcastCommentInfo implements Serializable {

	private String id;
	private String user;
	private String reply_user;
	private String comment;

	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getUser() {
		return user;
	}
	public void setUser(String user) {
		this.user = user;
	}
	public String getReply_user() {
		return reply_user;
	}
	public void setReply_user(String reply_user) {
		this.reply_user = reply_user;
	}
	public String getComment() {
		return comment;
	}
	public void setComment(String comment) {
		this.comment = comment;
	}
}
