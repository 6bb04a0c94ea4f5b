/*
 * Stand-in for the Baidu location SDK's BDLocation (the SDK is served by no registry): a plain value
 * class filled by the LocationClient stand-in. As in the SDK, a failed fix still arrives, with
 * latitude and longitude both 4.9E-324 (Double.MIN_VALUE) and no city.
 */
package com.baidu.location;

public final class BDLocation {

	private final double mLatitude;
	private final double mLongitude;
	private final String mCity;

	BDLocation(double latitude, double longitude, String city) {
		mLatitude = latitude;
		mLongitude = longitude;
		mCity = city;
	}

	public double getLatitude() {
		return mLatitude;
	}

	public double getLongitude() {
		return mLongitude;
	}

	/** The city name (in Chinese, as the SDK gives it), or null when it is not known. */
	public String getCity() {
		return mCity;
	}
}
