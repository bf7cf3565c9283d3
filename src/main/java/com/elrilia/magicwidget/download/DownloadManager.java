/*
 * Keeps a process-wide queue of download tasks and decides which of them run. Every start request
 * ends in startDownload(DownloadTask), which stores the task in a map keyed by id. It then either
 * puts the id on the running list, up to mMaxConcurrentDownloadCount entries, and asks
 * DownloadService by Intent to run it, or appends the id to a first-in first-out waiting list.
 * When a running id is released through removeTaskIdFromDownloading, the oldest waiting id is sent
 * back through startDownload, so a freed slot is refilled at once. Pause and delete only change a
 * task's state, which the service reads while copying; removed tasks that had finished are
 * remembered by id and package name.
 */
package com.elrilia.magicwidget.download;

import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 管理所有下载任务的开始、暂停、重新开始
 * <br/>功能简述:
 * <br/>功能详细描述:
 * <br/>注意:
 *
 */
public class DownloadManager {
    /**
     * 下载任务的下载文件网络地址,数据类型String
     */
    public static final String DOWNLOAD_URL_KEY = "download_url_key";

    /**
     * 下载任务的下载文件名字,数据类型String
     */
    public static final String DOWNLOAD_FILE_NAME_KEY = "download_file_name_key";

    /**
     * 下载任务的下载文件保存路径,数据类型String
     */
    public static final String DOWNLOAD_SAVE_FILE_PATH_KEY = "download_save_file_path_key";

    /**
     * 下载任务的下载包名,数据类型String
     */
    public static final String DOWNLOAD_PACKAGE_NAME_KEY = "download_package_name_key";

    /**
     * 下载任务的Id，数据类型为long
     */
    public static final String DOWNLOAD_TASK_ID_KEY = "download_task_id_key";

    /**
     * 下载任务的当前下载百分比，数据类型为int
     */
    public static final String DOWNLOAD_ALREADY_PERCENT_KEY = "download_already_percent_key";

    /**
     * Single instance built by getInstance and dropped by destory; after destory the next
     * getInstance builds a new manager with empty collections and the default limit of 2.
     */
    private static DownloadManager mSelf = null;

    /**
     * 保存当前添加过来的下载任务，Key为任务Id
     */
    private ConcurrentHashMap<Long, DownloadTask> mDownloadConcurrentHashMap = null;

    /**
     * 正在执行的下载任务
     */
    private List<Long> mDownloadingTasksIdArrayList = null;

    /**
     * 等待执行的下载任务
     */
    private List<Long> mWaitingTasksIdArrayList = null;

    /**
     * 完成的任务保存完成下载任务的相关信息<br/>
     * 当前版本直接保存下载任务的Id+DownloadApkPkgName
     */
    private ConcurrentHashMap<Long, String> mCompleteDownloadInfor = null;

    /**
     * 最大并行下载数，默认2
     */
    private int mMaxConcurrentDownloadCount = 2;

    /**
     * 上下文引用
     */
    private Context mContext = null;

    /**
     * <p>
     * 描述: 构造函数
     * </p>
     */
    private DownloadManager(Context context) {
        mContext = context;
        mDownloadConcurrentHashMap = new ConcurrentHashMap<Long, DownloadTask>();
        mCompleteDownloadInfor = new ConcurrentHashMap<Long, String>();
        // Both id lists are wrapped with Collections.synchronizedList, so each single add, remove
        // or size call locks the list; the service's background threads change them through
        // removeTaskIdFromDownloading.
        mDownloadingTasksIdArrayList = Collections
                .synchronizedList(new ArrayList<Long>());
        mWaitingTasksIdArrayList = Collections
                .synchronizedList(new ArrayList<Long>());
    }

    public static synchronized DownloadManager getInstance(Context context) {
        // Only the first call builds the manager, so only its Context is kept; later callers get
        // the same instance whatever Context they pass.
        if (mSelf == null) {
            mSelf = new DownloadManager(context);
        }

        return mSelf;
    }

    /**
     * <br>
     * 功能简述: 开始下载 <br>
     * 功能详细描述: 下载listener只有一个 <br>
     * 注意:
     *
     * @param downloadUrl
     * @param downloadName
     * @param saveFilePath
     * @param packageName
     * @param listener
     */
    public void startDownload(String downloadUrl,
                              String downloadName,
                              String saveFilePath,
                              String packageName,
                              IDownloadListener listener) {
        // Passes Long.MIN_VALUE as the id; every later lookup uses downloadTask.getId(), not this
        // argument.
        startDownload(Long.MIN_VALUE, downloadUrl, downloadName, saveFilePath, packageName, listener);
    }

