/*
 * Keeps one process-wide copy of the widget settings. initSingleton creates the instance, and
 * getSingleton throws until it has run. loadData reads the key/value rows of the provider's
 * setting table through an AsyncQueryHandler into a SettingBean, then calls notifyDataReady.
 * updateTableValues writes through the same handler but changes only the table, so callers that
 * need the cached value current set the bean field as well. A receiver registered in the
 * constructor and removed by destroyInstance handles the city-change and follow-location
 * broadcasts.
 */
package com.elrilia.magicwidget.setting.handler;

import android.content.AsyncQueryHandler;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.TypedArray;
import android.database.Cursor;

import com.elrilia.magicwidget.core.DataManager;
import com.elrilia.magicwidget.core.ManagerScheduler;
import com.elrilia.magicwidget.provider.MagicContentProvider;
import com.elrilia.magicwidget.setting.constants.SettingConstants;
import com.elrilia.magicwidget.setting.model.SettingBean;
import com.elrilia.magicwidget.weather.handler.WeatherManger;
import com.elrilia.magicwidget.weather.model.WeatherBean;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class SettingManager extends DataManager {
	
	private static SettingManager sSettingManager = null;
	private SettingAsyncQueryHandler mSettingQueryHandler;
	private Context mContext;
	private SettingBean mSettingBean = new SettingBean();
	private ActionReceiver mActionReceiver;

	private SettingManager(Context context) {
		super(ManagerScheduler.ID_SETTING_MANAGER);
		// The receiver is registered and later unregistered on this same application context, and
		// holding it rather than the caller's context keeps the singleton from pinning an
		// activity.
		mContext = context.getApplicationContext();
		mSettingQueryHandler = new SettingAsyncQueryHandler(mContext.getContentResolver(), this);
		mActionReceiver = new ActionReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.elrilia.magicwidget.ACTION_CHANGE_CITY_SUCCESS");
		filter.addAction("com.elrilia.magicwidget.ACTION_SETTING_FOLLOW_MY_LOCATION");
		mContext.registerReceiver(mActionReceiver, filter);
		// This runs on each construction, so the TEXT_COLOR row is rewritten from the current
		// theme every time the singleton is created.
		setNotificationAutoTextColor();
	}
	
	
	
	@Override
	public void loadData() {
		// Column order matters: initSettingInfo reads each row left to right and needs "key" seen
		// before "value".
		String[] projection = {"key", "value"};
		mSettingQueryHandler.startQuery(0, null, MagicContentProvider.TABLE_CODE_SETTING_INFO_URI, 
				projection, null, null, null);
	}
	
	private void destroy(){
		mContext.unregisterReceiver(mActionReceiver);
	}
	
	public static void destroyInstance(){
		if(sSettingManager != null){
			sSettingManager.destroy();
			sSettingManager = null;
		}
	}
	
	public static synchronized SettingManager initSingleton(Context context){
		if(sSettingManager == null){
			sSettingManager = new SettingManager(context);
		}
		return sSettingManager;
	}
	
	public static SettingManager getSingleton(){
		if(sSettingManager == null){
			throw new IllegalStateException("sSettingManager had not yet init, make sure call initSingleton() to init it");
		}
		return sSettingManager;
	}
	
	public void updateTableValues(String key, String value){
		ContentValues settingValue = new ContentValues();
		settingValue.put("value", value);
		// This only requests the update for rows whose key column equals key; its completion is
		// not observed.
		mSettingQueryHandler.startUpdate(0, null, 
				MagicContentProvider.TABLE_CODE_SETTING_INFO_URI, settingValue, "key" + "=?", new String[]{key});
	}
	
	/**
	 * Maps each row onto a bean field by the key it carries, e.g. the row ("WIND_UNIT", 1) sets
	 * mWindUnit to 1. Rows with unknown keys are skipped, and an empty cursor leaves the bean
	 * unchanged.
	 */
	private void initSettingInfo(Cursor cursor){
		try {
			cursor.moveToFirst();
			if(cursor.getCount() > 0){
				String key = null;
				int columnCount = cursor.getColumnCount();
				do{
					for(int i = 0; i< columnCount; ++i){
						String columnName = cursor.getColumnName(i);
						if("key".equals(columnName)){
							// key is kept across columns, so the following "value" column of the
							// same row is read under it.
							key = cursor.getString(i);
						}else if("value".equals(columnName)){
							if("TEMPERATURE_UNIT".equals(key)){
								mSettingBean.mTempUnit = cursor.getInt(i);
							}else if("WIND_UNIT".equals(key)){
								mSettingBean.mWindUnit = cursor.getInt(i);
							} else if ("NOTIFICATION_BAR_DISPALY".equals(key)) {
								mSettingBean.mNotificationBarDisplay = cursor.getInt(i);
							} else if("DISPALY_CITY".equals(key)) {
								mSettingBean.mDisplayCity = cursor.getString(i);
							} else if("TEXT_COLOR".equals(key)) {
								mSettingBean.mTextColor = cursor.getInt(i);
							}else if("FOLLOW_MY_LOCATION".equals(key)) {
								mSettingBean.mFollowMyLocation = cursor.getInt(i);
							}else if("UPDATE_WHEN_LAUNCHED".equals(key)) {
								mSettingBean.mUpdateWhenLaunch = cursor.getInt(i);
							}else if("AUTO_UPDATE".equals(key)) {
								mSettingBean.mAutoUpdate = cursor.getInt(i);
							}else if("UPDATE_FREQUENCY".equals(key)) {
								mSettingBean.mAutoUpdateFreq = cursor.getInt(i);
							} else if ("CLICK_CLOCK".equals(key)) {
								mSettingBean.mClickClock = cursor.getString(i);
							} else if ("CLICK_CALENDAR".equals(key)) {
								mSettingBean.mClickCalendar = cursor.getString(i);
							}
						}
					}
				}while(cursor.moveToNext());
			}
		} catch (Exception e) {
			// A failure mid-read leaves the fields set by earlier rows in place, and the remaining
			// rows are not read.
			e.printStackTrace();
		} finally{
			cursor.close();			
		}
		
	}
	
	public SettingBean getSettingBean() {
		return mSettingBean;
	}
	public void setNotificationAutoTextColor() {
		int[] attrsTextColor = {
				android.R.attr.textColor
		};
		TypedArray typedArray = mContext.obtainStyledAttributes(
				android.R.style.TextAppearance_StatusBar_EventContent_Title, attrsTextColor);
		int textColor = typedArray.getColor(0, 0);
		typedArray.recycle();
		// store 0 for a dark status bar title color, 1 for a light one
		if (((textColor) & 0x00ffffff) < 0x7FFFFF) {
			updateTableValues("TEXT_COLOR", String.valueOf(SettingConstants.COLOR_BLACK));
		} else {
			updateTableValues("TEXT_COLOR", String.valueOf(SettingConstants.COLOR_WHITE));
		}
	}

	/**
	 * The handler is static and holds only a weak reference, so pending queries do not keep the
	 * manager reachable; a result that arrives after the manager is collected is dropped.
	 */
	static class SettingAsyncQueryHandler extends AsyncQueryHandler{
		
		private WeakReference<SettingManager> mHostRf;
		
		public SettingAsyncQueryHandler(ContentResolver cr, SettingManager host) {
			super(cr);
			mHostRf = new WeakReference<SettingManager>(host);
		}
		
		@Override
		protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
			SettingManager host = mHostRf.get();
			// With a null cursor or a collected host, nothing is filled and notifyDataReady is not
			// called.
			if(host != null && cursor != null){
				host.initSettingInfo(cursor);
				host.notifyDataReady();
			}
		}
	}
	
	class ActionReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			// Only the follow-location action is registered besides this one, so every other
			// broadcast reaching the receiver falls to the else branch.
			if(intent.getAction().equals("com.elrilia.magicwidget.ACTION_CHANGE_CITY_SUCCESS")){
				WeatherManger weatherManger = WeatherManger.getSingleton();
				WeatherBean weatherBean = weatherManger.getWeatherBean(mSettingBean.mDisplayCity);
				// Nothing changes while the displayed city still resolves; otherwise the
				// replacement is persisted and broadcast.
				if(weatherBean == null){
					//当前城市被删除，显示的城市默认为序号为0的城市
					ArrayList<WeatherBean> list = weatherManger.getSortedWeatherBeans();
					if(list != null && list.size() > 0){
						mSettingBean.mDisplayCity = list.get(0).getCityId();
					}else {
						mSettingBean.mDisplayCity = "";
					}
					//数据库修改
					updateTableValues("DISPALY_CITY", mSettingBean.mDisplayCity);
					//广播给刷新的界面
					Intent i = new Intent("com.elrilia.magicwidget.ACTION_SETTING_DISPLAY_CITY");
					i.putExtra("extra_setting_value", mSettingBean.mDisplayCity);
					mContext.sendBroadcast(i);
				}
			} else if (intent.getIntExtra("extra_setting_value", 0) == 0
					&& intent.getIntExtra("com.elrilia.magicwidget.ACTION_SETTING_NO_TO_DEAL", 0) != 1) {
				// Following my location turned off: the location city goes, also while no city
				// screen is open to hear it (theirs do the same; a second cancel finds none).
				WeatherManger.getSingleton().cancelLocationCity();
			}
		}
	}

}
