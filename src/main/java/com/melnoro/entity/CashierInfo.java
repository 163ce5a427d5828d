package com.melnoro.entity;

public class CashierInfo {

	/** POS设备编号 */
	private String csn = "";

	/** 收银员登陆帐号 */
	private String userId = "";

	/** 机构编号 */
	private String orgId = "";

	/** 收银员名称 */
	private String userName = "";

	/** 商户名称 */
	private String tradeName = "";

	/**
	 * 收银员登陆信息实体
	 * 
	 * @param csn POS设备编号
	 * @param userId 收银员登陆帐号
	 * @param orgId 机构编号
	 * @param userName 收银员名称
	 * @param tradeName 商户名称
	 */
	public CashierInfo(String csn, String userId, String orgId, String userName, String tradeName) {
		this.csn = csn;
		this.userId = userId;
		this.orgId = orgId;
		this.userName = userName;
		this.tradeName = tradeName;
	}

	public String getCsn() {
		return csn;
	}

	public String getUserId() {
		return userId;
	}

	public String getOrgId() {
		return orgId;
	}

	public String getUserName() {
		return userName;
	}

	public String getTradeName() {
		return tradeName;
	}
}
