/*
 * Read-only record of id, levelName, discount and orgid. The discount is text, so callers must
 * parse it before doing arithmetic.
 */
package com.melnoro.entity;

public class MemberActivity {

	private String id = "";

	private String levelName = "";

	private String discount = "";

	private String orgid = "";

	public String getId() {
		return id;
	}

	public String getLevelName() {
		return levelName;
	}

	public String getDiscount() {
		return discount;
	}

	public String getOrgid() {
		return orgid;
	}
}
