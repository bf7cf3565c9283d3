/*
 * Keeps one Clock21 record per app widget id and draws each through a single shared Clock21View as
 * its data arrives. Loading runs as a chain: updateWidgets creates any missing record and queries
 * widget info, onQueryWidgetInfoDone starts the theme load, and onLoadThemeBeanDone draws the
 * widget. Settings arrive separately through onLoadSettingBeanDone for all records. A
 * runtime-registered receiver feeds time, screen and app broadcasts into dealBroadcasIntent, while
 * dealServiceIntent handles requests passed on by a service. The manager is a lazily built
 * singleton whose constructor registers the receiver and listeners that destroy releases.
 */
package com.elrilia.magicwidget.appwidget.manager;

import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;
import android.util.SparseArray;

import com.elrilia.magicwidget.appwidget.AppWidgetInfoQueryer;
import com.elrilia.magicwidget.appwidget.AppWidgetSettingManager;
import com.elrilia.magicwidget.appwidget.AppWidgetUtil;
import com.elrilia.magicwidget.appwidget.ThemeBeanLoader;
import com.elrilia.magicwidget.appwidget.data.Clock21;
import com.elrilia.magicwidget.appwidget.model.WidgetInfoBean;
import com.elrilia.magicwidget.appwidget.provider.Clock21Provider;
import com.elrilia.magicwidget.appwidget.view.Clock21View;
import com.elrilia.magicwidget.diy.theme.model.ClockThemeBean;
import com.elrilia.magicwidget.diy.theme.model.ThemeBean;
import com.elrilia.magicwidget.setting.model.SettingBean;
import com.evrotia.core.util.Loger;

