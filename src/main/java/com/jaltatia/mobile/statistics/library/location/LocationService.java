package com.jaltatia.mobile.statistics.library.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

/**
 * Holds the latest known location of the device; 0 and 0 until one is known.
 */
public class LocationService implements LocationListener {
	/**
	 * 单例对象
	 */
	private static LocationService mInstance = null;

	private Context mContext;
	private LocationManager mLocationManager;
	private double mLatitude;
	private double mLongitude;

	/**
	 * The single service, on the application's context.
	 */
	public static LocationService getInstance(Context ctx) {
		if (null == mInstance) {
			mInstance = new LocationService(ctx.getApplicationContext());
		}
		return mInstance;
	}

	private LocationService(Context ctx) {
		mContext = ctx;
		mLocationManager = (LocationManager) ctx.getSystemService(Context.LOCATION_SERVICE);
	}

	/**
	 * Takes the last known location of each enabled provider at once and asks each for one new
	 * fix, which replaces it when it arrives.
	 */
	public void request() {
		for (String provider : mLocationManager.getProviders(true)) {
			Location last = mLocationManager.getLastKnownLocation(provider);
			if (last != null) {
				onLocationChanged(last);
			}
			mLocationManager.requestSingleUpdate(provider, this, Looper.getMainLooper());
		}
	}

	public double getLatitude() {
		return mLatitude;
	}

	public double getLongitude() {
		return mLongitude;
	}

	@Override
	public void onLocationChanged(Location location) {
		mLatitude = location.getLatitude();
		mLongitude = location.getLongitude();
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onProviderDisabled(String provider) {
	}
}
