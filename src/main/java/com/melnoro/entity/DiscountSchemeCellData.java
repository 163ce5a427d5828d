/*
 * Bundles seven values fixed by the constructor; getScheme is the only accessor and returns the
 * scheme text.
 */
package com.melnoro.entity;

public class DiscountSchemeCellData {
	/** 方案编号 **/
	private String id = "";
	/** 机构编号 **/
	private String orgId = "";
	/** 优惠方式 **/
	private String discountStyle = "";
	/** 方案说明 **/
	private String scheme = "";
	/** 满额 **/
	private double fullAmount = 0.00;
	/** 减额 **/
	private double minusAmount = 0.00;
	/** 折扣 **/
	private double discount = 0.00;

	/**
	 * Copies the arguments in order; the doubles are stored with no rounding or range check.
	 */
	public DiscountSchemeCellData(String id, String orgId, String discountStyle,
			String scheme, double fullAmount, double minusAmount, double discount) {
		this.id = id;
		this.orgId = orgId;
		this.discountStyle = discountStyle;
		this.scheme = scheme;
		this.fullAmount = fullAmount;
		this.minusAmount = minusAmount;
		this.discount = discount;
	}

	public String getScheme() {
		return scheme;
	}
}
