/*
 * Holds schemeID and schemeName as read-only text, an isEnable string that setIsEnable can
 * replace, and a list of SysSchemeCardItem that getTable returns without copying.
 */
package com.melnoro.entity;

import java.util.ArrayList;

public class SysSchemeCard {

	private String schemeID = "";

	private String schemeName = "";

	private String isEnable = "";

	private ArrayList<SysSchemeCardItem> table = new ArrayList<SysSchemeCardItem>();

	public String getSchemeID() {
		return schemeID;
	}

	public String getSchemeName() {
		return schemeName;
	}

	public String getIsEnable() {
		return isEnable;
	}

	public void setIsEnable(String isEnable) {
		this.isEnable = isEnable;
	}

	public ArrayList<SysSchemeCardItem> getTable() {
		return table;
	}
}
