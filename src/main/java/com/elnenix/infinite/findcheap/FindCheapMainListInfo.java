/*
 * Holds one goods entry: its ids, title and subtitle, two image paths, an HTML body, a date
 * string, a type label, a discount, an hour value and two prices. No field is checked or converted
 * here.
 */
package com.elnenix.infinite.findcheap;

/**
 * One goods item. Gson fills it too (ParseFindCheap.getGoodsList), so the field names are the JSON keys.
 */
public class FindCheapMainListInfo {

	private String id;
	private String typeID;
	private String title;
	private String subtitle;
	private String thumbnail;
	/**
	 * A host-relative path; FindCheapMainHeader2Adapter prefixes it with the server host before
	 * loading.
	 */
	private String img;
	private String html;
	/**
	 * Kept as text; nothing here parses it into a date.
	 */
	private String datetime;
	/**
	 * FindCheapMainHeader2Adapter shows this as the category name.
	 */
	private String type;
	/**
	 * A string, not a number, so any arithmetic on it needs a parse first.
	 */
	private String discount;
	private double hour;
	/**
	 * Plain doubles, so sums of prices can pick up floating-point rounding.
	 */
	private double price;
	private double price_normal;

	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getTypeID() {
		return typeID;
	}
	public void setTypeID(String typeID) {
		this.typeID = typeID;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getSubtitle() {
		return subtitle;
	}
	public void setSubtitle(String subtitle) {
		this.subtitle = subtitle;
	}
	public String getThumbnail() {
		return thumbnail;
	}
	public void setThumbnail(String thumbnail) {
		this.thumbnail = thumbnail;
	}
	public String getImg() {
		return img;
	}
	public void setImg(String img) {
		this.img = img;
	}
	public String getHtml() {
		return html;
	}
	public void setHtml(String html) {
		this.html = html;
	}
	public String getDatetime() {
		return datetime;
	}
	public void setDatetime(String datetime) {
		this.datetime = datetime;
	}
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	public String getDiscount() {
		return discount;
	}
	public void setDiscount(String discount) {
		this.discount = discount;
	}
	public double getHour() {
		return hour;
	}
	public void setHour(double hour) {
		this.hour = hour;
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
}
