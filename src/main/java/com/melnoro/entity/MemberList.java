/*
 * Read-only record of eight Strings: id, vipName, tel, merchantID, levelName, regulars,
 * spendAmount and scoreAmount. All start empty and no method here writes them, so the amounts stay
 * text.
 */
package com.melnoro.entity;

public class MemberList {

	private String id = "";

	private String vipName = "";

	private String tel = "";

	private String merchantID = "";

	private String levelName = "";

	private String regulars = "";

	private String spendAmount = "";

	private String scoreAmount = "";

	public String getId() {
		return id;
	}

	public String getVipName() {
		return vipName;
	}

	public String getTel() {
		return tel;
	}

	public String getMerchantID() {
		return merchantID;
	}

	public String getLevelName() {
		return levelName;
	}

	public String getRegulars() {
		return regulars;
	}

	public String getSpendAmount() {
		return spendAmount;
	}

	public String getScoreAmount() {
		return scoreAmount;
	}
}
