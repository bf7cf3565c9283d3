package com.evrotia.goweather.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.elrilia.magicwidget.city.handler.CityConstants;
import com.evrotia.core.util.Loger;

/**
 * One way of locating at a time: way 1 GPS, way 2 network, way 3 passive. A way that can't run
 * reports onLocationFailed (status 1 provider off, 2 not allowed); one that gets no fix within
 * countTime seconds reports onLocationTimeout with its way. A fix goes to onLocationLatLngFectched;
 * fetchAddressInfo then asks the server for its city.
 */
public class ReqLocation implements LocationListener {
	private Context mContext;
	private LocationManager mLocationManager;
	private Handler mHandler = new Handler(Looper.getMainLooper());
	private ReqLocationListener mListener;
	private FetchCityTask mFetchCityTask;
	private int mCurWay;

	private Runnable mTimeout = new Runnable() {
		@Override
		public void run() {
			stopUpdates();
			mListener.onLocationTimeout(mCurWay);
		}
	};

	public ReqLocation(Context context) {
		mContext = context.getApplicationContext();
		mLocationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
	}

	public void startLocation(int prevWay, int curWay, int countTime, ReqLocationListener listener) {
		stopUpdates();
		mListener = listener;
		mCurWay = curWay;
		listener.onLocationWayChanged(curWay);
		String provider = curWay == 1 ? LocationManager.GPS_PROVIDER
				: curWay == 2 ? LocationManager.NETWORK_PROVIDER : LocationManager.PASSIVE_PROVIDER;
		Loger.d("ReqLocation", "way " + prevWay + " -> " + curWay + " " + provider);
		if (!mLocationManager.isProviderEnabled(provider)) {
			listener.onLocationFailed(1);
			return;
		}
		try {
			mLocationManager.requestLocationUpdates(provider, 0, 0, this, Looper.getMainLooper());
		} catch (Exception e) {
			listener.onLocationFailed(2);
			return;
		}
		mHandler.postDelayed(mTimeout, countTime * 1000L);
	}

	/**
	 * Keeps the location as the last one looked up (myLocation lat/lng) and asks its city.
	 */
	public void fetchAddressInfo(Location location) {
		mContext.getSharedPreferences(CityConstants.MYLOCATION_FILE, 0).edit()
				.putString(CityConstants.LATITUDE, String.valueOf(location.getLatitude()))
				.putString(CityConstants.LONGITUDE, String.valueOf(location.getLongitude())).commit();
		mFetchCityTask = new FetchCityTask(mContext, mListener, location);
		mFetchCityTask.execute(location);
	}

	public void cancel() {
		stopUpdates();
		if (mFetchCityTask != null) {
			mFetchCityTask.cancel(true);
		}
	}

	private void stopUpdates() {
		mHandler.removeCallbacks(mTimeout);
		mLocationManager.removeUpdates(this);
	}

	@Override
	public void onLocationChanged(Location location) {
		stopUpdates();
		mListener.onLocationLatLngFectched(location);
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
