/*
 * Describes one cell by two image ints, two colour ints and a CWGLModuleName, all fixed in the
 * constructor and then only read through getters, so a cell cannot be changed after it is created.
 */
package com.melnoro.entity;

/**
 * 财务管理主界面的功能格
 */
public class CWGLCellData {

	/** 功能模块 **/
	public enum CWGLModuleName {
		todayTransaction, somedayTransaction, accountDetail, withdrawalsT1, myLoan, withdrawals
	}

	/** 模块图标 **/
	private int moduleBgImg;
	/** 模块背景色 **/
	private int moduleBgColor;
	/** 查看按钮图标 **/
	private int checkBgImg;
	/** 查看按钮背景色 **/
	private int checkBgColor;
	/** 模块名 **/
	private CWGLModuleName moduleName;

	/**
	 * Stores each argument as given, with no range check on the ints, and keeps a null moduleName
	 * as null.
	 */
	public CWGLCellData(int moduleBgImg, int moduleBgColor, int checkBgImg,
			int checkBgColor, CWGLModuleName moduleName) {
		this.moduleBgImg = moduleBgImg;
		this.moduleBgColor = moduleBgColor;
		this.checkBgImg = checkBgImg;
		this.checkBgColor = checkBgColor;
		this.moduleName = moduleName;
	}

	public int getModuleBgImg() {
		return moduleBgImg;
	}

	public int getModuleBgColor() {
		return moduleBgColor;
	}

	public int getCheckBgImg() {
		return checkBgImg;
	}

	public int getCheckBgColor() {
		return checkBgColor;
	}

	public CWGLModuleName getModuleName() {
		return moduleName;
	}
}
