/*
 * Shows the weather pages for the saved cities, with a title bar (back, menu, refresh) and a
 * pull-down strip for refresh status. The constructor inflates both layouts and registers a
 * broadcast receiver for city changes, refresh start and finish, clock changes and unit settings.
 * It then fills the city pages at once if WeatherManger's data is ready, or waits for
 * onProcessFinish. Refresh broadcasts pass through refreshingWeather and processRefreshDone, which
 * switch the spinners and tip text. The "city_id" extra of the launching or new intent picks the
 * city to show, and onDestroy undoes both registrations.
 */
package com.elrilia.magicwidget.weather.view;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.elrilia.magicwidget.R;
import com.elrilia.magicwidget.core.DataManager;
import com.elrilia.magicwidget.core.IProcessListener;
import com.elrilia.magicwidget.core.view.CircleProgressView;
import com.elrilia.magicwidget.core.view.DownLayout;
import com.elrilia.magicwidget.core.view.IndicatorView;
import com.elrilia.magicwidget.core.view.scroller.HorizontalScrollGroup;
import com.elrilia.magicwidget.core.view.viewholder.ViewHolder;
import com.elrilia.magicwidget.slidingFrame.IMsgPoster;
import com.elrilia.magicwidget.slidingFrame.SlidingFrame;
import com.elrilia.magicwidget.slidingFrame.SlidingFrameManger;
import com.elrilia.magicwidget.util.TimeManager;
import com.elrilia.magicwidget.weather.controller.WeatherDetailController;
import com.elrilia.magicwidget.weather.handler.WeatherHandler;
import com.elrilia.magicwidget.weather.handler.WeatherManger;
import com.elrilia.magicwidget.weather.model.WeatherBean;
import com.elrilia.magicwidget.weather.util.CommonUtils;
import com.elrilia.magicwidget.weather.util.TimeUtil;
import com.evrotia.goweather.http.Result;

import java.util.ArrayList;

