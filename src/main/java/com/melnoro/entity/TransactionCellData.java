/*
 * Holds one transaction row: order id, amount, discount scheme, date, organisation id and state.
 */
package com.melnoro.entity;

public class TransactionCellData {
	/** 订单编号 **/
	private String orderId = "";
	/** 交易金额 **/
	private Double amount = 0.00;
	/** 折扣方案 **/
	private String discountScheme = "";
	/** 交易时间 **/
	private String tranDate = "";
	/** 交易机构编码 **/
	private String orgId = "";
	/** 交易状态 **/
	private String tranState;

	/**
	 * Leaves the fields at their declared defaults; tranState stays null because it has no
	 * initialiser.
	 */
	public TransactionCellData() {
	}

	/**
	 * Each argument is stored through its setter, and the last one, state, fills tranState.
	 * Passing null for amount replaces the 0.00 default with null, and unboxing that result of
	 * getAmount throws a NullPointerException.
	 */
	public TransactionCellData(String orderId, Double amount,
			String discountScheme, String tranDate, String orgId, String state) {
		setOrderId(orderId);
		setAmount(amount);
		setDiscountScheme(discountScheme);
		setTranDate(tranDate);
		setOrgId(orgId);
		setTranState(state);
	}

	public String getOrderId() {
		return orderId;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	public Double getAmount() {
		return amount;
	}

	public void setAmount(Double amount) {
		this.amount = amount;
	}

	public String getDiscountScheme() {
		return discountScheme;
	}

	public void setDiscountScheme(String discountScheme) {
		this.discountScheme = discountScheme;
	}

	public String getTranDate() {
		return tranDate;
	}

	public void setTranDate(String tranDate) {
		this.tranDate = tranDate;
	}

	public String getOrgId() {
		return orgId;
	}

	public void setOrgId(String orgId) {
		this.orgId = orgId;
	}

	public String getTranState() {
		return tranState;
	}

	public void setTranState(String tranState) {
		this.tranState = tranState;
	}
}
