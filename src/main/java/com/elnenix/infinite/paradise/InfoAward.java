/*
 * Holds one turntable prize: its action, its award text and the start and end angles of its
 * sector, all kept as strings.
 */
package com.elnenix.infinite.paradise;

/*
 * 转盘奖项信息
 */
public class InfoAward {
	String action;
	String award;
	/**
	 * The angles stay strings here; any caller that does arithmetic on them has to parse them
	 * itself.
	 */
	String angle_start;
	String angle_end;
	public String getAction() {
		return action;
	}
	public void setAction(String action) {
		this.action = action;
	}
	public String getAward() {
		return award;
	}
	public void setAward(String award) {
		this.award = award;
	}
	public String getAngle_start() {
		return angle_start;
	}
	public void setAngle_start(String angle_start) {
		this.angle_start = angle_start;
	}
	public String getAngle_end() {
		return angle_end;
	}
	public void setAngle_end(String angle_end) {
		this.angle_end = angle_end;
	}
	
	
}
