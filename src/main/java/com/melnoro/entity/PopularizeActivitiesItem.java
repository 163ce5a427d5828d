/*
 * Holds introduce, commission and useRate as read-only text, along with a createTime and an isShow
 * flag that callers may overwrite. isShow starts false and changes only through setShow.
 */
package com.melnoro.entity;

public class PopularizeActivitiesItem {

	private String introduce = "";

	private String commission = "";

	private String useRate = "";

	private String createTime = "";

	private boolean isShow = false;

	public String getIntroduce() {
		return introduce;
	}

	public String getCommission() {
		return commission;
	}

	public String getUseRate() {
		return useRate;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public boolean isShow() {
		return isShow;
	}

	public void setShow(boolean isShow) {
		this.isShow = isShow;
	}
}
