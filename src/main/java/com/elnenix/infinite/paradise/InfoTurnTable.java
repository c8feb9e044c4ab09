/*
 * Holds two text values, an update time and a lottery image; only the image has a getter.
 */
package com.elnenix.infinite.paradise;

public class InfoTurnTable {

	private String updateTime;
	private String lotteryImg;

	public void setUpdateTime(String updateTime) {
		this.updateTime = updateTime;
	}
	public String getLotteryImg() {
		return lotteryImg;
	}
	public void setLotteryImg(String lotteryImg) {
		this.lotteryImg = lotteryImg;
	}
}
