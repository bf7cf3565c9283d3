/*
 * Keeps one theme bean per app widget id in memory, as a process-wide singleton registered with
 * the manager scheduler. initSingleton must run before getSingleton, which otherwise throws.
 * loadData hands the current widget list to a background task that reads each widget's
 * "<themeId>_magic.cfg" through loadThemeBean. On the main thread the finished map then replaces
 * mThemeBeans and notifyDataReady is called. Until then the map is null, so lookups return null
 * and addThemeBean does nothing.
 */
package com.elrilia.magicwidget.diy.theme;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.SparseArray;

import com.elrilia.magicwidget.appwidget.model.WidgetInfoBean;
import com.elrilia.magicwidget.appwidget.model.dao.WidgetInfoManager;
import com.elrilia.magicwidget.core.DataManager;
import com.elrilia.magicwidget.core.ManagerScheduler;
import com.elrilia.magicwidget.diy.theme.converter.ConfigJsonConverter;
import com.elrilia.magicwidget.diy.theme.model.ThemeBean;
import com.elrilia.magicwidget.diy.themeres.ThemeResUtil;
import com.elrilia.magicwidget.diy.themeres.model.ThemeResBean;
import com.elrilia.magicwidget.util.CommonUtil;
import com.evrotia.core.util.Loger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;

public class WidgetThemeManager extends DataManager {

    private static WidgetThemeManager sWidgetThemeManager;

    private Context mContext;

    private WidgetInfoManager mWidgetInfoManager;

    /**
     * Keyed by app widget id; stays null until the first LoadAllThemeBeanTask finishes.
     */
    private SparseArray<ThemeBean> mThemeBeans;

    /**
     * private constructor
     * 
     * @param context
     */
    private WidgetThemeManager(Context context) {
        super(ManagerScheduler.ID_WIDGET_THEME_MANAGER);
        mContext = context;
        mWidgetInfoManager = WidgetInfoManager.getSingleton();
    }

    /**
     * Later calls return the existing instance and ignore the context they pass.
     */
    public static WidgetThemeManager initSingleton(Context context) {
        if (sWidgetThemeManager == null) {
            sWidgetThemeManager = new WidgetThemeManager(context);
        }
        return sWidgetThemeManager;
    }

    public static WidgetThemeManager getSingleton() {
        if (sWidgetThemeManager == null) {
            throw new IllegalStateException("sWidgetThemeManager had not yet init, " +
                    "make sure call initSingleton() to init it");
        }
        return sWidgetThemeManager;
    }

    public ThemeBean getThemeBean(int appWidgetId) {
        return mThemeBeans == null ? null : mThemeBeans.get(appWidgetId);
    }

    /**
     * SparseArray.append replaces the value when the key already exists. Widgets that already had
     * a bean get an update broadcast; unknown ids get a new-widget broadcast.
     */
    public void addThemeBean(int appWidgetId, ThemeBean themeBean) {
        if (mThemeBeans != null && themeBean != null) {
            ThemeBean theme = mThemeBeans.get(appWidgetId);
            if (theme != null) {
                mThemeBeans.append(appWidgetId, themeBean);
                sendUpdateThemeBroadcast(appWidgetId);
            } else {
                mThemeBeans.append(appWidgetId, themeBean);
                sendNewWidgetBroadcast(appWidgetId);
            }
        }
    }

    @Override
    public void loadData() {
        DataBag dataBag = new DataBag();
        // The widget list is read on the calling thread; the file reads happen in the task.
        dataBag.mWidgetInfoBeanList = mWidgetInfoManager.getWidgetInfoBeanList();
        new LoadAllThemeBeanTask().execute(dataBag);
    }

