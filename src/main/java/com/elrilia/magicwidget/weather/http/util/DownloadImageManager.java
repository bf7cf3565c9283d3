/*
 * Three public entry points differ only in the image URL, cache folder and table column they pass
 * to startDownload, which queues one task on the shared executor. Each task builds the target file
 * from the folder and resId, downloads it, writes its path to the row whose resid matches, and
 * broadcasts only for widget previews. The path is stored only after the whole file is written.
 * The broadcast follows the table update, so a receiver that reads the table finds the new path.
 */
package com.elrilia.magicwidget.weather.http.util;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;

import com.elrilia.magicwidget.store.theme.ThemeConstants;
import com.elrilia.magicwidget.store.theme.ThemeDataManager;
import com.elrilia.magicwidget.weather.http.model.FeaturedThemeInfoBean;
import com.evrotia.core.util.Loger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Downloads the featured themes' preview images one after another on a worker thread into
 * <external storage>/MagicWidget/download/..., records each file's path in the featured theme
 * table, and broadcasts ACTION_PREVIEW_DOWNLOAD_ITEM_SUCCESS when a widget preview is ready.
 */
public class DownloadImageManager {

	/**
	 * Created by the first getInstance call and reused after that.
	 */
	private static DownloadImageManager sDownloadImageManager = null;

	private Context mContext;
	private ThemeDataManager mThemeDataManager;
	/**
	 * One download at a time, so two beans of one theme never write its file together. The thread
	 * ends after 30 s without work.
	 */
	private ExecutorService mExecutor = new ThreadPoolExecutor(0, 1, 30, TimeUnit.SECONDS,
			new LinkedBlockingQueue<Runnable>());

	private DownloadImageManager(Context context) {
		// Keeps the application context, so the long-lived singleton does not hold on to a
		// caller's activity.
		mContext = context.getApplicationContext();
		mThemeDataManager = new ThemeDataManager(mContext);
	}

	/**
	 * Only the first caller's context is used; later calls ignore their argument.
	 */
	public static synchronized DownloadImageManager getInstance(Context context) {
		if (sDownloadImageManager == null) {
			sDownloadImageManager = new DownloadImageManager(context);
		}
		return sDownloadImageManager;
	}

	public void startDownloadWidgetPreview(FeaturedThemeInfoBean bean) {
		startDownload(bean.getmResId(), bean.getmWidgetImg(), ThemeConstants.THEME_PREVIEW_CACHE_FOLDER_WIDGET,
				"widget_img_path", true);
	}

	public void startDownloadDetailPreview(FeaturedThemeInfoBean bean) {
		startDownload(bean.getmResId(), bean.getmDetailImg(), ThemeConstants.THEME_PREVIEW_CACHE_FOLDER_DETAIL,
				"detail_img_path", false);
	}

	public void startDownloadWeatherIconPreview(FeaturedThemeInfoBean bean) {
		startDownload(bean.getmResId(), bean.getmIconImg(), ThemeConstants.THEME_PREVIEW_CACHE_FOLDER_WEATHER_ICON,
				"icon_img_path", false);
	}

	private void startDownload(final String resId, final String url, final String folder,
			final String pathColumn, final boolean isWidgetPreview) {
		mExecutor.execute(new Runnable() {
			@Override
			public void run() {
				// The folder string is appended straight to the storage path, so it must begin
				// with a separator. The name is resId plus the preview suffix, so each theme has
				// one file per folder, and later downloads overwrite it.
				File file = new File(Environment.getExternalStorageDirectory() + folder, resId
						+ ThemeConstants.THEME_PREVIEW_SUFFIX);
				// On failure the table is not updated and no broadcast is sent.
				if (!download(url, file)) {
					return;
				}
				ContentValues values = new ContentValues();
				values.put(pathColumn, file.getPath());
				mThemeDataManager.updateFeaturedThemeData(values, "resid=?", new String[] { resId });
				if (isWidgetPreview) {
					Intent intent = new Intent("com.elrilia.magicwidget.ACTION_PREVIEW_DOWNLOAD_ITEM_SUCCESS");
					intent.putExtra("extra_download_theme_resid", resId);
					intent.putExtra("extra_download_theme_path", file.getPath());
					mContext.sendBroadcast(intent);
				}
			}
		});
	}

	/**
	 * A failed download leaves no file behind.
	 */
	private boolean download(String url, File file) {
		HttpURLConnection connection = null;
		try {
			file.getParentFile().mkdirs();
			connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setConnectTimeout(25000);
			connection.setReadTimeout(25000);
			// Integer division maps 200 to 299 to 2. A 304 or 404 gives 3 or 4 and returns before
			// any file is opened.
			if (connection.getResponseCode() / 100 != 2) {
				return false;
			}
			InputStream in = connection.getInputStream();
			try {
				OutputStream out = new FileOutputStream(file);
				try {
					byte[] buffer = new byte[8192];
					for (int len; (len = in.read(buffer)) != -1;) {
						out.write(buffer, 0, len);
					}
				} finally {
					out.close();
				}
			} finally {
				in.close();
			}
			return true;
		} catch (Exception e) {
			Loger.d("DownloadImageManager", url + " failed: " + e);
			file.delete();
			return false;
		} finally {
			// Runs on every exit, including the early return for a non-2xx code.
			if (connection != null) {
				connection.disconnect();
			}
		}
	}
}
