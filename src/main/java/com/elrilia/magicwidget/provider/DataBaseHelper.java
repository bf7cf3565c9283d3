/*
 * Opens and manages the app's SQLite database through one process-wide instance. When the database
 * is first created, it creates every table, inserts a default settings row and copies a bundled
 * city database file into app storage. The insert, query, update and delete wrappers each call
 * setFlag first. On the first access, setFlag tries to open the database; if that fails with an
 * unable-to-open error, it deletes the file and retries once. The wrappers swallow exceptions and
 * return 0 or null instead, so callers see a failure only through those values.
 */
package com.elrilia.magicwidget.provider;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.widget.Toast;

import com.elrilia.magicwidget.R;
import com.elrilia.magicwidget.table.FeaturedThemeTabTable;
import com.elrilia.magicwidget.table.FeaturedThemeTable;
import com.elrilia.magicwidget.table.SettingInfoTable;
import com.elrilia.magicwidget.table.WeatherExtremeTable;
import com.elrilia.magicwidget.table.WeatherForecastTable;
import com.elrilia.magicwidget.table.WeatherHourlyTable;
import com.elrilia.magicwidget.table.WeatherNowTable;
import com.elrilia.magicwidget.table.WidgetInfoTable;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class DataBaseHelper extends SQLiteOpenHelper {
	// ===================== Members ============================
	private static DataBaseHelper sDBHelper = null;

	private SQLiteQueryBuilder mSqlQB;

	private Context mContext = null;

	/**
	 * Cleared by setFlag after its first open attempt, so the open-and-recover check runs once per
	 * instance unless the retry throws.
	 */
	private volatile boolean mIsFirst = true;

	/**
	 * Set only after a complete copy, so later calls to updateLocalDBgoCity on this instance do
	 * nothing; a failed copy leaves it false.
	 */
	private boolean mHasDBgoCityUpdated = false;

	public static final String DATABASE_NAME = "magicwidget.db";
	/**
	 * Passed to the open helper; onUpgrade has no body, so raising this number runs no schema
	 * changes.
	 */
	public static final int VERSION = 1;

	// ====================== Constructor =======================
	private DataBaseHelper(Context context, final String name, int version) {
		super(context, name, null, version);
		this.mContext = context;
		mSqlQB = new SQLiteQueryBuilder();

	}

	/**
	 * Lazily creates the shared helper under the class lock; later calls return the first instance
	 * and ignore their name and version arguments.
	 */
	public static synchronized DataBaseHelper getInstance(Context context,
			final String name, int version) {
		if (sDBHelper == null) {
			sDBHelper = new DataBaseHelper(context, name, version);
		}
		return sDBHelper;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Every table that the provider serves is created here, in the same pass as the default
		// settings row, so that row exists before any read.
		db.execSQL(WidgetInfoTable.CREATE_WIDGET_INFO_TABLE);
		db.execSQL(WeatherNowTable.CREATE_TABLE_CITYNOW);
		db.execSQL(WeatherExtremeTable.CREATE_TABLE_EXTREME);
		db.execSQL(WeatherForecastTable.CREATE_TABLE_FORECAST);
		db.execSQL(WeatherHourlyTable.CREATE_TABLE_HOURLY);
		db.execSQL(SettingInfoTable.CREATE_TABLE_SETTING);
		db.execSQL(SettingInfoTable.INSERT_DEFAULT_SETTING);
		
		db.execSQL(FeaturedThemeTabTable.CREATE_TABLE_FEATURED_THEME_TAB);
		db.execSQL(FeaturedThemeTable.CREATE_TABLE_FEATURED_THEME);

		// Runs only on first creation, because onCreate is not called again for a database that
		// already has a schema.
		updateLocalDBgoCity();
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}

	/**
	 * True when the string parses as a float, e.g. "12.5" or "-3"; null or "abc" throws inside and
	 * gives false.
	 */
	public static boolean isNumeric(String str) {
		try {
			Float.parseFloat(str);
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	public long insert(String tableName, ContentValues initialValues) {
		// Runs the one-time open check before the database is used, so an unopenable file is
		// recreated before this insert.
		setFlag();
		SQLiteDatabase db = getWritableDatabase();
		long result = 0;
		try {
			// SQLite returns the new row id, or -1 when the insert fails; 0 remains only if an
			// exception is thrown.
			result = db.insert(tableName, null, initialValues);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Returns null when the query throws, so callers must check. Each call has its own builder:
	 * a shared one raced between threads, and a lock held while the query waits for the
	 * connection deadlocked with applyBatch, whose transaction holds it and whose inserts call
	 * setFlag.
	 */
	public Cursor query(String tableName, String[] projection,
			String selection, String[] selectionArgs, String groupBy,
			String having, String sortOrder, String limit) {
		setFlag();
		SQLiteQueryBuilder sqlQB = new SQLiteQueryBuilder();
		sqlQB.setTables(tableName);
		SQLiteDatabase db = getWritableDatabase();
		Cursor ret = null;

		try {
			ret = sqlQB.query(db, projection, selection, selectionArgs,
					groupBy, having, sortOrder, limit);
		} catch (SQLException e) {
			e.printStackTrace();
		} catch (IllegalStateException ise) {
			ise.printStackTrace();
		}

		return ret;
	}

	public int delete(String tableName, String selection,
			String[] selectionArgs) {
		setFlag();
		SQLiteDatabase db = getWritableDatabase();
		int result = 0;
		try {
			// Count of deleted rows; it stays 0 if the delete throws, which callers cannot tell
			// apart from no matching rows.
			result = db.delete(tableName, selection, selectionArgs);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	public int update(String tableName, ContentValues values,
			String whereClause, String[] whereArgs) {
		setFlag();
		SQLiteDatabase db = getWritableDatabase();
		int result = 0;
		try {
			result = db.update(tableName, values, whereClause, whereArgs);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * Synchronized so only one thread performs the first open and any delete-and-recreate. Only
	 * this exact message text triggers recovery; any other SQLite error is swallowed and the flag
	 * is still cleared.
	 */
	private synchronized void setFlag() {
		if (mIsFirst) {
			try {
				getWritableDatabase();
			} catch (SQLiteException e) {
				if ("unable to open database file".equals(e.getMessage())) {
					boolean isSuccess = mContext
							.deleteDatabase(DataBaseHelper.DATABASE_NAME);
					if (isSuccess) {
						Toast.makeText(mContext, "", Toast.LENGTH_SHORT)
								.show();
						getWritableDatabase();
					}
				}
			}

			mIsFirst = false;
		}
	}

	/**
	 * Replaces go_city.db in the app files directory with the raw resource: an existing copy is
	 * deleted first, then the resource is streamed over in 8 KB chunks.
	 */
	private void updateLocalDBgoCity() {
		if (!mHasDBgoCityUpdated) {
			String path = mContext.getFilesDir() + "";
			File file = new File(path);
			if (!file.exists()) {
				file.mkdir();
			}

			String fileName = path + "/" + "go_city.db";

			File gopFile = new File(fileName);
			if (gopFile.exists()) {
				gopFile.delete();
			}

			InputStream is = mContext.getResources().openRawResource(
					R.raw.go_city);

			FileOutputStream fos = null;
			try {
				fos = new FileOutputStream(fileName);

				byte[] buffer = new byte[8 * 1024];
				int count = 0;
				// read returns -1 at end of stream; the > 0 test also stops on a zero-byte read.
				while ((count = is.read(buffer)) > 0) {
					fos.write(buffer, 0, count);
				}
				fos.close();
				is.close();
				// Marked done only after both streams close without error.
				mHasDBgoCityUpdated = true;
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
				// A partial file left by a read or write error is removed; when the output file
				// cannot be opened, there is nothing to remove.
				gopFile.delete();
			} finally {
				// Closes the streams on the exception paths as well; on success they were already
				// closed above.
				try {
					if (fos != null) {
						fos.close();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
