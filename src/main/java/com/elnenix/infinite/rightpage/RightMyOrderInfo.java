/*
 * Holds one order: its trade number, a price string and the list of goods in it.
 */
package com.elnenix.infinite.rightpage;

import com.elnenix.infinite.findcheap.FindCheapCartInfo;
import java.util.List;

/**
 * One order, filled by Gson (ParseRightPage.getMyOrderList): the field names are the JSON keys.
 */
public class RightMyOrderInfo {

	private String out_trade_no;
	private String price;
	/**
	 * Stays null until it is set; there is no empty default.
	 */
	private List<FindCheapCartInfo> list;

	public String getOut_trade_no() {
		return out_trade_no;
	}
	public void setOut_trade_no(String out_trade_no) {
		this.out_trade_no = out_trade_no;
	}
	public String getPrice() {
		return price;
	}
	public void setPrice(String price) {
		this.price = price;
	}
	public List<FindCheapCartInfo> getList() {
		return list;
	}
	public void setList(List<FindCheapCartInfo> list) {
		this.list = list;
	}
}