public class WeatherDetailFrame extends SlidingFrame implements View.OnClickListener ,
									IProcessListener{
	
	private WeatherDetailController mController;
	private CitiesFrame mCitiesFrame;
	private TitleHolder mTitleHolder;
	private View mTipsLayout;
	private TextView mGoAddCityView;
	private TextView mRefreshTips;
	private CircleProgressView mRefreshProgressView;
	private DownLayout mDownLayout;
	private TimeManager mTimeManager = new TimeManager();
	private MsgReceiver mMsgReceiver;
	/**
	 * Overwritten by the "city_id" extra of every intent handled, so it becomes null when that
	 * extra is absent.
	 */
	private String mSrcCityId = "";
	
	public WeatherDetailFrame(int id,Activity context,IMsgPoster msgPoster){
		super(id, context, msgPoster);
		// The 24-hour setting is read only once, so tip times follow the system setting as it was
		// when the frame was built.
		mTimeManager.setIs24Mode(TimeManager.is24HourMode(mAttachActivity.getApplicationContext()));
		mRootView = context.getLayoutInflater().inflate(R.layout.silding_frame_weather_detail, null);
		mDownLayout = (DownLayout)mRootView.findViewById(R.id.down_layout);
		mRefreshTips = (TextView)mRootView.findViewById(R.id.refresh_tips);
		mRefreshProgressView = (CircleProgressView)mRootView.findViewById(R.id.refresh_progress2);
		HorizontalScrollGroup scrollGroup = (HorizontalScrollGroup)mRootView.findViewById(R.id.detail_scrollGrop);
		IndicatorView indicatorView = (IndicatorView)mRootView.findViewById(R.id.indicatorView);
		mCitiesFrame = new CitiesFrame(this, scrollGroup, indicatorView);
		mTipsLayout = mRootView.findViewById(R.id.no_city_layout);
		mGoAddCityView = (TextView)mTipsLayout.findViewById(R.id.go_add_city);
		mGoAddCityView.setOnClickListener(this);
		mTitleHolder = new TitleHolder();
		// The title holder's inflated root serves as this frame's title view.
		mTitleView = mTitleHolder.getRootView();
		mTitleHolder.setupClickListener(this);
		mMsgReceiver = new MsgReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.elrilia.magicwidget.ACTION_CHANGE_CITY_SUCCESS");
		filter.addAction("com.elrilia.magicwidget.ACTION_REFRESH_STARTED");
		filter.addAction("com.elrilia.magicwidget.ACTION_UPDATE_DATA");
		filter.addAction(Intent.ACTION_TIME_TICK);
		filter.addAction(Intent.ACTION_TIME_CHANGED);
		filter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
		filter.addAction("com.elrilia.magicwidget.ACTION_SETTING_TEMPERATURE_UNIT");
		filter.addAction("com.elrilia.magicwidget.ACTION_SETTING_WIND_UNIT");
		// Registered on the host activity and paired with the unregister in onDestroy; a missing
		// unregister would leak the receiver.
		mAttachActivity.registerReceiver(mMsgReceiver, filter);
		mController = new WeatherDetailController(this);
		// Matches the UI to a refresh that may already be running before this frame existed,
		// because its start broadcast would have been missed.
		boolean isUpdateing = WeatherHandler.isUpdatingWeather();
		refreshingWeather(isUpdateing);
		Intent intent = mAttachActivity.getIntent();
		// Must run before the pages are filled, since initDataToView reads mSrcCityId.
		dealIntent(intent);
		WeatherManger hander = WeatherManger.getSingleton();
		// If the data is not ready yet, the page fill waits for onProcessFinish.
		if(hander.isDataReady()){
			mCitiesFrame.initDataToView(mSrcCityId);
		}else{
			hander.registerIProcessListener(this);
		}
	}
	
	private void dealIntent(Intent intent){
		if(intent != null){
			mSrcCityId = intent.getStringExtra("city_id");
		}
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		dealIntent(intent);
		// Re-reads the city id and moves to that city's page without rebuilding the frame.
		mCitiesFrame.changeCurrentCity(mSrcCityId);
	}
	
	@Override
	protected void onShow() {
		super.onShow();
		mCitiesFrame.checkFixSildingMode();
	}
	
	@Override
	protected void onRemove() {
		super.onRemove();
		setSlidingMode(1);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		mAttachActivity.unregisterReceiver(mMsgReceiver);
		WeatherManger.getSingleton().unRegisterIProcessListener(this);
	}

	/**
	 * Views are matched by reference, so only these four registered views act. A refresh click
	 * only asks the controller to refresh; the spinners change when the refresh broadcasts arrive.
	 */
	@Override
	public void onClick(View v) {
		if(v.equals(mTitleHolder.mBackView)){
			back();
		}else if(v.equals(mTitleHolder.mMenuView)){
			showMenu();
		}else if(v.equals(mTitleHolder.mRefreshView)){
			mController.refeshAllCitiesWeather();
		}else if(v.equals(mGoAddCityView)){
			startSlidingFrame(SlidingFrameManger.FRAME_ID_CITY_MANAGEMENT);
		}
	}
	
	/**
	 * With true, it shows both spinners, slides the layout down by the tips' height and sets the
	 * tip to "refreshing" or to the last refresh time. With false, it stops and hides the spinners
	 * and slides back up after a delay.
	 */
	private void refreshingWeather(boolean isRefreshing){
		if(isRefreshing){
			mTitleHolder.mRefreshView.setVisibility(View.INVISIBLE);
			mTitleHolder.mRefreshProgressView.setVisibility(View.VISIBLE);
			mRefreshProgressView.setVisibility(View.VISIBLE);
			mTitleHolder.mRefreshProgressView.startProgress();
			mRefreshProgressView.startProgress();
			// If the view has not been laid out yet, as during the constructor, getHeight() is 0
			// and the layout does not move.
			mDownLayout.scrollDown(mRefreshTips.getHeight());
			String tipsStr = getString(R.string.refreshing);
			WeatherBean cityBean = mCitiesFrame.getCurrentCity();
			if(cityBean != null){
				long refreshTime = cityBean.nowBean.getRefreshTime();
				// -10000 marks an unknown refresh time
				if(refreshTime != 0 && refreshTime != -10000L){
					mTimeManager.setToNow();
					String timeText = CommonUtils.getLastTimeString(mAttachActivity, mTimeManager.getTime(),TimeUtil.millisToTime(refreshTime));
					tipsStr = getString(R.string.last_refresh_time, timeText);
				}
			}
			mRefreshTips.setText(tipsStr);
		}else{
			mTitleHolder.mRefreshView.setVisibility(View.VISIBLE);
			mTitleHolder.mRefreshProgressView.stopProgress();
			mTitleHolder.mRefreshProgressView.setVisibility(View.INVISIBLE);
			mRefreshProgressView.stopProgress();
			mRefreshProgressView.setVisibility(View.GONE);
			// processRefreshDone sets the result text right after this call, so the one-second
			// delay keeps that text in view before the strip slides up.
			mDownLayout.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					mDownLayout.scrollUp();
				}
			}, 1000);
		}
	}
	
	/**
	 * Swaps between the add-city prompt and the weather content. INVISIBLE keeps the refresh
	 * area's space in the title bar while hiding it.
	 */
	public void notifyIsNoCity(boolean isNo){
		if(isNo){
			mTipsLayout.setVisibility(View.VISIBLE);
			mDownLayout.setVisibility(View.GONE);
			mTitleHolder.mRefreshLayout.setVisibility(View.INVISIBLE);
		}else{
			mTipsLayout.setVisibility(View.GONE);
			mDownLayout.setVisibility(View.VISIBLE);
			mTitleHolder.mRefreshLayout.setVisibility(View.VISIBLE);
		}
	}
	
	private void processRefreshDone(Intent intent){
		refreshingWeather(false);
		// 1: success, 2: already up to date, 11: failed
		int status = intent.getIntExtra("weather_update_status", 11);
		switch(status){
		case 11:
			// 3: offline, 6: other error
			int errCode = intent.getIntExtra("weather_update_errorcode", Result.STATUS_ERROR);
			switch(errCode){
			case Result.STATUS_NO_NETWORK:
				mRefreshTips.setText(getString(R.string.network_unavailable));
				break;
				default:
					mRefreshTips.setText(getString(R.string.update_weather_fail));
					break;
			}
			break;
		case 1:
			ArrayList<String> allCitys = intent.getStringArrayListExtra("update_weather_data");
			ArrayList<Integer> updateCitys = intent.getIntegerArrayListExtra("weather_status");
			ArrayList<String> successCitys = new ArrayList<String>();
			if(allCitys == null){
				allCitys = new ArrayList<String>();
			}
			// The two lists are read in parallel. For example, cities [a, b, c] with statuses [1,
			// 11, 1] refresh only [a, c]. A missing status list or a length mismatch refreshes
			// every listed city.
			if(updateCitys != null && allCitys.size() == updateCitys.size()){
				for(int i = 0; i < allCitys.size(); i++){
					if(Integer.valueOf(1).equals(updateCitys.get(i))){
						successCitys.add(allCitys.get(i));
					}
				}
			}else{
				successCitys.addAll(allCitys);
			}
			// Only these cities are redrawn. With no city list at all, an empty list is passed.
			mCitiesFrame.refreshWeather(successCitys);
			mTimeManager.setToNow();
			String timeText = mTimeManager.formatTime("%H:%M:%S", mTimeManager.isIs24Mode());
			// The tip shows the time the result arrived, not the server's refresh time.
			mRefreshTips.setText(mAttachActivity.getString(R.string.refresh_at_time,timeText));
			break;
		case 2:
			mRefreshTips.setText(getString(R.string.latest_data));
			// Any other status sets no text, so the tip keeps the text set when the refresh
			// started.
			break;
		}
	}
	
	private void showToast(int resId){
		Toast.makeText(mAttachActivity, getString(resId), Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * Receivers registered without a handler run on the main thread, so these view updates need no
	 * extra posting.
	 */
	private class MsgReceiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent){
			if(intent == null){
				return;
			}
			String action = intent.getAction();
			// The constant goes first so that an intent with no action matches nothing instead of
			// throwing.
			if("com.elrilia.magicwidget.ACTION_CHANGE_CITY_SUCCESS".equals(action)){
				mCitiesFrame.notityCitiesChange(intent);
			}else if("com.elrilia.magicwidget.ACTION_REFRESH_STARTED".equals(action)){
				refreshingWeather(true);
			}else if("com.elrilia.magicwidget.ACTION_UPDATE_DATA".equals(action)){
				processRefreshDone(intent);
			}else if(Intent.ACTION_TIME_TICK.equals(action) 
					|| Intent.ACTION_TIME_CHANGED.equals(action)
					|| Intent.ACTION_TIMEZONE_CHANGED.equals(action)){
				// The tick arrives each minute, and time or zone changes arrive at once, so
				// relative times and clocks on the pages stay current.
				mCitiesFrame.notifyTimeUpdate();
			}else if("com.elrilia.magicwidget.ACTION_SETTING_TEMPERATURE_UNIT".equals(action)
					|| "com.elrilia.magicwidget.ACTION_SETTING_WIND_UNIT".equals(action)){
				mCitiesFrame.notifySettingUpdate();
			}
		}
	}
	
	/**
	 * As an inner class it inflates through the outer frame's mAttachActivity, so it can only be
	 * built after the super constructor has run, as it is.
	 */
	private class TitleHolder extends ViewHolder{
		
		public View mBackView;
		public View mMenuView;
		public View mRefreshView;
		public View mRefreshLayout;
		public CircleProgressView mRefreshProgressView;
		
		TitleHolder(){
			mRootView = mAttachActivity.getLayoutInflater().inflate(R.layout.silding_frame_weather_detail_title, null);
			mBackView = mRootView.findViewById(R.id.back);
			mRefreshLayout = mRootView.findViewById(R.id.refresh_layout);
			mRefreshView = mRootView.findViewById(R.id.refresh);
			mRefreshProgressView = (CircleProgressView)mRootView.findViewById(R.id.refresh_progress);
			mMenuView = mRootView.findViewById(R.id.menu);
		}
		
		/**
		 * All three views share one listener, the frame's onClick, which tells them apart by
		 * reference.
		 */
		void setupClickListener(View.OnClickListener l){
			mBackView.setOnClickListener(l);
			mRefreshView.setOnClickListener(l);
			mMenuView.setOnClickListener(l);
		}
	}

	@Override
	public void setSlidingMode(int mode) {
		super.setSlidingMode(mode);
	}

	@Override
	public void onProcessProgress(DataManager dataManager, int whichSection) {
	}

	@Override
	public void onProcessFinish(DataManager dataManager) {
		WeatherManger processManager = WeatherManger.getSingleton();
		// Unregisters first so the page fill runs once. It uses the current mSrcCityId, which
		// onNewIntent may have changed while the data was loading.
		processManager.unRegisterIProcessListener(this);
		mCitiesFrame.initDataToView(mSrcCityId);
	}
}
