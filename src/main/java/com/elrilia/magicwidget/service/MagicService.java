/*
 * Long-running service that schedules background workers at start-up. It also dispatches request
 * codes from MagicServiceConstants to weather refresh, the persistent notification, widget records
 * and featured-theme checks. All delayed work goes through one Handler created in onCreate, so
 * onDestroy can cancel every pending worker and theme check with a single call. The
 * ScheduleUpdateManager and StatisticsPostWorker exist from onCreate on. The theme handler and the
 * notification manager are created only when a request first needs them.
 */
package com.elrilia.magicwidget.service;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;

import com.elrilia.magicwidget.appwidget.model.WidgetInfoBean;
import com.elrilia.magicwidget.appwidget.model.dao.WidgetInfoManager;
import com.elrilia.magicwidget.notification.CurrentWeatherNotificationManger;
import com.elrilia.magicwidget.service.workers.AppWidgetServiceCaller;
import com.elrilia.magicwidget.service.workers.GaCaller;
import com.elrilia.magicwidget.service.workers.NoMediaChecker;
import com.elrilia.magicwidget.service.workers.StatisticsPostWorker;
import com.elrilia.magicwidget.service.workers.Worker;
import com.elrilia.magicwidget.weather.handler.FeaturedThemeHandler;
import com.elrilia.magicwidget.weather.handler.ScheduleUpdateManager;
import com.elrilia.magicwidget.weather.model.RequestBean;
import com.evrotia.core.util.Loger;

import java.util.ArrayList;

/**
 * Implements WorkerMonitor so it can register with the StatisticsPostWorker; its onWorkDone
 * callback is empty.
 */
public class MagicService extends Service implements Worker.WorkerMonitor {

    private final String mLogTag = "MagicService";

    /**
     * Milliseconds to wait before either featured-theme check runs.
     */
    private static final long CHECK_NEW_THEME_DELAY_TIME = 1000;

    /**
     * 更新天气管理器
     */
    private ScheduleUpdateManager mScheduleUpdateManager;
    
    /**
     * 推送主题
     */
    private FeaturedThemeHandler mFeaturedThemeHandler;

    /**
     * 统计数据推送
     */
    private StatisticsPostWorker mStatisticsPostWorker;

    /**
     * 常驻通知栏管理
     */
    private CurrentWeatherNotificationManger mCurrentWeatherNotificationManger;

    /**
     * Created in onCreate on the main thread, so every posted worker and theme check runs on the
     * main looper.
     */
    private Handler mHandler;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        Loger.d(mLogTag, "onCreate");
        // The Handler must exist before consignToWorkerDelayded is first called, since that method
        // posts to it.
        mHandler = new Handler();
        mScheduleUpdateManager = ScheduleUpdateManager.getInstance(getApplicationContext());
        AppWidgetServiceCaller appwidgetServiceCaller = new AppWidgetServiceCaller(getApplicationContext());
        // Start-up schedule in milliseconds after onCreate: AppWidgetServiceCaller and
        // NoMediaChecker at 0, GaCaller at 30000, and StatisticsPostWorker at 30000 + 150000 =
        // 180000.
        int delayTime = 0;
        consignToWorkerDelayded(appwidgetServiceCaller, delayTime);
        NoMediaChecker worker = new NoMediaChecker();
        consignToWorkerDelayded(worker, delayTime);
        // 定时调用GA统计
        delayTime += 30000;
        GaCaller gaCaller = new GaCaller();
        consignToWorkerDelayded(gaCaller, delayTime);
        delayTime += 150000;
        mStatisticsPostWorker = new StatisticsPostWorker(getApplicationContext());
        // The monitor is registered before the post, so it is already set when the delayed start
        // runs.
        mStatisticsPostWorker.setWorkerMonitor(this);
        consignToWorkerDelayded(mStatisticsPostWorker, delayTime);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Loger.d(mLogTag, "onDestroy");
        if (mHandler != null) {
            // A null token removes every pending callback and message, including start-up workers
            // that have not run yet and queued theme checks.
            mHandler.removeCallbacksAndMessages(null);
        }
        if (mStatisticsPostWorker != null) {
            mStatisticsPostWorker.release();
        }
        
        // Each field is set to null after its own teardown, so a second onDestroy skips it.
        if (mScheduleUpdateManager != null) {
            mScheduleUpdateManager.onDestroy();
            mScheduleUpdateManager = null;
        }
        
