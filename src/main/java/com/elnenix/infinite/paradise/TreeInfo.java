/*
 * Plain record of seven string fields. The level and both love counts are also strings, so any
 * reader doing arithmetic on them must parse them first.
 */
package com.elnenix.infinite.paradise;

public class TreeInfo {

	private String treeName;
	private String treeLevel;
	private String loveTotal;
	private String loveNow;
	private String treeDes;
	/**
	 * treeImg and treeUrl are returned exactly as set; no host prefix is added here.
	 */
	private String treeImg;
	private String treeUrl;

	public void setTreeName(String treeName) {
		this.treeName = treeName;
	}
	public String getTreeLevel() {
		return treeLevel;
	}
	public void setTreeLevel(String treeLevel) {
		this.treeLevel = treeLevel;
	}
	public String getLoveTotal() {
		return loveTotal;
	}
	public void setLoveTotal(String loveTotal) {
		this.loveTotal = loveTotal;
	}
	public String getLoveNow() {
		return loveNow;
	}
	public void setLoveNow(String loveNow) {
		this.loveNow = loveNow;
	}
	public void setTreeDes(String treeDes) {
		this.treeDes = treeDes;
	}
	public String getTreeImg() {
		return treeImg;
	}
	public void setTreeImg(String treeImg) {
		this.treeImg = treeImg;
	}
	public String getTreeUrl() {
		return treeUrl;
	}
	public void setTreeUrl(String treeUrl) {
		this.treeUrl = treeUrl;
	}
}
