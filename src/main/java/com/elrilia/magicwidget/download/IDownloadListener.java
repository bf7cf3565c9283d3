package com.elrilia.magicwidget.download;

/**
 * 下载任务事件监听者接口 <br>
 * <br>
 */
public interface IDownloadListener
{	
	/**
	 * 方法ID <br>
	 */
	public int METHOD_ON_START_DOWNLOAD_ID = 1;
	/**
	 * Together with METHOD_ON_START_DOWNLOAD_ID (1), these IDs number the callbacks below in
	 * declaration order, from 1 to 7. Each value must stay unique so that one ID maps to exactly
	 * one listener method.
	 */
	public int METHOD_ON_PROGRESS_UPDATE_ID = 2;
	public int METHOD_ON_DOWNLOAD_COMPLETE_ID = 3;
	public int METHOD_ON_DOWNLOAD_FAIL_ID = 4;
	public int METHOD_ON_DOWNLOAD_STOP_ID = 5;
	public int METHOD_ON_RESET_DOWNLOAD_TASK_ID = 6;
	public int METHOD_ON_WAIT_DOWNLOAD_ID = 7;
	
    /**
     * 开始下载 <br>
     * @param task ： 下载任务
     */
    public void onStartDownload(DownloadTask task);
    
    /**
     * 进度更新 <br>
     * @param task ： 下载任务
     */
    public void onProgressUpdate(DownloadTask task);
        
    /**
     * 下载成功 <br>
     * @param task ： 下载任务
     */
    public void onDownloadComplete(DownloadTask task);
    
    /**
     * 下载失败<br>
     * @param task ： 下载任务
     */
    public void onDownloadFail(DownloadTask task);
    
    /**
     * 下载停止 <br>
     * @param task ： 下载任务
     */
    public void onDownloadStop(DownloadTask task);
    
    /**
     * 重新开始下载，下载将从头开始<br>
     * @param task ： 下载任务
     */
    public void onResetDownloadTask(DownloadTask task);
    
    /**
     * 等待下载<br>
     * @param task ： 下载任务
     */
    public void onWaitDownload(DownloadTask task);
    
	/**
	 * 销毁下载观察者<br>
	 * 如果观察者不再需要观察该下载任务，则需要调用该方法<br>
	 */
    public void destory(DownloadTask task);
}
