/*
 * Hosts a theme store with two swipeable pages, an online theme list and a list of local themes,
 * and keeps a two-tab header in step with the horizontal scroll group. Theme lists arrive
 * asynchronously from ThemeDataManager through the OnThemeDataListener callbacks. Download
 * progress arrives through StoreIDownloadListener callbacks and app broadcasts, and both write
 * download state into the beans held by the network view. The shared flag mNeedNetwork starts true
 * and is only ever cleared, so only a full-query result that arrives before any clearing scans
 * running downloads and starts the internet theme check. The receiver and download listener
 * registered in onCreate are removed in onDestroy.
 */
package com.elrilia.magicwidget.store.theme.activity;

import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.elrilia.magicwidget.R;
import com.elrilia.magicwidget.core.view.MagicActivity;
import com.elrilia.magicwidget.core.view.scroller.HorizontalScrollGroup;
import com.elrilia.magicwidget.diy.themeres.model.ThemeResBean;
import com.elrilia.magicwidget.store.download.StoreDownloadManager;
import com.elrilia.magicwidget.store.download.StoreDownloadTask;
import com.elrilia.magicwidget.store.download.StoreIDownloadListener;
import com.elrilia.magicwidget.store.theme.ThemeDataManager;
import com.elrilia.magicwidget.store.theme.model.StoreThemeInfoBean;
import com.elrilia.magicwidget.store.theme.util.OnThemeDataListener;
import com.elrilia.magicwidget.weather.http.model.FeaturedThemeTab;

import java.util.ArrayList;

/**
 * 切换主题activity
 */
public class ThemeStoreActivity extends MagicActivity implements View.OnClickListener, HorizontalScrollGroup.IEventListener, OnThemeDataListener, StoreIDownloadListener {

	public static final String LOG_TAG = "ThemeStoreActivity";
	
	/**
	 * Page indexes in the scroll group. They match the order onCreate adds the views, so the
	 * network page is 0 and the local page is 1.
	 */
	public static final int STORE_ALL = 0;
	public static final int STORE_LOCAL = 1;
	
	/**
	 * Values of the "theme_filter" extra. Each one picks the label of the first tab and is also
	 * passed to the network view.
	 */
	public static final int THEME_FILTER_ALL = 0;
	public static final int THEME_FILTER_BACKGROUD = 1;
	public static final int THEME_FILTER_WEATHER_ICON = 2;
	public static final int THEME_FILTER_REFRESH_ICON = 3;
	public static final int THEME_FILTER_TEMP_FONT = 4;
	public static final int THEME_FILTER_TIME_FONT = 5;
	
	/**
	 * Index of the highlighted tab. It starts at -1 so that the first initTab call always
	 * repaints, whichever page it selects.
	 */
	private int mIndicator = -1;
	
	private HorizontalScrollGroup mScrollGroup;
	
	private View mIndicatorAll;
	private TextView mIndicatorAllTV;
	private View mIndicatorLocal;
	private TextView mIndicatorLocalTV;
	
	private ThemeDataManager mThemeDataManager;
	
	private ThemeStoreNetworkView mThemeStoreNetworkView;
	private ThemeStoreLocalView mThemeStoreLocalView;
	
	/**
	 * Read from the launching intent. It stays INVALID_APPWIDGET_ID when the extra is absent.
	 */
	protected int mAppWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID;

