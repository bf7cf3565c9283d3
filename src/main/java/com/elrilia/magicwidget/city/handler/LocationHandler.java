/*
 * A singleton that locates the device by trying up to three location ways in turn, moving to the
 * next way on timeout or failure. It reports results to registered listeners and through
 * broadcasts. Locating waits until ManagerScheduler reports all managers ready. Until then a
 * request only sets a pending flag, which the ACTION_DATA_READY receiver replays. When coordinates
 * arrive they are compared with the saved ones. Within 100 m of them, with a location city already
 * known, the run ends with a "same" broadcast; otherwise the address is fetched. mLocating blocks
 * overlapping runs and is cleared on success, on null and on a final failure.
 */
package com.elrilia.magicwidget.city.handler;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.location.Location;

import com.elrilia.magicwidget.core.ManagerScheduler;
import com.elrilia.magicwidget.setting.handler.SettingManager;
import com.elrilia.magicwidget.weather.handler.WeatherManger;
import com.elrilia.magicwidget.weather.model.WeatherBean;
import com.evrotia.core.util.Loger;
import com.evrotia.goweather.city.SearchCityBean;
import com.evrotia.goweather.location.ReqLocation;
import com.evrotia.goweather.location.ReqLocationListener;

import java.util.ArrayList;

/**
 * 定位操作处理类
 *
 */
public class LocationHandler {

	/**
	 * Registered only while data is not ready; it is set to null once unregistered.
	 */
	private DataBroadcastReceiver mDataBroadcastReceiver;
	
	private Context mContext;
	
	private static LocationHandler sInstance = null;
	
    private ReqLocation mReqLocation;
    
    private boolean mLocating;
    
	private ArrayList<ReqLocationListener> mReqLocationListenerList;
	
	private boolean mIsDataReady = false;
	/**
	 * Remembers a startLocation call made before data was ready.
	 */
	private boolean mNeedToLocation = false;
	
	/**
	 * 手动定位
	 */
	private boolean mIsManuallyLocation = false;
	
	/**
	 * 两个点的距离如果在100米以内，则认为经纬度相同
	 */
	private static final float LOCATION_ACCURATION_DISTANCE = 100.0F;
	
	private LocationHandler(Context context) {
		mContext = context.getApplicationContext();
		mLocating = false;
		mReqLocationListenerList = new ArrayList<ReqLocationListener>();
		
		// If data is already ready, no receiver is registered and startLocation runs at once.
		mIsDataReady = ManagerScheduler.getSingleton().isAllManagerReady();
		if (!mIsDataReady) {
			mDataBroadcastReceiver = new DataBroadcastReceiver();
			IntentFilter filter = new IntentFilter();
			filter.addAction("com.elrilia.magicwidget.ACTION_DATA_READY");
			mContext.registerReceiver(mDataBroadcastReceiver, filter);
		}
	}
	
