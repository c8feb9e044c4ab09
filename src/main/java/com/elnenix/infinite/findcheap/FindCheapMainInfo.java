package com.elnenix.infinite.findcheap;

import java.util.ArrayList;

/**
 * Pairs one picture path and an int location with a list of goods items; it has only getters and
 * setters, and no logic.
 */
public class FindCheapMainInfo {

	private String img;
	private int location;
	private ArrayList<FindCheapMainListInfo> list;

	public String getImg() {
		return img;
	}
	public void setImg(String img) {
		this.img = img;
	}
	public int getLocation() {
		return location;
	}
	public void setLocation(int location) {
		this.location = location;
	}
	public ArrayList<FindCheapMainListInfo> getList() {
		return list;
	}
	public void setList(ArrayList<FindCheapMainListInfo> list) {
		this.list = list;
	}
}
