/*
 * Callback contract for download events, together with the method ids that
 * StoreDownloadTask.notifyListener maps to these methods on the main thread.
 */
package com.elrilia.magicwidget.store.download;

public interface StoreIDownloadListener {

	/**
	 * Passed to notifyListener; METHOD_ON_DESTORY_ID is the only id that calls no method there.
	 */
	int METHOD_ON_START_DOWNLOAD_ID              = 1;
	int METHOD_ON_PROGRESS_UPDATE_ID             = 2;
	int METHOD_ON_DOWNLOAD_COMPLETE_ID           = 3;
	int METHOD_ON_DOWNLOAD_FAIL_ID               = 4;
	int METHOD_ON_DOWNLOAD_STOP_ID               = 5;
	int METHOD_ON_RESET_DOWNLOAD_TASK_ID         = 6;
	int METHOD_ON_WAIT_DOWNLOAD_ID               = 7;
	int METHOD_ON_DESTORY_ID                     = 8;
	
	public void onStartDownload(StoreDownloadTask downloadTask);

	public void onProgressUpdate(StoreDownloadTask downloadTask);
	
	public void onDownloadComplete(StoreDownloadTask downloadTask);
	
	public void onDownloadFail(StoreDownloadTask downloadTask);
	
	public void onDownloadStop(StoreDownloadTask downloadTask);
	
	public void onResetDownloadTask(StoreDownloadTask downloadTask);
	
	public void onWaitDownload(StoreDownloadTask downloadTask);
	
	/**
	 * Called only through StoreDownloadTask.destory, on the main thread, after the task's fields
	 * have been cleared.
	 */
	public void destory(StoreDownloadTask downloadTask);
}
