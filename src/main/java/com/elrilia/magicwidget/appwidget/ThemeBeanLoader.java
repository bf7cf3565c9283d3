/*
 * Loads each widget's theme bean off the main thread and keeps it in a per-widget cache.
 * startLoadThemeBean hands a cached bean straight to the listener. Otherwise, if no load is in
 * flight for that id, it marks the id with a new sequence number and starts LoadThemeBeanTask. The
 * task reads the widget's theme id and opens that theme's config file, then converts it according
 * to the widget type. onPostExecute then caches the result and notifies the listener, and
 * reLoadThemeBean drops both the cache entry and the in-flight mark so that a fresh load starts.
 */
package com.elrilia.magicwidget.appwidget;

import android.content.Context;
import android.os.AsyncTask;
import android.util.SparseArray;
import android.util.SparseIntArray;

import com.elrilia.magicwidget.appwidget.model.WidgetInfoBean;
import com.elrilia.magicwidget.appwidget.model.dao.WidgetInfoDao;
import com.elrilia.magicwidget.diy.theme.converter.ConfigJsonConverter;
import com.elrilia.magicwidget.diy.theme.model.ThemeBean;
import com.evrotia.core.util.Loger;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

public class ThemeBeanLoader {

	/**
	 * Called from onPostExecute on the main thread after a load, or directly inside
	 * startLoadThemeBean on a cache hit; the bean may be null when nothing could be loaded.
	 */
	public static interface OnThemeBeanManagerListener {
		void onLoadThemeBeanDone(int appWidgetId, ThemeBean themeBean);
	}

	/**
	 * Carries the widget id, the loaded bean and the task's sequence number from doInBackground to
	 * onPostExecute.
	 */
	private class DataBag {
		public ThemeBean mThemeBean;
		public int mAppwidgetId;
		/**
		 * The value stored in mProcessingIds when this task was started, compared again in
		 * onPostExecute to tell whether the task is still the latest one.
		 */
		public int mLoadSeq;
	}

	/**
	 * Params are (appWidgetId, widgetType, loadSeq). Types 1 to 6 choose the converter; any other type,
	 * a missing row or a missing file yields a null bean.
	 */
	private class LoadThemeBeanTask extends AsyncTask<Integer, DataBag, DataBag> {

		@Override
		protected DataBag doInBackground(Integer... params) {
			DataBag dataBag = new DataBag();
			dataBag.mAppwidgetId = params[0];
			int widgetType = params[1];
			dataBag.mLoadSeq = params[2];
			WidgetInfoDao widgetInfoDao = new WidgetInfoDao(mContext.getContentResolver());
			// Reads only the theme_id column of the row for this widget id; a null result skips
			// loading and leaves the bean null.
			WidgetInfoBean widgetInfoBean = widgetInfoDao.query(new String[] { "theme_id" }, "widget_id=?", new String[] { String.valueOf(dataBag.mAppwidgetId) });
			if (widgetInfoBean != null) {
				FileInputStream fileConfig = null;
				ConfigJsonConverter configJsonConverter = new ConfigJsonConverter();
				try {
					// The config file name is the theme id followed by "_magic.cfg", for example
					// theme id 7 opens "7_magic.cfg" from the app's private files.
					fileConfig = mContext.openFileInput(new StringBuilder(String.valueOf(widgetInfoBean.getmThemeId())).append("_").append("magic.cfg").toString());
					switch (widgetType) {
						case 1:
							dataBag.mThemeBean = configJsonConverter.streamToCurrent42ThemeBean(fileConfig);
							break;
						case 2:
							dataBag.mThemeBean = configJsonConverter.streamToCurrent41ThemeBean(fileConfig);
							break;
						case 3:
							dataBag.mThemeBean = configJsonConverter.streamToDays41ThemeBean(fileConfig);
							break;
						case 4:
						case 5:
						case 6:
							dataBag.mThemeBean = configJsonConverter.streamToClockThemeBean(fileConfig);
							break;

						default:
							break;
					}
				} catch (FileNotFoundException e) {
					// A missing file leaves mThemeBean null, and the stack trace is printed only
					// when debug logging is on.
					if (Loger.isD()) {
						e.printStackTrace();
					}
				} finally {
					// Runs whether or not conversion succeeded; fileConfig is still null when the
					// file could not be opened.
					if (fileConfig != null) {
						try {
							fileConfig.close();
						} catch (IOException e) {
							if (Loger.isD()) {
								e.printStackTrace();
							}
						}
					}
				}
			}
			return dataBag;
		}

		@Override
		protected void onPostExecute(DataBag result) {
			// Only the latest load for the id clears the in-flight mark and fills the cache. A null
			// bean is not cached, so the next start request runs a fresh load. The listener still
			// receives every result, null included.
			if (mProcessingIds.get(result.mAppwidgetId) == result.mLoadSeq) {
				mProcessingIds.delete(result.mAppwidgetId);
				addToThemeBeans(result.mAppwidgetId, result.mThemeBean);
			}
			if (mOnThemeBeanManagerListener != null) {
				mOnThemeBeanManagerListener.onLoadThemeBeanDone(result.mAppwidgetId, result.mThemeBean);
			}
		}

	}

	private final Context mContext;
	private SparseArray<ThemeBean> mThemeBeans;
	/**
	 * Maps a widget id to the sequence number of its in-flight load; an absent id reads as 0.
	 */
	private SparseIntArray mProcessingIds = new SparseIntArray();
	/**
	 * Shared by all widget ids and pre-incremented before each task, so a started load never
	 * stores 0, the value that means idle.
	 */
	private int mLoadSeq;
	private OnThemeBeanManagerListener mOnThemeBeanManagerListener;

	public ThemeBeanLoader(Context context) {
		mContext = context;
		mThemeBeans = new SparseArray<ThemeBean>();
	}

	public void setOnThemeBeanManagerListener(OnThemeBeanManagerListener onThemeBeanManagerListener) {
		mOnThemeBeanManagerListener = onThemeBeanManagerListener;
	}

	public void reLoadThemeBean(int appWidgetId, int widgetType) {
		// Clearing the mark makes an older task fail the sequence check: with load 3 in flight,
		// the reload stores 4, so when load 3 finishes it is not cached, but the listener is still
		// called.
		mThemeBeans.remove(appWidgetId);
		mProcessingIds.delete(appWidgetId);
		startLoadThemeBean(appWidgetId, widgetType);
	}

	public void startLoadThemeBean(int appWidgetId, int widgetType) {
		ThemeBean themeBean = mThemeBeans.get(appWidgetId);
		if (themeBean == null) {
			// SparseIntArray.get returns 0 for a missing key, so 0 means no load is running for
			// this id.
			if (mProcessingIds.get(appWidgetId) == 0) {
				// mark as loading so a second request doesn't start another task
				mProcessingIds.put(appWidgetId, ++mLoadSeq);
				new LoadThemeBeanTask().execute(appWidgetId, widgetType, mLoadSeq);
			}
		} else if (mOnThemeBeanManagerListener != null) {
			mOnThemeBeanManagerListener.onLoadThemeBeanDone(appWidgetId, themeBean);
		}
	}

	private void addToThemeBeans(int appWidgetId, ThemeBean themeBean) {
		if (themeBean != null) {
			mThemeBeans.append(appWidgetId, themeBean);
		}
	}
}
