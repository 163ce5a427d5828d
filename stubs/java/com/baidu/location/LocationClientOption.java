// Stand-in for the Baidu Location SDK's LocationClientOption (the real SDK is not available).
package com.baidu.location;

public class LocationClientOption {
	boolean openGps;
	int priority;
	String coorType;
	int scanSpan;

	public void setOpenGps(boolean openGps) {
		this.openGps = openGps;
	}

	public void setPriority(int priority) {
		this.priority = priority;
	}

	public void setCoorType(String coorType) {
		this.coorType = coorType;
	}

	public void setScanSpan(int scanSpan) {
		this.scanSpan = scanSpan;
	}
}
