/*
 * Holds a name, logo and flow string plus a play flag.
 */
package com.elnenix.infinite.programlive;

public class LiveBCInfo {

	private String name;
	private String logo;
	private String flow;
	/**
	 * A primitive boolean, so it stays false until setPlay(true) is called.
	 */
	private boolean play;

	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getLogo() {
		return logo;
	}
	public void setLogo(String logo) {
		this.logo = logo;
	}
	public String getFlow() {
		return flow;
	}
	public void setFlow(String flow) {
		this.flow = flow;
	}
	public boolean isPlay() {
		return play;
	}
	public void setPlay(boolean play) {
		this.play = play;
	}
}
