/*
 * Checks the arguments, builds the target path under external storage and passes the task to the
 * DownloadManager singleton with an InstallListener. When that download completes, the listener
 * opens the file with the package installer if the task carries a package name.
 */
package com.elrilia.magicwidget.download;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;

import com.elrilia.magicwidget.util.Constants;

import java.io.File;

/**
 * Starts plain downloads, such as the app's own update, on DownloadManager. A downloaded apk is
 * handed to the package installer.
 */
public class DownloadEntry {

    /**
     * Saves into <external storage>/MagicWidget/download/fileName. A blank name or url starts
     * nothing.
     */
    public static void downloadFileDirectly(Context context, String fileName, String downloadUrl,
            long id, String packageName) {
        // Any missing piece returns without starting anything and without telling the caller.
        if (context == null || TextUtils.isEmpty(fileName) || TextUtils.isEmpty(downloadUrl)) {
            return;
        }
        String saveFilePath = Environment.getExternalStorageDirectory() + Constants.MAGIC_WIDGET_DIR
                + "/download/" + fileName.trim();
        // The application context goes to both the manager and the listener, so the listener does
        // not hold the calling activity.
        DownloadManager.getInstance(context.getApplicationContext()).startDownload(id, downloadUrl,
                fileName.trim(), saveFilePath, packageName,
                new InstallListener(context.getApplicationContext()));
    }

    private static class InstallListener implements IDownloadListener {
        private Context mContext;

        InstallListener(Context context) {
            mContext = context;
        }

        @Override
        public void onDownloadComplete(DownloadTask task) {
            // Only a task that carries a package name is an apk to install; any other finished
            // download is left as it is.
            if (task.getDownloadApkPkgName() == null) {
                return;
            }
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(Uri.fromFile(new File(task.getSaveFilePath())),
                    "application/vnd.android.package-archive");
            // Needed because this is the application context, not an activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                mContext.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                // On a device with no installer, the file stays downloaded and the error is only
                // logged.
                e.printStackTrace();
            }
        }

        /**
         * Installing needs none of the other events.
         */
        @Override
        public void onStartDownload(DownloadTask task) {
        }

        @Override
        public void onProgressUpdate(DownloadTask task) {
        }

        @Override
        public void onDownloadFail(DownloadTask task) {
        }

        @Override
        public void onDownloadStop(DownloadTask task) {
        }

        @Override
        public void onResetDownloadTask(DownloadTask task) {
        }

        @Override
        public void onWaitDownload(DownloadTask task) {
        }

        @Override
        public void destory(DownloadTask task) {
        }
    }
}
