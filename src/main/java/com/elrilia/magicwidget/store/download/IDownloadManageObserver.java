package com.elrilia.magicwidget.store.download;

/**
 * 提供给下载管理的使用用观察者 负责接受下载管理的消息的反馈并执行相应的表现动作
 * 
 */
public interface IDownloadManageObserver {
	/**
	 * 下载任务数量发生变化
	 * 
	 * @param currentDownloadTaskCount
	 *            当前的任务数量
	 * */
	void onDownloadTaskCountChange(int currentDownloadTaskCount);

	/**
	 * 当下载完成一个文件时调用
	 * 
	 */
	void onDownloadComplete(StoreDownloadTask currentStoreDownloadTask);

	/**
	 * 下载状态改变时
	 * 
	 */
	void onDownloadingStateChange(boolean isDownloading);
}
