/*
 * Exposes the app's SQLite tables to content resolvers. Each URI path under one authority maps to
 * a table of the same name, and query, insert, update and delete forward to the shared
 * DataBaseHelper. Unknown URIs are ignored rather than rejected, and the call returns null or 0.
 * Successful writes notify observers of the URI they went through. applyBatch wraps all operations
 * in one database transaction, so a failure in any operation rolls back the whole batch and
 * returns null.
 */
package com.elrilia.magicwidget.provider;

import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import java.util.ArrayList;

public class MagicContentProvider extends ContentProvider {
	
	//===================== Members ============================
	public static final String URI_AUTHORITY = "com.elrilia.magicwidget.provider.MagicContentProvider";
	private static final Uri CONTENT_URI = Uri.parse("content://" + URI_AUTHORITY + "/");
	
	/**
	 * Match codes returned by S_MATCHER; matchTableName uses them only to pick a table name.
	 */
	private static final int CODE_WIDGET_INFO = 100;
	private static final int CODE_WEATHER_INFO = 101;
	private static final int CODE_WEATHER_HOURLY_INFO = 102;
	private static final int CODE_WEATHER_FORECAST_INFO = 103;
	private static final int CODE_WEATHER_EXTREME_INFO = 104;
	private static final int CODE_SETTING_INFO = 105;
	private static final int CODE_FEATURED_TAB_INFO = 106;
	private static final int CODE_FEATURED_INFO = 107;
	
	/**
	 * Starts from NO_MATCH so any unregistered path yields -1, which matchTableName turns into an
	 * empty name.
	 */
	private static final UriMatcher S_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
	
	/**
	 * Set once in onCreate from the process-wide singleton; every operation below assumes it is
	 * non-null.
	 */
	private volatile DataBaseHelper mDBHelper;
	static {
		// Each path registered here must match a name in matchTableName and a public URI below, so
		// adding a table means updating all three.
		S_MATCHER.addURI(URI_AUTHORITY, "widget_info_table", CODE_WIDGET_INFO);
		S_MATCHER.addURI(URI_AUTHORITY, "weather_now", CODE_WEATHER_INFO);
		S_MATCHER.addURI(URI_AUTHORITY, "weather_hourly", CODE_WEATHER_HOURLY_INFO);
		S_MATCHER.addURI(URI_AUTHORITY, "weather_forecast", CODE_WEATHER_FORECAST_INFO);
		S_MATCHER.addURI(URI_AUTHORITY, "weather_extreme", CODE_WEATHER_EXTREME_INFO);
		S_MATCHER.addURI(URI_AUTHORITY, "setting_info", CODE_SETTING_INFO);
		S_MATCHER.addURI(URI_AUTHORITY, "featured_theme_tab_table", CODE_FEATURED_TAB_INFO);
		S_MATCHER.addURI(URI_AUTHORITY, "featured_theme_table", CODE_FEATURED_INFO);
	};
	
	//==================== Content Uri ======================
	
	public static final Uri TABLE_WIDGET_INFO_URI = Uri
		.parse(CONTENT_URI.toString() + "widget_info_table");
	
	public static final Uri TABLE_CODE_WEATHER_INFO_URI = Uri
		.parse(CONTENT_URI.toString() + "weather_now");
	
	public static final Uri TABLE_CODE_WEATHER_HOURLY_INFO_URI = Uri
		.parse(CONTENT_URI.toString() + "weather_hourly");
	
	public static final Uri TABLE_CODE_WEATHER_FORECAST_INFO_URI = Uri
		.parse(CONTENT_URI.toString() + "weather_forecast");
	
	public static final Uri TABLE_CODE_WEATHER_EXTREME_INFO_URI = Uri
	.parse(CONTENT_URI.toString() + "weather_extreme");
	
	public static final Uri TABLE_CODE_SETTING_INFO_URI = Uri
	.parse(CONTENT_URI.toString() + "setting_info");
	
