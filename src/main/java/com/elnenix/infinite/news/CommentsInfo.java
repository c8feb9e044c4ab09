/*
 * Pairs one CommentInfo with a list of further CommentInfo objects; NewsCommentDetail copies the
 * single entry's comment text when a row is tapped.
 */
package com.elnenix.infinite.news;

import java.util.ArrayList;

public class CommentsInfo {
	CommentInfo commentInfo;
	
	
	ArrayList<CommentInfo> list;


	public CommentInfo getCommentInfo() {
		return commentInfo;
	}

	public void setCommentInfo(CommentInfo commentInfo) {
		this.commentInfo = commentInfo;
	}

	public ArrayList<CommentInfo> getList() {
		return list;
	}

	public void setList(ArrayList<CommentInfo> list) {
		this.list = list;
	}
	
	
}
