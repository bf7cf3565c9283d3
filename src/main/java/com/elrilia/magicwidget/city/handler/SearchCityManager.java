/*
 * Searches a bundled city database by prefix. On first use openDatabase copies the raw resource to
 * go_city.db in the app's files directory. The copy is written to a .tmp file and then renamed, so
 * an interrupted copy is never opened and the next call copies again. searchCityInChinese queries
 * that database and fills a list of SearchCityBean. Exceptions are printed and swallowed, which
 * yields an empty or partial list, or a null database.
 */
package com.elrilia.magicwidget.city.handler;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.evrotia.goweather.city.SearchCityBean;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 城市搜索管理类
 * 
 */
public class SearchCityManager {

	// Columns of a database
	private static final String CITY_NAME = "city";
	private static final String POS_ID = "posID";
	private static final String COUNTRY_NAME = "country";
	private static final String TIME_ZONE = "timeZone";
	private static final String PROVINCE = "province";

	/**
	 * 从本地数据库里检索城市
	 */
	public static List<SearchCityBean> searchCityInChinese(Context context,
			String inputString, int file_resId, List<SearchCityBean> lstSearch) {
		// The list passed in is cleared and reused, so the result is never null.
		if (null == lstSearch) {
			lstSearch = new ArrayList<SearchCityBean>();
		} else {
			lstSearch.clear();
		}
		SearchCityBean model = null;
		// The same input is matched as a prefix of city, province or country. For example, input
		// "Ber" binds "Ber%" to all three placeholders.
		String strSql = "select * from city where city like ? or province like ? or country like ?";
		SQLiteDatabase db = null;
		Cursor c = null;
		try {
			db = openDatabase(context, file_resId);
			if (db != null) {
				String cityName, posId, province, country, timeZome, newNameId;
				c = db.rawQuery(strSql,
						new String[] { inputString + "%",
								inputString + "%", inputString + "%" });
				if (c != null) {
					while (c.moveToNext()) {
						cityName = c.getString(c
								.getColumnIndex(CITY_NAME));
						posId = c.getString(c.getColumnIndex(POS_ID));
						province = c.getString(c
								.getColumnIndex(PROVINCE));
						country = c.getString(c
								.getColumnIndex(COUNTRY_NAME));
						timeZome = c.getString(c
								.getColumnIndex(TIME_ZONE));
						// Builds the display id as "city, province"; for city A in province B it
						// gives "A, B".
						newNameId = cityName + ", " + province;
						model = new SearchCityBean(posId, cityName, province,
								country, timeZome, newNameId);
						lstSearch.add(model);
					}
					return lstSearch;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// The cursor and database are closed here. The returned beans already hold copied
			// strings.
			if (null != c) {
				c.close();
			}
			if (null != db) {
				if (db.isOpen()) {
					db.close();
				}
			}
		}
		return lstSearch;
	}
	


	/**
	 * 获取数据库，不存在时从资源文件复制
	 */
	public static SQLiteDatabase openDatabase(Context context, int file_resId) {
		SQLiteDatabase sql = null;
		InputStream is = null;
		FileOutputStream fos = null;
		try {
			// Appending "" turns the File into its path string.
			String filePath = context.getFilesDir() + "";
			String databaseFilename = filePath + "/" + "go_city.db";
			File file = new File(filePath);
			if (!file.exists()) {
				file.mkdir();
			}
			file = new File(databaseFilename);
			// An existing file is never refreshed from the resource.
			if (!file.exists()) {
				is = context.getResources().openRawResource(file_resId);
				File tmpFile = new File(databaseFilename + ".tmp");
				fos = new FileOutputStream(tmpFile);
				byte[] buffer = new byte[8192];
				int count = 0;
				while ((count = is.read(buffer)) > 0) {
					fos.write(buffer, 0, count);
				}
				fos.close();
				// A failed rename throws, the catch below handles it, and null is returned.
				if (!tmpFile.renameTo(file)) {
					throw new IOException("Could not move copied database into place");
				}
			}
			sql = SQLiteDatabase.openOrCreateDatabase(databaseFilename, null);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (null != is) {
					is.close();
				}
				if (null != fos) {
					fos.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return sql;
	}

}
