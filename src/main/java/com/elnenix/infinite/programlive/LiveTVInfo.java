/*
 * A serializable record of one live channel as filled by ParseTVLive: text fields copied from the
 * JSON item plus two values that the parser sets itself. debugger holds "noplay" or "isplay" and
 * tells LiveTVAdapter which button to show; debugger_channel records whether the item came from a
 * "tv" or "broadcast" list. Every field has a plain getter and setter, and play is a separate
 * boolean flag.
 */
package com.elnenix.infinite.programlive;

import java.io.Serializable;

public class LiveTVInfo implements Serializable {
	String kind;
	String kind_name;
	String chief_logo;
	String link;
	String iphone_link;
	String html;
	String advertisement;
	/**
	 * Set to "noplay" for every parsed item; LiveTVAdapter compares it with "noplay" and "isplay".
	 */
	String debugger;
	/**
	 * "tv" or "broadcast" as passed to the parser; stays null for any other value.
	 */
	String debugger_channel;
	/**
	 * Only items parsed with "tv" get hd_link and compatibility_link; for other channels both stay
	 * null.
	 */
	String hd_link;
	String compatibility_link;
	/**
	 * Unlike the other fields it is private, so it is reachable only through isPlay and setPlay.
	 */
	private boolean play;
	public String getIphone_link() {
		return iphone_link;
	}
	public void setIphone_link(String iphone_link) {
		this.iphone_link = iphone_link;
	}
	public String getDebugger() {
		return debugger;
	}
	public void setDebugger(String debugger) {
		this.debugger = debugger;
	}
	public String getKind() {
		return kind;
	}
	public void setKind(String kind) {
		this.kind = kind;
	}
	public String getKind_name() {
		return kind_name;
	}
	public void setKind_name(String kind_name) {
		this.kind_name = kind_name;
	}
	public String getChief_logo() {
		return chief_logo;
	}
	public void setChief_logo(String chief_logo) {
		this.chief_logo = chief_logo;
	}
	public String getLink() {
		return link;
	}
	public void setLink(String link) {
		this.link = link;
	}
	public String getHtml() {
		return html;
	}
	public void setHtml(String html) {
		this.html = html;
	}
	public String getAdvertisement() {
		return advertisement;
	}
	public void setAdvertisement(String advertisement) {
		this.advertisement = advertisement;
	}
	public String getDebugger_channel() {
		return debugger_channel;
	}
	public void setDebugger_channel(String debugger_channel) {
		this.debugger_channel = debugger_channel;
	}
	public String getHd_link() {
		return hd_link;
	}
	public void setHd_link(String sdLink) {
		this.hd_link = sdLink;
	}
	public String getCompatibility_link() {
		return compatibility_link;
	}
	public void setCompatibility_link(String compatibility_link) {
		this.compatibility_link = compatibility_link;
	}
	public boolean isPlay() {
		return play;
	}
	public void setPlay(boolean play) {
		this.play = play;
	}
}
