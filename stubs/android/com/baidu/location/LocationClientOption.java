/*
 * Stand-in for the Baidu location SDK (com.baidu.location), not the real library: written from
 * this app's callers only. The options MainGroup sets on the LocationClient.
 */
package com.baidu.location;

public class LocationClientOption {

	boolean openGps;
	String coorType;
	/** interval between fixes in ms; below 1000 means a single fix */
	int scanSpan;
	boolean isNeedAddress;

	public void setOpenGps(boolean openGps) {
		this.openGps = openGps;
	}

	public void setCoorType(String coorType) {
		this.coorType = coorType;
	}

	public void setScanSpan(int scanSpan) {
		this.scanSpan = scanSpan;
	}

	public void setIsNeedAddress(boolean isNeedAddress) {
		this.isNeedAddress = isNeedAddress;
	}
}
