/*
 * Keeps one in-memory Clock42 record per app widget id and draws all of them through a single
 * shared Clock42View. Each widget loads as a chain: updateWidgets creates or reuses the record and
 * starts an info query, onQueryWidgetInfoDone stores the info and starts a theme load of type 4,
 * and onLoadThemeBeanDone stores the theme and redraws. Setting loads and pay-state changes are
 * copied into every held record, which is then redrawn. A broadcast receiver registered by the
 * constructor redraws all records on time changes while the screen is on, and handles theme
 * update, logical delete and restore for a single id. destroy undoes the constructor's
 * registrations.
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
import com.elrilia.magicwidget.appwidget.data.Clock42;
import com.elrilia.magicwidget.appwidget.model.WidgetInfoBean;
import com.elrilia.magicwidget.appwidget.provider.Clock42Provider;
import com.elrilia.magicwidget.appwidget.view.Clock42View;
import com.elrilia.magicwidget.diy.theme.model.ClockThemeBean;
import com.elrilia.magicwidget.diy.theme.model.ThemeBean;
import com.elrilia.magicwidget.setting.model.SettingBean;
import com.evrotia.core.util.Loger;

public class Clock42Manager extends WidgetManager implements
		ThemeBeanLoader.OnThemeBeanManagerListener, AppWidgetInfoQueryer.OnQueryListener,
		AppWidgetSettingManager.LoadSettingDataListener {
	private final String mLogTag = "Clock42Manager";
	/**
	 * The one shared instance, created by the first getInstance call and cleared by
	 * destroyInstance.
	 */
	private static Clock42Manager sClock42Manager = null;
	/**
	 * Starts true and is flipped by SCREEN_ON and SCREEN_OFF; it gates only the time-change
	 * redraws, and a screen-on redraws every record at once to catch up.
	 */
	private boolean mIsScreenOn = true;
	private AppWidgetInfoQueryer mAppWidgetInfoQueryer;
	private ThemeBeanLoader mThemeBeanManager;
	/**
	 * Records keyed by app widget id; createWidget adds entries and the APPWIDGET_DELETED request
	 * removes them.
	 */
	private SparseArray<Clock42> mWidgetDatas;
	/**
	 * One view serves every widget, so refreshWidget must set the record's data right before each
	 * draw.
	 */
	private Clock42View mClock42View;
	private ActionReceiver mActionReceiver;
	
	private Clock42Manager(Context context) {
		super(context);
		mWidgetDatas = new SparseArray<Clock42>();
		mClock42View = new Clock42View(mContext);
		mThemeBeanManager = new ThemeBeanLoader(mContext);
		mThemeBeanManager.setOnThemeBeanManagerListener(this);
		mAppWidgetInfoQueryer = new AppWidgetInfoQueryer(mContext);
		mAppWidgetInfoQueryer.setOnQueryListener(this);
		// Removed again in destroy; without that, the settings manager would keep calling a dead
		// instance.
		AppWidgetSettingManager.getInstance(mContext).addLoadSettingDataListener(this);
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
        // Registered on mContext, and destroy unregisters it from the same context.
        mContext.registerReceiver(mActionReceiver, filter);
	}

	/**
	 * Only the first caller's context builds the manager; context arguments on later calls are
	 * ignored.
	 */
	public static Clock42Manager getInstance(Context context) {
		if (sClock42Manager == null) {
			sClock42Manager = new Clock42Manager(context);
		}
		return sClock42Manager;
	}

	/**
	 * Dropping the reference after destroy lets the next getInstance build a fresh manager that
	 * registers its receiver and listeners again.
	 */
	public static void destroyInstance() {
		if (sClock42Manager != null) {
			sClock42Manager.destroy();
			sClock42Manager = null;
		}
	}

	public void destroy() {
		mContext.unregisterReceiver(mActionReceiver);
		mAppWidgetInfoQueryer.destroy();
		AppWidgetSettingManager.getInstance(mContext).removeLoadSettingDataListener(this);
	}

	/**
	 * Seeds the record with the settings manager's current bean and done flag, so a widget created
	 * after settings have loaded does not wait for onLoadSettingBeanDone; it also copies the
	 * current pay state.
	 */
	private Clock42 createWidget(int mAppWidgetId) {
		Clock42 widget = new Clock42();
		widget.setAppWidgetId(mAppWidgetId);
		AppWidgetSettingManager manager = AppWidgetSettingManager.getInstance(mContext);
        widget.setSettingBean(manager.getSettingBean());
        widget.mIsLoadSettingDone = manager.mIsLoadSettingDone;
        //封装免费用户信息
        widget.setmIsPay(mPiracyChecker.isPay());
		// append is reached only after get returned null for this id, so no record is overwritten.
		mWidgetDatas.append(mAppWidgetId, widget);
		return widget;
	}

	/**
	 * The action comes from an extra, not from getAction; the enabled and disabled actions are
	 * accepted but change nothing.
	 */
	public void dealServiceIntent(Intent intent) {
		if (intent != null) {
			String action = intent.getStringExtra("appwidget_service_request_key_action");
			if (!TextUtils.isEmpty(action)) {
				Loger.d(mLogTag, "dealServiceIntent->action: " + action);
				if ("com.elrilia.magicwidget.action.APPWIDGET_ENABLED".equals(action)) {
					// nothing to do
				} else if ("com.elrilia.magicwidget.action.APPWIDGET_DISABLED".equals(action)) {
					// nothing to do
				} else if ("com.elrilia.magicwidget.action.APPWIDGET_DELETED".equals(action)) {
					// Widgets have been deleted
					int[] appWidgetIds = intent.getIntArrayExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS);
					// Each deleted id is passed to AppWidgetUtil.requestDeleteWidget and its
					// record dropped, so later broadcasts no longer redraw it.
					int length = appWidgetIds.length;
					for (int i = 0; i < length; i++) {
						AppWidgetUtil.requestDeleteWidget(mContext, appWidgetIds[i]);
						mWidgetDatas.remove(appWidgetIds[i]);
					}
				} else if ("com.elrilia.magicwidget.action.APPWIDGET_UPDATE".equals(action)) {
					// Widgets have been updated
					int[] appWidgetIds = intent.getIntArrayExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS);
					updateWidgets(appWidgetIds);
				}
			}
		}
	}

	/**
	 * Every id is queried again, even one already held, so an update reloads both info and theme.
	 * Example: ids {5, 9} with only 5 held creates a record for 9, then starts queries for both.
	 */
	public void updateWidgets(int[] appWidgetIds) {
		int length = appWidgetIds.length;
		if (length > 0) {
			for (int i = 0; i < length; i++) {
				Clock42 widget = mWidgetDatas.get(appWidgetIds[i]);
				if (widget == null) {
					widget = createWidget(appWidgetIds[i]);
				}
				mAppWidgetInfoQueryer.startQueryWidgetInfo(widget.getAppWidgetId());
			}
		}
	}

	/**
	 * Builds the manager only when at least one Clock42Provider widget exists, so no receiver is
	 * registered when there are none; returns whether it did.
	 */
	public static boolean checkStartManager(Context context) {
		boolean isCreate = false;
		int[] appWidgetIds = AppWidgetManager.getInstance(context).getAppWidgetIds(new ComponentName(context, Clock42Provider.class));
		if (appWidgetIds.length > 0) {
			isCreate = true;
			Clock42Manager widgetManager = getInstance(context);
			widgetManager.updateWidgets(appWidgetIds);
		}
		return isCreate;
	}

	public void dealBroadcasIntent(Intent intent) {
		if (intent != null) {
			String action = intent.getAction();
			if (!TextUtils.isEmpty(action)) {
				if (Intent.ACTION_TIME_TICK.equals(action) || Intent.ACTION_TIME_CHANGED.equals(action) || Intent.ACTION_TIMEZONE_CHANGED.equals(action)) {
					// 每隔1分钟更新时钟
					if (mIsScreenOn) {
						// Records are only redrawn here, not added or removed, so reading the size
						// once is enough.
						int length = mWidgetDatas.size();
						for (int i = 0; i < length; i++) {
							Clock42 widget = mWidgetDatas.valueAt(i);
							refreshWidget(widget);
						}
					}
				} else if ("com.elrilia.magicwidget.ACTION_APP_WIDGET_THEME_UPDATE".equals(action)) {
					// A missing extra yields 0, which finds no record unless 0 is itself a held
					// id, so the request is ignored.
					int widgetId = intent.getIntExtra("extra_appwidget_id", 0);
					Clock42 widget = mWidgetDatas.get(widgetId);
					if (widget != null) {
						// 4 is the Clock42 widget type, as in onQueryWidgetInfoDone.
						mThemeBeanManager.reLoadThemeBean(widget.getAppWidgetId(), 4);
					}
					
				} else if (Intent.ACTION_SCREEN_ON.equals(action)) {
					// Time ticks were skipped while the screen was off, so every record is redrawn
					// now.
					mIsScreenOn = true;
					// 还原时间
					int length = mWidgetDatas.size();
					for (int i = 0; i < length; i++) {
						Clock42 widget = mWidgetDatas.valueAt(i);
						refreshWidget(widget);
					}
				} else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
					mIsScreenOn = false;
					// 锁屏不更新
				} else if ("com.elrilia.magicwidget.ACTION_APP_WIDGET_LOGIC_DELETE".equals(action)) {
					// Only a record whose info has already arrived can be marked deleted; before
					// onQueryWidgetInfoDone the broadcast has no effect.
					int widgetId = intent.getIntExtra("extra_appwidget_id", 0);
					Clock42 widget = mWidgetDatas.get(widgetId);
					if (widget != null) {
						WidgetInfoBean widgetInfo = widget.getmWidgetInfoBean();
						if (widgetInfo != null) {
							widgetInfo.setmIsDelete(true);
							refreshWidget(widget);
						}
					}
				} else if ("com.elrilia.magicwidget.ACTION_APP_WIDGET_RESTORE".equals(action)) {
					// Clears the delete mark and reloads the theme; the redraw comes later from
					// onLoadThemeBeanDone, not from this branch.
					int widgetId = intent.getIntExtra("extra_appwidget_id", 0);
					Clock42 widget = mWidgetDatas.get(widgetId);
					if (widget != null) {
						WidgetInfoBean widgetInfo = widget.getmWidgetInfoBean();
						if (widgetInfo != null) {
							widgetInfo.setmIsDelete(false);
							mThemeBeanManager.reLoadThemeBean(widget.getAppWidgetId(), 4);
						}
					}
				}
			}
		}
	}
	
	/**
	 * Inner class so broadcasts reach this manager's dealBroadcasIntent directly.
	 */
	class ActionReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			dealBroadcasIntent(intent);
		}
		
	}

	private void refreshWidget(Clock42 widget) {
		if (widget != null) {
			mClock42View.setData(widget);
			mClock42View.updateAppWidgetView();
		}
	}

	/**
	 * Marks the theme step done even when the bean is null or not a ClockThemeBean, in which case
	 * the previous theme stays; the widget is redrawn either way.
	 */
	@Override
	public void onLoadThemeBeanDone(int appWidgetId, ThemeBean themeBean) {
		Loger.d(mLogTag, "2.onLoadThemeBeanDone: " + appWidgetId + ", " + themeBean);
		Clock42 widget = mWidgetDatas.get(appWidgetId);
		if (widget != null) {
			widget.mIsLoadThemeDone = true;
			if (themeBean != null && themeBean instanceof ClockThemeBean) {
				widget.setThemeBean((ClockThemeBean) themeBean);
			}
			refreshWidget(widget);
		}
	}

	/**
	 * An id with no record, for example one deleted while its query ran, is ignored, so no theme
	 * load starts for it.
	 */
	@Override
	public void onQueryWidgetInfoDone(int appWidgetId, WidgetInfoBean widgetInfo) {
		Loger.d(mLogTag, "1.onQueryWidgetInfoDone: " + appWidgetId + ", " + widgetInfo);
		Clock42 widget = mWidgetDatas.get(appWidgetId);
		if (widget != null) {
			widget.mIsLoadWidgetInfoDone = true;
			widget.setmWidgetInfoBean(widgetInfo);
			mThemeBeanManager.startLoadThemeBean(appWidgetId, 4);
		}
	}

    /**
     * Copies the new pay state into every record and redraws each.
     */
    @Override
    public void onPayStateChange(boolean isPay) {
        int length = mWidgetDatas.size();
		for (int i = 0; i < length; i++) {
			Clock42 widget = mWidgetDatas.valueAt(i);
            widget.setmIsPay(isPay);
			refreshWidget(widget);
		}
    }

	/**
	 * Every record gets the same settingBean and is redrawn, including records made before the
	 * settings finished loading.
	 */
	@Override
	public void onLoadSettingBeanDone(SettingBean settingBean) {
		int length = mWidgetDatas.size();
		for (int i = 0; i < length; i++) {
			Clock42 widget = mWidgetDatas.valueAt(i);
			widget.mIsLoadSettingDone = true;
			widget.setSettingBean(settingBean);
			refreshWidget(widget);
		}
	}
}
