/*
 * Read-only record of seven Strings: id, cardName, introduce, discount, buyPrice, upgradPrice and
 * remark. Each starts empty and no method here writes it, so the prices and the discount stay
 * text.
 */
package com.melnoro.entity;

public class SysSchemeCardItem {

	private String id = "";

	private String cardName = "";

	private String introduce = "";

	private String discount = "";

	private String buyPrice = "";

	private String upgradPrice = "";

	private String remark = "";

	public String getId() {
		return id;
	}

	public String getCardName() {
		return cardName;
	}

	public String getIntroduce() {
		return introduce;
	}

	public String getDiscount() {
		return discount;
	}

	public String getBuyPrice() {
		return buyPrice;
	}

	public String getUpgradPrice() {
		return upgradPrice;
	}

	public String getRemark() {
		return remark;
	}
}
