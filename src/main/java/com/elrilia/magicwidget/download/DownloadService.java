/*
 * Runs the downloads queued by DownloadManager in the background. Each start command carries only
 * a task id; the service fetches the task from the manager's map and runs it in a
 * DownloadAsyncTask. That task connects over HTTP, asks for the bytes from the task's saved offset
 * onward and writes them into the save file at that offset. The outcome becomes a task state and a
 * listener notification, and the manager is told to release the running slot so the next waiting
 * task can start. Pause and delete arrive only as task states, checked before each chunk, and the
 * service stops itself when its count of start commands falls to zero after finished runs.
 */
package com.elrilia.magicwidget.download;

import android.app.Service;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.IBinder;

import com.elrilia.magicwidget.util.Machine;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.net.Proxy;
import java.net.URL;

/**
 * 服务,用于后台完成的后台下载<br>
 * 功能简述:. <br>
 * 功能详细描述:. <br>
 * 注意:
 *
 */
public class DownloadService extends Service {
    /**
     * Connect and read timeout in milliseconds for direct connections, 45 seconds; the proxied
     * path uses CONNECT_TIMEOUT_LONG, 60 seconds.
     */
    private final static int CONNECT_TIMEOUT_SHORT = 45000;

    private final static int CONNECT_TIMEOUT_LONG = 60000;
    /**
     * Size of each network read and file write, and the chunk size for the proxied request.
     */
    private static final int BYTE_PER_TURN = 4096;
    /**
     * Scale for the progress value: percent = downloaded * 100 / total.
     */
    private static final int MAX_PERCENT_COUNT = 100;
    /**
     * Counts start commands; each finished DownloadAsyncTask decrements it in onPostExecute, and
     * the service stops at zero or below. Both callbacks run on the main thread.
     */
    private int mStartTaskCount = 0;

    @Override
    public IBinder onBind(Intent arg0) {
        // Binding is not offered; the manager drives the service only through startService.
        return null;
    }

    /**
     * 下载逻辑入口
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Counted before the intent is checked, so a command with no intent or no task id still
        // adds one.
        mStartTaskCount++;
        if (intent != null) {
            Long downloadTaskId = intent.getLongExtra(
                    DownloadManager.DOWNLOAD_TASK_ID_KEY, Long.valueOf(-1));
            // -1 is the default when the extra is missing, so such an intent starts nothing.
            if (downloadTaskId != -1) {
                // Returns the manager that sent the command unless it has been destroyed; the
                // Context passed is used only if no manager exists.
                DownloadManager downloadManager = DownloadManager
                        .getInstance(getApplicationContext());
                if (downloadManager != null
                        && downloadManager.getDownloadConcurrentHashMap() != null) {
                    DownloadTask downloadTask = downloadManager.getDownloadConcurrentHashMap()
                            .get(downloadTaskId);
                    // The task must still be in the manager's map; one removed before the command
                    // arrives is skipped.
                    if (downloadTask != null) {
                        startDownload(downloadTask);
                    }
                }
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    public void startDownload(DownloadTask downloadTask) {
        if (downloadTask != null) {
            DownloadAsyncTask downloadAsyncTask = new DownloadAsyncTask(
                    downloadTask);
            // Each task gets its own AsyncTask instance; execute schedules it on AsyncTask's
            // default executor, and the argument is never read.
            downloadAsyncTask.execute(new Object());
        }
    }


    /**
     * 功能简述: 文件下载 <br>
     * 功能详细描述: <br>
     * 注意:
     */
    private class DownloadAsyncTask extends AsyncTask<Object, DownloadTask, Integer> {
        /**
         * The task this run works on; its state is shared with DownloadManager, whose pause and
         * delete calls change it while the copy loop reads it.
         */
        private DownloadTask mDownloadTask = null;
        /**
         * Outcome codes of one run; onPostExecute acts only on DOWNLOAD_COMPLETE.
         */
        private static final int DOWNLOAD_UNKNOW = -1;
        private static final int DOWNLOAD_FAIL = 0;
        private static final int DOWNLOAD_COMPLETE = 1;
        private static final int DOWNLOAD_STOP = 2;

