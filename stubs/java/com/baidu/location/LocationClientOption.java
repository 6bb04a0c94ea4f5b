/*
 * Stand-in for the Baidu location SDK's LocationClientOption (the SDK is served by no registry): the
 * settings the LocationClient stand-in honours, with the SDK's defaults.
 */
package com.baidu.location;

public final class LocationClientOption {

	boolean openGps;
	String coorType = "gcj02";
	int scanSpan;
	boolean needAddress;

	/** Whether the GPS provider may be used. */
	public void setOpenGps(boolean openGps) {
		this.openGps = openGps;
	}

	/** "bd09ll" (Baidu), "gcj02" (the default) or anything else for the plain WGS84 fix. */
	public void setCoorType(String coorType) {
		this.coorType = coorType;
	}

	/** Below 1000: one fix per start(); 1000 or more: a fix every scanSpan ms until stop(). */
	public void setScanSpan(int scanSpan) {
		this.scanSpan = scanSpan;
	}

	/** Whether to look up the city (through Android's Geocoder). */
	public void setIsNeedAddress(boolean needAddress) {
		this.needAddress = needAddress;
	}
}
