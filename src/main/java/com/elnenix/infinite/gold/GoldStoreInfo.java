/*
 * Holds parsed store data: the user's coin score as text, one item, and a list of items. Each
 * field has a plain getter and setter and is package-visible.
 */
package com.elnenix.infinite.gold;

import java.util.ArrayList;

/**
 * 金币商城数据：金币数与商品列表
 * 
 */
public class GoldStoreInfo {

	String score;

	GoldStoreListInfo info;

	ArrayList<GoldStoreListInfo> list;

	public String getScore() {
		return score;
	}

	public void setScore(String score) {
		this.score = score;
	}

	public GoldStoreListInfo getInfo() {
		return info;
	}

	public void setInfo(GoldStoreListInfo info) {
		this.info = info;
	}

	public ArrayList<GoldStoreListInfo> getList() {
		return list;
	}

	public void setList(ArrayList<GoldStoreListInfo> list) {
		this.list = list;
	}
}
