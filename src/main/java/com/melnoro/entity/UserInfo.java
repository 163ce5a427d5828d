/*
 * Holds a logged-in user's account, role and organisation data, and the nine-argument constructor
 * derives two flags from the organisation type and the result code. The three-argument constructor
 * sets only the three ids and leaves everything else at its defaults, so both flags are false and
 * isTD is "0".
 */
package com.melnoro.entity;

public class UserInfo {

	/** 用户登陆帐号 */
	private String userId = "";

	/** 用户名 */
	private String userName = "";

	/** 角色编号 */
	private String roleId = "";

	/** 角色名称 */
	private String roleName = "";

	/** 机构编号 */
	private String orgId = "";

	/** 机构类型 */
	private String orgType = "";

	/** 返回结果 */
	private String resultCode = "";
	
	/** 是否主门店分店门店*/
	private boolean mainStore = false;
	
	
	/**
	 * Becomes true only when the full constructor receives the result code "2".
	 */
	private boolean  BossAndCashier = false;
	
	/** 机构名称*/
	private String orgName = "";

	/** 
	 * 是否可以售后 
	 * 0 不可以  1 可以 
	 */
	private String isTD = "0";
	
	/**
	 * 用户登陆信息实体
	 * 
	 * @param userId 用户登陆帐号
	 * @param roleId 角色编号
	 * @param orgId 公司机构编号
	 */
	public UserInfo(String userId, String roleId,
			String orgId) {
		setUserId(userId);
		setRoleId(roleId);
		setOrgId(orgId);
	}
	
	public UserInfo(String userId, String userName, String roleId, String roleName, String orgId, String orgType, String orgName, String result, String istd){
		setUserId(userId);
		setUserName(userName);
		setRoleId(roleId);
		setRoleName(roleName);
		setOrgId(orgId);
		setOrgType(orgType);
		setOrgName(orgName);
		setIsTD(istd);
		// orgType "4" sets mainStore true and "5" sets it false; any other value leaves it at its
		// false default. A null orgType throws a NullPointerException here, and a null result does
		// the same below.
		if(orgType.equals("4")){
			setMainStore(true);
		}else if(orgType.equals("5")){
			setMainStore(false);
		}
		// Example: result "2" makes isBossAndCashier() true, while "1" or "3" makes it false. The
		// raw code is stored in resultCode in every case.
		if(result.equals("2")){
			setBossAndCashier(true);
		}else if(result.equals("1")){
			setBossAndCashier(false);
		}
		// Stored after the flag is derived, so resultCode holds the same string that was tested.
		setResultCode(result);
	}
	
	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getRoleId() {
		return roleId;
	}

	public void setRoleId(String roleId) {
		this.roleId = roleId;
	}

	public String getOrgId() {
		return orgId;
	}

	public void setOrgId(String orgId) {
		this.orgId = orgId;
	}

	/**
	 * @param orgType the orgType to set
	 */
	public void setOrgType(String orgType) {
		this.orgType = orgType;
	}

	/**
	 * @param resultCode the resultCode to set
	 */
	public void setResultCode(String resultCode) {
		this.resultCode = resultCode;
	}

	public String getRoleName() {
		return roleName;
	}

	public void setRoleName(String roleName) {
		this.roleName = roleName;
	}

	public boolean isBossAndCashier() {
		return BossAndCashier;
	}

	public void setBossAndCashier(boolean bossAndCashier) {
		BossAndCashier = bossAndCashier;
	}

	public boolean isMainStore() {
		return mainStore;
	}

	public void setMainStore(boolean mainStore) {
		this.mainStore = mainStore;
	}

	public String getOrgName() {
		return orgName;
	}

	public void setOrgName(String orgName) {
		this.orgName = orgName;
	}

	public String getIsTD() {
		return isTD;
	}

	public void setIsTD(String isTD) {
		this.isTD = isTD;
	}
}
