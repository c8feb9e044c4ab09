/*
 * Plain record of a user's thumbnail, experience, score, level and level name, all held as strings
 * with getters and setters and no logic.
 */
package com.elnenix.infinite.rightpage;

public class InfoUserRight {

	private String thumbnail;
	private String expericence;
	private String score;
	/**
	 * level and level_name are separate strings; nothing here keeps them consistent with each
	 * other.
	 */
	private String level;
	private String level_name;

	public String getThumbnail() {
		return thumbnail;
	}
	public void setThumbnail(String thumbnail) {
		this.thumbnail = thumbnail;
	}
	public String getExpericence() {
		return expericence;
	}
	public void setExpericence(String expericence) {
		this.expericence = expericence;
	}
	public String getScore() {
		return score;
	}
	public void setScore(String score) {
		this.score = score;
	}
	public String getLevel() {
		return level;
	}
	public void setLevel(String level) {
		this.level = level;
	}
	public String getLevel_name() {
		return level_name;
	}
	public void setLevel_name(String level_name) {
		this.level_name = level_name;
	}
}
