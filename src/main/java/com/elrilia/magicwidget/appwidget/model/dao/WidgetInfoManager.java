/*
 * Keeps an in-memory cache of widget records, keyed by widget id, in step with the widget-info
 * table through asynchronous provider calls. initSingleton must run before getSingleton. loadData
 * then queries all rows, and when DbAsyncHandler delivers them the cache is filled and
 * notifyDataReady is called. Updates and deletes go out as async requests tagged with a token and
 * a cookie. DbAsyncHandler passes these back to this manager, which finishes the cache change and
 * sends the matching broadcast.
 */
package com.elrilia.magicwidget.appwidget.model.dao;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.SQLException;
import android.util.SparseArray;

import com.elrilia.magicwidget.appwidget.AppWidgetUtil;
import com.elrilia.magicwidget.appwidget.model.WidgetInfoBean;
import com.elrilia.magicwidget.core.DataManager;
import com.elrilia.magicwidget.core.ManagerScheduler;
import com.elrilia.magicwidget.diy.theme.WidgetThemeManager;
import com.elrilia.magicwidget.provider.MagicContentProvider;
import com.elrilia.magicwidget.util.MagicAsyncQueryHandler;
import com.evrotia.core.util.Loger;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class WidgetInfoManager extends DataManager {

    /**
     * Each async request carries one of these tokens so its completion callback can tell which
     * operation finished.
     */
    private static final int TOKEN_QUERY_ALL_DATAS = 1;
    private static final int TOKEN_UPDATE_DATA = 2;
    private static final int TOKEN_DELETE_DATA = 3;

    private Context mContext;
    /**
     * SparseArray keeps its keys sorted, so index-based iteration runs in ascending widget id
     * order.
     */
    private SparseArray<WidgetInfoBean> mWidgetBeans;

    private static WidgetInfoManager sWidgetInfoManager;
    private DbAsyncHandler mDbAsyncHandler;

    private WidgetInfoManager(Context context) {
        super(ManagerScheduler.ID_WIDGET_INFO_MANAGER);
        mContext = context;
        mDbAsyncHandler = new DbAsyncHandler(mContext.getContentResolver(),
                WidgetInfoManager.this);
        mWidgetBeans = new SparseArray<WidgetInfoBean>();
    }

    /**
     * Creates the instance only on the first call. Later calls return that same instance and
     * ignore their context.
     */
    public static WidgetInfoManager initSingleton(Context context) {
        if (sWidgetInfoManager == null) {
            sWidgetInfoManager = new WidgetInfoManager(context);
        }
        return sWidgetInfoManager;
    }

    public static WidgetInfoManager getSingleton() {
        if (sWidgetInfoManager == null) {
            throw new IllegalStateException(
                    "sWidgetInfoManager had not yet init, make sure call initSingleton() to init it");
        }
        return sWidgetInfoManager;
    }

    @Override
    public void loadData() {
        // Runs asynchronously, so the cache stays empty until onQueryComplete delivers the rows.
        mDbAsyncHandler.startQuery(TOKEN_QUERY_ALL_DATAS, null,
                MagicContentProvider.TABLE_WIDGET_INFO_URI, null, null, null,
                "_id");
    }

    public WidgetInfoBean getWidgetInfoBean(int widgetId) {
        // Returns null for any id not cached, including every id before loadData completes.
        return mWidgetBeans.get(widgetId);
    }

    public void addWidgetInfoBean(WidgetInfoBean bean) {
        if (mWidgetBeans != null) {
            // append adds at the end when the id exceeds every current key and otherwise falls
            // back to put, which replaces an entry with the same id. Nothing is written to the
            // database.
            mWidgetBeans.append(bean.getmWidgetId(), bean);
        }
    }

    /**
     * Returns a new list, so changing the list leaves the cache alone, but the beans are the
     * cached instances.
     */
    public ArrayList<WidgetInfoBean> getWidgetInfoBeanList() {
        ArrayList<WidgetInfoBean> list = new ArrayList<WidgetInfoBean>();

        int size = mWidgetBeans.size();
        for (int i = 0; i < size; i++) {
            list.add(mWidgetBeans.valueAt(i));
        }

        return list;
    }

    /**
     * Adds or replaces entries by widget id without clearing existing ones.
     */
    private void initAllData(ArrayList<WidgetInfoBean> dataList) {
        for (WidgetInfoBean bean : dataList) {
            mWidgetBeans.put(bean.getmWidgetId(), bean);
        }
        notifyDataReady();
    }

    /**
     * Sets the flag and writes only is_delete. The logic-delete broadcast follows once the
     * database reports changed rows.
     */
    public void logicDelete(WidgetInfoBean infoBean) {
        infoBean.setmIsDelete(true);
        String[] columns = new String[] {
            "is_delete"
        };
        String selection = "widget_id=?";
        String[] selectionArgs = new String[] {
            String.valueOf(infoBean.getmWidgetId())
        };
        update(infoBean, columns, selection, selectionArgs);
    }

    /**
     * Mirror of logicDelete: it clears the flag, and a successful update leads to the restore
     * broadcast.
     */
    public void restoreWidget(WidgetInfoBean infoBean) {
        infoBean.setmIsDelete(false);
        String[] columns = new String[] {
            "is_delete"
        };
        String selection = "widget_id=?";
        String[] selectionArgs = new String[] {
            String.valueOf(infoBean.getmWidgetId())
        };
        update(infoBean, columns, selection, selectionArgs);
    }

    /**
     * Does nothing when the widget is not cached or the column list is empty. For each listed
     * column, the cached bean is changed at once, before the database write finishes. For example,
     * {"current_city_id"} copies only the city id into both the cache and values.
     */
    public void update(WidgetInfoBean bean, String[] columns, String selection,
            String[] selectionArgs) {
        WidgetInfoBean wib = getWidgetInfoBean(bean.getmWidgetId());
        if (wib == null) {
            return;
        }
        int columnLength = columns.length;
        if (columnLength <= 0) {
            return;
        }

        ContentValues values = new ContentValues();
        String key;
        for (int i = 0; i < columnLength; i++) {
            key = columns[i];
            if ("theme_id".equals(key)) {
                values.put(key, bean.getmThemeId());
                wib.setmThemeId(bean.getmThemeId());
            } else if ("widget_id".equals(key)) {
                values.put(key, bean.getmWidgetId());
                wib.setmWidgetId(bean.getmWidgetId());
            } else if ("widget_type".equals(key)) {
                values.put(key, bean.getmWidgetType());
                wib.setmWidgetType(bean.getmWidgetType());
            } else if ("widget_name".equals(key)) {
                values.put(key, bean.getmWidgetName());
                wib.setmWidgetName(bean.getmWidgetName());
            } else if ("current_city_id".equals(key)) {
                values.put(key, bean.getmCurrentCityId());
                wib.setmCurrentCityId(bean.getmCurrentCityId());
            } else if ("is_delete".equals(key)) {
                values.put(key, bean.ismIsDelete() ? 1 : 0);
                wib.setmIsDelete(bean.ismIsDelete());
            }
        }
        // cookie carries the cached bean and the changed values
        Object[] objs = new Object[] {
                wib, values
        };
        // The selection decides which rows change in the database, while the cache was updated
        // only for the bean's own widget id.
        mDbAsyncHandler.startUpdate(TOKEN_UPDATE_DATA, objs,
                MagicContentProvider.TABLE_WIDGET_INFO_URI, values, selection, selectionArgs);
    }

    public void delete(int widgetId) {
        // Only cached widgets can be deleted. The cache entry is removed later, and only if the
        // delete affects at least one row.
        WidgetInfoBean wib = getWidgetInfoBean(widgetId);
        if (wib == null) {
            return;
        }
        mDbAsyncHandler.startDelete(TOKEN_DELETE_DATA, wib,
                MagicContentProvider.TABLE_WIDGET_INFO_URI,
                "widget_id=?", new String[] {
                    String.valueOf(widgetId)
                });
    }

    /**
     * The given bean must hold the new city id and a cached widget id; otherwise update returns
     * without doing anything.
     */
    public void updateWidgetBindCity(WidgetInfoBean infoBean) {
        String[] columns = new String[] {
            "current_city_id"
        };
        String selection = "widget_id=?";
        String[] selectionArgs = new String[] {
            String.valueOf(infoBean.getmWidgetId())
        };

        update(infoBean, columns, selection, selectionArgs);
    }

    /**
     * Runs after a delete removed rows. It drops the cache entry, broadcasts the widget id with
     * the delete action, then has WidgetThemeManager remove that widget's theme data.
     */
    private void dealOnDeleteComplete(Object cookie) {
        WidgetInfoBean bean = (WidgetInfoBean) cookie;
        mWidgetBeans.delete(bean.getmWidgetId());
        Intent intent = new Intent("com.elrilia.magicwidget.ACTION_APP_WIDGET_DELETE");
        intent.putExtra("extra_appwidget_id", bean.getmWidgetId());
        mContext.sendBroadcast(intent);

        WidgetThemeManager themeManager = WidgetThemeManager.getSingleton();
        themeManager.deleteThemeBean(bean.getmWidgetId());
    }

    /**
     * Copies onto the cached bean only the fields whose keys were written. Because update already
     * copied them, this step mainly drives the is_delete broadcasts.
     */
    private void dealOnUpdateComplete(Object cookie) {
        Object[] objs = (Object[]) cookie;
        WidgetInfoBean infoBean = (WidgetInfoBean) objs[0];
        ContentValues values = (ContentValues) objs[1];
        WidgetInfoBean wib = mWidgetBeans.get(infoBean.getmWidgetId());
        Set<Map.Entry<String, Object>> valueSet = values.valueSet();
        Iterator<Map.Entry<String, Object>> iterator = valueSet.iterator();
        Map.Entry<String, Object> entry;
        String key;
        while (iterator.hasNext()) {
            entry = iterator.next();
            key = entry.getKey();
            if ("theme_id".equals(key)) {
                wib.setmThemeId(infoBean.getmThemeId());
            } else if ("widget_id".equals(key)) {
                wib.setmWidgetId(infoBean.getmWidgetId());
            } else if ("widget_type".equals(key)) {
                wib.setmWidgetType(infoBean.getmWidgetType());
            } else if ("widget_name".equals(key)) {
                wib.setmWidgetName(infoBean.getmWidgetName());
            } else if ("current_city_id".equals(key)) {
                wib.setmCurrentCityId(infoBean.getmCurrentCityId());
            } else if ("is_delete".equals(key)) {
                wib.setmIsDelete(infoBean.ismIsDelete());
                // The flag's new value picks the broadcast: true announces a logic delete, false a
                // restore, each carrying the widget id.
                if (wib.ismIsDelete()) {
                    Intent intent = new Intent("com.elrilia.magicwidget.ACTION_APP_WIDGET_LOGIC_DELETE");
                    intent.putExtra("extra_appwidget_id", infoBean.getmWidgetId());
                    mContext.sendBroadcast(intent);
                } else {
                    Intent intent = new Intent("com.elrilia.magicwidget.ACTION_APP_WIDGET_RESTORE");
                    intent.putExtra("extra_appwidget_id", infoBean.getmWidgetId());
                    mContext.sendBroadcast(intent);
                }
            }
        }
    }

    /**
     * Requests deletion for every cached widget that AppWidgetUtil.isWidgetDeleted flags against
     * the ids AppWidgetUtil reports. Ids are collected first, and each cache entry goes only when
     * its async delete completes.
     */
    public void checkClearDeletedWidget() {
        ArrayList<Integer> untreated = new ArrayList<Integer>();
        int size = mWidgetBeans.size();
        WidgetInfoBean wib;
        ArrayList<Integer> widgetIds = AppWidgetUtil.getWidgetIds(mContext);

        for (int i = 0; i < size; i++) {
            wib = mWidgetBeans.valueAt(i);
            if (AppWidgetUtil.isWidgetDeleted(widgetIds, wib.getmWidgetId())) {
                untreated.add(wib.getmWidgetId());
            }
        }

        for (Integer id : untreated) {
            delete(id);
        }
    }

    static class DbAsyncHandler extends MagicAsyncQueryHandler {

        /**
         * Held weakly so a pending request does not keep the manager alive; each callback returns
         * early once it is cleared.
         */
        private WeakReference<WidgetInfoManager> mHostRf;

        public DbAsyncHandler(ContentResolver cr, WidgetInfoManager host) {
            super(cr);
            mHostRf = new WeakReference<WidgetInfoManager>(host);
        }

        @Override
        protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
            WidgetInfoManager host = mHostRf.get();
            // A null cursor leaves the cache unchanged, and notifyDataReady is not called.
            if (host == null || cursor == null) {
                return;
            }
            switch (token) {
                case TOKEN_QUERY_ALL_DATAS: {
                    try {
                        ArrayList<WidgetInfoBean> dataList = WidgetInfoDao
                                .getListFromCursor(cursor);
                        host.initAllData(dataList);
                    } catch (SQLException e) {
                        if (Loger.isD()) {
                            e.printStackTrace();
                        }
                    } finally {
                        // Closed here because getListFromCursor leaves the cursor open.
                        cursor.close();
                    }
                }
                    break;

                default:
                    // Cursors for any other token are closed unread.
                    cursor.close();
                    break;
            }
        }

        @Override
        protected void onUpdateComplete(int token, Object cookie, int result) {
            WidgetInfoManager host = mHostRf.get();
            if (host == null) {
                return;
            }
            switch (token) {
                case TOKEN_UPDATE_DATA: {
                    // The cache follow-up and broadcasts run only when at least one row was
                    // updated.
                    if (result > 0) {
                        host.dealOnUpdateComplete(cookie);
                    }
                }
                    break;

                default:
                    break;
            }
        }

        @Override
        protected void onDeleteComplete(int token, Object cookie, int result) {
            WidgetInfoManager host = mHostRf.get();
            if (host == null) {
                return;
            }
            switch (token) {
                case TOKEN_DELETE_DATA: {
                    // When no row was deleted, the cache entry stays and no broadcast is sent.
                    if (result > 0) {
                        host.dealOnDeleteComplete(cookie);
                    }
                }
                    break;

                default:
                    break;
            }
        }

    }
}
