/*
 * Holds one download's data and state: its id, resource id, URL, file name, save path, progress,
 * ETag and listeners. The download service's worker thread reads and updates this object during a
 * download. Listener callbacks are always posted to a Handler on the main looper, through a new
 * runnable per event that maps a method id to a listener method. destory clears the fields at once
 * and posts the listeners' destroy calls after any notifications already queued.
 */
package com.elrilia.magicwidget.store.download;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;

public class StoreDownloadTask {

	/**
	 * The service sets START before and on reset, DOWNLOADING just before the read loop, and FAIL,
	 * STOP or FINISH when an attempt ends; STOP and DELETE also end the read loop and skip new
	 * attempts.
	 */
	public final static int 	STATE_NEW = 0;
	public final static int 	STATE_WAIT = 1;
	public final static int 	STATE_START = 2;
	public final static int 	STATE_DOWNLOADING = 3;//downloading
	public final static int 	STATE_FAIL = 4;//下载失败，要重新下一次
	public final static int 	STATE_FINISH = 5;//下载完成
	public final static int 	STATE_DELETE = 6;//下载的任务被删除，但还没有执行删除操作，下载服务会在响应后执行删除操作
	public final static int 	STATE_STOP = 7;//下载任务停止，还没有执行停止操作，下载服务会在响应后执行停止操作
	public final static int 	STATE_RESTART = 8;

	private long				mId;

	private String			mResId;

	private String			mDownloadUrl;

	private String			mDownloadName;

	/**
	 * Bytes written so far; it also serves as the Range start and the file seek offset.
	 */
	private long			mAlreadyDownloadSize;

	/**
	 * Progress from 0 to 100, recomputed after each chunk.
	 */
	private int				mAlreadyDownloadPercent;

	private String			mSaveFilePath;
	/**下载apk的时候会有值*/
	private String			mDownloadApkPkgName;
	
	private int				mState = STATE_NEW;

	private Handler			mHandler;

	/** 下载的回调用集合*/
	private ArrayList<StoreIDownloadListener>	mDownloadListeners;

	/**
	 * Not posted: each notification posts a runnable of its own (see notifyListener), so an event
	 * queued before a later one keeps its own method id.
	 */
	private NotifyListenerRunnable	mNotifyListenerRunnable = new NotifyListenerRunnable();

	/**
	 * Server ETag from the first successful reply; a later reply with a different tag fails the
	 * download.
	 */
	private String			mETag;

	private class NotifyListenerRunnable implements Runnable {

		/**
		 * Starts at -1, which matches no case, so an unset runnable calls no listener.
		 */
		int	mMethodId	= -1;

		void setMethodId(int id) {
			mMethodId = id;
		}

		@Override
		public void run() {
			if(mDownloadListeners != null) {
				for (StoreIDownloadListener downloadListener : mDownloadListeners) {
					if (downloadListener != null) {
						switch (mMethodId) {
							case StoreIDownloadListener.METHOD_ON_PROGRESS_UPDATE_ID:
								downloadListener.onProgressUpdate(StoreDownloadTask.this);
								break;
							// The destroy id calls nothing here; listeners are destroyed only
							// through destory().
							case StoreIDownloadListener.METHOD_ON_DESTORY_ID:
								break;
							case StoreIDownloadListener.METHOD_ON_DOWNLOAD_COMPLETE_ID:
								downloadListener.onDownloadComplete(StoreDownloadTask.this);
								break;
							case StoreIDownloadListener.METHOD_ON_DOWNLOAD_FAIL_ID:
								downloadListener.onDownloadFail(StoreDownloadTask.this);
								break;
							case StoreIDownloadListener.METHOD_ON_DOWNLOAD_STOP_ID:
								downloadListener.onDownloadStop(StoreDownloadTask.this);
								break;
							case StoreIDownloadListener.METHOD_ON_RESET_DOWNLOAD_TASK_ID:
								downloadListener.onResetDownloadTask(StoreDownloadTask.this);
								break;
							case StoreIDownloadListener.METHOD_ON_START_DOWNLOAD_ID:
								downloadListener.onStartDownload(StoreDownloadTask.this);
								break;
							case StoreIDownloadListener.METHOD_ON_WAIT_DOWNLOAD_ID:
								downloadListener.onWaitDownload(StoreDownloadTask.this);
								break;
							default:
								break;
						}
					}
				}
			}
		}
	};

	/**
	 * 
	 * @param downloadUrl 下载文件的url
	 * @param fileName 下载文件的文件名
	 * @param alreadyDownloadSize 已经下载的数量，在此之前已经下载了多少byte
	 * @param alreadyDownloadPercent 已经完成的百分比
	 * @param saveFilePath 文件下载的位置
	 */
	public StoreDownloadTask(long id, String resId, String downloadUrl, String fileName,
			long alreadyDownloadSize, int alreadyDownloadPercent, String saveFilePath,
			String pakPkgName) {
		// Long.MIN_VALUE means no id was given, and the creation time in milliseconds becomes the
		// id.
		if (id == Long.MIN_VALUE) {
			mId = System.currentTimeMillis();
		} else {
			mId = id;
		}
		mResId = resId;
		mDownloadUrl = downloadUrl;
		mDownloadName = fileName;
		mAlreadyDownloadSize = alreadyDownloadSize;
		mAlreadyDownloadPercent = alreadyDownloadPercent;
		mSaveFilePath = saveFilePath;
		mDownloadApkPkgName = pakPkgName;
		// Bound to the main looper, so the task may be built on any thread and callbacks still run
		// on the main thread.
		mHandler = new Handler(Looper.getMainLooper());
	}
	
