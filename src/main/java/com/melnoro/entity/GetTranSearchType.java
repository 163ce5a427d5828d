/*
 * Pairs cOrgId, cName and cAmount text with a list of GetTranSearchTypeItem entries.
 */
package com.melnoro.entity;

import java.util.ArrayList;

public class GetTranSearchType {

	private String cOrgId = "";

	private String cName = "";

	private String cAmount = "";

	/**
	 * Starts as an empty list; getTable returns this same instance rather than a copy, so adding
	 * to the result changes the record.
	 */
	private ArrayList<GetTranSearchTypeItem> table = new ArrayList<GetTranSearchTypeItem>();

	public String getcOrgId() {
		return cOrgId;
	}

	public String getcName() {
		return cName;
	}

	public String getcAmount() {
		return cAmount;
	}

	public ArrayList<GetTranSearchTypeItem> getTable() {
		return table;
	}
}
