package com.elrilia.magicwidget.appwidget;

import android.content.Context;
import android.os.AsyncTask;

import com.elrilia.magicwidget.appwidget.model.WidgetInfoBean;
import com.elrilia.magicwidget.appwidget.model.dao.WidgetInfoDao;

/**
 * Reads one widget's row from the widget info table off the main thread and reports it on the main
 * thread. The row is read whatever its is_delete mark, since the views show deleted widgets too.
 */
public class AppWidgetInfoQueryer {

	public static interface OnQueryListener {
		/**
		 * infoBean is null when the table holds no row for the id.
		 */
		void onQueryWidgetInfoDone(int appWidgetId, WidgetInfoBean infoBean);
	}

	private Context mContext;
	private OnQueryListener mOnQueryListener;

	public AppWidgetInfoQueryer(Context context) {
		mContext = context;
	}

	public void setOnQueryListener(OnQueryListener onQueryListener) {
		mOnQueryListener = onQueryListener;
	}

	public void startQueryWidgetInfo(final int appWidgetId) {
		new AsyncTask<Void, Void, WidgetInfoBean>() {
			@Override
			protected WidgetInfoBean doInBackground(Void... params) {
				WidgetInfoDao widgetInfoDao = new WidgetInfoDao(mContext.getContentResolver());
				return widgetInfoDao.query(null, "widget_id=?", new String[] { String.valueOf(appWidgetId) });
			}

			@Override
			protected void onPostExecute(WidgetInfoBean result) {
				// After destroy the listener is gone and the result is dropped.
				if (mOnQueryListener != null) {
					mOnQueryListener.onQueryWidgetInfoDone(appWidgetId, result);
				}
			}
		}.execute();
	}

	public void destroy() {
		mOnQueryListener = null;
	}
}
