/*
 * Read-only record of id, orgId, a beginDate and endDate pair and a discount, all Strings that
 * start empty and that this class never assigns.
 */
package com.melnoro.entity;

public class DiscountList {

	private String id = "";

	private String orgId = "";

	private String beginDate = "";

	private String endDate = "";

	private String discount = "";

	public String getId() {
		return id;
	}

	public String getOrgId() {
		return orgId;
	}

	public String getBeginDate() {
		return beginDate;
	}

	public String getEndDate() {
		return endDate;
	}

	public String getDiscount() {
		return discount;
	}
}
