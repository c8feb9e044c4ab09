/*
 * Holds a single tn string with a getter and a setter.
 */
package com.elnenix.infinite.findcheap;

public class YinLianInfo {

	String tn;

	public String getTn() {
		return tn;
	}

	public void setTn(String tn) {
		this.tn = tn;
	}
}