	public static final Uri TABLE_FEATURED_THEME_TAB_URI = Uri
	.parse(CONTENT_URI.toString() + "featured_theme_tab_table");
	
	public static final Uri TABLE_FEATURED_THEME_URI = Uri
	.parse(CONTENT_URI.toString() + "featured_theme_table");
	
	@Override
	public boolean onCreate() {
		// Returns true without opening the database; the file is first opened by the first call
		// that reaches getWritableDatabase.
		if (mDBHelper == null) {
			mDBHelper = DataBaseHelper.getInstance(getContext(), DataBaseHelper.DATABASE_NAME, DataBaseHelper.VERSION);
		}
		return true;
	}
	
	/**
	 * Gives an empty name for an unmatched URI such as one ending in /unknown, and every public
	 * method checks for that and skips the database.
	 */
	private String matchTableName(Uri uri) {
		int code = S_MATCHER.match(uri);
		String tableName = "";
		switch(code) {
		case CODE_WIDGET_INFO:
			tableName = "widget_info_table";
			break;
			
		case CODE_WEATHER_INFO:
			tableName = "weather_now";
			break;
			
		case CODE_WEATHER_HOURLY_INFO:
			tableName = "weather_hourly";
			break;
			
		case CODE_WEATHER_FORECAST_INFO:
			tableName = "weather_forecast";
			break;
			
		case CODE_WEATHER_EXTREME_INFO:
			tableName = "weather_extreme";
			break;
			
		case CODE_SETTING_INFO:
			tableName = "setting_info";
			break;
			
		case CODE_FEATURED_TAB_INFO:
			tableName = "featured_theme_tab_table";
			break;
			
		case CODE_FEATURED_INFO:
			tableName = "featured_theme_table";
			break;
			
		}
		return tableName;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		Cursor cursor = null;
		String tableName = matchTableName(uri);
		if(!tableName.equals("")) {
			// groupBy, having and limit are passed as null; the cursor is null for an unknown URI
			// or a failed query.
			cursor = mDBHelper.query(tableName, projection, selection, selectionArgs, null, null, sortOrder, null);
		}
		return cursor;
	}

	@Override
	public String getType(Uri uri) {
		// No MIME type is reported for any URI.
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		Uri myUri = null;
		String tableName = matchTableName(uri);
		if(!tableName.equals("")) {
			long rId = mDBHelper.insert(tableName, values);
			// A failed insert yields -1, or 0 if it threw, so only a positive row id builds a URI
			// like .../weather_now/7 and notifies observers.
			if(rId > 0) {
				myUri = ContentUris.withAppendedId(uri, rId);
				this.getContext().getContentResolver().notifyChange(uri, null);
			}
		}
		return myUri;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		int count = 0;
		String tableName = matchTableName(uri);
		if(!tableName.equals("")) {
			count = mDBHelper.delete(tableName, selection, selectionArgs);
			// Observers are notified only when rows actually changed.
			if(count > 0) {
				this.getContext().getContentResolver().notifyChange(uri, null);
			}
		}
		return count;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		int count = 0;
		String tableName = matchTableName(uri);
		if(!tableName.equals("")) {
			count = mDBHelper.update(tableName, values, selection, selectionArgs);
			if(count > 0) {
				this.getContext().getContentResolver().notifyChange(uri, null);
			}
		}
		return count;
	}
	
	@Override
	public ContentProviderResult[] applyBatch(ArrayList<ContentProviderOperation> operations) {
		// The inserts, updates and deletes run by super.applyBatch go through the same helper on
		// this thread, so they use this connection and join this transaction.
		SQLiteDatabase db = mDBHelper.getWritableDatabase();
		ContentProviderResult[] results = null;
		db.beginTransaction();
		try {
			results = super.applyBatch(operations);
			// Reached only if every operation succeeded; otherwise endTransaction rolls all of
			// them back.
			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				db.endTransaction();
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		}
		// Null when any operation failed; the exception is printed rather than rethrown.
		return results;
	}
}
