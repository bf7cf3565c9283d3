/*
 * Saves widget themes off the main thread and records each widget's theme id in the widget
 * database. Either startSaveThemeBean overload claims each widget id in mProcessWidgetIds, packs
 * the accepted pairs into a DataBag and runs a SaveTask. doInBackground writes theme config files
 * and updates or inserts the database row. onPostExecute then reports to the listener, releases
 * the ids and registers each successful pair with the WidgetInfoManager and WidgetThemeManager
 * singletons. While a save for an id is still running, further requests for that id are dropped.
 */
package com.elrilia.magicwidget.diy.theme;

import android.content.Context;
import android.os.AsyncTask;
import android.util.SparseIntArray;

import com.elrilia.magicwidget.appwidget.model.WidgetInfoBean;
import com.elrilia.magicwidget.appwidget.model.dao.WidgetInfoDao;
import com.elrilia.magicwidget.appwidget.model.dao.WidgetInfoManager;
import com.elrilia.magicwidget.diy.theme.model.ClockThemeBean;
import com.elrilia.magicwidget.diy.theme.model.Current41ThemeBean;
import com.elrilia.magicwidget.diy.theme.model.Current42ThemeBean;
import com.elrilia.magicwidget.diy.theme.model.Days41ThemeBean;
import com.elrilia.magicwidget.diy.theme.model.ThemeBean;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map.Entry;
import java.util.Set;

/**
 * <br>
 * 类描述:主题设置配置管理器
 */
public class ConfigManager {
	
	/**
	 * 主题设置监听器
	 *
	 */
	public interface OnConfigManagerListener {
		/**
		 * <br>功能简述:主题设置完成回调
		 */
		void onSaveThemeBeanDone(HashMap<WidgetInfoBean, ThemeBean> datas, HashMap<WidgetInfoBean, Boolean> results);
	}
	
	/**
	 * 
	 * <br>类描述:数据袋
	 */
	private class DataBag {
		/**
		 * mDatas holds the pairs accepted for one save; mResults gets a false for each of the same
		 * keys, so every data key has a result entry before the task starts.
		 */
		HashMap<WidgetInfoBean, ThemeBean> mDatas = new HashMap<WidgetInfoBean, ThemeBean>();
		HashMap<WidgetInfoBean, Boolean> mResults = new HashMap<WidgetInfoBean, Boolean>();
	}
	
	/** 后台保存主题并更新数据库的任务 */
	private class SaveTask extends AsyncTask<DataBag, Void, DataBag> {

		/**
		 * Runs on a worker thread and fills the results into the same bag it returns, so
		 * onPostExecute receives both the inputs and their outcomes.
		 */
		@Override
		protected DataBag doInBackground(DataBag... params) {
			DataBag dataBag = params[0];
			HashMap<WidgetInfoBean, ThemeBean> datas = dataBag.mDatas;
			HashMap<WidgetInfoBean, Boolean> results = dataBag.mResults;
			Set<Entry<WidgetInfoBean, ThemeBean>> entrys = datas.entrySet();
			Iterator<Entry<WidgetInfoBean, ThemeBean>> iterator = entrys.iterator();
			while (iterator.hasNext()) {
				Entry<WidgetInfoBean, ThemeBean> entry = iterator.next();
				WidgetInfoBean widgetInfo = entry.getKey();
				ThemeBean themeBean = entry.getValue();
				// saveWidgetTheme may change widgetInfo's theme id and themeBean's hanging flag;
				// the changed objects are the ones later handed to the singletons.
				boolean result = saveWidgetTheme(themeBean, widgetInfo);
				results.put(widgetInfo, result);
			}
			return dataBag;
		}
		
		/**
		 * Runs on the main thread after doInBackground. The listener is called before ids are
		 * released and before the singletons are updated, so inside the callback those widgets
		 * still count as in progress.
		 */
		@Override
		protected void onPostExecute(DataBag result) {
			// 对id的处理
			if (mOnConfigManagerListener != null) {
				mOnConfigManagerListener.onSaveThemeBeanDone(result.mDatas, result.mResults);
			}
			Set<Entry<WidgetInfoBean, ThemeBean>> entrys = result.mDatas.entrySet();
			Iterator<Entry<WidgetInfoBean, ThemeBean>> iterator = entrys.iterator();
			while (iterator.hasNext()) {
				Entry<WidgetInfoBean, ThemeBean> entry = iterator.next();
				WidgetInfoBean widgetInfo = entry.getKey();
				ThemeBean themeBean = entry.getValue();
				int widgetId = widgetInfo.getmWidgetId();
				mProcessWidgetIds.delete(widgetId);
				// Unboxing cannot meet null here, because every key in mDatas was given a result
				// when the bag was built.
				boolean isSucceed = result.mResults.get(widgetInfo);
				if (isSucceed) {
					WidgetInfoManager widgetManager = WidgetInfoManager.getSingleton();
					widgetManager.addWidgetInfoBean(widgetInfo);
					WidgetThemeManager themeManager = WidgetThemeManager.getSingleton();
					themeManager.addThemeBean(widgetId, themeBean);
				}
			}
		}
	}
	
	/** 配置文件管理器监听器 */
	private OnConfigManagerListener mOnConfigManagerListener;
	/** 上下文引用 */
	private Context mContext;
	/** 正在处理的widgetId */
	private SparseIntArray mProcessWidgetIds;
	/** widget Db操作类 */
	private WidgetInfoDao mWidgetInfoDao;
	
