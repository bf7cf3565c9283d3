/*
 * Maps widget records between a ContentResolver and WidgetInfoBean objects, all against
 * MagicContentProvider's widget-info table. The query, update and insert methods translate between
 * column names and bean getters and setters. The static parseFromCursor and getListFromCursor turn
 * cursor rows into beans for callers that run their own queries. Only theme_id, widget_id,
 * widget_type, widget_name, current_city_id and is_delete are recognised, and any other column
 * name is skipped.
 */
package com.elrilia.magicwidget.appwidget.model.dao;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.net.Uri;

import com.elrilia.magicwidget.appwidget.model.WidgetInfoBean;
import com.elrilia.magicwidget.provider.MagicContentProvider;
import com.evrotia.core.util.Loger;

import java.util.ArrayList;

public class WidgetInfoDao {

    private ContentResolver mContentResolver;

    public WidgetInfoDao(ContentResolver contentResolver) {
        mContentResolver = contentResolver;
    }

    /**
     * Returns the first matching row, ordered by _id. It returns null when nothing matches, the
     * cursor is null or a SQLException is thrown, and the cursor is closed in every case.
     */
    public WidgetInfoBean query(String[] columns, String selection, String[] selectionArgs) {
        WidgetInfoBean result = null;
        Cursor cursor = null;
        try {
            cursor = mContentResolver.query(MagicContentProvider.TABLE_WIDGET_INFO_URI, columns,
                    selection, selectionArgs, "_id");

            if (cursor != null && cursor.moveToFirst()) {
                result = parseFromCursor(cursor);
            }
        } catch (SQLException e) {
            // The exception is swallowed, and its stack trace is printed only when Loger.isD()
            // returns true.
            if (Loger.isD()) {
                e.printStackTrace();
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return result;
    }

    public boolean update(WidgetInfoBean bean, String[] columns, String selection,
            String[] selectionArgs) {
        // An empty column list returns false before any provider call. Only the listed columns are
        // copied from the bean, so {"is_delete"} writes just that flag.
        int columnLength = columns.length;
        if (columnLength <= 0) {
            return false;
        }

        ContentValues values = new ContentValues();
        String key;
        for (int i = 0; i < columnLength; i++) {
            key = columns[i];
            if ("theme_id".equals(key)) {
                values.put(key, bean.getmThemeId());
            } else if ("widget_id".equals(key)) {
                values.put(key, bean.getmWidgetId());
            } else if ("widget_type".equals(key)) {
                values.put(key, bean.getmWidgetType());
            } else if ("widget_name".equals(key)) {
                values.put(key, bean.getmWidgetName());
            } else if ("current_city_id".equals(key)) {
                values.put(key, bean.getmCurrentCityId());
            } else if ("is_delete".equals(key)) {
                // Stored as 1 for true and 0 for false, matching how parseFromCursor reads it
                // back.
                values.put(key, bean.ismIsDelete() ? 1 : 0);
            }
        }
        int affectedLines = mContentResolver.update(MagicContentProvider.TABLE_WIDGET_INFO_URI,
                values, selection, selectionArgs);
        return affectedLines > 0 ? true : false;
    }

    /**
     * 插入数据库
     */
    public boolean insert(WidgetInfoBean bean) {
        // Unlike update, this writes all six fields. Success means the provider returned a
        // non-null row Uri.
        ContentValues values = new ContentValues();
        values.put("widget_id", bean.getmWidgetId());
        values.put("widget_name", bean.getmWidgetName());
        values.put("theme_id", bean.getmThemeId());
        values.put("widget_type", bean.getmWidgetType());
        values.put("is_delete", bean.ismIsDelete() ? 1 : 0);
        values.put("current_city_id", bean.getmCurrentCityId());
        Uri uri = mContentResolver.insert(MagicContentProvider.TABLE_WIDGET_INFO_URI, values);
        return uri != null ? true : false;
    }

    /**
     * Reads only the row the cursor currently points at, so the caller must position it first.
     * Columns the cursor lacks keep the bean's defaults, and an empty cursor yields a bean with
     * widget id 0 and every other field unset.
     */
    public static WidgetInfoBean parseFromCursor(Cursor cursor) {

        WidgetInfoBean widgetInfoBean = new WidgetInfoBean();
        int columnCount;
        if (cursor != null && cursor.getCount() > 0) {
            columnCount = cursor.getColumnCount();
            String key;
            for (int i = 0; i < columnCount; i++) {
                key = cursor.getColumnName(i);
                if (key.equals("widget_id")) {
                    widgetInfoBean.setmWidgetId(cursor.getInt(i));
                } else if (key.equals("widget_name")) {
                    widgetInfoBean.setmWidgetName(cursor.getString(i));
                } else if (key.equals("theme_id")) {
                    widgetInfoBean.setmThemeId(cursor.getString(i));
                } else if (key.equals("widget_type")) {
                    widgetInfoBean.setmWidgetType(cursor.getInt(i));
                } else if (key.equals("current_city_id")) {
                    widgetInfoBean.setmCurrentCityId(cursor.getString(i));
                } else if (key.equals("is_delete")) {
                    // Only the stored value 1 maps to true; every other integer maps to false.
                    widgetInfoBean.setmIsDelete((cursor.getInt(i) == 1) ? true : false);
                }
            }
        }
        return widgetInfoBean;
    }

    /**
     * Builds one bean per row, from first to last, and leaves the cursor open for the caller to
     * close. A null or empty cursor gives an empty list rather than null.
     */
    public static ArrayList<WidgetInfoBean> getListFromCursor(Cursor cursor) {
        ArrayList<WidgetInfoBean> result = new ArrayList<WidgetInfoBean>();
        if (cursor != null && cursor.getCount() > 0) {
            if (cursor.moveToFirst()) {
                do {
                    result.add(parseFromCursor(cursor));
                } while (cursor.moveToNext());
            }
        }
        return result;
    }
}
