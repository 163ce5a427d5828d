/*
 * Holds a type string and a list of StoreActivitiesItem rows, both initialised so the getters
 * return non-null until a setter passes null.
 */
package com.melnoro.entity;

import java.util.ArrayList;

public class StoreActivities {
	
	private String etype = "";
	
	private ArrayList<StoreActivitiesItem> table = new ArrayList<StoreActivitiesItem>();

	public String getEtype() {
		return etype;
	}

	public void setEtype(String etype) {
		this.etype = etype;
	}

	public ArrayList<StoreActivitiesItem> getTable() {
		return table;
	}

	public void setTable(ArrayList<StoreActivitiesItem> table) {
		this.table = table;
	}
}