	/**
	 * <br>功能简述:构造函数
	 */
	public ConfigManager(Context context) {
		mContext = context;
		mProcessWidgetIds = new SparseIntArray();
		// The DAO is built once from the context's ContentResolver and is shared by every save
		// this manager runs.
		mWidgetInfoDao = new WidgetInfoDao(mContext.getContentResolver());
	}
	
	/**
	 * <br>功能简述:设置配置管理器监听器
	 */
	public void setOnConfigManagerListener(OnConfigManagerListener listener) {
		mOnConfigManagerListener = listener;
	}
	
	/**
	 * <br>功能简述:开始保存主题（必须WidgetInfoBean中必须id有效）
	 */
	public void startSaveThemeBean(HashMap<WidgetInfoBean, ThemeBean> datas) {
		// Null or empty input returns without starting a task, so the listener is never called for
		// it.
		if (datas == null || datas.size() <= 0) {
			return;
		}
		Set<Entry<WidgetInfoBean, ThemeBean>> entrys = datas.entrySet();
		Iterator<Entry<WidgetInfoBean, ThemeBean>> iterator = entrys.iterator();
		DataBag dataBag = new DataBag();
		while (iterator.hasNext()) {
			Entry<WidgetInfoBean, ThemeBean> entry = iterator.next();
			WidgetInfoBean widgetInfo = entry.getKey();
			ThemeBean themeBean = entry.getValue();
			// SparseIntArray.get returns 0 for an absent key, and the stored value is the id
			// itself, so a nonzero value means a save for this widget is still running; such
			// entries are skipped silently.
			int widgetId = mProcessWidgetIds.get(widgetInfo.getmWidgetId());
			if (widgetId == 0) {
				mProcessWidgetIds.put(widgetInfo.getmWidgetId(), widgetInfo.getmWidgetId());
				dataBag.mDatas.put(widgetInfo, themeBean);
				dataBag.mResults.put(widgetInfo, false);
			}
		}
		// If every entry was already in progress, no task runs and no callback arrives.
		if (dataBag.mDatas.size() > 0) {
			SaveTask saveTask = new SaveTask();
			saveTask.execute(dataBag);
		}
	}
	
	/**
	 * <br>功能简述:开始保存主题（必须WidgetInfoBean中必须id有效）
	 */
	public void startSaveThemeBean(ThemeBean themeBean, WidgetInfoBean widgetInfo) {
		if (themeBean == null || widgetInfo == null) {
			return;
		}
		// Same in-progress check as the map overload; a repeated request made before onPostExecute
		// is ignored.
		int widgetId = mProcessWidgetIds.get(widgetInfo.getmWidgetId());
		if (widgetId == 0) {
			mProcessWidgetIds.put(widgetInfo.getmWidgetId(), widgetInfo.getmWidgetId());
			DataBag dataBag = new DataBag();
			dataBag.mDatas.put(widgetInfo, themeBean);
			dataBag.mResults.put(widgetInfo, false);
			SaveTask saveTask = new SaveTask();
			saveTask.execute(dataBag);
		}
	}
	
	/**
	 * <br>功能简述:保存主题，保存前确保id是有效的
	 */
	private boolean saveWidgetTheme(ThemeBean themeBean, WidgetInfoBean widgetInfo) {
		// Only these four theme types write a config file; any other ThemeBean subclass goes
		// straight to the database step.
		if (themeBean instanceof Current42ThemeBean) {
			ThemeUtil.saveCurrent42ThemeConfig((Current42ThemeBean) themeBean, mContext);
		} else if (themeBean instanceof Current41ThemeBean) {
			ThemeUtil.saveCurrent41ThemeConfig((Current41ThemeBean) themeBean, mContext);
		} else if (themeBean instanceof Days41ThemeBean) {
			ThemeUtil.saveDays41ThemeConfig((Days41ThemeBean) themeBean, mContext);
		} else if (themeBean instanceof ClockThemeBean) {
			ThemeUtil.saveClockThemeConfig((ClockThemeBean) themeBean, mContext);
		}
		
		// A hanging theme skips the database and returns false. Otherwise theme_id is updated
		// first and an insert is tried only if the update fails. If the insert also fails, the
		// theme is marked hanging. For example, update false then insert true leaves hanging
		// false, so the method returns true.
		if (!themeBean.ismIsHanging()) {
			widgetInfo.setmThemeId(themeBean.getmThemeId());
			// 如果update失败则insert
			boolean result = updateToDb(widgetInfo);
			if (!result) {
				result = insertToDb(widgetInfo);
				themeBean.setmIsHanging(!result);
			}
		}
		
		return !themeBean.ismIsHanging();
	}

	/**
	 * <br>功能简述:保存主题ID到表
	 */
	private boolean updateToDb(WidgetInfoBean widgetInfo) {
		// Only the theme_id column of the row whose widget_id matches is written.
		String where = "widget_id=?";
		String[] selectionArgs = {String.valueOf(widgetInfo.getmWidgetId())};
		String[] columnName = {"theme_id"};
		return mWidgetInfoDao.update(widgetInfo, columnName, where, selectionArgs);
	}
	
	private boolean insertToDb(WidgetInfoBean widgetInfo) {
		return mWidgetInfoDao.insert(widgetInfo);
	}
	
	
}
