package com.elnenix.infinite.gold;

/**
 * Holds one gold-store entry with all fields as strings: id, name, score, image and thumbnail
 * paths, deadtime, rule and explaination text. GoldStoreHistoryAdapter shows the name, score and
 * deadtime. No field is parsed or checked here, so score stays text.
 */
public class GoldStoreListInfo {

	private String id;
	private String name;
	private String score;
	private String img;
	private String thumbnail;
	private String deadtime;
	private String rule;
	private String explaination;

	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getScore() {
		return score;
	}
	public void setScore(String score) {
		this.score = score;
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
	public String getDeadtime() {
		return deadtime;
	}
	public void setDeadtime(String deadtime) {
		this.deadtime = deadtime;
	}
	public String getRule() {
		return rule;
	}
	public void setRule(String rule) {
		this.rule = rule;
	}
	public String getExplaination() {
		return explaination;
	}
	public void setExplaination(String explaination) {
		this.explaination = explaination;
	}
}
