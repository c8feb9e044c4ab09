/*
 * Holds one home-page section: its name, the items for its image gallery (groupList) and the items
 * listed under it (childList). ParseHomePage fills all three, and HomePageAdapter reads them.
 */
package com.elnenix.infinite.homepage;

import java.util.ArrayList;

public class HomePageInfo {
	private String name;
	private ArrayList<HomepageListInfo> groupList;
	private ArrayList<HomepageListInfo> childList;
	
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	
	public ArrayList<HomepageListInfo> getGroupList() {
		return groupList;
	}
	public void setGroupList(ArrayList<HomepageListInfo> groupList) {
		this.groupList = groupList;
	}
	public ArrayList<HomepageListInfo> getChildList() {
		return childList;
	}
	public void setChildList(ArrayList<HomepageListInfo> childList) {
		this.childList = childList;
	}
	

}
