/*
 * Read-only record of seven Strings: id, orgID, scoreMethod, the two dates, price and score. Each
 * starts as an empty string and no method here writes it.
 */
package com.melnoro.entity;

public class CommonScoreList {

	private String id = "";

	private String orgID = "";

	private String scoreMethod = "";

	private String startDate = "";

	private String endDate = "";

	private String price = "";

	private String score = "";

	public String getId() {
		return id;
	}

	public String getOrgID() {
		return orgID;
	}

	public String getScoreMethod() {
		return scoreMethod;
	}

	public String getStartDate() {
		return startDate;
	}

	public String getEndDate() {
		return endDate;
	}

	public String getPrice() {
		return price;
	}

	public String getScore() {
		return score;
	}
}
