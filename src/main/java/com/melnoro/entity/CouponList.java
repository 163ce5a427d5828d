/*
 * Read-only record of eight Strings, including beginDate, endDate, fullAmount, discountMount and
 * disNember. Amounts and dates stay text, so any arithmetic or date comparison needs parsing by
 * the caller.
 */
package com.melnoro.entity;

public class CouponList {

	private String id = "";

	private String orgId = "";

	private String fullName = "";

	private String beginDate = "";

	private String endDate = "";

	private String fullAmount = "";

	private String discountMount = "";

	private String disNember = "";

	public String getId() {
		return id;
	}

	public String getOrgId() {
		return orgId;
	}

	public String getFullName() {
		return fullName;
	}

	public String getBeginDate() {
		return beginDate;
	}

	public String getEndDate() {
		return endDate;
	}

	public String getFullAmount() {
		return fullAmount;
	}

	public String getDiscountMount() {
		return discountMount;
	}

	public String getDisNember() {
		return disNember;
	}
}
