/*
 * Runs store theme downloads. Each intent carries a request code and a task id: the service either
 * starts a background download of a task already held by StoreDownloadManager, or passes stop,
 * restart, add and delete requests to that manager. A started download runs in a
 * DownloadAsyncTask. It marks the task started on the main thread, tries the HTTP download up to
 * five times on a worker thread, unzips the finished pack with ThemeResUtil and deletes the zip,
 * then reports the result on the main thread. Listeners hear of progress and results through
 * StoreDownloadTask.notifyListener. A count of started downloads, changed only on the main thread,
 * lets the service stop itself when the last one ends.
 */
package com.elrilia.magicwidget.store.download;

import android.app.Service;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;

import com.elrilia.magicwidget.diy.themeres.ThemeResUtil;
import com.elrilia.magicwidget.util.Machine;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.net.Proxy;
import java.net.URL;
import java.util.zip.ZipInputStream;

/**
 * 该Service的作用是用来启动或者停止主题下载的；下载逻辑本身放在{@link AsyncTask}里执行
 *
 */
public class StoreDownloadService extends Service {

	/**
	 * Connect and read timeouts in milliseconds: 60 s when going through the carrier proxy, 45 s
	 * on a direct connection.
	 */
	private static final int CONNECT_TIMEOUT_SHORT = 45 * 1000;
	private static final int CONNECT_TIMEOUT_LONG = 60 * 1000;

	/**
	 * Read buffer size, and the chunk size on the proxy path: 4096 bytes.
	 */
	private static final int BYTE_PER_TURN = 4 * 1024;

	/**
	 * Scale for the progress value, so a finished download reads 100.
	 */
	private static final int MAX_PERCENT_COUNT = 100;

	/**记录正在运行的下载任务数量*/
	private int mStartTaskCount = 0;

	@Override
	public IBinder onBind(Intent intent) {
		// The service is only started, never bound, so it hands out no binder.
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A missing intent or missing extras does nothing, and an absent code reads as 0, which
		// matches no case.
		if (intent != null && intent.getExtras() != null) {
			Bundle extras = intent.getExtras();
			int code = extras.getInt("download_service_request_key_code", 0);
			switch (code) {

				case 1: // 开始下载
					// Counted only when a task is started; the count falls only in onPostExecute.
					if (intent != null) {
						// Here -1 marks a missing id, while the other cases use Long.MIN_VALUE.
						Long downloadId = extras.getLong("download_StoreDownloadTask_id_key", -1L);
						String resId = extras.getString("download_resid_key");
						if (downloadId != -1L
									&& !TextUtils.isEmpty(resId)) {
							StoreDownloadManager downloadMgr = StoreDownloadManager
									.getInstance(getApplicationContext());
							// The task must already be in the manager's map under this id; an
							// unknown id starts nothing and leaves the count unchanged.
							if (downloadMgr != null && downloadMgr.getDownloadConcurrentHashMap() != null) {
								StoreDownloadTask downloadTask = downloadMgr.getDownloadConcurrentHashMap()
										.get(downloadId);
								if (downloadTask != null) {
									mStartTaskCount++;
									startDownload(downloadTask);
								}
							}
						}
					}
					break;
				case StoreDownloadConstants.DOWNLOAD_SERVICE_CODE_DOWNLOAD_STOP: // 停止下载
					StoreDownloadManager stopDownloadMgr = StoreDownloadManager.getInstance(this);
					// Long.MIN_VALUE marks an absent id, and only a present id is passed to the
					// manager; the restart and delete cases read the id the same way.
					long stopId = extras.getLong("download_StoreDownloadTask_id_key", Long.MIN_VALUE);
					if (stopId != Long.MIN_VALUE && stopDownloadMgr != null) {
						stopDownloadMgr.stopDownloadById(stopId);
					}
					break;
				case StoreDownloadConstants.DOWNLOAD_SERVICE_CODE_DOWNLOAD_RESTART: // 重新开始下载
					StoreDownloadManager restartDownloadMgr = StoreDownloadManager.getInstance(this);
					long restartId = extras.getLong("download_StoreDownloadTask_id_key", Long.MIN_VALUE);
					if (restartId != Long.MIN_VALUE && restartDownloadMgr != null) {
						restartDownloadMgr.restartDownloadById(restartId);
					}
					break;
				case 4: // 添加新的下载任务
					StoreDownloadManager downloadMgr = StoreDownloadManager.getInstance(this);
					if (downloadMgr != null) {
						// With no id, no existing task is looked up, and the new task's
						// constructor turns Long.MIN_VALUE into the current time in milliseconds.
						long id = extras.getLong("download_StoreDownloadTask_id_key", Long.MIN_VALUE);
						StoreDownloadTask	downloadTask = null;
						if(id != Long.MIN_VALUE){
							downloadTask = downloadMgr.getDownloadTaskById(id);
						}
						String fileName = extras.getString("download_file_name_key");
						String downloadUrl = extras.getString("download_url_key");
						String saveFilePath = extras.getString("download_save_file_path_key");
						String pkgName = extras.getString("download_package_name_key");
						String resId = extras.getString("download_resid_key");
						// A new task gets the default listener and is handed to the manager, which
						// starts it; this case does not touch mStartTaskCount.
						if(downloadTask == null){
							downloadTask = new StoreDownloadTask(id, resId, downloadUrl, fileName, 0, 0, saveFilePath,
									pkgName);
							downloadTask.addDownloadListener(new StoreDefaultDownloadListener(getApplicationContext()));
							downloadMgr.startDownload(downloadTask);
						} else {
							
							// An existing task in any other state, such as one downloading or
							// finished, is left as it is.
							int  state = downloadTask.getState();
							if(state == StoreDownloadTask.STATE_FAIL || state ==  StoreDownloadTask.STATE_STOP){
								//如果下载已停止或者失败，则更新一下文件名和url后重新下载
								downloadTask.setDownloadName(fileName);
								downloadTask.setDownloadUrl(downloadUrl);
								downloadMgr.restartDownload(downloadTask);
							}
							
						}
					}
					break;
				case StoreDownloadConstants.DOWNLOAD_SERVICE_CODE_DOWNLOAD_DELETE: // 删除下载任务
					StoreDownloadManager removeDownloadMgr = StoreDownloadManager.getInstance(this);
					long removeId = extras.getLong("download_StoreDownloadTask_id_key", Long.MIN_VALUE);
					if (removeId != Long.MIN_VALUE && removeDownloadMgr != null) {
						removeDownloadMgr.removeDownloadTaskById(removeId);
					}
					break;

			}
		}
		return super.onStartCommand(intent, flags, startId);
	}