    /**
     * 功能简述: 开始下载<br>
     * 功能详细描述: 下载listener只有一个 <br>
     * 注意:
     *
     * @param downloadId
     * @param downloadUrl
     * @param downloadName
     * @param saveFilePath
     * @param packageName
     * @param listener
     */
    public void startDownload(long downloadId,
                              String downloadUrl,
                              String downloadName,
                              String saveFilePath,
                              String packageName,
                              IDownloadListener listener) {
        DownloadTask downLoadTask = new DownloadTask(downloadId, downloadUrl,
                downloadName, saveFilePath, packageName);
        // Adds this one listener to the new task; the strings are validated later in
        // startDownload(DownloadTask), which drops the task silently if any required one is blank.
        downLoadTask.addDownloadListener(listener);
        startDownload(downLoadTask);
    }

    /**
     * 功能简述: 开始下载<br>
     * 功能详细描述: 下载listener有多个 <br>
     * 注意:
     *
     * @param downloadUrl
     * @param downloadName
     * @param saveFilePath
     * @param packageName
     * @param listener
     */
    public void startDownload(String downloadUrl,
                              String downloadName,
                              String saveFilePath,
                              String packageName,
                              ArrayList<IDownloadListener> listener) {
        startDownload(Long.MIN_VALUE, downloadUrl, downloadName, saveFilePath, packageName, listener);
    }


    /**
     * 功能简述: 开始下载<br>
     * 功能详细描述: 下载listener有多个 <br>
     * 注意:
     *
     * @param downloadId
     * @param downloadUrl
     * @param downloadName
     * @param saveFilePath
     * @param packageName
     * @param listener
     */
    public void startDownload(long downloadId,
                              String downloadUrl,
                              String downloadName,
                              String saveFilePath,
                              String packageName,
                              ArrayList<IDownloadListener> listener) {
        DownloadTask downLoadTask = new DownloadTask(downloadId, downloadUrl,
                downloadName, saveFilePath, packageName);
        // Hands the whole list to the task, unlike the single-listener overload, which adds one
        // listener.
        downLoadTask.setDownloadListeners(listener);
        startDownload(downLoadTask);
    }

