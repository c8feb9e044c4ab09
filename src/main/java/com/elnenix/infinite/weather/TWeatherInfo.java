/*
 * A mutable holder of fifteen string fields about the weather and the day. Every accessor reads or
 * writes exactly one field with no checks, conversion or defaults, so any field that was never set
 * stays null. Names such as WD, WS, yi and ji are used as they stand, both in the fields and in
 * their accessors.
 */
package com.elnenix.infinite.weather;

public class TWeatherInfo {

	private String img;
	private String jstemp;
	private String temp;
	private String pm;
	private String weather;
	private String humidity;
	private String WD;
	private String WS;
	private String suggest;
	private String time;
	private String lunar;
	private String yi;
	private String ji;
	private String date;
	private String week;

	public String getImg() {
		return img;
	}
	public void setImg(String img) {
		this.img = img;
	}
	public String getJstemp() {
		return jstemp;
	}
	public void setJstemp(String jstemp) {
		this.jstemp = jstemp;
	}
	public String getTemp() {
		return temp;
	}
	public void setTemp(String temp) {
		this.temp = temp;
	}
	public String getPm() {
		return pm;
	}
	public void setPm(String pm) {
		this.pm = pm;
	}
	public String getWeather() {
		return weather;
	}
	public void setWeather(String weather) {
		this.weather = weather;
	}
	public String getHumidity() {
		return humidity;
	}
	public void setHumidity(String humidity) {
		this.humidity = humidity;
	}
	public String getWD() {
		return WD;
	}
	/**
	 * The parameter has the same name as the field, so this.WD is needed; without it the setter
	 * would assign the parameter to itself and leave the field unchanged.
	 */
	public void setWD(String WD) {
		this.WD = WD;
	}
	public String getWS() {
		return WS;
	}
	public void setWS(String WS) {
		this.WS = WS;
	}
	public void setSuggest(String suggest) {
		this.suggest = suggest;
	}
	public String getTime() {
		return time;
	}
	public void setTime(String time) {
		this.time = time;
	}
	public String getLunar() {
		return lunar;
	}
	public void setLunar(String lunar) {
		this.lunar = lunar;
	}
	public String getYi() {
		return yi;
	}
	public void setYi(String yi) {
		this.yi = yi;
	}
	public String getJi() {
		return ji;
	}
	public void setJi(String ji) {
		this.ji = ji;
	}
	public String getDate() {
		return date;
	}
	public void setDate(String date) {
		this.date = date;
	}
	public String getWeek() {
		return week;
	}
	public void setWeek(String week) {
		this.week = week;
	}
}
