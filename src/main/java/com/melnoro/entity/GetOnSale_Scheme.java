/*
 * Read-only holder for yh_ID, yh_type, yh_scheme, yh_amount and myscore. All are Strings that
 * start empty, so the amount stays text.
 */
package com.melnoro.entity;

public class GetOnSale_Scheme {

	private String yh_ID = "";

	private String yh_type = "";

	private String yh_scheme = "";

	private String yh_amount = "";

	private String myscore = "";

	public String getYh_ID() {
		return yh_ID;
	}

	public String getYh_type() {
		return yh_type;
	}

	public String getYh_scheme() {
		return yh_scheme;
	}

	public String getYh_amount() {
		return yh_amount;
	}

	public String getMyscore() {
		return myscore;
	}
}
