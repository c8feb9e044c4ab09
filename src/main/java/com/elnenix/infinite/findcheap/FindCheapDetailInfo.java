/*
 * Holds one goods detail: title, HTML body, two prices and a list of image entries. Every field
 * except attachment has a setter; attachment stays null unless the parser fills it.
 */
package com.elnenix.infinite.findcheap;

import java.util.ArrayList;

/**
 * Goods detail, filled by Gson (ParseFindCheap.getGoodsDetail): the field names are the JSON keys.
 */
public class FindCheapDetailInfo {

	private String id;
	private String title;
	private String html;
	private double price;
	/**
	 * Kept beside price as a second plain double; nothing here relates the two values.
	 */
	private double price_normal;
	private ArrayList<FindCheapDetailImgInfo> attachment;

	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getHtml() {
		return html;
	}
	public void setHtml(String html) {
		this.html = html;
	}
	public double getPrice() {
		return price;
	}
	public void setPrice(double price) {
		this.price = price;
	}
	public double getPrice_normal() {
		return price_normal;
	}
	public void setPrice_normal(double price_normal) {
		this.price_normal = price_normal;
	}
	public ArrayList<FindCheapDetailImgInfo> getAttachment() {
		return attachment;
	}

	/**
	 * One image entry. It is static so it can be created without an enclosing FindCheapDetailInfo
	 * instance.
	 */
	public static class FindCheapDetailImgInfo {

		private String img;

		public String getImg() {
			return img;
		}
		public void setImg(String img) {
			this.img = img;
		}
	}
}