	/**
	 * Each call builds a new AsyncTask; the Object passed to execute is ignored by doInBackground.
	 */
	public void startDownload(StoreDownloadTask downloadTask) {
		if (downloadTask != null) {
			DownloadAsyncTask task = new DownloadAsyncTask(downloadTask);
			task.execute(new Object());
		}

	}

	private class DownloadAsyncTask extends AsyncTask<Object, StoreDownloadTask, Integer> {

		private StoreDownloadTask mDownloadTask;

		/**
		 * Result codes passed from doInBackground to onPostExecute. DOWNLOAD_UNKNOW comes only
		 * from a null task; onPostExecute then changes no state but still lowers the count.
		 */
		private final static int DOWNLOAD_FAIL = 0;
		private final static int DOWNLOAD_COMPLETE = 1;
		private final static int DOWNLOAD_STOP = 2;
		private final static int DOWNLOAD_UNKNOW = -1;
		private final static int UNZIP_FAIL = 3;

		public DownloadAsyncTask(StoreDownloadTask downloadTask) {
			mDownloadTask = downloadTask;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (mDownloadTask != null) {
				// Runs on the main thread before any background work, so listeners hear of the
				// start first.
				mDownloadTask.setState(StoreDownloadTask.STATE_START);
				mDownloadTask.notifyListener(StoreIDownloadListener.METHOD_ON_START_DOWNLOAD_ID);
			}
		}

		@Override
		protected Integer doInBackground(Object... params) {
			int resultState = DOWNLOAD_UNKNOW;
			if (mDownloadTask != null) {
				int retryCount = 0;
				// Any result but DOWNLOAD_COMPLETE is tried again, up to five attempts in all. For
				// example, three failures followed by a success end after four calls with
				// COMPLETE, while five failures return the last result. Once the task is stopped,
				// each remaining attempt returns DOWNLOAD_STOP at once.
				do {
					resultState = startDownload();
					retryCount++;
				} while (resultState != DOWNLOAD_COMPLETE && retryCount < 5);
				switch (resultState) {
					case DOWNLOAD_COMPLETE:
						File checkSuc = null;
						try {
							FileInputStream input = new FileInputStream(mDownloadTask.getSaveFilePath());
							ZipInputStream fZipIs = new ZipInputStream(input);
							// A null result or an IOException while opening or reading the zip
							// turns the completed download into UNZIP_FAIL.
							checkSuc = ThemeResUtil.unzipThemeRes(fZipIs);
						} catch (IOException e1) {
						}
						if (checkSuc == null) {
							resultState = UNZIP_FAIL;
						}
						// The zip is deleted once the unzip has been tried, whether or not it
						// succeeded.
						File zipFile = new File(mDownloadTask.getSaveFilePath());
						if (zipFile != null && zipFile.exists()) {
							zipFile.delete();
						}
						break;

				}
			}
			return resultState;
		}

