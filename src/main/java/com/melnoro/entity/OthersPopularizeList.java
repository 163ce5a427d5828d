/*
 * Read-only record of ten Strings, among them pType, period, commission, platformPopRate,
 * sellnumber, surplus and isJoin. Every field starts as an empty string and this class assigns
 * none of them, so isJoin is text rather than a boolean and callers compare it as text.
 */
package com.melnoro.entity;

public class OthersPopularizeList {

	private String id = "";

	private String pType = "";

	private String fullname = "";

	private String introduce = "";

	private String period = "";

	private String commission = "";

	private String platformPopRate = "";

	private String sellnumber = "";

	private String surplus = "";

	private String isJoin = "";

	public String getId() {
		return id;
	}

	public String getpType() {
		return pType;
	}

	public String getFullname() {
		return fullname;
	}

	public String getIntroduce() {
		return introduce;
	}

	public String getPeriod() {
		return period;
	}

	public String getCommission() {
		return commission;
	}

	public String getPlatformPopRate() {
		return platformPopRate;
	}

	public String getSellnumber() {
		return sellnumber;
	}

	public String getSurplus() {
		return surplus;
	}

	public String getIsJoin() {
		return isJoin;
	}
}