        if (mFeaturedThemeHandler != null) {
            mFeaturedThemeHandler.onDestory();
            mFeaturedThemeHandler = null;
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Intents without extras are ignored, so a null restart intent does nothing in this
        // service.
        if (intent != null && intent.getExtras() != null) {
            Bundle bundle = intent.getExtras();
            int requestCode = bundle.getInt(MagicServiceConstants.MAGIC_SERVICE_REQUEST_KEY_CODE, -1);
            switch (requestCode) {
                case MagicServiceConstants.MAGIC_SERVICE_REQUEST_CODE_WEATHER_UPDATE_SINGLE:
                case MagicServiceConstants.MAGIC_SERVICE_REQUEST_CODE_WEATHER_UPDATE_ALL:
                    requestWeather(bundle, requestCode);
                    break;
                case MagicServiceConstants.MAGIC_SERVICE_REQUEST_CODE_NOTIFICATION_CHANGE:
                    requestNotification(bundle);
                    break;
                case MagicServiceConstants.MAGIC_SERVICE_REQUEST_CODE_DELETE_WIDGET:
                    // 0 is the fallback and counts as "no widget id", so nothing is deleted.
                    int widgetId = bundle.getInt(MagicServiceConstants.EXTRA_APPWIDGET_ID, 0);
                    if (widgetId != 0) {
                        WidgetInfoManager manager = WidgetInfoManager.getSingleton();
                        manager.delete(widgetId);
                    }
                    break;
                case MagicServiceConstants.MAGIC_SERVICE_REQUEST_CODE_BIND_WIDGET_CITY:
                    // The parcelable bean is handed unchanged to the WidgetInfoManager singleton's
                    // updateWidgetBindCity.
                    WidgetInfoBean widgetInfoBean = bundle
                            .getParcelable(MagicServiceConstants.EXTRA_APPWIDGET_INFO);
                    WidgetInfoManager manager = WidgetInfoManager.getSingleton();
                    manager.updateWidgetBindCity(widgetInfoBean);
                    break;

                case MagicServiceConstants.MAGIC_SERVICE_REQUEST_CODE_SYNCHRO_FEATURED_THEME_DATA:
                    // The check runs 1000 ms later on mHandler. The theme handler is created on
                    // first use and kept for later requests, and onDestroy removes the callback if
                    // it is still pending.
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (mFeaturedThemeHandler == null) {
                                mFeaturedThemeHandler = new FeaturedThemeHandler(
                                        getApplicationContext());
                            }
                            mFeaturedThemeHandler.checkNewTheme();
                        }
                    }, CHECK_NEW_THEME_DELAY_TIME);
                    break;
                // Same delayed, lazily created handler as above, but this path runs the automatic
                // check.
                case MagicServiceConstants.MAGIC_SERVICE_REQUEST_CODE_SYNCHRO_FEATURED_AUTO:
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (mFeaturedThemeHandler == null) {
                                mFeaturedThemeHandler = new FeaturedThemeHandler(
                                        getApplicationContext());
                            }
                            mFeaturedThemeHandler.checkNewThemeAuto();
                        }
                    }, CHECK_NEW_THEME_DELAY_TIME);
                    break;
                case MagicServiceConstants.MAGIC_SERVICE_REQUEST_CODE_STATISTICS_POST:
                    // Uses the worker created in onCreate.
                    mStatisticsPostWorker.startPost();
                    break;
                default:
                    break;
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    private void requestNotification(Bundle bundle) {
        // 1 opens the persistent weather notification, creating its manager on first use. 0
        // destroys the manager and drops the reference. Any other value changes nothing.
        int isOn = bundle.getInt(MagicServiceConstants.EXTRA_NOTIFICATION_CHANGE, 0);
        if (isOn == 1) {
            if (mCurrentWeatherNotificationManger == null) {
                mCurrentWeatherNotificationManger = new CurrentWeatherNotificationManger(
                        getApplicationContext());
            }
            mCurrentWeatherNotificationManger.openNotification();
        } else if (isOn == 0) {
            if (mCurrentWeatherNotificationManger != null) {
                mCurrentWeatherNotificationManger.onDestroy();
                mCurrentWeatherNotificationManger = null;
            }
        }
    }

    private void requestWeather(Bundle bundle, int reqCode) {
        ArrayList<RequestBean> list = bundle
                .getParcelableArrayList(MagicServiceConstants.EXTRA_INTENT_REQ_ARG);
        if (list != null) {
            // The update way defaults to 1 when absent, and a missing request list means no
            // refresh starts. reqCode tells the manager whether a single city or all cities were
            // requested.
            int updateWay = bundle.getInt(MagicServiceConstants.EXTRA_INTENT_UPDATE_WAY, 1);
            mScheduleUpdateManager.startUpdateWeather(list, reqCode, updateWay);
        }
    }

    @Override
    public void onWorkDone(Worker worker) {

    }

    /**
     * Wraps the worker in a Runnable posted on mHandler; objs are passed to startWork when it
     * runs, and a null worker is never posted.
     */
    private void consignToWorkerDelayded(final Worker worker, long delayTime, final Object... objs) {
        if (worker != null) {
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    worker.startWork(objs);
                }
            }, delayTime);
        }
    }

}
