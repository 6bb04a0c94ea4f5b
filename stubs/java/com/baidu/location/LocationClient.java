/*
 * Stand-in for the Baidu location SDK's LocationClient (the SDK is served by no registry and needs
 * Baidu's servers): a small working replacement over Android's LocationManager. start() takes the
 * newest last known location of the enabled providers (none without a location permission),
 * converts it from WGS84 to the coordinate type asked for (gcj02 or bd09ll), looks up the city with
 * Android's Geocoder when an address is asked for and a geocoder is present, and hands it to the
 * registered listeners on the main thread. With no fix it hands over a failed BDLocation (latitude
 * and longitude 4.9E-324, no city), as the SDK does. The work runs in an AsyncTask.
 */
package com.baidu.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

public class LocationClient {

	/** What the SDK reports as latitude and longitude when it has no fix. */
	private static final double NO_FIX = Double.MIN_VALUE;

	private final Context mContext;
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private final List<BDLocationListener> mListeners = new CopyOnWriteArrayList<BDLocationListener>();
	private LocationClientOption mOption = new LocationClientOption();
	private boolean mStarted;
	/** Bumped by start() and stop(), so that a fix of an earlier run is dropped. */
	private int mRun;

	public LocationClient(Context context) {
		Context app = context.getApplicationContext();
		mContext = app != null ? app : context;
	}

	public void registerLocationListener(BDLocationListener listener) {
		if (listener != null && !mListeners.contains(listener)) {
			mListeners.add(listener);
		}
	}

	public void setLocOption(LocationClientOption option) {
		if (option != null) {
			mOption = option;
		}
	}

	public void start() {
		if (mStarted) {
			return;
		}
		mStarted = true;
		locate(++mRun);
	}

	public void stop() {
		mStarted = false;
		mRun++;
		mHandler.removeCallbacksAndMessages(null);
	}

	private void locate(final int run) {
		final boolean openGps = mOption.openGps;
		final String coorType = mOption.coorType;
		final boolean needAddress = mOption.needAddress;
		new AsyncTask<Void, Void, BDLocation>() {
			@Override
			protected BDLocation doInBackground(Void... params) {
				return fix(openGps, coorType, needAddress);
			}

			@Override
			protected void onPostExecute(BDLocation location) {
				deliver(run, location);
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	private void deliver(final int run, BDLocation location) {
		if (run != mRun) {
			return;
		}
		for (BDLocationListener listener : mListeners) {
			listener.onReceiveLocation(location);
		}
		// Each repeat rereads the last known location, so it can report the same place again; the
		// SDK takes a new fix each span.
		final int span = mOption.scanSpan;
		if (run == mRun && span >= 1000) {
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					if (run == mRun) {
						locate(run);
					}
				}
			}, span);
		}
	}

	private BDLocation fix(boolean openGps, String coorType, boolean needAddress) {
		// The last known fix may be old, yet it is handed over as current, where the SDK locates
		// afresh.
		Location best = lastKnownLocation(openGps);
		if (best == null) {
			return new BDLocation(NO_FIX, NO_FIX, null);
		}
		double lat = best.getLatitude();
		double lng = best.getLongitude();
		String city = needAddress ? city(lat, lng) : null;
		if ("gcj02".equalsIgnoreCase(coorType) || "bd09ll".equalsIgnoreCase(coorType)) {
			double[] gcj = wgs84ToGcj02(lat, lng);
			lat = gcj[0];
			lng = gcj[1];
			if ("bd09ll".equalsIgnoreCase(coorType)) {
				double x = lng;
				double y = lat;
				double xPi = Math.PI * 3000.0 / 180.0;
				double z = Math.sqrt(x * x + y * y) + 0.00002 * Math.sin(y * xPi);
				double theta = Math.atan2(y, x) + 0.000003 * Math.cos(x * xPi);
				lng = z * Math.cos(theta) + 0.0065;
				lat = z * Math.sin(theta) + 0.006;
			}
		}
		return new BDLocation(lat, lng, city);
	}

	/** The newest last known location of the enabled providers, or null. */
	private Location lastKnownLocation(boolean openGps) {
		LocationManager manager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
		if (manager == null) {
			return null;
		}
		Location best = null;
		for (String provider : manager.getProviders(true)) {
			if (!openGps && LocationManager.GPS_PROVIDER.equals(provider)) {
				continue;
			}
			try {
				Location location = manager.getLastKnownLocation(provider);
				if (location != null && (best == null || location.getTime() > best.getTime())) {
					best = location;
				}
			} catch (SecurityException e) {
				// no location permission for this provider
			} catch (IllegalArgumentException e) {
				// the provider went away
			}
		}
		return best;
	}

	/** The city from Android's Geocoder, in Chinese as Baidu gives it, or null. */
	private String city(double lat, double lng) {
		if (!Geocoder.isPresent()) {
			return null;
		}
		try {
			List<Address> addresses = new Geocoder(mContext, Locale.SIMPLIFIED_CHINESE).getFromLocation(lat, lng, 1);
			if (addresses != null && !addresses.isEmpty()) {
				Address address = addresses.get(0);
				return address.getLocality() != null ? address.getLocality() : address.getSubAdminArea();
			}
		} catch (IOException e) {
			// no network or no geocoding service
		} catch (IllegalArgumentException e) {
			// coordinates out of range
		}
		return null;
	}

	/** WGS84 to China's GCJ-02 (the published offset formula); outside China nothing changes. */
	private static double[] wgs84ToGcj02(double lat, double lng) {
		if (lng < 72.004 || lng > 137.8347 || lat < 0.8293 || lat > 55.8271) {
			return new double[] { lat, lng };
		}
		double a = 6378245.0;
		double ee = 0.00669342162296594323;
		double x = lng - 105.0;
		double y = lat - 35.0;
		double dLat = -100.0 + 2.0 * x + 3.0 * y + 0.2 * y * y + 0.1 * x * y + 0.2 * Math.sqrt(Math.abs(x))
				+ (20.0 * Math.sin(6.0 * x * Math.PI) + 20.0 * Math.sin(2.0 * x * Math.PI)) * 2.0 / 3.0
				+ (20.0 * Math.sin(y * Math.PI) + 40.0 * Math.sin(y / 3.0 * Math.PI)) * 2.0 / 3.0
				+ (160.0 * Math.sin(y / 12.0 * Math.PI) + 320.0 * Math.sin(y * Math.PI / 30.0)) * 2.0 / 3.0;
		double dLng = 300.0 + x + 2.0 * y + 0.1 * x * x + 0.1 * x * y + 0.1 * Math.sqrt(Math.abs(x))
				+ (20.0 * Math.sin(6.0 * x * Math.PI) + 20.0 * Math.sin(2.0 * x * Math.PI)) * 2.0 / 3.0
				+ (20.0 * Math.sin(x * Math.PI) + 40.0 * Math.sin(x / 3.0 * Math.PI)) * 2.0 / 3.0
				+ (150.0 * Math.sin(x / 12.0 * Math.PI) + 300.0 * Math.sin(x / 30.0 * Math.PI)) * 2.0 / 3.0;
		double radLat = lat / 180.0 * Math.PI;
		double magic = Math.sin(radLat);
		magic = 1 - ee * magic * magic;
		double sqrtMagic = Math.sqrt(magic);
		dLat = (dLat * 180.0) / ((a * (1 - ee)) / (magic * sqrtMagic) * Math.PI);
		dLng = (dLng * 180.0) / (a / sqrtMagic * Math.cos(radLat) * Math.PI);
		return new double[] { lat + dLat, lng + dLng };
	}
}
