/*
 * Read-only holder for ID, pType, fullname, strShow and introduce; each String starts empty and
 * nothing in this class assigns it later.
 */
package com.melnoro.entity;

public class GetRandomPopularize {

	private String ID = "";

	private String pType = "";

	private String fullname = "";

	private String strShow = "";

	private String introduce = "";

	public String getID() {
		return ID;
	}

	public String getpType() {
		return pType;
	}

	public String getFullname() {
		return fullname;
	}

	public String getStrShow() {
		return strShow;
	}

	public String getIntroduce() {
		return introduce;
	}
}