	public StoreDownloadTask(long id, String resId, String downloadUrl, String fileName, String saveFilePath) {
		// Both short constructors start with no bytes and 0 percent; this one has no package name.
		this(id, resId, downloadUrl, fileName, 0L, 0, saveFilePath, null);
	}
	
	 /**
	  * 
	  * @param downloadUrl 下载文件的url
	  * @param fileName 下载文件的文件名
	  * @param saveFilePath 文件下载的位置
	  */
	public StoreDownloadTask(long id, String resId, String downloadUrl, String fileName,
			String saveFilePath, String pakPkgName) {
		this(id, resId, downloadUrl, fileName, 0L, 0, saveFilePath, pakPkgName);
	}
	
	 /**
	  *  重新下载
	  */
	public void resetDownloadTask() {
		// Clears the progress and returns the state to START; the service calls this before each
		// attempt that finds bytes already counted.
		mAlreadyDownloadSize = 0;
		mAlreadyDownloadPercent = 0;
		mState = STATE_START;
	}

	public long getId() {
		return mId;
	}

	public void setId(long id) {
		this.mId = id;
	}

	public String getResId() {
		return mResId;
	}

	public void setResId(String id) {
		this.mResId = id;
	}

	public String getDownloadUrl() {
		return mDownloadUrl;
	}

	public void setDownloadUrl(String downloadUrl) {
		this.mDownloadUrl = downloadUrl;
	}

	public String getDownloadName() {
		return mDownloadName;
	}

	public void setDownloadName(String fileName) {
		this.mDownloadName = fileName;
	}

	public long getAlreadyDownloadSize() {
		return mAlreadyDownloadSize;
	}

	public void setAlreadyDownloadSize(long alreadyDownloadSize) {
		this.mAlreadyDownloadSize = alreadyDownloadSize;
	}

	public int getAlreadyDownloadPercent() {
		return mAlreadyDownloadPercent;
	}

	public void setAlreadyDownloadPercent(int alreadyDownloadPercent) {
		this.mAlreadyDownloadPercent = alreadyDownloadPercent;
	}

	public String getSaveFilePath() {
		return mSaveFilePath;
	}

	public void setSaveFilePath(String saveFilePath) {
		this.mSaveFilePath = saveFilePath;
	}

	/**
	 * Returns the live list, so changes by the caller affect which listeners are notified.
	 */
	public ArrayList<StoreIDownloadListener> getDownloadListeners() {
		return mDownloadListeners;
	}

	public void setDownloadListeners(ArrayList<StoreIDownloadListener> listeners) {
		this.mDownloadListeners = listeners;
	}

	/**
	 * Creates the list on first use; adding the same listener twice makes it receive each event
	 * twice.
	 */
	public void addDownloadListener(StoreIDownloadListener listener) {
		if (listener != null) {
			if (mDownloadListeners == null) {
				mDownloadListeners = new ArrayList<StoreIDownloadListener>();
			}
			mDownloadListeners.add(listener);
		}
	}

	/**
	 * Removes only the first occurrence of the listener.
	 */
	public void removeDownloadListener(StoreIDownloadListener listener) {
		if (listener != null && mDownloadListeners != null) {
			mDownloadListeners.remove(listener);
		}
	}

	public int getState() {
		return mState;
	}

	public void setState(int state) {
		this.mState = state;
	}

	public String getETag() {
		return mETag;
	}

	public void setETag(String eTag) {
		this.mETag = eTag;
	}
	
	public String getDownloadApkPkgName() {
		return mDownloadApkPkgName;
	}

	public void setDownloadApkPkgName(String downloadApkPkgName) {
		this.mDownloadApkPkgName = downloadApkPkgName;
	}

	public void notifyListener(int methodId) {
		// A fresh runnable per call keeps each posted event's method id; events run on the main
		// thread in the order they were posted.
		NotifyListenerRunnable runnable = new NotifyListenerRunnable();
		runnable.setMethodId(methodId);
		mHandler.post(runnable);
	}

	/**
	 * Nulls the fields at once and posts the listeners' destroy calls and the clearing of the
	 * list, so listeners see a task whose URL, name and path are already null.
	 */
	public void destory() {
		mDownloadUrl = null;
		mDownloadName = null;
		mSaveFilePath = null;
		if (mDownloadListeners != null) {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					for (StoreIDownloadListener listener : mDownloadListeners) {
						if (listener != null) {
							listener.destory(StoreDownloadTask.this);
						}
					}
					mDownloadListeners.clear();
					mDownloadListeners = null;
				}
			});
		}
		mETag = null;
		mDownloadApkPkgName = null;
	}
}
