/*
 * Pairs a title with a list of strings.
 */
package com.elnenix.infinite.paradise;

import java.util.ArrayList;

public class InfoGamePro {

	private String title;
	/**
	 * Starts as an empty list, so getList returns non-null unless setList is given null.
	 */
	private ArrayList<String> list = new ArrayList<String>();

	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public ArrayList<String> getList() {
		return list;
	}
	public void setList(ArrayList<String> list) {
		this.list = list;
	}
}
