package com.elnenix.infinite.gossip;

import com.elnenix.infinite.roadcondition.RoadConditionBroadcastInfo;
import java.util.ArrayList;
import java.util.List;

/**
 * Holds count and sum strings plus a list of RoadConditionBroadcastInfo entries. The list starts
 * as an empty ArrayList, so getList returns non-null unless setList is given null.
 */
public class GossipPrizeInfo {

	private String count;
	private String sum;
	private List<RoadConditionBroadcastInfo> list = new ArrayList<RoadConditionBroadcastInfo>();

	public String getCount() {
		return count;
	}
	public void setCount(String count) {
		this.count = count;
	}
	public String getSum() {
		return sum;
	}
	public void setSum(String sum) {
		this.sum = sum;
	}
	public List<RoadConditionBroadcastInfo> getList() {
		return list;
	}
	public void setList(List<RoadConditionBroadcastInfo> list) {
		this.list = list;
	}
}
