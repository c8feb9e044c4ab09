package com.elnenix.infinite.gold;

/**
 * Holds a res code and a message as strings, with getters and setters and no logic.
 */
public class GoldStoreExchangeInfo {

	private String res;
	private String message;

	public String getRes() {
		return res;
	}
	public void setRes(String res) {
		this.res = res;
	}
	public String getMessage() {
		return message;
	}
	public void setMessage(String message) {
		this.message = message;
	}
}
