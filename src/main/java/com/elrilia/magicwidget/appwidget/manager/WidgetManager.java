/*
 * Base for widget managers: it holds the context, subscribes to the shared PiracyChecker pay-state
 * singleton, and delays city-binding requests per widget id. Each id keeps one reusable runnable
 * whose data is replaced and whose post is restarted on every call. As a result, only the latest
 * info reaches AppWidgetUtil.requestBindWidgetCity once calls stop for 2000 ms.
 */
package com.elrilia.magicwidget.appwidget.manager;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.SparseArray;

import com.elrilia.magicwidget.appwidget.AppWidgetUtil;
import com.elrilia.magicwidget.appwidget.PiracyChecker;
import com.elrilia.magicwidget.appwidget.model.WidgetInfoBean;

import java.lang.ref.WeakReference;

public abstract class WidgetManager implements PiracyChecker.PayStateListener {
	protected Context mContext;
	private MyHandler mMyHandler;
	protected PiracyChecker mPiracyChecker;
	// 延迟绑定城市的runnable
	private SparseArray<BindCityRunnable> mBindCityRunnables;

	public WidgetManager(Context context) {
		mContext = context;
		// A Handler built without a looper binds to the constructing thread's looper, so the
		// constructor must run on a thread that has one.
		mMyHandler = new MyHandler(this);
		mBindCityRunnables = new SparseArray<BindCityRunnable>();
		mPiracyChecker = PiracyChecker.getSingleton();
		// Registration is what delivers onPayStateChange to subclasses.
		mPiracyChecker.addListener(this);
	}

	static class MyHandler extends Handler {
		/**
		 * The weak reference keeps the handler from holding the manager alive.
		 */
		private WeakReference<WidgetManager> mHostRf;

		public MyHandler(WidgetManager host) {
			mHostRf = new WeakReference<WidgetManager>(host);
		}

		@Override
		public void handleMessage(Message msg) {
			WidgetManager host = mHostRf.get();
		}
	}

	/**
	 * 延迟通知更新绑定的城市
	 * 
	 * @param widgetInfo
	 */
	protected void updateWidgetBindCity(WidgetInfoBean widgetInfo) {
		if (widgetInfo != null) {
			BindCityRunnable bindCityRunnable = mBindCityRunnables.get(widgetInfo
					.getmWidgetId());
			if (bindCityRunnable == null) {
				bindCityRunnable = new BindCityRunnable(this);
				mBindCityRunnables.append(widgetInfo.getmWidgetId(),
						bindCityRunnable);
			}
			bindCityRunnable.setWidgetInfo(widgetInfo);
			// Removing before posting restarts the delay. For example, calls at 0 ms and 1500 ms
			// for one id give a single run at 3500 ms with the second call's info.
			mMyHandler.removeCallbacks(bindCityRunnable);
			mMyHandler.postDelayed(bindCityRunnable, 2000);
		}
	}

	static class BindCityRunnable implements Runnable {
		private WeakReference<WidgetManager> mHostRf;
		private WidgetInfoBean mData;

		public BindCityRunnable(WidgetManager host) {
			mHostRf = new WeakReference<WidgetManager>(host);
		}

		public void setWidgetInfo(WidgetInfoBean data) {
			mData = data;
		}

		@Override
		public void run() {
			// If the manager has been collected, the pending bind is dropped.
			WidgetManager host = mHostRf.get();
			if (host != null) {
				 AppWidgetUtil.requestBindWidgetCity(host.mContext, mData);
			}
		}
	}

}
