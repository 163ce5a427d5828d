/*
 * Sets state, price and createTime through the constructor; only price and createTime have
 * getters.
 */
package com.melnoro.entity;

public class T1CellData {
	/** 提款状态 **/
	private String state = "";
	/** 提款金额 **/
	private String price = "";
	/** 申请时间 **/
	private String createTime = "";

	public T1CellData(String state, String price, String createTime) {
		this.state = state;
		this.price = price;
		this.createTime = createTime;
	}

	public String getPrice() {
		return price;
	}

	public String getCreateTime() {
		return createTime;
	}
}
