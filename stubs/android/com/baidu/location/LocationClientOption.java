/*
 * Stand-in for the Baidu location SDK (com.baidu.location), not the real library: written from
 * this app's callers only. The options MainGroup and BaiduMapActivity set on the LocationClient.
 */
package com.baidu.location;

public class LocationClientOption {

	/** interval between fixes in ms; below 1000 means a single fix */
	int scanSpan;
	boolean isNeedAddress;

	/** GPS and the coordinate type belong to the device, which is not rebuilt: ignored. */
	public void setOpenGps(boolean openGps) {
	}

	public void setCoorType(String coorType) {
	}

	public void setScanSpan(int scanSpan) {
		this.scanSpan = scanSpan;
	}

	public void setIsNeedAddress(boolean isNeedAddress) {
		this.isNeedAddress = isNeedAddress;
	}
}
