/*
 * Pairs a createTime string with a list of PopularizeActivitiesItem; getTable returns that live
 * list, not a copy.
 */
package com.melnoro.entity;

import java.util.ArrayList;

public class PopularizeActivities {

	private String createTime = "";

	private ArrayList<PopularizeActivitiesItem> table = new ArrayList<PopularizeActivitiesItem>();

	public String getCreateTime() {
		return createTime;
	}

	public ArrayList<PopularizeActivitiesItem> getTable() {
		return table;
	}
}
