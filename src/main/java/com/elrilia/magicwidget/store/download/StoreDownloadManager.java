/*
 * A singleton that queues download tasks, caps how many run at once, and hands each started task
 * to StoreDownloadService by id through an Intent. Tasks live in a map keyed by id, with resId and
 * id maps in both directions, a downloading-id list capped by the maximum count (default 2) and a
 * first-in-first-out waiting list. removeTaskIdFromDownloading frees a slot and starts the head of
 * the waiting list. The manager registers itself as a listener on each task it stores and relays
 * task events to its own global listeners. It also tracks whether any task is downloading and
 * tells observers about completions, task-count changes and changes in that downloading state,
 * while the static destory tears everything down only once no observers, listeners or tasks
 * remain.
 */
package com.elrilia.magicwidget.store.download;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 
 * <br>
 * 类描述:下载管理器
 */
public class StoreDownloadManager implements StoreIDownloadListener {
    /**
     * The only instance; set by getInstance and cleared by destory only when cleanUp succeeds.
     */
    private static StoreDownloadManager mSelf = null;
    /**
     * 下载任务队列
     */
    private ConcurrentHashMap<Long, StoreDownloadTask> mDownloadConcurrentHashMap = null;
    /**
     * 下载中列表
     */
    private List<Long> mDownloadingTasksIdArrayList = null;
    /**
     * Ids queued because every slot was taken; startDownload appends at the tail and
     * removeTaskIdFromDownloading takes from index 0, so queued tasks start in arrival order.
     */
    private List<Long> mWaitingTasksIdArrayList = null;
    /**
     * 当次运行中已经下载完成的任务包名记录
     */
    private ConcurrentHashMap<Long, String> mCompleteDownloadInfor = null;
    /**
     * 最大并发下载数
     */
    private int mMaxConcurrentDownloadCount = 2;
    /**
     * resId 与任务id 的对应关系
     */
    private ConcurrentHashMap<String, Long> mResIdHashMap = null;
    /**
     * Reverse of mResIdHashMap; startDownload and removeDownloadTaskById update both maps together
     * so either key finds the other.
     */
    private ConcurrentHashMap<Long, String> mIdResHashMap = null;

    /**
     * 通知观察者的类型值：下载完成
     */
    private static final int NOTIFY_OBSERVER_DOWNLOAD_COMPLETE = 1;
    /**
     * 通知观察者的类型值：下载任务数变化
     */
    private static final int NOTIFY_OBSERVER_DOWNLOAD_TASK_COUNT_CHANGE = 2;
    /**
     * 通知观察者的类型值：下载中状态变化
     */
    private static final int NOTIFY_OBSERVER_DOWNLOADING_STATE_CHANGE = 3;
    /**
     * startDownload sends the task id and resId to the service under DOWNLOAD_TASK_ID_KEY and
     * DOWNLOAD_RESID_KEY.
     */
    public static final String DOWNLOAD_TASK_ID_KEY = "download_StoreDownloadTask_id_key";
    public static final String DOWNLOAD_URL_KEY = "download_url_key";
    public static final String DOWNLOAD_FILE_NAME_KEY = "download_file_name_key";
    public static final String DOWNLOAD_SAVE_FILE_PATH_KEY = "download_save_file_path_key";
    public static final String DOWNLOAD_PACKAGE_NAME_KEY = "download_package_name_key";
    public static final String DOWNLOAD_ALREADY_PERCENT_KEY = "download_already_percent_key";
    public static final String DOWNLOAD_RESID_KEY = "download_resid_key";
    private Context mContext = null;
    /**
     * Cached result of isDownloadingAny; checkDownloadingStateChange compares against it so
     * observers hear only real transitions.
     */
    private boolean mIsDownloadingThemereses = false;
    /**
     * Observers get manager-wide events (completion, task count, downloading state), while the
     * listeners below get every per-task callback from every stored task; each list is guarded by
     * synchronizing on itself.
     */
    private ArrayList<IDownloadManageObserver> mIDownloadManageObservers = new ArrayList<IDownloadManageObserver>();
    private ArrayList<StoreIDownloadListener> mStoreIDownloadListener = new ArrayList<StoreIDownloadListener>();

