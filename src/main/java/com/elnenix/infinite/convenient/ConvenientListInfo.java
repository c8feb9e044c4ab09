/*
 * Holds one list entry: a name, a second text, an availability value and an entry value, all as
 * strings, plus an int icon; values are stored and returned exactly as set.
 */
package com.elnenix.infinite.convenient;

public class ConvenientListInfo {

	private String name;
	private String namedes;
	private String available;
	private String entry;
	/**
	 * Zero until set, since it is a primitive int.
	 */
	private int icon;

	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getNamedes() {
		return namedes;
	}
	public void setNamedes(String namedes) {
		this.namedes = namedes;
	}
	public String getAvailable() {
		return available;
	}
	public void setAvailable(String available) {
		this.available = available;
	}
	public String getEntry() {
		return entry;
	}
	public void setEntry(String entry) {
		this.entry = entry;
	}
	public int getIcon() {
		return icon;
	}
	public void setIcon(int icon) {
		this.icon = icon;
	}
}
