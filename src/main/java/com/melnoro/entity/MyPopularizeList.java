/*
 * Read-only record of introduce, sellnumber and commission, three Strings that start empty.
 */
package com.melnoro.entity;

public class MyPopularizeList {

	private String introduce = "";

	private String sellnumber = "";

	private String commission = "";

	public String getIntroduce() {
		return introduce;
	}

	public String getSellnumber() {
		return sellnumber;
	}

	public String getCommission() {
		return commission;
	}
}