        public DownloadAsyncTask(DownloadTask downloadTask) {
            mDownloadTask = downloadTask;
        }

        @Override
        protected Integer doInBackground(Object... params) {
            int result = DOWNLOAD_UNKNOW;

            // State 2 and the start notification come before any file or network work, so
            // listeners hear of the start even if the run fails at once.
            if (mDownloadTask != null) {
                //状态2: 开始下载; 通知1: 开始下载
                mDownloadTask.setState(2);
                mDownloadTask.notifyListener(IDownloadListener.METHOD_ON_START_DOWNLOAD_ID);
                result = startDownload();

                //结果的分析与处理
                switch (result) {
                    case DOWNLOAD_FAIL: {
                        //状态4: 下载失败; 通知4: 下载失败
                        handleState(4, IDownloadListener.METHOD_ON_DOWNLOAD_FAIL_ID);
                        break;
                    }
                    case DOWNLOAD_COMPLETE: {
                        //状态5: 下载完成; 通知3: 下载完成
                        handleState(5, IDownloadListener.METHOD_ON_DOWNLOAD_COMPLETE_ID);
                        break;
                    }
                    case DOWNLOAD_STOP: {
                        //状态7: 暂停; 通知5: 暂停
                        handleState(7, IDownloadListener.METHOD_ON_DOWNLOAD_STOP_ID);
                        break;
                    }
                    // The inner startDownload never returns DOWNLOAD_UNKNOW for a non-null task,
                    // so this branch is not reached here.
                    default: {
                        //在这种情况下不去改变任何状态
                        break;
                    }
                }
            }
            return result;
        }

        /**
         * 下载返回态异常的处理<br>
         * 功能简述: <br>
         * 功能详细描述: <br>
         * 注意:
         *
         * @param state
         * @param methodId
         */
        private void handleState(int state, int methodId) {
            // The state is set first, then the running slot is released, which may start the next
            // waiting task from this background thread; listeners are told last.
            if (mDownloadTask != null) {
                mDownloadTask.setState(state);
                // removeTaskIdFromDownloading does nothing if the id is no longer running, for
                // example after the task was removed from the manager.
                DownloadManager.getInstance(getApplicationContext())
                        .removeTaskIdFromDownloading(mDownloadTask.getId());
                mDownloadTask.notifyListener(methodId);
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);

            // Only a completed task is removed from the manager, which records its id and package
            // name because handleState already set state 5; failed or stopped tasks stay stored,
            // so they can be restarted by id.
            switch (result) {
                case DOWNLOAD_COMPLETE: {
                    //完成下载把任务从正在下载中移除
                    DownloadManager.getInstance(getApplicationContext()).removeDownloadTask(
                            mDownloadTask);
                    break;
                }
                default: {
                    //DO NOTHING
                }
            }

            // With two commands and two runs, stopSelf is called only after the second run
            // finishes.
            mStartTaskCount--;
            if (mStartTaskCount <= 0) {
                stopSelf();
            }
        }

        @Override
        protected void onProgressUpdate(DownloadTask... values) {
            super.onProgressUpdate(values);
        }