    /**
     * Static and independent of the singleton's state, so it can run on the background thread. A
     * null widget info returns null without touching files.
     */
    public static ThemeBean loadThemeBean(Context context, WidgetInfoBean wigetInfoBean) {
        ThemeBean themeBean = null;

        if (wigetInfoBean == null) {
            return themeBean;
        }

        FileInputStream fis = null;
        ConfigJsonConverter converter = new ConfigJsonConverter();

        try {

            String fileName = wigetInfoBean.getmThemeId() + "_" + "magic.cfg";
            fis = context.openFileInput(fileName);
            // Widget types 1, 2 and 3 map to Current42, Current41 and Days41 beans, 4, 5 and 6 to
            // clock beans. Any other type, or a missing file, returns null.
            switch (wigetInfoBean.getmWidgetType()) {
                case 1:
                    themeBean = converter.streamToCurrent42ThemeBean(fis);
                    themeBean.setmIsHanging(false);
                    // Every loaded bean gets the files-directory path as its resource folder,
                    // matching where ThemeUtil saves the images.
                    themeBean.setmResFolder(context.getFilesDir().getAbsolutePath());
                    break;
                case 2:
                    themeBean = converter.streamToCurrent41ThemeBean(fis);
                    themeBean.setmIsHanging(false);
                    themeBean.setmResFolder(context.getFilesDir().getAbsolutePath());
                    break;
                case 3:
                    themeBean = converter.streamToDays41ThemeBean(fis);
                    themeBean.setmIsHanging(false);
                    themeBean.setmResFolder(context.getFilesDir().getAbsolutePath());
                    break;
                case 4:
                case 5:
                case 6:
                    themeBean = converter.streamToClockThemeBean(fis);
                    themeBean.setmIsHanging(false);
                    themeBean.setmResFolder(context.getFilesDir().getAbsolutePath());
                    break;
                default:
                    break;
            }
        } catch (FileNotFoundException e) {
            if (Loger.isD()) {
                e.printStackTrace();
            }
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    if (Loger.isD()) {
                        e.printStackTrace();
                    }
                }
            }
        }

        return themeBean;
    }

    public void deleteThemeBean(int appWidgetId) {
        // remove themebean in mapping
        if (mThemeBeans != null) {
            // Deleting a key that is not present does nothing.
            mThemeBeans.delete(appWidgetId);
        }

        ThemeBean themeBean = getThemeBean(appWidgetId);
        // delete themebean files
        new DeleteThemeBeanTask().execute(themeBean);
    }

    private void sendUpdateThemeBroadcast(int widgetId) {
        // Receivers read the widget id from the "extra_appwidget_id" extra.
        Intent intent = new Intent("com.elrilia.magicwidget.ACTION_APP_WIDGET_THEME_UPDATE");
        intent.putExtra("extra_appwidget_id", widgetId);
        mContext.sendBroadcast(intent);
    }

    private void sendNewWidgetBroadcast(int widgetId) {
        Intent intent = new Intent("com.elrilia.magicwidget.ACTION_APP_WIDGET_NEW_ADD");
        intent.putExtra("extra_appwidget_id", widgetId);
        mContext.sendBroadcast(intent);
    }

    /**
     * Skips widgets with no stored info or flagged as deleted, and stops at the first match.
     * Returns false when nothing is loaded yet or no live widget uses the resource.
     */
    public boolean isThemeResUseInThemes(ThemeResBean themeRes) {
        boolean result = false;
        if (mThemeBeans != null) {
            int size = mThemeBeans.size();
            for (int i=0; i<size; i++) {
                ThemeBean themeBean = mThemeBeans.valueAt(i);
                int widgetId = mThemeBeans.keyAt(i);
                WidgetInfoBean widgetInfoBean = mWidgetInfoManager.getWidgetInfoBean(widgetId);
                if (widgetInfoBean == null || widgetInfoBean.ismIsDelete()) {
                    continue;
                }
                result = ThemeResUtil.themeResBeused(themeRes, themeBean);
                if (result) {
                    break;
                }
            }
        }
        return result;
    }

    private class LoadAllThemeBeanTask extends AsyncTask<DataBag, Void, DataBag> {

        @Override
        protected DataBag doInBackground(DataBag... params) {
            DataBag dataBag = params[0];
            // Widgets whose config is missing or of an unknown type are still added, with a null
            // value.
            for (WidgetInfoBean bean : dataBag.mWidgetInfoBeanList) {
                ThemeBean themeBean = loadThemeBean(mContext, bean);
                dataBag.mThemeBeans.append(bean.getmWidgetId(), themeBean);
            }
            return dataBag;
        }

        @Override
        protected void onPostExecute(DataBag result) {

            // onPostExecute runs on the main thread, so the map is published and listeners are
            // notified there, not on the worker thread.
            mThemeBeans = result.mThemeBeans;

            notifyDataReady();
        }
    }

    private class DeleteThemeBeanTask extends AsyncTask<ThemeBean, Void, Boolean> {

        @Override
        protected Boolean doInBackground(ThemeBean... params) {
            boolean result = false;
            ThemeBean themeBean = params[0];
            // A null bean or an empty resource folder deletes nothing and returns false.
            if (themeBean != null && !TextUtils.isEmpty(themeBean.getmResFolder())) {
                File themeFolder = new File(themeBean.getmResFolder());
                result = CommonUtil.deleteFile(themeFolder);
            }
            return result;
        }

    }

    /**
     * Carries the widget list into the load task and the filled map back out; each bag starts with
     * its own empty map.
     */
    private class DataBag {
        ArrayList<WidgetInfoBean> mWidgetInfoBeanList;
        SparseArray<ThemeBean> mThemeBeans = new SparseArray<ThemeBean>();
    }
}
