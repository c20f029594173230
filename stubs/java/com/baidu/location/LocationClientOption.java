package com.baidu.location;

/**
 * Stands in for the Baidu location SDK's request options. The scan span (ms) sets how often
 * LocationClient delivers a fix; the others are kept.
 */
public class LocationClientOption {
	boolean openGps;
	String coorType;
	int scanSpan;

	public void setOpenGps(boolean openGps) {
		this.openGps = openGps;
	}

	public void setCoorType(String coorType) {
		this.coorType = coorType;
	}

	public void setScanSpan(int scanSpan) {
		this.scanSpan = scanSpan;
	}
}
