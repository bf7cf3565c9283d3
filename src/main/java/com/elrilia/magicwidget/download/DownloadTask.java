/*
 * Holds one download's identity, target and progress, and passes its events to a list of
 * listeners. Worker code updates size, percent, state and ETag through the setters and calls
 * notifyListener with a method id. That call is posted to the main looper, so listeners run on the
 * UI thread in the order the calls were posted. destory is posted the same way and drops the list,
 * so no listener gets a notification posted after it. resetDownloadTask clears progress for a
 * fresh attempt.
 */
package com.elrilia.magicwidget.download;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;

/**
 * One download for DownloadManager and DownloadService: url, target path, progress, ETag and state
 * (0 new, 1 waiting, 2 started, 3 downloading, 4 failed, 5 complete, 6 deleted, 7 stopped,
 * 8 restarted). Its events reach its listeners on the main thread.
 */
public class DownloadTask {

    private long mId;
    private String mDownloadUrl;
    private String mDownloadName;
    private String mSaveFilePath;
    /** 下载apk的时候会有值 */
    private String mDownloadApkPkgName;
    private long mAlreadyDownloadSize;
    private int mAlreadyDownloadPercent;
    /**
     * Starts at 0, new; only setState and resetDownloadTask change it.
     */
    private int mState = 0;
    private String mETag;
    private ArrayList<IDownloadListener> mDownloadListeners;
    /**
     * Bound to the main looper when the task is built, so tasks can be created and notified from
     * any thread.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * Long.MIN_VALUE as id means none was given; the current time in milliseconds is used.
     */
    public DownloadTask(long id, String downloadUrl, String downloadName, String saveFilePath,
            String pkgName) {
        // Any other value, including 0 and negative numbers, is kept as it is.
        mId = id == Long.MIN_VALUE ? System.currentTimeMillis() : id;
        mDownloadUrl = downloadUrl;
        mDownloadName = downloadName;
        mSaveFilePath = saveFilePath;
        mDownloadApkPkgName = pkgName;
    }

    public void addDownloadListener(IDownloadListener listener) {
        if (listener != null) {
            // The list is created when the first non-null listener arrives; a null listener is
            // ignored, and a listener added twice is called twice.
            if (mDownloadListeners == null) {
                mDownloadListeners = new ArrayList<IDownloadListener>();
            }
            mDownloadListeners.add(listener);
        }
    }

    public void setDownloadListeners(ArrayList<IDownloadListener> listeners) {
        // Stores the given list itself, not a copy, and may set it to null, which silences
        // notifications.
        mDownloadListeners = listeners;
    }

    /**
     * Calls the listener method with the IDownloadListener method id (1 to 7) on the main thread.
     */
    public void notifyListener(final int methodId) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // The list is checked when the runnable runs, not when it is posted, so after a
                // destory has run there is no list.
                if (mDownloadListeners == null) {
                    return;
                }
                for (IDownloadListener listener : mDownloadListeners) {
                    switch (methodId) {
                        case IDownloadListener.METHOD_ON_START_DOWNLOAD_ID:
                            listener.onStartDownload(DownloadTask.this);
                            break;
                        case IDownloadListener.METHOD_ON_PROGRESS_UPDATE_ID:
                            listener.onProgressUpdate(DownloadTask.this);
                            break;
                        case IDownloadListener.METHOD_ON_DOWNLOAD_COMPLETE_ID:
                            listener.onDownloadComplete(DownloadTask.this);
                            break;
                        case IDownloadListener.METHOD_ON_DOWNLOAD_FAIL_ID:
                            listener.onDownloadFail(DownloadTask.this);
                            break;
                        case IDownloadListener.METHOD_ON_DOWNLOAD_STOP_ID:
                            listener.onDownloadStop(DownloadTask.this);
                            break;
                        case IDownloadListener.METHOD_ON_RESET_DOWNLOAD_TASK_ID:
                            listener.onResetDownloadTask(DownloadTask.this);
                            break;
                        case IDownloadListener.METHOD_ON_WAIT_DOWNLOAD_ID:
                            listener.onWaitDownload(DownloadTask.this);
                            break;
                        // An unknown id reaches no listener method.
                        default:
                            break;
                    }
                }
            }
        });
    }

    /**
     * Listeners get destory on the main thread, after the notifications already posted.
     */
    public void destory() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mDownloadListeners != null) {
                    for (IDownloadListener listener : mDownloadListeners) {
                        listener.destory(DownloadTask.this);
                    }
                    // Dropping the list ends all later notifications unless listeners are set
                    // again.
                    mDownloadListeners = null;
                }
            }
        });
    }

    /**
     * 重新下载: progress back to zero, so the next attempt starts at the first byte.
     */
    public void resetDownloadTask() {
        mAlreadyDownloadSize = 0;
        mAlreadyDownloadPercent = 0;
        // Progress goes back to 0 and the state to 2, started, ready for the next attempt;
        // listeners and ETag are left unchanged.
        mState = 2;
    }

    public long getId() {
        return mId;
    }

    public String getDownloadUrl() {
        return mDownloadUrl;
    }

    public String getDownloadName() {
        return mDownloadName;
    }

    public String getSaveFilePath() {
        return mSaveFilePath;
    }

    public String getDownloadApkPkgName() {
        return mDownloadApkPkgName;
    }

    public int getState() {
        return mState;
    }

    public void setState(int state) {
        mState = state;
    }

    public long getAlreadyDownloadSize() {
        return mAlreadyDownloadSize;
    }

    /**
     * The setters write plain fields with no locking; the posted runnables read them later on the
     * main thread.
     */
    public void setAlreadyDownloadSize(long alreadyDownloadSize) {
        mAlreadyDownloadSize = alreadyDownloadSize;
    }

    public int getAlreadyDownloadPercent() {
        return mAlreadyDownloadPercent;
    }

    public void setAlreadyDownloadPercent(int alreadyDownloadPercent) {
        mAlreadyDownloadPercent = alreadyDownloadPercent;
    }

    public String getETag() {
        return mETag;
    }

    public void setETag(String eTag) {
        mETag = eTag;
    }
}
