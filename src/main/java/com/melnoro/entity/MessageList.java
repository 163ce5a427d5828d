/*
 * Read-only set of three Strings, ty, cont and createTime, each starting empty.
 */
package com.melnoro.entity;

public class MessageList {

	private String ty = "";

	private String cont = "";

	private String createTime = "";

	public String getTy() {
		return ty;
	}

	public String getCont() {
		return cont;
	}

	public String getCreateTime() {
		return createTime;
	}
}