		/**
		 * Sets the final state, drops the id from the manager's set of running downloads, then
		 * posts the listener call to the main looper.
		 */
		private void handleState(int state, int methodId) {
			if (mDownloadTask != null) {
				mDownloadTask.setState(state);
				StoreDownloadManager downloadMgr = StoreDownloadManager
						.getInstance(getApplicationContext());
				downloadMgr.removeTaskIdFromDownloading(mDownloadTask.getId());
				mDownloadTask.notifyListener(methodId);
			}
		}

		@Override
		protected void onPostExecute(Integer resultState) {
			super.onPostExecute(resultState);
			switch (resultState) {
				case DOWNLOAD_FAIL:
				// A pack that could not be installed is a failed download, which the user can retry.
				case UNZIP_FAIL:
					handleState(StoreDownloadTask.STATE_FAIL, StoreIDownloadListener.METHOD_ON_DOWNLOAD_FAIL_ID);
					break;
				case DOWNLOAD_STOP:
					handleState(StoreDownloadTask.STATE_STOP, StoreIDownloadListener.METHOD_ON_DOWNLOAD_STOP_ID);
					break;
				case DOWNLOAD_COMPLETE:
					handleState(StoreDownloadTask.STATE_FINISH, StoreIDownloadListener.METHOD_ON_DOWNLOAD_COMPLETE_ID);
					// The completion callback was only posted, so listeners run after the task has
					// been removed from the manager.
					StoreDownloadManager downloadMgr = StoreDownloadManager
							.getInstance(getApplicationContext());
					downloadMgr.removeDownloadTask(mDownloadTask);
					break;
				default:
					break;

			}
			//主题下载完成或者失败，即正在下载的任务数量减去一
			mStartTaskCount--;
			// The service stops itself once the count of started downloads falls to zero.
			if (mStartTaskCount <= 0) {
				StoreDownloadService.this.stopSelf();
			}
		}

		@Override
		protected void onProgressUpdate(StoreDownloadTask... values) {
			super.onProgressUpdate(values);
		}

		/**
		 * One attempt: it returns STOP for a stopped, deleted or unfinished download, FAIL for any
		 * exception, and COMPLETE only when every byte arrived.
		 */
		private int startDownload() {
			int resultState = DOWNLOAD_UNKNOW;
			if (mDownloadTask != null) {
				int state = mDownloadTask.getState();
				// A stop or delete set before the attempt begins skips the download entirely.
				if (state == StoreDownloadTask.STATE_STOP || state == StoreDownloadTask.STATE_DELETE) {
					resultState = DOWNLOAD_STOP;
				} else {
					try {
						String saveFilePath = mDownloadTask.getSaveFilePath();
						// 如果文件夹不存在，则先建立文件夹
						File file = new File(saveFilePath);
						File parent = file.getParentFile();
						if (!parent.exists()) {
							parent.mkdirs();
						}
						// createNewFile leaves an existing file in place, so earlier bytes stay
						// until they are overwritten.
						file.createNewFile();
						// Bytes counted by an earlier attempt are reset to zero and listeners are
						// told, so each attempt asks the server for the file from offset 0.
						if (mDownloadTask.getAlreadyDownloadSize() > 0) {
							mDownloadTask.resetDownloadTask();
							mDownloadTask.notifyListener(StoreIDownloadListener.METHOD_ON_RESET_DOWNLOAD_TASK_ID);
						}
						boolean downloadState = downloadFile(mDownloadTask.getDownloadUrl(), file);
						if (downloadState) {
							resultState = DOWNLOAD_COMPLETE;
						} else {
							resultState = DOWNLOAD_STOP;
						}
					} catch (Exception e) {
						e.printStackTrace();
						resultState = DOWNLOAD_FAIL;
					}
				}
			}
			return resultState;
		}

