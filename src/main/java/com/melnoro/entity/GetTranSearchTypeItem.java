/*
 * Read-only pair of CSN and CSNamount Strings, both starting empty.
 */
package com.melnoro.entity;

public class GetTranSearchTypeItem {

	private String CSN = "";

	private String CSNamount = "";

	public String getCSN() {
		return CSN;
	}

	public String getCSNamount() {
		return CSNamount;
	}
}