    /**
     * Keeps the application context, not the caller's, so the singleton does not hold an Activity;
     * every collection starts empty, so the isDownloadingAny call here always yields false.
     */
    private StoreDownloadManager(Context context) {
        mContext = context.getApplicationContext();
        mDownloadConcurrentHashMap = new ConcurrentHashMap<Long, StoreDownloadTask>();
        mCompleteDownloadInfor = new ConcurrentHashMap<Long, String>();
        mDownloadingTasksIdArrayList = Collections.synchronizedList(new ArrayList<Long>());
        mWaitingTasksIdArrayList = Collections.synchronizedList(new ArrayList<Long>());
        mResIdHashMap = new ConcurrentHashMap<String, Long>();
        mIdResHashMap = new ConcurrentHashMap<Long, String>();
        mIsDownloadingThemereses = isDownloadingAny();
    }

    /**
     * 获取实例(PS:ApplicationContext)
     * 
     * @return 下载管理器实例
     */
    public static synchronized StoreDownloadManager getInstance(Context context) {
        // Lazy creation under the class lock; the context passed after the first call is ignored,
        // and after a successful destory the next call builds a fresh manager.
        if (mSelf == null) {
            mSelf = new StoreDownloadManager(context);
        }
        return mSelf;
    }

    /**
     * 
     * <br>
     * 功能简述: 添加下载 <br>
     * 功能详细描述: <br>
     * 注意:<br>
     * 
     * @param id
     *            下载id
     * @param downloadUrl
     *            下载地址
     * @param downloadName
     *            本地保存文件名
     * @param saveFilePath
     *            本地保存路径
     * @param packageName
     *            包名
     * @param downloadListener
     *            下载监听
     */
    public void startDownload(long id, String downloadUrl, String downloadName, String saveFilePath,
            String packageName, StoreIDownloadListener downloadListener) {
        // Builds a task with a single listener and delegates, so validation, registration and slot
        // handling are shared with the other overloads.
        StoreDownloadTask downloadTask = new StoreDownloadTask(id, downloadUrl, downloadName,
                saveFilePath, packageName);
        downloadTask.addDownloadListener(downloadListener);
        startDownload(downloadTask);
    }

    /**
     * Same as the single-listener overload, except the whole listener list is set on the task.
     */
    public void startDownload(long id, String downloadUrl, String downloadName, String saveFilePath,
            String packageName, ArrayList<StoreIDownloadListener> downloadListeners) {
        StoreDownloadTask downloadTask = new StoreDownloadTask(id, downloadUrl, downloadName,
                saveFilePath, packageName);
        downloadTask.setDownloadListeners(downloadListeners);
        startDownload(downloadTask);
    }

