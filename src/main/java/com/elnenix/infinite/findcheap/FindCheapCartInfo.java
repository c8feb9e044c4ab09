package com.elnenix.infinite.findcheap;

import java.io.Serializable;

/**
 * One cart row, stored by DbUtils with the goods id as the key; the order list items
 * (RightMyOrderInfo) have the same shape.
 */
public class FindCheapCartInfo implements Serializable {

	/**
	 * Serializable so a single row, or an ArrayList of rows, can travel as the "info" or "list"
	 * extra to FindCheapPayActivity.
	 */
	private String id;
	private String name;
	/**
	 * Quantity; the pay screen's minus button stops at 1, and the total is this times price.
	 */
	private int number;
	private String imgurl;
	private double price;
	private boolean checked;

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
	public int getNumber() {
		return number;
	}
	public void setNumber(int number) {
		this.number = number;
	}
	public String getImgurl() {
		return imgurl;
	}
	public void setImgurl(String imgurl) {
		this.imgurl = imgurl;
	}
	public double getPrice() {
		return price;
	}
	public void setPrice(double price) {
		this.price = price;
	}
	public boolean isChecked() {
		return checked;
	}
	public void setChecked(boolean checked) {
		this.checked = checked;
	}
}