public class Clock21Manager extends WidgetManager implements ThemeBeanLoader.OnThemeBeanManagerListener, 
	AppWidgetInfoQueryer.OnQueryListener, AppWidgetSettingManager.LoadSettingDataListener {

	
	private final String mLogTag = "Clock21Manager";
	
	/**
	 * Null until the first getInstance call and again after destroyInstance.
	 */
	private static Clock21Manager sClock21Manager = null;

	
	
	private AppWidgetInfoQueryer mAppWidgetInfoQueryer;
	/**
	 * Assumed true at creation; time ticks redraw widgets only while it stays true.
	 */
	private boolean mIsScreenOn = true;

	
	private ThemeBeanLoader mThemeBeanManager;

	
	
	/**
	 * Keyed by app widget id; createWidget runs only after a failed lookup, so each id holds at
	 * most one record.
	 */
	private SparseArray<Clock21> mWidgetDatas;
	/**
	 * Reused for every widget, so each redraw must set that widget's data right before drawing.
	 */
	private Clock21View mClock21View;
	private ActionReceiver mActionReceiver;
	

	
	private Clock21Manager(Context context) {
		super(context);
		
		mWidgetDatas = new SparseArray<Clock21>();
		mClock21View = new Clock21View(mContext); 
		
		
		mThemeBeanManager = new ThemeBeanLoader(mContext);
		mThemeBeanManager.setOnThemeBeanManagerListener(this);

		mAppWidgetInfoQueryer = new AppWidgetInfoQueryer(mContext);
		mAppWidgetInfoQueryer.setOnQueryListener(this);
		
		
		AppWidgetSettingManager.getInstance(mContext).addLoadSettingDataListener(this);
		
	
		
		
		// ACTION_TIME_TICK reaches only receivers registered at runtime, so these actions are
		// registered here in code.
		mActionReceiver = new ActionReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_TIME_TICK);
		filter.addAction(Intent.ACTION_TIME_CHANGED);
		filter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
		filter.addAction(Intent.ACTION_SCREEN_ON);
		filter.addAction(Intent.ACTION_SCREEN_OFF);
		filter.addAction("com.elrilia.magicwidget.ACTION_APP_WIDGET_THEME_UPDATE");
		
		filter.addAction("com.elrilia.magicwidget.ACTION_APP_WIDGET_LOGIC_DELETE");
		filter.addAction("com.elrilia.magicwidget.ACTION_APP_WIDGET_RESTORE");
		
		
		// Registered last, after every loader that dealBroadcasIntent may call into has been
		// created.
		mContext.registerReceiver(mActionReceiver, filter);
	}
	
	
	/**
	 * Only the first call builds the manager; later calls ignore the context argument and return
	 * the existing instance.
	 */
	public static Clock21Manager getInstance(Context context) {
		if (sClock21Manager == null) {
			sClock21Manager = new Clock21Manager(context);
		}
		
		return sClock21Manager;
	}
	
	
	
	/**
	 * Nulling the reference after destroy lets the next getInstance build a fresh manager with
	 * fresh registrations.
	 */
	public static void destroyInstance() {
		if (sClock21Manager != null) {
			sClock21Manager.destroy();
			sClock21Manager = null;
		}
	}
	
	
	
	/**
	 * Releases the receiver, the info queryer and the settings listener; records held in
	 * mWidgetDatas are not cleared.
	 */
	public void destroy() {
		mContext.unregisterReceiver(mActionReceiver);
		mAppWidgetInfoQueryer.destroy();
		AppWidgetSettingManager.getInstance(mContext).removeLoadSettingDataListener(this);
	}
	
	
	/**
	 * Copies the settings manager's current state: if settings have already loaded, the new record
	 * is marked done at once, otherwise it waits for onLoadSettingBeanDone. The pay state is
	 * seeded from mPiracyChecker the same way.
	 */
	private Clock21 createWidget(int widgetId) {
		Clock21 widget = new Clock21();
		widget.setAppWidgetId(widgetId);
		AppWidgetSettingManager settingManager = AppWidgetSettingManager.getInstance(mContext);
		widget.setSettingBean(settingManager.getSettingBean());
		widget.mIsLoadSettingDone = settingManager.mIsLoadSettingDone;
		widget.setmIsPay(mPiracyChecker.isPay());
		mWidgetDatas.append(widgetId, widget);
		
		return widget;
	}
	
	
	
	/**
	 * The action travels in an extra rather than in getAction; enable and disable need no work
	 * here.
	 */
	public void dealServiceIntent(Intent infocation) {
		if (infocation != null) {
			String action = infocation.getStringExtra("appwidget_service_request_key_action");
			if (!TextUtils.isEmpty(action)) {
				Loger.d(mLogTag, "dealServiceIntent->action: " + action);
				
				if ("com.elrilia.magicwidget.action.APPWIDGET_ENABLED".equals(action) || 
						"com.elrilia.magicwidget.action.APPWIDGET_DISABLED".equals(action)) {
					// nothing to do on enable/disable
				} else if ("com.elrilia.magicwidget.action.APPWIDGET_DELETED".equals(action)) {
					int[] ids = infocation.getIntArrayExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS);
	    			int length = ids.length;
	    			for (int i = 0; i < length; i++) {
	    				AppWidgetUtil.requestDeleteWidget(mContext, ids[i]);
	    				// Dropping the record makes any later load callback for this id find
	    				// nothing and return.
	    				mWidgetDatas.remove(ids[i]);
	    			}
				} else if ("com.elrilia.magicwidget.action.APPWIDGET_UPDATE".equals(action)) {
					int[] ids = infocation.getIntArrayExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS);
					updateWidgets(ids);
				}
			}
		}
	}
	
	
	/**
	 * Existing records are re-queried too, so an update restarts the whole info-then-theme chain
	 * for every id given; an empty array does nothing.
	 */
	public void updateWidgets(int[] appWidgetIds) {
		
		int length = appWidgetIds.length;
		if (length > 0) {
			Clock21 widget;
			for (int i = 0; i < length; i++) {
				widget = mWidgetDatas.get(appWidgetIds[i]);
				
				if (widget == null) {
					widget = createWidget(appWidgetIds[i]);
				}
				
				mAppWidgetInfoQueryer.startQueryWidgetInfo(widget.getAppWidgetId());
			}
		}
	}
	
	
	
	/**
	 * Builds the manager only when widgets of Clock21Provider are placed: with none it returns
	 * false and registers nothing; with ids {7, 9} it starts loading both and returns true.
	 */
	public static boolean checkStartManager(Context context) {
		
		boolean wasUpdate = false;
		
		AppWidgetManager widgetManager = AppWidgetManager.getInstance(context);
		int[] ids = widgetManager.getAppWidgetIds(new ComponentName(context, Clock21Provider.class));
		if (ids.length > 0) {
			Clock21Manager manager = getInstance(context);
			manager.updateWidgets(ids);
			wasUpdate = true;
		}
		
		return wasUpdate;
	}
	
	
	public void dealBroadcasIntent(Intent intent) {

		if (intent != null) {
			String action = intent.getAction();
			if (!TextUtils.isEmpty(action)) {
				
				if (Intent.ACTION_TIME_TICK.equals(action) || 
						Intent.ACTION_TIME_CHANGED.equals(action) || 
						Intent.ACTION_TIMEZONE_CHANGED.equals(action)) {
					
					// time changes are only drawn while the screen is on
					if (mIsScreenOn) {
						int length = mWidgetDatas.size();
						Clock21 widget;
						for (int i = 0; i < length; i++) {
							widget = mWidgetDatas.valueAt(i);
							refreshWidget(widget);
						}
					}
					
					
					
				} else if ("com.elrilia.magicwidget.ACTION_APP_WIDGET_THEME_UPDATE".equals(action)) {
					
					// A missing extra yields 0, which matches no record unless id 0 is held, in
					// which case nothing happens.
					int widgetId = intent.getIntExtra("extra_appwidget_id", 0);
					
					Clock21 widget = mWidgetDatas.get(widgetId);
					     
					if (widget != null) {

						// The reload ends in onLoadThemeBeanDone, which stores the new theme and
						// redraws.
						mThemeBeanManager.reLoadThemeBean(widget.getAppWidgetId(), 6);
					}
					
				} else if (Intent.ACTION_SCREEN_ON.equals(action)) {
					// Redrawing every record on screen-on catches up on the ticks skipped while
					// the screen was off.
					mIsScreenOn = true;
					int length = mWidgetDatas.size();
					Clock21 widget;
					for (int i = 0; i < length; i++) {
						widget = mWidgetDatas.valueAt(i);
						refreshWidget(widget);
					}
					
				} else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
					mIsScreenOn = false;
				} 
				else if ("com.elrilia.magicwidget.ACTION_APP_WIDGET_LOGIC_DELETE".equals(action)) {
					
					int widgetId = intent.getIntExtra("extra_appwidget_id", 0);
					
					Clock21 widget = mWidgetDatas.get(widgetId);
					
					// Records without an info bean are left untouched and not redrawn.
					if (widget != null) {
						WidgetInfoBean infoBean = widget.getmWidgetInfoBean();
						if (infoBean != null) {
							infoBean.setmIsDelete(true);
							refreshWidget(widget);
						}
					}
					

				} else if ("com.elrilia.magicwidget.ACTION_APP_WIDGET_RESTORE".equals(action)) {
					
					int widgetId = intent.getIntExtra("extra_appwidget_id", 0);
					
					Clock21 widget = mWidgetDatas.get(widgetId);
					
					if (widget != null) {
						WidgetInfoBean infoBean = widget.getmWidgetInfoBean();
						if (infoBean != null) {
							infoBean.setmIsDelete(false);
							
							// No direct redraw here; the restored widget is drawn by
							// onLoadThemeBeanDone once the theme reload finishes.
							mThemeBeanManager.reLoadThemeBean(widget.getAppWidgetId(), 6);
						}
					}
				}
			}
		}
	}
	
	
	/**
	 * Null records are skipped; setData must precede updateAppWidgetView because the view object
	 * is shared.
	 */
	private void refreshWidget(Clock21 widget) {
		if (widget != null) {
			mClock21View.setData(widget);
			mClock21View.updateAppWidgetView();
		}
		
	}
	
	
	
	
	/**
	 * Last step of the load chain. The theme flag is set even when the result is null or not a
	 * ClockThemeBean, in which case the stored theme stays as it was, and the widget is redrawn
	 * either way.
	 */
	@Override
	public void onLoadThemeBeanDone(int appWidgetId, ThemeBean themeBean) {
		Loger.d(mLogTag, "2.onLoadThemeBeanDone: " + appWidgetId + ", " + themeBean);
		
		Clock21 widget = mWidgetDatas.get(appWidgetId);
		if (widget != null) {
			widget.mIsLoadThemeDone = true;
			if (themeBean != null) {
				if (themeBean instanceof ClockThemeBean) {
					widget.setThemeBean((ClockThemeBean)themeBean);
				}
			}
			
			refreshWidget(widget);
		}
		
	}
	
	
	/**
	 * First load callback: stores the info bean as given, then starts the theme load with code 6,
	 * the same code the theme-update and restore branches pass.
	 */
	@Override
	public void onQueryWidgetInfoDone(int appWidgetId, WidgetInfoBean infoBean) {
		Loger.d(mLogTag, "1.onQueryWidgetInfoDone: " + appWidgetId + ", " + infoBean);
		Clock21 widget = mWidgetDatas.get(appWidgetId);
		
		if (widget != null) {
			widget.mIsLoadWidgetInfoDone = true;
			widget.setmWidgetInfoBean(infoBean);
			mThemeBeanManager.startLoadThemeBean(appWidgetId, 6);
			
		}
	}
	
	
	/**
	 * Records created after this change take the pay state from mPiracyChecker in createWidget
	 * instead.
	 */
	@Override
	public void onPayStateChange(boolean isPay) {
		
		int length = mWidgetDatas.size();
		Clock21 widget;
		for (int i = 0; i < length; i++) {
			widget = mWidgetDatas.valueAt(i);
			widget.setmIsPay(isPay);
			refreshWidget(widget);
		}
	}
	
	
	/**
	 * One shared settings bean is pushed into every record held now, and each is redrawn.
	 */
	@Override
	public void onLoadSettingBeanDone(SettingBean settingBean) {
		
		int length = mWidgetDatas.size();
		Clock21 widget;
		for (int i = 0; i < length; i++) {
			widget = mWidgetDatas.valueAt(i);
			widget.mIsLoadSettingDone = true;
			widget.setSettingBean(settingBean);
			refreshWidget(widget);
		}
	}
	
	
	/**
	 * Inner receiver bound to its manager; it forwards every matching broadcast to
	 * dealBroadcasIntent.
	 */
	class ActionReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			dealBroadcasIntent(intent);
		}
		
		
		
	}
	
	
	

}