        /**
         * <br>
         * 继续下载根据下载的结果 <br>
         * 功能详细描述: <br>
         * 注意:
         *
         * @return
         */
        private int startDownload() {
            int result = DOWNLOAD_UNKNOW;

            if (mDownloadTask != null) {
                //状态7: 暂停
                if (mDownloadTask.getState() == 7) {
                    // A task paused while waiting returns here without touching the file or
                    // network, and doInBackground then releases its slot.
                    result = DOWNLOAD_STOP;
                    return result;
                }

                try {
                    //文件定义
                    String saveFilePath = mDownloadTask.getSaveFilePath();
                    File saveFile = new File(saveFilePath);
                    File saveDirFile = saveFile.getParentFile();
                    // Creates missing parent folders; createNewFile makes an empty file only if
                    // none exists, so a partial file is kept.
                    if (!saveDirFile.exists()) {
                        saveDirFile.mkdirs();
                    }
                    saveFile.createNewFile();

                    //初始进度信息
                    if (mDownloadTask.getAlreadyDownloadSize() > 0) {
                        //初始化下载进度(通知6: 重新下载)
                        mDownloadTask.resetDownloadTask();
                        // When earlier progress exists, the task is reset and listeners are told;
                        // downloadFile reads the offset afterwards, so the Range request starts
                        // from whatever the reset leaves.
                        mDownloadTask
                                .notifyListener(IDownloadListener.METHOD_ON_RESET_DOWNLOAD_TASK_ID);
                    }

                    //统一判断下载文件的结果
                    boolean isComplete = downloadFile(mDownloadTask.getDownloadUrl(),
                            saveFile);
                    // false covers pause, deletion, a null connection and a size mismatch at the
                    // end, all reported as a stop rather than a failure.
                    if (isComplete) {
                        result = DOWNLOAD_COMPLETE;
                    } else {
                        result = DOWNLOAD_STOP;
                    }
                } catch (Exception e) {
                    // Any exception from file creation, the HTTP checks or the copy loop ends the
                    // run as DOWNLOAD_FAIL.
                    e.printStackTrace();
                    result = DOWNLOAD_FAIL;
                }
            }
            return result;
        }

        /**
         * <br>
         * 功能简述: 处理Http连接 <br>
         * 功能详细描述: 连接策略,处理CMWap <br>
         * 注意:
         *
         * @param downloadUrl
         * @return
         */
        private HttpURLConnection openConnection(String downloadUrl) {
            URL url;
            HttpURLConnection httpConnection = null;

            try {
                // The proxy branch is taken when ThemeHttp.isCWWAPConnect is true and the type
                // from Machine is not TYPE_WIFI; the proxy host and port also come from ThemeHttp.
                url = new URL(downloadUrl);
                //网络类型1: WIFI
                if (ThemeHttp.isCWWAPConnect(getApplicationContext())
                        && Machine.getNetWorkType(getApplicationContext()) != ConnectivityManager.TYPE_WIFI) {
                    //设置代理
                    String host = ThemeHttp.getProxyHost(getApplicationContext());
                    int port = ThemeHttp.getProxyPort(getApplicationContext());
                    Proxy proxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress(host, port));

                    httpConnection = (HttpURLConnection) url.openConnection(proxy);

                    // The proxied connection gets 60-second timeouts and chunked streaming in
                    // 4096-byte chunks.
                    httpConnection.setConnectTimeout(CONNECT_TIMEOUT_LONG);
                    httpConnection.setReadTimeout(CONNECT_TIMEOUT_LONG);
                    httpConnection.setChunkedStreamingMode(BYTE_PER_TURN);
                } else {
                    httpConnection = (HttpURLConnection) url.openConnection();

                    httpConnection.setConnectTimeout(CONNECT_TIMEOUT_SHORT);
                    httpConnection.setReadTimeout(CONNECT_TIMEOUT_SHORT);
                }

                //合法性设置
                httpConnection.setRequestProperty("User-Agent", "NetFox");
                // HTTP header names are case-insensitive, so this is the Range header; with 1024
                // bytes saved it asks for bytes=1024-, the rest of the file from byte 1024.
                httpConnection.setRequestProperty("RANGE", "bytes=" + mDownloadTask.getAlreadyDownloadSize() + "-");
                httpConnection.setDoInput(true);
            } catch (MalformedURLException e) {
                // Errors are only logged; a malformed URL or a failed openConnection leaves null,
                // which downloadFile treats as not complete.
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }

            return httpConnection;
        }

