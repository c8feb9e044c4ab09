package com.elnenix.infinite.db;

import com.elnenix.infinite.roadlive.RoadConditionLiveInfo;

import java.util.Comparator;

/**
 * Orders live roads by their open count, most opened first.
 */
public class SortComparator implements Comparator<Object> {

	@Override
	public int compare(Object lhs, Object rhs) {
		return ((RoadConditionLiveInfo) rhs).getCount() - ((RoadConditionLiveInfo) lhs).getCount();
	}
}
