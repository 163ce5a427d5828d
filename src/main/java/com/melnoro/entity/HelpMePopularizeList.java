/*
 * Read-only record of ten Strings: id, joinID, myOrgName, address, introduce, period, commission,
 * platformPopRate, getnumber and amount. Each starts as an empty string and no method here assigns
 * it, so values such as commission or amount must be parsed by the caller before any arithmetic.
 */
package com.melnoro.entity;

public class HelpMePopularizeList {

	private String id = "";

	private String joinID = "";

	private String myOrgName = "";

	private String address = "";

	private String introduce = "";

	private String period = "";

	private String commission = "";

	private String platformPopRate = "";

	private String getnumber = "";

	private String amount = "";

	public String getId() {
		return id;
	}

	public String getJoinID() {
		return joinID;
	}

	public String getMyOrgName() {
		return myOrgName;
	}

	public String getAddress() {
		return address;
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

	public String getGetnumber() {
		return getnumber;
	}

	public String getAmount() {
		return amount;
	}
}
