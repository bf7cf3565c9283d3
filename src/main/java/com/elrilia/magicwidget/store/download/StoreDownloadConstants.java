package com.elrilia.magicwidget.store.download;

/**
 * 下载操作常量区
 * 
 */
public class StoreDownloadConstants {
	/** 停止下载的编号 */
	public static final int DOWNLOAD_SERVICE_CODE_DOWNLOAD_STOP = 0x2;
	/** 下载中的编号 */
	public static final int DOWNLOAD_SERVICE_CODE_DOWNLOADING = 0x1;
	/** 重新开始下载的编号 */
	public static final int DOWNLOAD_SERVICE_CODE_DOWNLOAD_RESTART = 0x3;
	/** 删除下载 */
	public static final int DOWNLOAD_SERVICE_CODE_DOWNLOAD_DELETE = 0x5;
	/** 开始下载 */
	public static final int DOWNLOAD_SERVICE_CODE_DOWNLOAD_START = 0x4;
	/** intent传递到下载service的bundle的key */
	public static final String DOWNLOAD_SERVICE_REQUEST_KEY_CODE = "download_service_request_key_code";
}
