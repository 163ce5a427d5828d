/*
 * Holds orgId and fullName, which no method here assigns, plus a selected flag that callers can
 * flip through setSelected.
 */
package com.melnoro.entity;

public class BranchOrgId {

	private String orgId = "";

	private String fullName = "";

	private boolean selected = false;

	public String getOrgId() {
		return orgId;
	}

	public String getFullName() {
		return fullName;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}
}
