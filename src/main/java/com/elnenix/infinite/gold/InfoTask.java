package com.elnenix.infinite.gold;

/**
 * A task entry with id, job_name, score, html and done, all strings with getters and setters.
 * Nothing here parses score or reads done, so callers decide what those values mean.
 */
public class InfoTask {

	private String id;
	private String job_name;
	private String score;
	private String html;
	private String done;

	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getJob_name() {
		return job_name;
	}
	public void setJob_name(String job_name) {
		this.job_name = job_name;
	}
	public String getScore() {
		return score;
	}
	public void setScore(String score) {
		this.score = score;
	}
	public String getHtml() {
		return html;
	}
	public void setHtml(String html) {
		this.html = html;
	}
	public String getDone() {
		return done;
	}
	public void setDone(String done) {
		this.done = done;
	}
}