    private boolean mNeedNetwork;
    /**
     * Set once a broadcast reports that the internet theme check finished or failed. After that, a
     * full-query result that still has mNeedNetwork true also hides the progress bars.
     */
    private boolean mIsNetWorkSearch = false;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.theme_store_activity);
		
		mIndicatorAll = findViewById(R.id.store_indicator_all_layout);
		mIndicatorAll.setOnClickListener(this);
		mIndicatorAllTV = (TextView) findViewById(R.id.store_indicator_all_text);
		mIndicatorAllTV.setOnClickListener(this);
		
		mIndicatorLocal = findViewById(R.id.store_indicator_local_layout);
		mIndicatorLocal.setOnClickListener(this);
		mIndicatorLocalTV = (TextView) findViewById(R.id.store_indicator_local_text);
		mIndicatorLocalTV.setOnClickListener(this);
		
		int filter = THEME_FILTER_ALL;
		int select = 0;
		Intent intent = getIntent();
		if (intent != null) {
		    filter = intent.getIntExtra("theme_filter", THEME_FILTER_ALL);
		    select = intent.getIntExtra("page_id", 0);
		    // An out-of-range page id falls back to the online page. For example, page_id 5
		    // becomes STORE_ALL.
		    if (select != STORE_ALL && select != STORE_LOCAL) {
		        select = STORE_ALL;
		    }
		    // This must run after the indicator views are looked up, because initTab recolours
		    // them.
		    initTab(select);
		    mAppWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
		} 
		
		// There is no default case, so an unknown filter value leaves the label text from the
		// layout.
		switch (filter) {
			case THEME_FILTER_ALL:
				mIndicatorAllTV.setText(R.string.store_theme_all);
				break;
			case THEME_FILTER_BACKGROUD:
				mIndicatorAllTV.setText(R.string.store_theme_background);
				break;
			case THEME_FILTER_WEATHER_ICON:
				mIndicatorAllTV.setText(R.string.store_theme_weather_icon);
				break;
			case THEME_FILTER_REFRESH_ICON:
				mIndicatorAllTV.setText(R.string.store_theme_refresh_icon);
				break;
			case THEME_FILTER_TEMP_FONT:
				mIndicatorAllTV.setText(R.string.store_theme_temperature_font);
				break;
			case THEME_FILTER_TIME_FONT:
				mIndicatorAllTV.setText(R.string.store_theme_time_font);
				break;
		}
		
		
		mScrollGroup = (HorizontalScrollGroup) findViewById(R.id.store_scrollgroup);
		// The order of the two addView calls below fixes the STORE_ALL and STORE_LOCAL page
		// indexes.
		mThemeStoreNetworkView = new ThemeStoreNetworkView(this, this, true, filter);
		mThemeStoreLocalView = new ThemeStoreLocalView(this);
		mScrollGroup.addView(mThemeStoreNetworkView.getRootView());
		mScrollGroup.addView(mThemeStoreLocalView.getRootView());
		mScrollGroup.setEventListener(this);
		// Opens on the page that initTab recorded in mIndicator.
		mScrollGroup.getScreenScroller().setCurrentScreen(mIndicator);
		mScrollGroup.notifyViewsChanged();
		
		mThemeDataManager = new ThemeDataManager(getApplicationContext());
		mThemeDataManager.setOnThemeDataListener(this);
		
		mNeedNetwork = true;
		// Registered before the first query, so running tasks can report progress to this
		// activity.
		StoreDownloadManager.getInstance(this).addDownloadListener(this);
		
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.elrilia.magicwidget.ACTION_NEW_THEME_FLAG_CHANGE");
		intentFilter.addAction("com.elrilia.magicwidget.ACTION_NEW_THEME_CHANGE_FAILURE");
		intentFilter.addAction("com.elrilia.magicwidget.ACTION_PREVIEW_DOWNLOAD_ITEM_SUCCESS");
		intentFilter.addAction("com.elrilia.magicwidget.ACTION_NOT_NEW_THEME");
		intentFilter.addAction("com.elrilia.magicwidget.ACTION_READY_TO_DOWNLOAD");
		intentFilter.addAction("com.elrilia.magicwidget.ACTION_CHANGE_THEME");
		intentFilter.addAction("com.elrilia.magicwidget.ACTION_APP_WIDGET_THEME_UPDATE");
		intentFilter.addAction("com.elrilia.magicwidget.ACTION_APP_WIDGET_APPLY_THEME_RES");
		// Registered on the application context, so onDestroy must unregister it on that same
		// context.
		getApplicationContext().registerReceiver(mReceiver, intentFilter);
		
		// Results come back in onThemeDataQueryCompleteAll and onThemeDataQueryCompleteLocal.
		mThemeDataManager.startQueryTheme(true);
	}
	
	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
				// The internet check has new data. Clearing mNeedNetwork makes the re-query only
				// fill the list and hide the progress bars, without starting another check.
				if(action.equals("com.elrilia.magicwidget.ACTION_NEW_THEME_FLAG_CHANGE")){
					Log.i(LOG_TAG, "BroadcastConstants.ACTION_NEW_THEME_FLAG_CHANGE 1");
					mNeedNetwork = false;
					mThemeDataManager.startQueryTheme(true);
					mIsNetWorkSearch = true;
				}else if(action.equals("com.elrilia.magicwidget.ACTION_NEW_THEME_CHANGE_FAILURE")){
					Log.i(LOG_TAG, "BroadcastConstants.ACTION_NEW_THEME_CHANGE_FAILURE 0");
					mNeedNetwork = false;
					mIsNetWorkSearch = true;
					setProgressBarGone();
				}else if(action.equals("com.elrilia.magicwidget.ACTION_PREVIEW_DOWNLOAD_ITEM_SUCCESS")){
					// A preview has arrived, so the first-load path is no longer needed. Only that
					// theme's preview is redrawn.
					if(mNeedNetwork){
					    mNeedNetwork = false;
					}
					String resId = intent.getStringExtra("extra_download_theme_resid");
					String path = intent.getStringExtra("extra_download_theme_path");
					mThemeStoreNetworkView.refreshOneWidgetPreview(resId, path);
				}else if(action.equals("com.elrilia.magicwidget.ACTION_NOT_NEW_THEME")){
					setProgressBarGone();
				}else if(action.equals("com.elrilia.magicwidget.ACTION_READY_TO_DOWNLOAD")){
					// With a resId, only that theme's bean is refreshed. Without one, every bean
					// is scanned. The list is redrawn only when something was found.
					String resId = intent.getStringExtra("extra_download_theme");
					if(!TextUtils.isEmpty(resId)){
						int position = readytoDownload(resId, mThemeStoreNetworkView.getBeans());
						if(position >= 0){
							mThemeStoreNetworkView.notifyDataSetChanged();
						}
						
					}else if(readytoDownload(mThemeStoreNetworkView.getBeans())){
						mThemeStoreNetworkView.notifyDataSetChanged();
					}
				}else if(action.equals("com.elrilia.magicwidget.ACTION_CHANGE_THEME")){
					// Removes the theme named in "extra_delete_theme" from the local list and from
					// the network view.
					String resId = intent.getStringExtra("extra_delete_theme");
					mThemeStoreLocalView.deleteLocalTheme(resId);
					mThemeStoreNetworkView.deleteLocalThemeToAllHere("2", resId);
				}else if(action.equals("com.elrilia.magicwidget.ACTION_APP_WIDGET_THEME_UPDATE")
						|| action.equals("com.elrilia.magicwidget.ACTION_APP_WIDGET_APPLY_THEME_RES")){
					// Once a theme is applied to a widget, the store closes.
					ThemeStoreActivity.this.finish();
				}
		}
	};
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		if (intent != null) {
			
			// Unlike onCreate, this does not range-check page_id, and the jump is not animated.
			int select = intent.getIntExtra("page_id", 0);
        	mScrollGroup.setCurScreen(select, false);
		}
	}
	
	private void initTab(int iIndex) {
		// Skips repainting when the tab is already highlighted, because scroll callbacks may
		// repeat the same index.
		if (mIndicator == iIndex) {
			return;
		}
		switch (iIndex) {
			case STORE_ALL:
				mIndicator = iIndex;
				mIndicatorAll.setBackgroundResource(R.drawable.mgw_store_title_bg_select);
				mIndicatorAllTV.setTextColor(getResources().getColor(R.color.store_blue));
				
				mIndicatorLocal.setBackgroundResource(R.drawable.mgw_store_title_bg_unselect);
				mIndicatorLocalTV.setTextColor(getResources().getColor(R.color.store_gray));
				break;

			case STORE_LOCAL:
				mIndicator = iIndex;
				mIndicatorAll.setBackgroundResource(R.drawable.mgw_store_title_bg_unselect);
				mIndicatorAllTV.setTextColor(getResources().getColor(R.color.store_gray));
				
				mIndicatorLocal.setBackgroundResource(R.drawable.mgw_store_title_bg_select);
				mIndicatorLocalTV.setTextColor(getResources().getColor(R.color.store_blue));
				break;
		}
	}
	
	@Override
	public void onClick(View v) {
		// Both the tab layout and its text accept clicks. The scroll is animated, and the
		// highlight follows through onScrollGroupChange.
		if (v.equals(mIndicatorAll) || v.equals(mIndicatorAllTV)) {
			mScrollGroup.setCurScreen(STORE_ALL, true);
		} else if (v.equals(mIndicatorLocal) || v.equals(mIndicatorLocalTV)) {
			mScrollGroup.setCurScreen(STORE_LOCAL, true);
		}
	}

	@Override
	public void onScrollGroupStartScroll(HorizontalScrollGroup group, int curSel) {
		
	}

	/**
	 * scrollgroup滚动回调
	 */
	@Override
	public void onScrollGroupChange(HorizontalScrollGroup group, int viewIndex, int position) {
		// Keeps the tab highlight in step with swipes as well as clicks.
		initTab(viewIndex);
	}

	@Override
	public void onScrollGroupFinishScroll(HorizontalScrollGroup group, int curSel) {
		
	}
	
	@Override
	public void onScrollChanged(HorizontalScrollGroup group, int newScroll, int oldScroll, int currentScreenOffset) {
		
	}
	
	/**
	 * 网络数据回调(在线)
	 */
	@Override
	public void onThemeDataQueryCompleteAll(ArrayList<FeaturedThemeTab> listData) {
	    // At least two tabs are needed because the list at index 1 is the one shown. With fewer
	    // tabs, only the progress bars are hidden.
	    if(listData.size() < 2){
	    	setProgressBarGone();
	    }else{
			if(mNeedNetwork){
			    boolean hasDownloadTask = false;
			    // Scans the beans of the first two tabs. A bean whose task is not stopped,
			    // deleted, failed or finished is marked as downloading with its current percent.
			    // Every bean that has a task subscribes this activity to that task.
			    for(int i = 0; i < 2; i ++){
    				ArrayList<StoreThemeInfoBean> beans = listData.get(i).getmStoreThemeInfoBean();
    				if(beans != null && beans.size() > 0){
    					for(int j = 0; j < beans.size(); j ++){
    						StoreThemeInfoBean bean = beans.get(j);
    						StoreDownloadTask task = StoreDownloadManager.getInstance(this).getDownloadTaskByResId(bean.getmResId());
    						if(task != null){
							    // 状态7、6、4、5时不显示下载中
							    if(task.getState() == StoreDownloadTask.STATE_STOP
								    || task.getState() == StoreDownloadTask.STATE_DELETE
								    || task.getState() == StoreDownloadTask.STATE_FAIL
								    || task.getState() == StoreDownloadTask.STATE_FINISH){
						    }else{
								bean.setDownloadState(true);
								bean.setDisplayPercent(task.getAlreadyDownloadPercent());
						    }
							task.addDownloadListener(this);
							hasDownloadTask = true;
    					}
    				}
    				}
				}
				if(!hasDownloadTask){
					// No theme in the lists has a download task, so the download manager is torn
					// down.
					StoreDownloadManager.destory();
				}
				mThemeStoreNetworkView.setDataReady(listData.get(1).getmStoreThemeInfoBean());
			    // The internet check reports back through the NEW_THEME_FLAG_CHANGE or
			    // NEW_THEME_CHANGE_FAILURE broadcasts.
			    mThemeDataManager.checkThemeByInternet(getApplicationContext());
			    if(mIsNetWorkSearch){
			        setProgressBarGone();
			    }
			}else{
				// Later queries only refresh the list shown.
				mThemeStoreNetworkView.setDataReady(listData.get(1).getmStoreThemeInfoBean());
				setProgressBarGone();
			}
	    }
	}
	
	/**
	 * 本地数据回调
	 */
	@Override
	public void onThemeDataQueryCompleteLocal(ArrayList<ThemeResBean> list) {
		// Fills the local page. No download state is applied to these beans.
		mThemeStoreLocalView.setAdapterValue(list);
	}
	
	/**
	 * 根据下载任务刷新指定主题的下载状态，没有任务时重新查询主题
	 * @return 该主题在列表中的位置，未找到为-1
	 */
	private int readytoDownload(String resId, ArrayList<StoreThemeInfoBean> themeInfo) {
		int position = -1;
		// Example: a task in STATE_FAIL whose theme is at index 3 resets that bean to 0% and not
		// downloading, calls finishDownload, and returns 3 so the caller redraws. With no task,
		// the themes are re-queried and -1 is returned, so the caller does not redraw.
		StoreDownloadTask task = StoreDownloadManager.getInstance(this).getDownloadTaskByResId(resId);
		if(task != null){
			for(int i = 0; i < themeInfo.size(); i ++){
				StoreThemeInfoBean bean = themeInfo.get(i);
				if(bean.getmResId().equals(resId)){
					position = i;
					if(task.getState() == StoreDownloadTask.STATE_STOP
						|| task.getState() == StoreDownloadTask.STATE_DELETE
						|| task.getState() == StoreDownloadTask.STATE_FAIL){
						if(task.getState() != StoreDownloadTask.STATE_FINISH){
							bean.setDownloadState(false);
							bean.setDisplayPercent(0);
							mThemeStoreNetworkView.finishDownload(resId);
						}
					}else{
						bean.setDownloadState(true);
						bean.setDisplayPercent(task.getAlreadyDownloadPercent());
					}
					break;
				}
			}
			// Subscribes even when resId is not in the list, so later progress still arrives.
			task.addDownloadListener(this);
			return position;
			
		}else{
		    mNeedNetwork = false;
		    mThemeDataManager.startQueryTheme(true);
		}
		return position;
	}
	
	/**
	 * 根据下载任务刷新列表中各主题的下载状态
	 * @return 是否有主题存在下载任务
	 */
	private boolean readytoDownload(ArrayList<StoreThemeInfoBean> themeInfo) {
	    // Returns true when any bean has a task, even if its state did not change. Each stopped,
	    // deleted or failed task starts its own re-query.
	    boolean isChange = false;
		if(themeInfo != null && themeInfo.size() > 0){
			for(int i = 0; i < themeInfo.size(); i ++){
				StoreThemeInfoBean bean = themeInfo.get(i);
				StoreDownloadTask task = StoreDownloadManager.getInstance(this).getDownloadTaskByResId(bean.getmResId());
				if(task != null){
					isChange = true;
					if(task.getState() == StoreDownloadTask.STATE_STOP
						|| task.getState() == StoreDownloadTask.STATE_DELETE
						|| task.getState() == StoreDownloadTask.STATE_FAIL){
						if(task.getState() != StoreDownloadTask.STATE_FINISH){
							bean.setDownloadState(false);
							bean.setDisplayPercent(0);
							mNeedNetwork = false;
							mThemeDataManager.startQueryTheme(false);
							mThemeStoreNetworkView.finishDownload(task.getResId());
						}
					}else{
						bean.setDownloadState(true);
						bean.setDisplayPercent(task.getAlreadyDownloadPercent());
					}
					task.addDownloadListener(this);
				}
			}
		}
		return isChange;
	}
	
	/**
	 * 设置进度条消失
	 */
	private void setProgressBarGone(){
		// Both pages keep their own progress bar, and both are hidden together.
		mThemeStoreNetworkView.setProgressBarGone();
		mThemeStoreLocalView.setProgressBarGone();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		StoreDownloadManager manager = StoreDownloadManager.getInstance(this);
		// The listener is removed before the manager is destroyed, so no callbacks reach this
		// finished activity.
		manager.removeDownloadListener(this);
		StoreDownloadManager.destory();
		
		getApplicationContext().unregisterReceiver(mReceiver);
		
		mThemeStoreNetworkView.onDestroy();
		mThemeStoreLocalView.onDestroy();
	}
	
	@Override
	public void onWaitDownload(StoreDownloadTask task) {
		// Waiting and started tasks are both shown as downloading.
		mThemeStoreNetworkView.startDownloading(task);
	}

	@Override
	public void onDownloadFail(StoreDownloadTask task) {
        // Clearing the flag makes later query results skip the download scan and the internet
        // check.
        mNeedNetwork = false;
		mThemeStoreNetworkView.setNoDownloadingState(task);
	}

	@Override
	public void onDownloadStop(StoreDownloadTask task) {
        mNeedNetwork = false;
		mThemeStoreNetworkView.setNoDownloadingState(task);
	}

	@Override
	public void onStartDownload(StoreDownloadTask task) {
		mThemeStoreNetworkView.startDownloading(task);
	}
	
	@Override
	public void onProgressUpdate(StoreDownloadTask task) {
		// Called repeatedly while a task runs, and the network view redraws that task's progress.
		mThemeStoreNetworkView.updateProgressBar(task);
	}
	
	@Override
	public void onDownloadComplete(StoreDownloadTask task) {
        // After a download completes, the item leaves its downloading state, the themes are
        // re-queried so the new theme is picked up, and the network view is told the download
        // finished.
        mNeedNetwork = false;
		mThemeStoreNetworkView.setNoDownloadingState(task);
		mThemeDataManager.startQueryTheme(false);
		mThemeStoreNetworkView.finishDownload(task.getResId());
	}
	
	@Override
	public void onResetDownloadTask(StoreDownloadTask task) {
		
	}

	@Override
	public void destory(StoreDownloadTask task) {
		
	}
}