		private HttpURLConnection openConnection(String urlstr) {
			HttpURLConnection urlCon = null;
			try {
				URL url = new URL(urlstr);
				//针对cwwap网络去设置下载超时
				if (StoreThemeHttp.isCWWAPConnect(getApplicationContext())
						&& Machine.getNetWorkType(getApplicationContext()) != ConnectivityManager.TYPE_WIFI) {

					String ip = StoreThemeHttp.getProxyHost(getApplicationContext());
					int port = StoreThemeHttp.getProxyPort(getApplicationContext());
					Proxy proxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress(ip, port));
					urlCon = (HttpURLConnection) url.openConnection(proxy);
					urlCon.setConnectTimeout(CONNECT_TIMEOUT_LONG);
					urlCon.setReadTimeout(CONNECT_TIMEOUT_LONG);
					urlCon.setChunkedStreamingMode(BYTE_PER_TURN);//cwwap下网络设置
				} else {
					urlCon = (HttpURLConnection) url.openConnection();
					urlCon.setConnectTimeout(CONNECT_TIMEOUT_SHORT);
					urlCon.setReadTimeout(CONNECT_TIMEOUT_SHORT);
				}
				// The Range header asks for the bytes from the current size onward; with 0 bytes
				// done it reads "bytes=0-".
				urlCon.setRequestProperty("User-Agent", "NetFox");
				urlCon.setRequestProperty("RANGE", "bytes=" + mDownloadTask.getAlreadyDownloadSize()
							+ "-");
				urlCon.setDoInput(true);
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			// Returns null when the URL is malformed or the connection cannot be opened;
			// downloadFile treats that as an unfinished download.
			return urlCon;
		}

		/**
		 * 
		 * @param urlstr url
		 * @param file  下载的文件
		 * @return 是否下载完成
		 */
		private boolean downloadFile(String urlstr, File file) throws Exception {
			boolean result = false;
			long alreadyDownloadSize = mDownloadTask.getAlreadyDownloadSize();
			InputStream inputStream = null;
			HttpURLConnection httpConnection = null;
			RandomAccessFile randomFile = null;
			int totalSize = 0;
			try {
				httpConnection = openConnection(urlstr);
				if (httpConnection == null) {
					return result;
				}
				int responseCode = httpConnection.getResponseCode();
				// Only codes starting with 2 pass: 200 and 206 go on, while 404 or 302 throws.
				if (!String.valueOf(responseCode).startsWith("2")) {
					throw new Exception("fail!");
				}
				inputStream = httpConnection.getInputStream();
				String eTag = httpConnection.getHeaderField("ETag");
				String oldETag = mDownloadTask.getETag();
				// A stored ETag must match the server's, and a null reply ETag counts as a
				// mismatch; with no stored ETag, whatever the server sends is kept for later
				// attempts.
				if (oldETag != null && !oldETag.equals(eTag)) {
					throw new Exception("fail!");
				} else {
					mDownloadTask.setETag(eTag);
					String range = httpConnection.getHeaderField("Content-Range");
					// A reply without Content-Range is the whole file: right from offset zero, a
					// failure at a resume offset.
					if (range == null && alreadyDownloadSize > 0) {
						throw new Exception("fail!");
					}

					// The expected total is the remaining content length plus the bytes already
					// held; for example 300000 + 0 gives 300000.
					totalSize = (int) (httpConnection.getContentLength() + alreadyDownloadSize);
					int currentPercent = mDownloadTask.getAlreadyDownloadPercent();
					randomFile = new RandomAccessFile(file, "rw");
					// Writing starts at the byte offset already held, so the new bytes follow the
					// old ones in the file.
					randomFile.seek(alreadyDownloadSize);
					byte[] buffer = new byte[BYTE_PER_TURN];
					int readsize = 0;
					mDownloadTask.setState(StoreDownloadTask.STATE_DOWNLOADING);
					// The state is checked before each 4 KB read, so a stop or delete set from
					// another thread ends the loop at the next turn; read returns -1 at end of
					// stream.
					while (mDownloadTask.getState() != StoreDownloadTask.STATE_STOP
							&& mDownloadTask.getState() != StoreDownloadTask.STATE_DELETE
							&& (readsize = inputStream.read(buffer)) > 0) {

						randomFile.write(buffer, 0, readsize);
						alreadyDownloadSize += readsize;
						mDownloadTask.setAlreadyDownloadSize(alreadyDownloadSize);
						// The multiplication is done in long; for example 75000 * 100 / 300000
						// gives 25.
						currentPercent = (int) (alreadyDownloadSize * MAX_PERCENT_COUNT / totalSize);

						mDownloadTask.setAlreadyDownloadPercent(currentPercent);
						mDownloadTask.notifyListener(StoreIDownloadListener.METHOD_ON_PROGRESS_UPDATE_ID);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				throw e;
			} finally {
				// The connection, stream and file are released on success and on exceptions alike,
				// and an exception still propagates after cleanup.
				if (httpConnection != null) {
					httpConnection.disconnect();
				}
				if (inputStream != null) {
					inputStream.close();
				}
				if (randomFile != null) {
					randomFile.close();
				}
			}
			// The download counts as complete only when the bytes written equal the expected total
			// and both are positive; a loop ended by a stop falls short and returns false.
			if (alreadyDownloadSize > 0 && totalSize > 0 && alreadyDownloadSize == totalSize) {
				result = true;//下载完成
			}
			return result;
		}
	}
}
