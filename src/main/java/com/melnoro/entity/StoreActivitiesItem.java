/*
 * Data holder for one activity entry: four strings that default to empty and a display flag that
 * defaults to false.
 */
package com.melnoro.entity;

public class StoreActivitiesItem {
	
	private String introduce = "";
	
	private String number = "";
	
	private String timepart = "";
	
	private String etype = "";
	
	private boolean isShow = false;

	public String getIntroduce() {
		return introduce;
	}

	public void setIntroduce(String introduce) {
		this.introduce = introduce;
	}

	public String getNumber() {
		return number;
	}

	public void setNumber(String number) {
		this.number = number;
	}

	public String getTimepart() {
		return timepart;
	}

	public void setTimepart(String timepart) {
		this.timepart = timepart;
	}

	public String getEtype() {
		return etype;
	}

	public void setEtype(String etype) {
		this.etype = etype;
	}

	public boolean isShow() {
		return isShow;
	}

	/**
	 * The bean-style setShow and isShow pair exposes the property as show, not isShow.
	 */
	public void setShow(boolean isShow) {
		this.isShow = isShow;
	}
}
