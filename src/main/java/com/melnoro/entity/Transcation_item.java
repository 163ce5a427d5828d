/*
 * Data holder for one transaction record, with order, bank order, amount, score, state, error and
 * after-sale values all kept as strings, plus a display flag. Most strings start empty, but
 * realamount and TDstate start null, so their getters can return null.
 */
package com.melnoro.entity;

public class Transcation_item {
	
	private String orderId = "";
	
	private String bankOrderId = "";
	
	/**
	 * The amount is text, unlike the Double in TransactionCellData, so no number parsing or
	 * rounding happens when it is stored.
	 */
	private String amount = "";
	
	private String fullName = "";
	
	private String tranDate = "";
	
	private String deductScore = "";
	
	private String tranState = "";
	
	private String discountStyle = "";
	
	private String transType = "";
	
	private String isScore = "";
	
	private String useScore = "";
	
	private String verfyCode ="" ;
	
	private String errorMessage = "";

	private String bankCard = "";

	private String code = "";
	
	private String title = "";
	
	private String groupType = "";
	
	/**
	 * Defaults to false and is reached through the bean-style isShow and setShow pair.
	 */
	private boolean isShow = false;
	
	/**
	 * Starts as an empty string, while the isTD field in UserInfo starts as "0".
	 */
	private String isTD = "";
	
	//售后服务
	
	private String realamount;
	
	private String picPath = "";
	
	private String TDRemark = "";
	
	/**
	 * Has no initialiser, so getTDstate returns null until setTDstate is called.
	 */
	private String TDstate;
	
	public String getBankCard() {
		return bankCard;
	}

	public void setBankCard(String bankCard) {
		this.bankCard = bankCard;
	}

	public String getOrderId() {
		return orderId;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	public String getAmount() {
		return amount;
	}

	public void setAmount(String amount) {
		this.amount = amount;
	}

	public String getFullName() {
		return fullName;
	}

	public void setFullName(String fullName) {
		this.fullName = fullName;
	}

	public String getTranDate() {
		return tranDate;
	}

	public void setTranDate(String tranDate) {
		this.tranDate = tranDate;
	}

	public String getDeductScore() {
		return deductScore;
	}

	public void setDeductScore(String deductScore) {
		this.deductScore = deductScore;
	}

	public String getTranState() {
		return tranState;
	}

	public void setTranState(String tranState) {
		this.tranState = tranState;
	}

	public String getDiscountStyle() {
		return discountStyle;
	}

	public void setDiscountStyle(String discountStyle) {
		this.discountStyle = discountStyle;
	}

	public String getTransType() {
		return transType;
	}

	public void setTransType(String transType) {
		this.transType = transType;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getGroupType() {
		return groupType;
	}

	public void setGroupType(String groupType) {
		this.groupType = groupType;
	}

	public boolean isShow() {
		return isShow;
	}

	public void setShow(boolean isShow) {
		this.isShow = isShow;
	}

	public String getBankOrderId() {
		return bankOrderId;
	}

	public void setBankOrderId(String bankOrderId) {
		this.bankOrderId = bankOrderId;
	}

	public String getIsScore() {
		return isScore;
	}

	public void setIsScore(String isScore) {
		this.isScore = isScore;
	}

	public String getUseScore() {
		return useScore;
	}

	public void setUseScore(String useScore) {
		this.useScore = useScore;
	}

	public String getVerfyCode() {
		return verfyCode;
	}

	public void setVerfyCode(String verfyCode) {
		this.verfyCode = verfyCode;
	}

	public String getErrorMessage() {
		return errorMessage;
	}

	public void setErrorMessage(String errorMessage) {
		this.errorMessage = errorMessage;
	}

	/**
	 * Returns null unless setRealamount was called, because realamount has no initialiser.
	 */
	public String getRealamount() {
		return realamount;
	}

	public void setRealamount(String realamount) {
		this.realamount = realamount;
	}

	public String getIsTD() {
		return isTD;
	}

	public void setIsTD(String isTD) {
		this.isTD = isTD;
	}

	public String getPicPath() {
		return picPath;
	}

	public void setPicPath(String picPath) {
		this.picPath = picPath;
	}

	public String getTDRemark() {
		return TDRemark;
	}

	/**
	 * The parameter is spelled tDRemark, so the plain assignment targets the field TDRemark and
	 * needs no this.
	 */
	public void setTDRemark(String tDRemark) {
		TDRemark = tDRemark;
	}

	public String getTDstate() {
		return TDstate;
	}

	/**
	 * The parameter tDstate differs in case from the field TDstate, so the assignment reaches the
	 * field without this.
	 */
	public void setTDstate(String tDstate) {
		TDstate = tDstate;
	}


	
}
