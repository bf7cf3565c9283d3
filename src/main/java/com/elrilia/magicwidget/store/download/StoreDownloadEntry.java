/*
 * Starts a download into a fixed folder on external storage, or reuses the manager's existing task
 * for the same resource id. A new task gets a status-bar listener plus the caller's listener and
 * goes to StoreDownloadManager.startDownload. An existing task is restarted only if it is stopped
 * or failed. The method returns null when the context, file name or url is missing or blank.
 */
package com.elrilia.magicwidget.store.download;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

/**
 * 提供关于下载的一些方法
 * 
 * 
 */
public class StoreDownloadEntry {
	private final static String DOWNLOAD_DIRECTORY_PATH = Environment
			.getExternalStorageDirectory()
			+ "/MagicWidget"
			+ "/download/.theme/";

	public static StoreDownloadTask downloadFileDirectly(Context context,
			String fileName, String downloadUrl, long id,
			String resId, String packageName, StoreIDownloadListener downloadView) {
		StoreDownloadTask storeDownloadTask = null;
		if (context != null && fileName != null && !"".equals(fileName.trim())
				&& downloadUrl != null && !"".equals(downloadUrl.trim())) {
			fileName = fileName.trim();
			// lastIndexOf finds the last dot, so "a.b.zip" becomes "a.b_<millis>.zip". A name with
			// no dot is kept unchanged.
			int lastIndex = fileName.lastIndexOf(".");
			if (lastIndex != -1) {
				// 在扩展名前加入时间戳，避免文件重名
				String firstName = fileName.substring(0, lastIndex);
				String lastName = fileName.substring(lastIndex);
				StringBuilder b = new StringBuilder(firstName);
				b.append("_");
				b.append(System.currentTimeMillis());
				b.append(lastName);
				fileName = b.toString();
			}
			String saveFilePath = DOWNLOAD_DIRECTORY_PATH + fileName;
			StoreDownloadManager downloadManager = StoreDownloadManager
					.getInstance(context.getApplicationContext());
			if (downloadManager != null) {
				// A null or empty resId skips the lookup, so such a call always creates a new
				// task.
				if (!TextUtils.isEmpty(resId)) {
					storeDownloadTask = downloadManager
							.getDownloadTaskByResId(resId);
				}

				if (storeDownloadTask == null) {
					storeDownloadTask = new StoreDownloadTask(
							id, resId, downloadUrl,
							fileName, 0, 0, saveFilePath, packageName);
					storeDownloadTask
							.addDownloadListener(new StoreDefaultDownloadListener(
									context.getApplicationContext()));
					if (downloadView != null) {
						storeDownloadTask.addDownloadListener(downloadView);
					}
					downloadManager.startDownload(storeDownloadTask);
				} else {
					// A task in any other state is returned as it is, with no restart and without
					// adding downloadView. A restart uses the new timestamped name and the new
					// url.
					int state = storeDownloadTask.getState();
					if (state == StoreDownloadTask.STATE_STOP || state == StoreDownloadTask.STATE_FAIL) {
						storeDownloadTask.setDownloadName(fileName);
						storeDownloadTask.setDownloadUrl(downloadUrl);
						downloadManager.restartDownload(storeDownloadTask);
					}
				}
			}

		}
		return storeDownloadTask;
	}

}
