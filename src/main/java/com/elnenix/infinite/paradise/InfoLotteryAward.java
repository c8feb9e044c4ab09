/*
 * Holds one lottery win record: a date string and the text of the award.
 */
package com.elnenix.infinite.paradise;

public class InfoLotteryAward {
	String date;
	String award_info;
	public String getAward_info() {
		return award_info;
	}
	public void setAward_info(String award_info) {
		this.award_info = award_info;
	}
	public String getDate() {
		return date;
	}
	public void setDate(String date) {
		this.date = date;
	}
	 
}