    /**
     * <br>
     * 功能简述: 开始下载 <br>
     * 功能详细描述: 所有的下载控制走到这里<br>
     * 注意:
     *
     * @param downloadTask
     */
    public synchronized void startDownload(DownloadTask downloadTask) {
        // The call does nothing once the manager has been destroyed, since cleanUp sets mContext
        // to null, or when the task is null.
        if (mContext != null && downloadTask != null) {
            String downloadUrl = downloadTask.getDownloadUrl();
            String downloadName = downloadTask.getDownloadName();
            String saveFilePath = downloadTask.getSaveFilePath();
            // A null or whitespace-only URL, name or save path drops the request without any
            // listener notification; packageName is not checked.
            if (downloadUrl == null
                    || "".equals(downloadUrl.trim())
                    || downloadName == null
                    || "".equals(downloadName.trim())
                    || saveFilePath == null
                    || "".equals(saveFilePath.trim())) {
                return;
            }

            // The same boxed id is the map key and the value put on either list, so later list
            // removals go through remove(Object).
            Long taskId = downloadTask.getId();

            //保存下载任务
            if (mDownloadConcurrentHashMap != null) {
                // ConcurrentHashMap.contains tests values, not keys, so this skips only when an
                // equal task object is already stored; a different task with the same id replaces
                // the stored one.
                if (!mDownloadConcurrentHashMap.contains(downloadTask)) {
                    mDownloadConcurrentHashMap.put(taskId, downloadTask);
                }
            }

            //发起下载任务或放入等待
            if (mDownloadingTasksIdArrayList != null
                    && mDownloadingTasksIdArrayList.size() < mMaxConcurrentDownloadCount) {
                //任务未达到最大并行下载数
                mDownloadingTasksIdArrayList.add(taskId);
            } else {
                //任务达到最大并行下载数,直接return
                //状态1: 等待中
                downloadTask.setState(1);
                // With the default limit of 2 and two ids already running, a third task lands here
                // in state 1 and waits until a slot is released; a limit of 0 or less sends every
                // task here.
                if (mWaitingTasksIdArrayList != null) {
                    mWaitingTasksIdArrayList.add(taskId);
                }

                //通知处于等待下载中
                downloadTask.notifyListener(IDownloadListener.METHOD_ON_WAIT_DOWNLOAD_ID);
                // No service start here; the waiting task is started later when
                // removeTaskIdFromDownloading calls back into this method.
                return;
            }

            //开始下载
            Intent intent = new Intent();
            intent.setClass(mContext, DownloadService.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // Only the id travels in the Intent; DownloadService looks the task up again in this
            // manager's map, so it must still be stored when the command arrives.
            intent.putExtra(DOWNLOAD_TASK_ID_KEY, downloadTask.getId());
            mContext.startService(intent);
        }
    }

    /**
     * <br>
     * 功能简述: 暂停下载 <br>
     * 功能详细描述: <br>
     * 注意:
     *
     * @param taskId
     */
    public void stopDownloadById(long taskId) {
        if (mDownloadConcurrentHashMap != null) {
            DownloadTask downloadTask = mDownloadConcurrentHashMap.get(taskId);
            // Pausing only sets state 7: a running download sees it before its next read and ends
            // as a stop, and a waiting task, once promoted, returns at once without connecting.
            // Its id stays in its list until the service reports back.
            if (downloadTask != null) {
                //状态7: 暂停
                downloadTask.setState(7);
            }
        }
    }


    /**
     * <br>
     * 功能简述: 重新下载 <br>
     * 功能详细描述: <br>
     * 注意:
     *
     * @param taskId
     */
    public void restartDownloadById(long taskId) {
        if (mDownloadConcurrentHashMap != null) {
            DownloadTask downloadTask = mDownloadConcurrentHashMap.get(taskId);
            restartDownload(downloadTask);
        }
    }


    /**
     * <br>
     * 功能简述: 重新下载 <br>
     * 功能详细描述: <br>
     * 注意:
     *
     * @param downloadTask
     */
    public void restartDownload(DownloadTask downloadTask) {
        // State 8 is set before re-entering startDownload, so the task gets a slot or joins the
        // waiting list like a new request.
        if (downloadTask != null) {
            //状态8: 重新开始
            downloadTask.setState(8);
            startDownload(downloadTask);
        }
    }

    /**
     * <br>
     * 功能简述: 获取下载任务 <br>
     * 功能详细描述: 如果需要在下载管理里获取下载详情，那么就用这个很方便， <br>
     * 注意:
     *
     * @return
     */
    public ConcurrentHashMap<Long, DownloadTask> getDownloadConcurrentHashMap() {
        // Returns the live map, not a copy; DownloadService reads tasks from it, and changes made
        // through it bypass the id lists.
        return mDownloadConcurrentHashMap;
    }

    /**
     * <br>
     * 功能简述: 删除一个下载任务 <br>
     * 功能详细描述: <br>
     * 注意:
     *
     * @param downloadTask
     * @return
     */
    public DownloadTask removeDownloadTask(DownloadTask downloadTask) {
        DownloadTask returnDownloadTask = null;
        if (downloadTask != null) {
            // Removal is by id, so any stored task with that id is removed even if it is a
            // different object.
            returnDownloadTask = removeDownloadTaskById(downloadTask.getId());
        }

        return returnDownloadTask;
    }


    /**
     * <br>
     * 功能简述: 删除一个下载任务 <br>
     * 功能详细描述: <br>
     * 注意:
     *
     * @param taskId
     * @return
     */
    public DownloadTask removeDownloadTaskById(long taskId) {
        DownloadTask downloadTask = null;

        if (mDownloadingTasksIdArrayList != null
                && mDownloadingTasksIdArrayList.contains(taskId)) {
            // The id value is removed, not an index, and the oldest waiting task is started in the
            // freed slot.
            removeTaskIdFromDownloading(taskId);
        }

        // A task still waiting is just dropped from the queue; no other task starts, because it
        // held no slot.
        if (mWaitingTasksIdArrayList != null
                && mWaitingTasksIdArrayList.contains(taskId)) {
            mWaitingTasksIdArrayList.remove(taskId);
        }

        if (mDownloadConcurrentHashMap != null) {
            downloadTask = mDownloadConcurrentHashMap.remove(taskId);
            if (downloadTask != null) {
                //把下载完成的任务的信息放入记录中(状态5: 下载完成)
                if (downloadTask.getState() == 5) {
                    // Only a task removed in state 5 is recorded, as its id with its package name,
                    // for getCompleteIdsByPkgName; a task with no package name is not recorded.
                    if (mCompleteDownloadInfor != null
                            && downloadTask.getDownloadApkPkgName() != null) {
                        mCompleteDownloadInfor.put(downloadTask.getId(),
                                downloadTask.getDownloadApkPkgName());
                    }
                }

                //状态6: 已删除
                downloadTask.setState(6);
                // State 6 is set before destory, and the service's read loop checks for it, so a
                // running download stops at its next chunk after removal.
                downloadTask.destory();
            }
        }

        return downloadTask;
    }

    /**
     * <br>
     * 功能简述: 获取某个任务 <br>
     * 功能详细描述: <br>
     * 注意:
     *
     * @param taskId
     * @return
     */
    public DownloadTask getDownloadTaskById(long taskId) {
        DownloadTask downloadTask = null;
        if (mDownloadConcurrentHashMap != null) {
            downloadTask = mDownloadConcurrentHashMap.get(taskId);
        }

        return downloadTask;
    }

    /**
     * <p>
     * 功能简述: 根据包名获取已经完成下载的Id列表<br>
     * 功能详细描述: 大多数情况都是只有一个Id，只有非常特殊的情况才会有多个<br>
     * 注意:
     *
     * @param packageName 包名
     * @return
     */
    public ArrayList<Long> getCompleteIdsByPkgName(String packageName) {
        ArrayList<Long> ids = null;
        // A null or blank package name and a name with no completed tasks both give null, not an
        // empty list.
        if (packageName == null || "".equals(packageName.trim())) {
            return ids;
        }

        if (mCompleteDownloadInfor != null) {
            if (mCompleteDownloadInfor.containsValue(packageName)) {
                ids = new ArrayList<Long>();
                Set<Long> idsKeySet = mCompleteDownloadInfor.keySet();
                // Example: with records {3: a, 7: b, 9: a}, asking for a gives a list holding 3
                // and 9, in key-set order, which ConcurrentHashMap does not fix.
                for (Long tempId : idsKeySet) {
                    String tempPkgName = mCompleteDownloadInfor.get(tempId);
                    if (tempPkgName.equals(packageName)) {
                        ids.add(tempId);
                    }
                }
            }
        }

        return ids;
    }

    /**
     * 将下载完成的任务ID从下载中列表删除<br>
     * 将等待中的任务ID开始下载
     *
     * @param id
     */
    public void removeTaskIdFromDownloading(Long id) {
        // Called by the service when a run ends and by removeDownloadTaskById. A waiting task is
        // pulled only when the id really was running, so releasing one id twice starts at most one
        // waiting task.
        if (mDownloadingTasksIdArrayList != null) {
            if (mDownloadingTasksIdArrayList.contains(id)) {
                mDownloadingTasksIdArrayList.remove(id);

                //判断等待列表中是否有任务,有的话取出发起任务下载
                if (mWaitingTasksIdArrayList != null
                        && mWaitingTasksIdArrayList.size() > 0) {
                    // remove(0) takes the oldest waiting id, keeping the waiting list first-in
                    // first-out.
                    Long waitId = mWaitingTasksIdArrayList.remove(0);
                    DownloadTask waitTask = getDownloadTaskById(waitId);
                    // startDownload ignores a null task, so an id whose task is no longer stored
                    // leaves the slot empty until the next start or release; a found task takes
                    // the freed slot and goes to the service.
                    startDownload(waitTask);
                }
            }
        }
    }

    /**
     * <br>
     * 功能简述: 清理资源 <br>
     * 功能详细描述: <br>
     * 注意:
     */
    private void cleanUp() {
        // Marks every stored task as state 6 and destroys it, so running downloads stop at their
        // next chunk, then clears and drops every collection.
        if (mDownloadConcurrentHashMap != null) {
            Set<Long> downloadIds = mDownloadConcurrentHashMap.keySet();
            Iterator<Long> it = downloadIds.iterator();
            while (it.hasNext()) {
                Long id = it.next();
                DownloadTask downloadTask = mDownloadConcurrentHashMap.get(id);
                if (downloadTask != null) {
                    downloadTask.setState(6);
                    downloadTask.destory();
                }
            }

            mDownloadConcurrentHashMap.clear();
            mDownloadConcurrentHashMap = null;
        }

        if (mCompleteDownloadInfor != null) {
            mCompleteDownloadInfor.clear();
            mCompleteDownloadInfor = null;
        }

        if (mDownloadingTasksIdArrayList != null) {
            mDownloadingTasksIdArrayList.clear();
            mDownloadingTasksIdArrayList = null;
        }

        if (mWaitingTasksIdArrayList != null) {
            mWaitingTasksIdArrayList.clear();
            mWaitingTasksIdArrayList = null;
        }

        // Stops DownloadService and forgets the Context; afterwards lookups on this instance
        // return null and start, stop and remove calls do nothing.
        if (mContext != null) {
            Intent intent = new Intent();
            intent.setClass(mContext, DownloadService.class);
            mContext.stopService(intent);
        }

        mContext = null;
    }

    /**
     * <p>
     * 功能简述: 单例销毁<br>
     * 功能详细描述: <br>
     * 注意:
     */
    public static void destory() {
        // Cleans up the current manager and drops the singleton, so the next getInstance call
        // builds a fresh one.
        if (mSelf != null) {
            mSelf.cleanUp();
            mSelf = null;
        }
    }

    public int getMaxConcurrentDownloadCount() {
        return mMaxConcurrentDownloadCount;
    }

    /**
     * 设置最大同时下载数量，默认为2
     *
     * @param maxConcurrentDownloadCount
     */
    public void setMaxConcurrentDownloadCount(int maxConcurrentDownloadCount) {
        // Takes effect on the next startDownload only: ids already running keep their slots if the
        // limit is lowered, and no waiting task starts when it is raised.
        mMaxConcurrentDownloadCount = maxConcurrentDownloadCount;
    }

}
