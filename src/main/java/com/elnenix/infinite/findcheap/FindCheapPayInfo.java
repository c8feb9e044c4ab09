package com.elnenix.infinite.findcheap;

/**
 * Holds four strings (status, MERID, statusString and out_trade_no) as received, with only getters
 * and setters and no checks.
 */
public class FindCheapPayInfo {

	private String status;
	private String MERID;
	private String statusString;
	private String out_trade_no;

	public String getStatus() {
		return status;
	}
	public void setStatus(String status) {
		this.status = status;
	}
	public String getMERID() {
		return MERID;
	}
	public void setMERID(String MERID) {
		this.MERID = MERID;
	}
	public String getStatusString() {
		return statusString;
	}
	public void setStatusString(String statusString) {
		this.statusString = statusString;
	}
	public String getOut_trade_no() {
		return out_trade_no;
	}
	public void setOut_trade_no(String out_trade_no) {
		this.out_trade_no = out_trade_no;
	}
}
