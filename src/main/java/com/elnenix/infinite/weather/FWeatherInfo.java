/*
 * A plain holder of five strings for one forecast entry. Each getter returns what its setter last
 * stored, or null if that field was never set; there are no checks or conversions.
 */
package com.elnenix.infinite.weather;

public class FWeatherInfo {

	private String weather;
	private String temp;
	private String week;
	private String img;
	private String date;

	public String getWeather() {
		return weather;
	}
	public void setWeather(String weather) {
		this.weather = weather;
	}
	public String getTemp() {
		return temp;
	}
	public void setTemp(String temp) {
		this.temp = temp;
	}
	public String getWeek() {
		return week;
	}
	public void setWeek(String week) {
		this.week = week;
	}
	public String getImg() {
		return img;
	}
	public void setImg(String img) {
		this.img = img;
	}
	public String getDate() {
		return date;
	}
	public void setDate(String date) {
		this.date = date;
	}
}
