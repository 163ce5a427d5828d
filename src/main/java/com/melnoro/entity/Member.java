/*
 * Read-only record of id, levelName and org_id, each a String that starts empty.
 */
package com.melnoro.entity;

public class Member {

	private String id = "";

	private String levelName = "";

	private String org_id = "";

	public String getId() {
		return id;
	}

	public String getLevelName() {
		return levelName;
	}

	public String getOrg_id() {
		return org_id;
	}
}