    /**
     * 
     * <br>
     * 功能简述: 开启下载 <br>
     * 功能详细描述: <br>
     * 注意:<br>
     * 
     * @param downloadTask
     */
    public void startDownload(StoreDownloadTask downloadTask) {
        // mContext is null after cleanUp, which turns this call into a no-op on a torn-down
        // instance.
        if (mContext != null && downloadTask != null) {
            String downloadUrl = downloadTask.getDownloadUrl();
            String downloadName = downloadTask.getDownloadName();
            String saveFilePath = downloadTask.getSaveFilePath();
            // A null or whitespace-only URL, file name or save path drops the request silently:
            // nothing is stored and no listener is called.
            if ((downloadUrl == null || "".equals(downloadUrl.trim()))
                    || (downloadName == null || "".equals(downloadName.trim()))
                    || (saveFilePath == null || "".equals(saveFilePath.trim()))) {
                return;
            }
            Long taskId = downloadTask.getId();
            String themeResId = downloadTask.getResId();
            // 新增的下载任务添加到队列中
            if (mDownloadConcurrentHashMap != null && !mDownloadConcurrentHashMap.contains(downloadTask)) {
                // Registers the manager as a listener of the task, which ties the
                // StoreIDownloadListener callbacks at the bottom of this class to this task's
                // events.
                downloadTask.addDownloadListener(StoreDownloadManager.this);
                mDownloadConcurrentHashMap.put(taskId, downloadTask);
                if (mResIdHashMap != null) {
                    // ConcurrentHashMap rejects null keys, so the task's resId must be non-null
                    // here, or this put throws NullPointerException after the task is already in
                    // the map.
                    mResIdHashMap.put(themeResId, taskId);
                }

                if (mIdResHashMap != null) {
                    mIdResHashMap.put(taskId, themeResId);
                }
                notifyDownloadTaskCountChange();
            }
            // 如果当前下载数小于并发下载数，则开始下载
            if (mDownloadingTasksIdArrayList != null
                    && mDownloadingTasksIdArrayList.size() < mMaxConcurrentDownloadCount) {
                mDownloadingTasksIdArrayList.add(taskId);
                // Only the request code, task id and resId travel in the extras; the task object
                // itself stays in this manager's map.
                Intent intent = new Intent(mContext, StoreDownloadService.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                Bundle bundle = new Bundle();
                bundle.putInt("download_service_request_key_code", StoreDownloadConstants.DOWNLOAD_SERVICE_CODE_DOWNLOADING);
                bundle.putLong(DOWNLOAD_TASK_ID_KEY, downloadTask.getId());
                bundle.putString(DOWNLOAD_RESID_KEY, downloadTask.getResId());
                intent.putExtras(bundle);
                mContext.startService(intent);
            } else {
                // A queued task is marked STATE_WAIT before its id joins the waiting list.
                downloadTask.setState(StoreDownloadTask.STATE_WAIT);

                // 如果当前下载数大于并发下载数，则添加至等待队列
                if (mWaitingTasksIdArrayList != null) {
                    mWaitingTasksIdArrayList.add(taskId);
                }
                // Fires the wait event through the task's own listeners, which include this
                // manager after the registration above.
                downloadTask.notifyListener(StoreIDownloadListener.METHOD_ON_WAIT_DOWNLOAD_ID);
            }
        }
    }

    /**
     * 停止下载
     * 
     * @param taskId
     *            id
     */
    public void stopDownloadById(long taskId) {
        // Only the task's state changes; its id stays in the downloading list and the task stays
        // in the map until removeTaskIdFromDownloading or removeDownloadTaskById runs.
        if (mDownloadConcurrentHashMap != null) {
            StoreDownloadTask downloadTask = mDownloadConcurrentHashMap.get(taskId);
            if (downloadTask != null) {
                downloadTask.setState(StoreDownloadTask.STATE_STOP);
            }
        }
    }

    /**
     * 重启下载
     * 
     * @param taskId
     *            id
     */
    public void restartDownloadById(long taskId) {
        // An unknown id yields null, which restartDownload ignores.
        if (mDownloadConcurrentHashMap != null) {
            StoreDownloadTask downloadTask = mDownloadConcurrentHashMap.get(taskId);
            restartDownload(downloadTask);
        }
    }

    /**
     * 重新下载
     * 
     * @param downloadTask
     *            任务
     */
    public void restartDownload(StoreDownloadTask downloadTask) {
        if (downloadTask != null) {
            // The task is marked STATE_RESTART first; startDownload then either starts it if the
            // downloading list has room or marks it STATE_WAIT and queues it.
            downloadTask.setState(StoreDownloadTask.STATE_RESTART);
            startDownload(downloadTask);
        }
    }

    /**
     * 获取当前下载队列
     * 
     * @return 下载队列
     */
    public ConcurrentHashMap<Long, StoreDownloadTask> getDownloadConcurrentHashMap() {
        // Returns the live map, not a copy, so callers see and can change the manager's tasks; it
        // is null after cleanUp.
        return mDownloadConcurrentHashMap;
    }

    /**
     * A null task returns null; otherwise removal is by the task's id.
     */
    public StoreDownloadTask removeDownloadTask(StoreDownloadTask downloadTask) {
        StoreDownloadTask removedTask = null;
        if (downloadTask != null) {
            removedTask = removeDownloadTaskById(downloadTask.getId());
        }
        return removedTask;
    }

    /**
     * 移除下载资源
     * 
     * @param taskId
     *            资源id
     */
    public StoreDownloadTask removeDownloadTaskById(long taskId) {
        StoreDownloadTask downloadTask = null;
        // Takes the id out of both lists, removing the element equal to the id rather than an
        // index; no waiting task is started here, unlike removeTaskIdFromDownloading.
        if (mDownloadingTasksIdArrayList != null
                && mDownloadingTasksIdArrayList.contains(taskId)) {
            mDownloadingTasksIdArrayList.remove(Long.valueOf(taskId));
        }
        if (mWaitingTasksIdArrayList != null
                && mWaitingTasksIdArrayList.contains(taskId)) {
            mWaitingTasksIdArrayList.remove(Long.valueOf(taskId));
        }
        if (mDownloadConcurrentHashMap != null) {
            downloadTask = mDownloadConcurrentHashMap.remove(taskId);
            if (downloadTask != null) {
                // Only a task in STATE_FINISH at removal time is recorded with its package name,
                // which is what getCompleteIdsByPkgName later searches.
                if (downloadTask.getState() == StoreDownloadTask.STATE_FINISH && mCompleteDownloadInfor != null) {
                    mCompleteDownloadInfor.put(downloadTask.getId(), downloadTask.getDownloadApkPkgName());
                }
                // Looks up the resId through the reverse map first so that both directions of the
                // resId and id mapping are dropped.
                if (mIdResHashMap != null && mIdResHashMap.containsKey(taskId)) {
                    String resId = mIdResHashMap.get(taskId);
                    mIdResHashMap.remove(taskId);
                    if (mResIdHashMap != null && mResIdHashMap.containsKey(resId)) {
                        mResIdHashMap.remove(resId);
                    }
                }
                // State is set to STATE_DELETE before destory, and observers get the smaller count
                // only after every map and list has dropped the task.
                downloadTask.setState(StoreDownloadTask.STATE_DELETE);
                downloadTask.destory();
                notifyDownloadTaskCountChange();
            }
        }
        return downloadTask;
    }

    /**
     * 根据任务id获取下载资源
     * 
     * @param taskId
     *            任务id
     * @return 下载资源
     */
    public StoreDownloadTask getDownloadTaskById(long taskId) {
        StoreDownloadTask downloadTask = null;
        if (mDownloadConcurrentHashMap != null) {
            downloadTask = mDownloadConcurrentHashMap.get(taskId);
        }
        return downloadTask;
    }

    public StoreDownloadTask getDownloadTaskByResId(String resId) {
        StoreDownloadTask downloadTask = null;
        if (mResIdHashMap != null && mResIdHashMap.containsKey(resId)) {
            // A stored id of 0 is treated as no task, the same sentinel getmIdBymResId returns for
            // an unknown resId.
            long id = mResIdHashMap.get(resId);
            if (mDownloadConcurrentHashMap != null && id != 0) {
                downloadTask = mDownloadConcurrentHashMap.get(id);
            }
            return downloadTask;
        }
        return downloadTask;
    }

    /**
     * 
     * <br>
     * 类描述: 是否有主题正在下载中
     * 
     * @return
     */
    public boolean isDownloadingThemereses() {
        return mIsDownloadingThemereses;
    }

    /**
     * 
     * <br>
     * 功能简述:当前是否有任务在下载中 <br>
     * 功能详细描述: <br>
     * 注意:<br>
     * 
     * @return
     */
    private boolean isDownloadingAny() {
        // True when at least one stored task is in STATE_DOWNLOADING; the ConcurrentHashMap
        // iterator is weakly consistent, so tasks added or removed during the scan throw no
        // ConcurrentModificationException.
        boolean isDownloading = false;
        if (mDownloadConcurrentHashMap != null) {
            Set<Map.Entry<Long, StoreDownloadTask>> entrySet = mDownloadConcurrentHashMap.entrySet();
            Iterator<Map.Entry<Long, StoreDownloadTask>> iterator = entrySet.iterator();
            StoreDownloadTask value = null;
            Map.Entry<Long, StoreDownloadTask> entry = null;
            while (iterator.hasNext()) {
                entry = iterator.next();
                value = entry.getValue();
                if (value.getState() == StoreDownloadTask.STATE_DOWNLOADING) {
                    isDownloading = true;
                }
            }
            return isDownloading;
        }
        return isDownloading;
    }

    public long getmIdBymResId(String resId) {
        // Returns 0 when the resId has no mapping or the map was cleared by cleanUp; the resId
        // must be non-null, since ConcurrentHashMap.get throws on a null key.
        long taskId = 0;
        if (mResIdHashMap != null) {
            Long id = mResIdHashMap.get(resId);
            if (id != null) {
                taskId = id;
            }
        }
        return taskId;
    }

    public ArrayList<Long> getCompleteIdsByPkgName(String packageName) {
        // Returns null, not an empty list, for a blank name or one with no finished tasks; for
        // example, with records {5 to "a", 9 to "b", 12 to "a"}, asking for "a" gives 5 and 12 in
        // key-set order.
        ArrayList<Long> ids = null;
        if (packageName != null && !"".equals(packageName.trim()) && mCompleteDownloadInfor != null
                && mCompleteDownloadInfor.containsValue(packageName)) {
            ids = new ArrayList<Long>();
            Set<Long> keySet = mCompleteDownloadInfor.keySet();
            Iterator<Long> iterator = keySet.iterator();
            Long id = null;
            String value = null;
            while (iterator.hasNext()) {
                id = iterator.next();
                value = mCompleteDownloadInfor.get(id);
                if (value.equals(packageName)) {
                    ids.add(id);
                }
            }
            return ids;
        }
        return ids;
    }

    /**
     * 
     * <br>
     * 功能简述: 从下载中列表移除任务，并开始等待队列中的下一个任务 <br>
     * 
     * @param taskId
     */
    public void removeTaskIdFromDownloading(Long taskId) {
        // Removing the id first frees the slot that startDownload checks; with maximum 2,
        // downloading [5, 7] and waiting [9], finishing 5 leaves [7], pops 9, and 9 starts, giving
        // [7, 9].
        if (mDownloadingTasksIdArrayList != null
                && mDownloadingTasksIdArrayList.contains(taskId)) {
            mDownloadingTasksIdArrayList.remove(taskId);
            if (mWaitingTasksIdArrayList != null && mWaitingTasksIdArrayList.size() > 0) {
                Long waitId = mWaitingTasksIdArrayList.remove(0);
                // If the popped id no longer has a task, getDownloadTaskById returns null and
                // startDownload does nothing, so the popped id is dropped without starting
                // anything.
                startDownload(getDownloadTaskById(waitId));
            }
        }
    }

    /**
     * 
     * <br>
     * 功能简述: 清理 <br>
     * 功能详细描述: <br>
     * 注意:<br>
     * 
     * @return 清理是否成功
     */
    private boolean cleanUp() {
        // Refuses with false while any observer, global listener or task remains, leaving the
        // instance usable.
        boolean isDestory = false;
        if (mIDownloadManageObservers.size() != 0 || mStoreIDownloadListener.size() != 0 || haveDownloadTask()) {
            return isDestory;
        }
        if (mDownloadConcurrentHashMap != null) {
            Set<Long> keySet = mDownloadConcurrentHashMap.keySet();
            Iterator<Long> iterator = keySet.iterator();
            StoreDownloadTask downloadTask = null;
            Long key = null;
            while (iterator.hasNext()) {
                key = iterator.next();
                downloadTask = mDownloadConcurrentHashMap.get(key);
                if (downloadTask != null) {
                    downloadTask.setState(StoreDownloadTask.STATE_DELETE);
                    downloadTask.destory();
                }
            }
            // Every collection and the context are nulled rather than just emptied; the null
            // checks throughout this class exist for this torn-down state.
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
        if (mResIdHashMap != null) {
            mResIdHashMap.clear();
            mResIdHashMap = null;
        }
        if (mIdResHashMap != null) {
            mIdResHashMap.clear();
            mIdResHashMap = null;
        }
        // 停止服务
        if (mContext != null) {
            // Stops StoreDownloadService so no service outlives the manager.
            Intent intent = new Intent();
            intent.setClass(mContext, StoreDownloadService.class);
            mContext.stopService(intent);
        }
        mContext = null;
        isDestory = true;
        return isDestory;

    }

    /**
     * 
     * <br>
     * 功能简述:是否有下载任务 <br>
     * 功能详细描述: <br>
     * 注意:<br>
     * 
     * @return 是否有下载任务
     */
    private boolean haveDownloadTask() {
        // True when the task map exists and holds at least one task, whatever its state.
        boolean have = false;
        if (mDownloadConcurrentHashMap != null && mDownloadConcurrentHashMap.size() > 0) {
            have = true;
        }
        return have;

    }

    /**
     * Returns true when there is no instance or cleanUp succeeded; on false the singleton stays in
     * place, so callers should remove observers, listeners and tasks and try again.
     */
    public static boolean destory() {
        boolean isDestory = false;
        if (mSelf != null) {
            isDestory = mSelf.cleanUp();
            if (isDestory) {
                mSelf = null;
            }
        } else {
            isDestory = true;
        }
        return isDestory;
    }

    public int getMaxConcurrentDownloadCount() {
        return mMaxConcurrentDownloadCount;
    }

    public void setMaxConcurrentDownloadCount(int maxConcurrentDownloadCount) {
        // Read only by the slot check in startDownload: lowering it stops no running task, and
        // raising it starts no queued task until startDownload or removeTaskIdFromDownloading next
        // runs.
        this.mMaxConcurrentDownloadCount = maxConcurrentDownloadCount;
    }

    /**
     * A null observer is ignored, and adding the same observer twice throws IllegalStateException,
     * so each add must be paired with removeIDownloadManageObserver.
     */
    public void addIDownloadManageObserver(IDownloadManageObserver observer) {
        if (observer != null) {
            synchronized (mIDownloadManageObservers) {
                if (mIDownloadManageObservers.contains(observer)) {
                    throw new IllegalStateException(
                            "this observer had be add before, did you forget to call removeIDownloadManageObserver？");
                }
                mIDownloadManageObservers.add(observer);
            }
        }
    }

    /**
     * Removing an observer that was never added does nothing.
     */
    public void removeIDownloadManageObserver(IDownloadManageObserver observer) {
        synchronized (mIDownloadManageObservers) {
            mIDownloadManageObservers.remove(observer);
        }
    }

    /***********************************************
     * 
     * NotifyObserver
     * 
     ***********************************************/
    private void notifyObservers(int what, Object param, Object... params) {
        // Observers are copied under the lock and called outside it, so a callback may add or
        // remove observers without ConcurrentModificationException and without holding the lock.
        ArrayList<IDownloadManageObserver> listenerList;
        synchronized (mIDownloadManageObservers) {
            listenerList = new ArrayList<IDownloadManageObserver>(mIDownloadManageObservers);
        }
        Iterator<IDownloadManageObserver> iterator = listenerList.iterator();
        while (iterator.hasNext()) {
            IDownloadManageObserver downloadManageObserver = iterator.next();
            // param is cast by event type: a StoreDownloadTask for completion, an Integer for the
            // task count and a Boolean for the downloading state; a mismatched type throws
            // ClassCastException.
            switch (what) {
            case NOTIFY_OBSERVER_DOWNLOAD_COMPLETE:
                downloadManageObserver.onDownloadComplete((StoreDownloadTask) param);
                break;
            case NOTIFY_OBSERVER_DOWNLOAD_TASK_COUNT_CHANGE:
                downloadManageObserver.onDownloadTaskCountChange((Integer) param);
                break;
            case NOTIFY_OBSERVER_DOWNLOADING_STATE_CHANGE:
                downloadManageObserver.onDownloadingStateChange((Boolean) param);
                break;
            }
        }
    }

    /**
     * Forwards to the varargs form, where only what and param are read.
     */
    private void notifyObservers(int what, Object param) {
        notifyObservers(what, param, param);
    }

    /**
     * The int size is boxed to Integer, the type the count case casts to.
     */
    private void notifyDownloadTaskCountChange() {
        if (mDownloadConcurrentHashMap != null) {
            notifyObservers(NOTIFY_OBSERVER_DOWNLOAD_TASK_COUNT_CHANGE, mDownloadConcurrentHashMap.size());
        }
    }

    /**
     * Notifies only on a transition; with two tasks downloading, finishing one keeps the state
     * true and stays silent, and only when the last one stops does false reach observers.
     */
    private void checkDownloadingStateChange() {
        if (mDownloadConcurrentHashMap != null) {
            // 检测是否有主题正在下载，如果状态和之前的不一致，则触发变化
            boolean downloadingAny = isDownloadingAny();
            if (downloadingAny != mIsDownloadingThemereses) {
                mIsDownloadingThemereses = downloadingAny;
                notifyObservers(NOTIFY_OBSERVER_DOWNLOADING_STATE_CHANGE, mIsDownloadingThemereses);
            }
        }
    }

    /**
     * Global listeners hear the events of every task the manager stores; duplicates throw
     * IllegalStateException, and null is ignored.
     */
    public void addDownloadListener(StoreIDownloadListener downloadListener) {
        if (downloadListener != null) {
            synchronized (mStoreIDownloadListener) {
                if (mStoreIDownloadListener.contains(downloadListener)) {
                    throw new IllegalStateException(
                            "this downloadListener had be add before, did you forget to call removeDownloadListener？");
                }
                mStoreIDownloadListener.add(downloadListener);
            }
        }
    }

    /**
     * Null or absent listeners are ignored.
     */
    public void removeDownloadListener(StoreIDownloadListener downloadListener) {
        if (downloadListener != null) {
            synchronized (mStoreIDownloadListener) {
                mStoreIDownloadListener.remove(downloadListener);
            }
        }
    }

    /**
     * Uses the same snapshot pattern as notifyObservers, so listeners may unregister themselves
     * during a callback.
     */
    private void notifyStoreIDownloadListeners(int methodId, StoreDownloadTask downloadTask) {
        ArrayList<StoreIDownloadListener> listenerList;
        synchronized (mStoreIDownloadListener) {
            listenerList = new ArrayList<StoreIDownloadListener>(mStoreIDownloadListener);
        }
        Iterator<StoreIDownloadListener> iterator = listenerList.iterator();
        StoreIDownloadListener downloadListener = null;
        while (iterator.hasNext()) {
            downloadListener = iterator.next();
            if (downloadListener != null) {
                switch (methodId) {
                case StoreIDownloadListener.METHOD_ON_START_DOWNLOAD_ID:
                    downloadListener.onStartDownload(downloadTask);
                    break;
                case StoreIDownloadListener.METHOD_ON_PROGRESS_UPDATE_ID:
                    downloadListener.onProgressUpdate(downloadTask);
                    break;
                case StoreIDownloadListener.METHOD_ON_DOWNLOAD_COMPLETE_ID:
                    downloadListener.onDownloadComplete(downloadTask);
                    break;
                case StoreIDownloadListener.METHOD_ON_DOWNLOAD_FAIL_ID:
                    downloadListener.onDownloadFail(downloadTask);
                    break;
                case StoreIDownloadListener.METHOD_ON_DOWNLOAD_STOP_ID:
                    downloadListener.onDownloadStop(downloadTask);
                    break;
                case StoreIDownloadListener.METHOD_ON_RESET_DOWNLOAD_TASK_ID:
                    downloadListener.onResetDownloadTask(downloadTask);
                    break;
                case StoreIDownloadListener.METHOD_ON_WAIT_DOWNLOAD_ID:
                    // Because this case falls through, destory handlers also run for a task that
                    // is only queued, so they must not assume the task has been removed.
                    downloadListener.onWaitDownload(downloadTask);
                    // 等待通知之后也会回调 destory
                case StoreIDownloadListener.METHOD_ON_DESTORY_ID:
                    downloadListener.destory(downloadTask);
                    break;
                }
            }
        }
    }

    /**
     * Each callback below refreshes the downloading state before relaying, so observers see the
     * new state before global listeners get the task event.
     */
    @Override
    public void onWaitDownload(StoreDownloadTask downloadTask) {
        checkDownloadingStateChange();
        notifyStoreIDownloadListeners(StoreIDownloadListener.METHOD_ON_WAIT_DOWNLOAD_ID, downloadTask);
    }

    @Override
    public void onStartDownload(StoreDownloadTask downloadTask) {
        checkDownloadingStateChange();
        notifyStoreIDownloadListeners(StoreIDownloadListener.METHOD_ON_START_DOWNLOAD_ID, downloadTask);
    }

    @Override
    public void onProgressUpdate(StoreDownloadTask downloadTask) {
        // 如果之前不是正在下载主题，则检测主题下载状态是否改变，因为onProgressUpdate肯定是主题正在下载，则不用检测
        if (!mIsDownloadingThemereses) {
            checkDownloadingStateChange();
        }
        notifyStoreIDownloadListeners(StoreIDownloadListener.METHOD_ON_PROGRESS_UPDATE_ID, downloadTask);
    }

    @Override
    public void onDownloadComplete(StoreDownloadTask downloadTask) {
        // Observers hear about the completion first, then any state change, and global listeners
        // last.
        notifyObservers(NOTIFY_OBSERVER_DOWNLOAD_COMPLETE, downloadTask);
        checkDownloadingStateChange();
        notifyStoreIDownloadListeners(StoreIDownloadListener.METHOD_ON_DOWNLOAD_COMPLETE_ID, downloadTask);
    }

    @Override
    public void onDownloadFail(StoreDownloadTask downloadTask) {
        checkDownloadingStateChange();
        notifyStoreIDownloadListeners(StoreIDownloadListener.METHOD_ON_DOWNLOAD_FAIL_ID, downloadTask);
    }

    @Override
    public void onDownloadStop(StoreDownloadTask downloadTask) {
        checkDownloadingStateChange();
        notifyStoreIDownloadListeners(StoreIDownloadListener.METHOD_ON_DOWNLOAD_STOP_ID, downloadTask);
    }

    @Override
    public void onResetDownloadTask(StoreDownloadTask downloadTask) {
        checkDownloadingStateChange();
        notifyStoreIDownloadListeners(StoreIDownloadListener.METHOD_ON_RESET_DOWNLOAD_TASK_ID, downloadTask);
    }

    @Override
    public void destory(StoreDownloadTask downloadTask) {
        // Also reached when a removed task is destroyed, so the downloading state is rechecked
        // after each deletion.
        checkDownloadingStateChange();
        notifyStoreIDownloadListeners(StoreIDownloadListener.METHOD_ON_DESTORY_ID, downloadTask);
    }
}