	/**
	 * Only the first caller's context is used; later contexts are ignored.
	 */
	public static LocationHandler getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new LocationHandler(context);
		}
		return sInstance;
	}
	
    public synchronized void addReqLocationListener(ReqLocationListener listener) {
    	mReqLocationListenerList.add(listener);
    }
    
    public synchronized void removeReqLocationListener(ReqLocationListener listener) {
    	mReqLocationListenerList.remove(listener);
    }
    
	private synchronized void notifyReqLocationSuccess(SearchCityBean cityBean, Location location) {
		// A copy: listeners remove themselves while being told (finishLocation).
		for (ReqLocationListener listener : new ArrayList<ReqLocationListener>(mReqLocationListenerList)) {
			listener.onLocationSuccess(cityBean, location);
		}
	}

	/**
	 * Ignored while a run is active. A fresh ReqLocation is created for each run, starting at way
	 * 1 with no previous way (0) and a count of 15.
	 */
	public void startLocation() {
		if (mIsDataReady) {
			if (!mLocating) {
				mLocating = true;
				mNeedToLocation = false;
	    		mReqLocation = new ReqLocation(mContext);
				doStartLocation(0, 1, 15);
			}
		} else {
			mNeedToLocation = true;
		}
	}
	
	public boolean getLocating() {
		return mLocating;
	}
	
	private void doStartLocation(final int prevLocationWay, 
			final int curLocationWay, int countTime) {
		mReqLocation.startLocation(prevLocationWay, curLocationWay, 
				countTime, new ReqLocationListener() {
			
			@Override
			public void onLocationTimeout(int locationWay) {
				// Way 3 is the last way, so a timeout there ends the run. Earlier ways move on
				// with status 9: at way 1, 9 is neither 6 nor 7, so the next call is
				// doStartLocation(1, 2, 15).
				if (locationWay == 3) {
        			mLocating = false;
					sendLocationFailBroadcast();
				} else {
					startNextLocationWay(prevLocationWay, 
							curLocationWay, 9);
				}
			}
			
			@Override
			public void onLocationSuccess(SearchCityBean cityBean, Location location) {
				mLocating = false;
    			String cityId = cityBean.getCityId();
    			// A blank city id counts as failure, and listeners are not told.
    			if (cityId == null || cityId.trim().length() == 0) {
    				sendLocationFailBroadcast();
    				return ;
    			}
    			// The location city is replaced only when the follow-my-location setting is 1 and
    			// the run was not manual. Listeners are told either way.
    			if (SettingManager.getSingleton().getSettingBean().mFollowMyLocation == 1 
    					&& !mIsManuallyLocation) {
    				WeatherManger.getSingleton().updateLocationCity(cityBean);
    			}
    			notifyReqLocationSuccess(cityBean, location);
			}
			
			@Override
			public void onLocationNull() {
    			mLocating = false;
				sendLocationFailBroadcast();
			}
			
			@Override
			public void onLocationFailed(int status) {
				startNextLocationWay(prevLocationWay, curLocationWay, status);
			}

			@Override
			public void onLocationLatLngFectched(Location location) {
				SharedPreferences sharedPreferences = mContext.getSharedPreferences(
						CityConstants.MYLOCATION_FILE, Context.MODE_PRIVATE);
				String lat = sharedPreferences.getString(CityConstants.LATITUDE, "");
				String lng = sharedPreferences.getString(CityConstants.LONGITUDE, "");
				// A missing or unparsable saved value leaves 0, so the comparison is made against
				// (0, 0) and normally goes on to fetch the address.
				double latitude = 0.;
				double longitude = 0.;
				try {
					if (!"".equals(lat)) {
						latitude = Double.parseDouble(lat);
					}
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
				try {
					if (!"".equals(lng)) {
						longitude = Double.parseDouble(lng);
					}
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
				
		        WeatherManger dataManager = WeatherManger.getSingleton();
				WeatherBean myLocationBean = dataManager.getLocationCity();
				
		        float[] results = new float[2];
		        // distanceBetween puts the distance in metres into results[0] and the initial
		        // bearing into results[1].
		        Location.distanceBetween(latitude, longitude, 
		        						location.getLatitude(), location.getLongitude(), results);
		        Loger.d("LJL", "results[0]:" + results[0] +" , results[1]" + results[1]);
				// With no location city known yet, the address is always fetched, even for an
				// unchanged position.
				if (myLocationBean != null) {
					if (results[0] < LOCATION_ACCURATION_DISTANCE) {
						mLocating = false;
						sendLocationSameBroadcast();
					} else {
		        	    mReqLocation.fetchAddressInfo(location);
					}
				}else{
	        	    mReqLocation.fetchAddressInfo(location);
				}
			}

			@Override
			public void onLocationWayChanged(int switchType) {
			}
		});
	}
	
	private void startNextLocationWay(final int prevLocationWay, 
			final int curLocationWay, int status) {
		// Way 1 goes to way 2 with count 15, and way 2 goes to way 3 with count 50. The failed way
		// becomes the previous way, except for status 6 or 7 at way 1 and status 1 or 2 at way 2,
		// where the earlier previous way is kept. For example, way 1 failing with status 6 at the
		// start gives doStartLocation(0, 2, 15).
		switch (curLocationWay) {
		case 1:
			if (status != 6 && status != 7) {
				doStartLocation(curLocationWay, 
						2, 15);
			} else {
				doStartLocation(prevLocationWay, 
						2, 15);
			}
			break;
		case 2:
			if (status == 2 || status == 1) {
				doStartLocation(prevLocationWay, 
						3, 50);
			} else {
				doStartLocation(curLocationWay, 
						3, 50);
			}
			break;
		case 3:
			mLocating = false;
			sendLocationFailBroadcast();
			break;
		}
	}
	
	/**
	 * 新的经纬度与上次保存的经纬度相同时发送广播
	 */
	private void sendLocationSameBroadcast() {
		Intent intent = new Intent("com.elrilia.magicwidget.ACTION_LOCATION_SAME");
		mContext.sendBroadcast(intent);
		
	}
	
	private void sendLocationFailBroadcast() {
		Intent intent = new Intent("com.elrilia.magicwidget.ACTION_LOCATION_FAIL");
		mContext.sendBroadcast(intent);
	}
	
	/**
	 * Cancels any running request and unregisters the receiver if it is still registered.
	 */
	public void onDestroy() {
		if (mReqLocation != null) {
			mReqLocation.cancel();
		}
		if (mDataBroadcastReceiver != null) {
			mContext.unregisterReceiver(mDataBroadcastReceiver);
			mDataBroadcastReceiver = null;
		}
	}

	public boolean isManuallyLocation() {
		return mIsManuallyLocation;
	}

	/**
	 * When true, a successful fix leaves the stored location city alone.
	 */
	public void setManuallyLocation(boolean isManuallyLocation) {
		this.mIsManuallyLocation = isManuallyLocation;
	}
	
	class DataBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The receiver unregisters itself and clears the field, so onDestroy won't unregister
			// it a second time.
			if (intent.getAction().equals("com.elrilia.magicwidget.ACTION_DATA_READY")) {
				mIsDataReady = true;
				if (mDataBroadcastReceiver != null) {
					mContext.unregisterReceiver(mDataBroadcastReceiver);
					mDataBroadcastReceiver = null;
				}
				if (mNeedToLocation) {
					startLocation();
				}
			}
		}
	}
}
