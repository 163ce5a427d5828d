/*
 * Read-only record of fullname, introduce, sellnumber, commission, platformPopRate and myAmount
 * Strings. The selected flag is its only mutable field; it starts false and changes only through
 * setSelected.
 */
package com.melnoro.entity;

public class MyPopProfitList {

	private String fullname = "";

	private String introduce = "";

	private String sellnumber = "";

	private String commission = "";

	private String platformPopRate = "";

	private String myAmount = "";

	private boolean selected = false;

	public String getFullname() {
		return fullname;
	}

	public String getIntroduce() {
		return introduce;
	}

	public String getSellnumber() {
		return sellnumber;
	}

	public String getCommission() {
		return commission;
	}

	public String getPlatformPopRate() {
		return platformPopRate;
	}

	public String getMyAmount() {
		return myAmount;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}
}
