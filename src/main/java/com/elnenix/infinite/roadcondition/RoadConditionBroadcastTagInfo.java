/*
 * Serializable id and tag pair, with plain getters and setters and no checks.
 */
package com.elnenix.infinite.roadcondition;

import java.io.Serializable;

public class RoadConditionBroadcastTagInfo implements Serializable {

	private String id;
	private String tag;

	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getTag() {
		return tag;
	}
	public void setTag(String tag) {
		this.tag = tag;
	}
}
