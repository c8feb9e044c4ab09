package com.elnenix.infinite;

/**
 * Reply to an action that may earn points; action is "true" when points were given.
 */
public class ActionInfo {

	private String action;
	private String experience;
	private String score;
	private String message;

	public String getAction() {
		return action;
	}

	public void setAction(String action) {
		this.action = action;
	}

	public String getExperience() {
		return experience;
	}

	public void setExperience(String experience) {
		this.experience = experience;
	}

	public String getScore() {
		return score;
	}

	public void setScore(String score) {
		this.score = score;
	}

	public void setMessage(String message) {
		this.message = message;
	}
}
