/*
 * Groups groupType and title text with a list of Transcation_item rows; getTable returns that same
 * list, so changes made through it stay in the record.
 */
package com.melnoro.entity;

import java.util.ArrayList;

public class Transaction {

	private String groupType = "";

	private String title = "";

	private ArrayList<Transcation_item> table = new ArrayList<Transcation_item>();

	public String getGroupType() {
		return groupType;
	}

	public String getTitle() {
		return title;
	}

	public ArrayList<Transcation_item> getTable() {
		return table;
	}
}