        /**
         * <br>
         * 功能简述: 下载文件 <br>
         * 功能详细描述: 返回true：下载完成；返回false：下载暂停 <br>
         * 注意:
         *
         * @param downloadUrl
         * @param saveFile
         * @return
         * @throws Exception
         */
        private boolean downloadFile(String downloadUrl, File saveFile) throws Exception {
            boolean isDownloadComplete = false;
            // The offset is read once, after any reset; it is both the file's seek position and
            // the base added to the total size.
            long alreadyDownloadSize = mDownloadTask.getAlreadyDownloadSize();

            HttpURLConnection httpConnection = null;
            InputStream inputStream = null;
            RandomAccessFile outputFile = null;

            try {
                //连接
                httpConnection = openConnection(downloadUrl);
                if (httpConnection != null) {
                    int responseCode = httpConnection.getResponseCode();
                    // Any 2xx code passes, such as 200 or 206; any other code throws, and the run
                    // fails.
                    if (!String.valueOf(responseCode).startsWith("2")) {

                        throw new Exception("fail!");
                    }

                    //获取数据流信息
                    inputStream = httpConnection.getInputStream();

                    String serverETag = httpConnection.getHeaderField("ETag");
                    String downloadETag = mDownloadTask.getETag();
                    // A stored ETag that differs from the server's, including when the server
                    // sends none, fails the run; otherwise the server's value, possibly null, is
                    // stored for the next resume.
                    if (downloadETag != null && !downloadETag.equals(serverETag)) {
                        //文件发生了修改
                        throw new Exception("fail!");
                    }
                    mDownloadTask.setETag(serverETag);

                    String contentRange = httpConnection.getHeaderField("Content-Range");
                    // Without Content-Range the body is the whole file: right from offset zero,
                    // but writing it at a resume offset would mix up the file.
                    if (contentRange == null && alreadyDownloadSize > 0) {
                        //服务器不支持断点续传
                        throw new Exception("fail!");
                    }

                    //获取下载文件大小
                    int totalSize = httpConnection.getContentLength();
                    // getContentLength gives the bytes in this response, so the saved offset is
                    // added: resuming at 1000 with 3000 bytes left gives 4000.
                    totalSize += alreadyDownloadSize;

                    //根据旧的信息设置之前的状态
                    int curPercent = mDownloadTask.getAlreadyDownloadPercent();

                    //下载
                    byte[] buffer = new byte[BYTE_PER_TURN];
                    int readsize = 0;

                    // Mode rw opens an existing file without truncating it, so earlier bytes stay
                    // in place.
                    outputFile = new RandomAccessFile(saveFile, "rw");
                    //从下载位置开始写文件，支持断点续传
                    outputFile.seek(alreadyDownloadSize);

                    //状态3: 下载中
                    mDownloadTask.setState(3);

                    //状态7: 暂停; 状态6: 已删除
                    while (mDownloadTask.getState() != 7
                            && mDownloadTask.getState() != 6
                            && (readsize = inputStream.read(buffer)) > 0) {
                        // The state is checked before every read, so a pause (7) or delete (6)
                        // takes effect before the next 4096-byte chunk; read returning -1 at the
                        // end of the stream also ends the loop.
                        outputFile.write(buffer, 0, readsize);
                        alreadyDownloadSize += readsize;
                        mDownloadTask.setAlreadyDownloadSize(alreadyDownloadSize);
                        // Example: 2000 of 4000 bytes gives 2000 * 100 / 4000 = 50; the product is
                        // a long, so it is computed before any int narrowing.
                        curPercent = (int) (alreadyDownloadSize * MAX_PERCENT_COUNT / totalSize);
                        mDownloadTask.setAlreadyDownloadPercent(curPercent);
                        //通知2: 进度变化
                        mDownloadTask
                                .notifyListener(IDownloadListener.METHOD_ON_PROGRESS_UPDATE_ID);
                    }

                    //下载完成与否的返回值，只有下载完成才返回true
                    if (alreadyDownloadSize > 0 && totalSize > 0
                            && alreadyDownloadSize == totalSize) {
                        // Complete only when the bytes written exactly reach the expected total; a
                        // loop ended by pause or delete, or a response with no length (-1), leaves
                        // this false.
                        isDownloadComplete = true;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                // Rethrown after logging, so the caller turns it into DOWNLOAD_FAIL; the finally
                // block still runs.
                throw e;
            } finally {
                //关闭链接及相关流
                if (httpConnection != null) {
                    // Connection and streams are released on every path, whether the copy ends,
                    // stops or throws.
                    httpConnection.disconnect();
                }

                if (inputStream != null) {
                    inputStream.close();
                }

                if (outputFile != null) {
                    outputFile.close();
                }
            }

            return isDownloadComplete;
        }
    }
}
