/*
 * Tracks every download task in an in-memory list that mirrors track rows in a database, and feeds
 * tasks to a download executor through a waiting queue the executor shares. Adding, pausing,
 * resuming, reprioritising and deleting change task status in memory, update the database through
 * TrackDbUtils, and report through the download service's events and tips. Bulk operations do
 * their work in MyAsyncTask background bodies, not in the calling thread. Query methods filter the
 * list by status (4 means finished), file type, album or track id. They also sort the results for
 * the UI.
 */
package com.ximalaya.ting.android.downloadservice;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.text.TextUtils;

import com.ximalaya.ting.android.downloadservice.base.BaseDownloadTask;
import com.ximalaya.ting.android.downloadservice.base.DownLoadTipsMsg;
import com.ximalaya.ting.android.downloadservice.base.IDownloadService;
import com.ximalaya.ting.android.downloadservice.base.IDownloadTaskManager;
import com.ximalaya.ting.android.downloadservice.database.TrackDbUtils;
import com.ximalaya.ting.android.opensdk.model.PlayableModel;
import com.ximalaya.ting.android.opensdk.model.album.Announcer;
import com.ximalaya.ting.android.opensdk.model.album.SubordinatedAlbum;
import com.ximalaya.ting.android.opensdk.model.track.Track;
import com.ximalaya.ting.android.opensdk.player.XmPlayerManager;
import com.ximalaya.ting.android.opensdk.util.IDbDataCallBack;
import com.ximalaya.ting.android.opensdk.util.MyAsyncTask;
import com.ximalaya.ting.android.xmutil.Logger;
import com.ximalaya.ting.android.xmutil.NetworkType;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingDeque;

/**
 * Tasks are looked up by the track's data id, and only among tasks whose download file type is 1,
 * so a caller can pass any Track instance with the same id.
 */
public final class DownloadTaskManager implements IDownloadTaskManager {

    /**
     * 下载线程池
     */
    private DownloadExecutor executor;

    /**
     * 任务等待队列
     */
    private BlockingQueue<Runnable> taskQueue = new LinkedBlockingDeque<>();

    /**
     * Copy-on-write, so for-each loops here and in background bodies iterate a snapshot. Removing
     * entries inside those loops therefore never throws. The field is public and getTasks returns
     * it directly, so outside code shares and can change this same list.
     */
    public CopyOnWriteArrayList<BaseDownloadTask> allTasks = new CopyOnWriteArrayList<>();

    private IDownloadService downloadService;


    /**
     * 当前正在执行的下载任务
     */
    private BaseDownloadTask currentExecutingTask;


    public DownloadTaskManager(IDownloadService downloadService) {
        // The same queue object is given to the executor, which is why clearing or removing from
        // taskQueue is how this class drops tasks that are still waiting.
        this.executor = new DownloadExecutor(taskQueue);
        this.downloadService = downloadService;
    }

    @Override
    public final IDownloadService getDownloadService() {
        return downloadService;
    }

    /**
     * Replacement is refused while the current task has status 1. For example, if A is current and
     * downloading, setting B or null leaves A in place; once A is set to 2, the call succeeds.
     */
    @Override
    public final synchronized void setCurrentExecutingTask(BaseDownloadTask currentExecutingTask) {
        // 当前任务正在下载的时候，不替换当前任务
        if (this.currentExecutingTask != null &&
                this.currentExecutingTask.getDownloadStatus() == 1) {
            return;
        }
        this.currentExecutingTask = currentExecutingTask;
    }

    @Override
    public final BaseDownloadTask getCurrentExecutingTask() {
        return currentExecutingTask;
    }

    /**
     * 这个方法是判断这个下载任务是否已经在队列里面了
     *
     * @param trackInfo
     * @return
     */
    @Override
    public final synchronized boolean isAddToDownload(Track trackInfo) {
        // Matches by track data id through getTaskByTrack, so it is true for any task with that id
        // and file type 1, whatever its status.
        return getTaskByTrack(trackInfo) != null;
    }

    /*************************** 添加下载任务 ************************************/
    /**
     * 添加下载，数据正确后自动开始下载
     */
    @Override
    public final synchronized void addTask(final BaseDownloadTask task, boolean autostart) {
        // Null tasks and tasks without a track are ignored silently. A task already in the list by
        // equals is also ignored, so adding twice has no effect.
        if (task == null || task.getTrack() == null) {
            return;
        }

        // 如果在任务队列中则忽略
        if (allTasks.contains(task)) {
            return;
        }

        // The task ends at status 2 (paused); it only runs once something calls startTask,
        // resumeTask or priorityTask. The track receives the task's uid and the current time,
        // which the download-time sorts below rely on.
        task.setDownloadStatus(-1);
        task.getTrack().setUid(task.getUid());
        task.getTrack().setDownloadCreated(System.currentTimeMillis());
        task.setDownloadStatus(2);

        // Without autostart the task only joins the list: no observer notification, no event and
        // no database save happen on this path.
        if (!autostart) {
            addTaskToList(task);
            return;
        }

        // Neither branch submits the task to the executor. This path notifies observers, adds to
        // the list and dispatches event 3 before the save result is known.
        downloadService.notifyContentObserver();
        addTaskToList(task);
        downloadService.dispatchDownloadEvent(3, task);
        // The save runs asynchronously. On failure the tip and event 7 are raised, but the task
        // stays in allTasks.
        TrackDbUtils.saveTrackAsync(task.getTrack(), new IDbDataCallBack() {
            @Override
            public void onResult(Object arg0) {
                // 如果插入数据库错误，则提示错误并通知
                boolean result = (Boolean) arg0;
                if (!result) {
                    Logger.e("DownloadTaskManager", "添加系在任务到数据库出错");
                    downloadService.showErrorTips(new DownLoadTipsMsg(16, "保存数据错误！", true, true));
                    downloadService.dispatchDownloadEvent(7, task);
                    return;
                }
            }
        });
    }

    /**
     * 增加一个下载过的转载任务
     */
    @Override
    public final void addDownloadedTask(BaseDownloadTask task) {
        addTaskToList(task);
    }

    /**
     * 要注意，这个方法没有判断传进来的数据的正确性
     */
    @Override
    public final synchronized void addTasks(List<BaseDownloadTask> tasks) {
        // 添加到数据库
        List<Track> trackInfoList = new LinkedList<Track>();
        // Each task that is not yet in the list gets the same uid, creation time and status 2
        // setup as addTask. Its track is also gathered for a single batch save.
        for (BaseDownloadTask task : tasks) {
            if (allTasks.contains(task)) {
                continue;
            }
            task.setDownloadStatus(-1);
            task.getTrack().setUid(task.getUid());
            task.getTrack().setDownloadCreated(System.currentTimeMillis());
            task.setDownloadStatus(2);
            trackInfoList.add(task.getTrack());
            // Observers are notified and event 3 is dispatched once per new task, so a batch of n
            // new tasks produces n notifications.
            downloadService.notifyContentObserver();
            addTaskToList(task);
            downloadService.dispatchDownloadEvent(3, task);
        }

        // 这里是异步调用
        TrackDbUtils.saveTrackListAsync(trackInfoList, new IDbDataCallBack() {
            @Override
            public void onResult(Object arg0) {
                // A failed batch save is only logged; the tasks stay in memory and no tip or event
                // is raised.
                boolean result = (Boolean) arg0;
                if (!result) {
                    Logger.e("DownloadTaskManager", "批量添加下载任务到数据库失败出现错误");
                }
            }
        });
    }


    /*************************** 对下载任务的操作 ************************************/
    /**
     * 开始一个下载任务
     */
    @Override
    public final synchronized void startTask(Track track) {
        // Looks the task up by data id and delegates to startTask(BaseDownloadTask); an unknown
        // track does nothing.
        BaseDownloadTask task = getTaskByTrack(track);
        if (task == null) {
            return;
        }
        startTask(task);
    }

    /**
     * 停止所有下载任务。
     */
    @Override
    @SuppressLint("StaticFieldLeak")
    public final synchronized void pauseAllTask(final boolean dispatchEvent, final boolean autoStop) {
        Logger.info("DownloadTaskManager", "MyAsyncTask pause pauseAllTask");

        // The work runs in doInBackground, outside this method's lock. The synchronized modifier
        // only covers scheduling the async task.
        new MyAsyncTask() {
            @Override
            protected Object doInBackground(Object[] params) {
                taskQueue.clear();

                for (BaseDownloadTask task : allTasks) {
                    if (task == null || task.getTrack() == null) {
                        continue;
                    }

                    // Only waiting (0) and downloading (1) tasks are paused. Paused, failed and
                    // finished tasks keep their status and auto-paused flag.
                    if (task.getDownloadStatus() == 0 || task.getDownloadStatus() == 1) {
                        task.setRunning(false);
                        task.setDownloadStatus(2);
                        task.getTrack().setAutoPaused(autoStop);
                    }
                }

                // The database update uses the same rule as the loop above: rows with status 0 or
                // 1 become 2 with the given auto-paused flag, so disk and memory agree.
                ContentValues values = new ContentValues();
                values.put("isautopaused", autoStop);
                values.put("downloadstatus", 2);
                String where = "downloadstatus = ? or downloadstatus = ?";
                String[] args2 = {"0", "1"};
                TrackDbUtils.updateRows(values, where, args2);

                if (dispatchEvent) {
                    downloadService.dispatchDownloadEvent(5, null);
                }
                return null;
            }
        }.myexec();
    }

    /**
     * 停止下载
     *
     * @param track
     */
    @Override
    public final synchronized void pauseTask(Track track) {
        BaseDownloadTask task = getTaskByTrack(track);
        if (task == null) {
            return;
        }
        pauseTask(task);
    }


    /**
     * 重新开始下载
     */
    @Override
    public final synchronized void resumeAllTask() {
        resumeAllTask(false);
    }

    @Override
    @SuppressLint("StaticFieldLeak")
    public final synchronized void resumeAllTask(final boolean autoResume) {
        // With no network a tip is shown and nothing changes, neither in memory nor in the
        // database.
        if (NetworkType.getNetType(downloadService.getContext()) == NetworkType.NetType.NETWORKTYPE_INVALID) {
            downloadService.showErrorTips(new DownLoadTipsMsg(16, "没有网络", true, true));
            return;
        }

        new MyAsyncTask() {

            @Override
            protected Object doInBackground(Object[] params) {
                List<BaseDownloadTask> tasks = new LinkedList<BaseDownloadTask>();
                for (BaseDownloadTask task : allTasks) {
                    if (task == null) {
                        continue;
                    }
                    // Paused (2) and failed (3) tasks qualify. With autoResume only auto-paused
                    // ones resume: for example, a task the user paused (auto-paused false) is
                    // skipped, and one paused by pauseAllTask(..., true) goes back to 0.
                    if (task.getDownloadStatus() == 2 || task.getDownloadStatus() == 3) {
                        if (autoResume && !task.getTrack().isAutoPaused()) {
                            continue;
                        }
                        task.setRunning(true);
                        task.getTrack().setAutoPaused(false);
                        task.setDownloadStatus(0);
                        tasks.add(task);
                    }
                }

                // 更新数据库，确保数据库和内存中的状态一致
                ContentValues values = new ContentValues();
                // The database row update mirrors the in-memory selection and clears the
                // auto-paused flag on every row it updates.
                values.put("isautopaused", false);
                values.put("downloadstatus", 0);
                // With autoResume the extra condition compares isautopaused to "1", so only rows
                // stored as auto-paused are reset, matching the in-memory skip above.
                String where = autoResume
                        ? "(downloadstatus = ? or downloadstatus = ?) and isautopaused = ?"
                        : "downloadstatus = ? or downloadstatus = ?";
                String[] args2 = autoResume ? new String[]{"2", "3", "1"} : new String[]{"2", "3"};
                TrackDbUtils.updateRows(values, where, args2);

                // Tasks are submitted only after the database update, so a task that starts
                // running already has status 0 on disk.
                for (BaseDownloadTask task : tasks) {
                    executor.submit(task);
                }
                downloadService.dispatchDownloadEvent(5, null);
                return null;
            }
        }.myexec();
    }

    /**
     * Unlike pauseAllTask, this drops every task of the given uid from memory and from the waiting
     * queue. Before removal, waiting or downloading ones are marked paused. Tasks of other uids
     * are untouched.
     */
    @SuppressLint("StaticFieldLeak")
    @Override
    public final void pauseAllTaskWithUid(final boolean dispatchEvent, final boolean autoStop, final long uid) {
        Logger.info("DownloadTaskManager", "MyAsyncTask pause pauseAllTaskWithUid");

        new MyAsyncTask() {
            @Override
            protected Object doInBackground(Object[] params) {
                // 先移除所有线程中队列中的
                Iterator<Runnable> iterator = taskQueue.iterator();
                // Walks the shared queue with its iterator so waiting tasks of this uid can be
                // removed in place. Non-task runnables are left alone.
                while (iterator.hasNext()) {
                    Runnable runnable = iterator.next();
                    if (runnable instanceof BaseDownloadTask) {
                        BaseDownloadTask task = (BaseDownloadTask) runnable;
                        if (task.getTrack() != null && task.getTrack().getUid() == uid) {
                            iterator.remove();
                        }
                    }
                }
                // 除移这里在内存中的Task
                for (BaseDownloadTask task : allTasks) {
                    if (task == null || task.getTrack() == null) {
                        continue;
                    }
                    Track track = task.getTrack();
                    if (track.getUid() != uid) {
                        continue;
                    }
                    // Only status 0 or 1 tasks change status, but every task of the uid is removed
                    // from allTasks afterwards, including paused, failed and finished ones.
                    if (task.getDownloadStatus() == 0 || task.getDownloadStatus() == 1) {
                        task.setRunning(false);
                        task.setDownloadStatus(2);
                        task.getTrack().setAutoPaused(autoStop);
                    }
                    // 删除这个Task
                    allTasks.remove(task);
                }
                // 更新数据库
                ContentValues values = new ContentValues();
                values.put("isautopaused", autoStop);
                values.put("downloadstatus", 2);
                // The database update is limited to rows of this uid with status 0 or 1. Their
                // rows stay in the database as paused with the given auto-paused flag.
                String where = "(downloadstatus = ? or downloadstatus = ?) and uid = ?";
                String[] args2 = {
                        "0",
                        "1",
                        String.valueOf(uid)};
                TrackDbUtils.updateRows(values, where, args2);

                if (dispatchEvent) {
                    downloadService.dispatchDownloadEvent(5, null);
                }
                return null;
            }
        }.myexec();
    }

    /**
     * 停止下载
     *
     * @param task
     */
    @Override
    public final void pauseTask(BaseDownloadTask task) {
        // Unknown or unlisted tasks are ignored. Pausing clears the running flag and sets status 2
        // in memory only; no database write or event happens here.
        if (task == null || !allTasks.contains(task)) {
            return;
        }
        Logger.debug("DownloadTaskManager", "pauseTask  " + task.getTaskTitle() + " status " + task.getDownloadStatus());
        task.setRunning(false);
        task.setDownloadStatus(2);
        task.setAutoPaused(false);
        // Status was set to 2 just above, so if this task is current the null is accepted. If a
        // different task is current and downloading, it stays current.
        setCurrentExecutingTask(null);
    }

    /**
     * 重新开始下载
     *
     * @param track 单个track
     */
    @Override
    public final synchronized void resumeTask(Track track) {
        Logger.debug("DownloadTaskManager", "resumeTask  " + track.getTrackTitle() + " status " + track.getDownloadStatus());
        // Goes through the download service rather than this class's startTask, so the service
        // decides how the track is started.
        downloadService.startTask(track);
    }

    @Override
    public final synchronized void resumeTask(BaseDownloadTask task) {
        startTask(task);
    }

    @Override
    public final synchronized void restartTask(Track track) {
        // Same delegation as resumeTask(Track); a restart here is just a start request to the
        // service.
        downloadService.startTask(track);
    }

    /**
     * 优先下载
     * 会暂停当前正在执行的任务，并且会立即执行
     *
     * @param track
     */
    @Override
    public final synchronized void priorityTask(Track track) {
        Logger.debug("DownloadTaskManager", "priorityTask  " + track.getTrackTitle() + " status " + track.getDownloadStatus());
        // A track with no matching task yields null, which the overload below ignores.
        priorityTask(getTaskByTrack(track));
    }

    /**
     * 优先下载
     * 会暂停当前正在执行的任务，并且会立即执行
     *
     * @param task track Task
     */
    @Override
    public final void priorityTask(BaseDownloadTask task) {
        // Unknown tasks and the no-network case return early, before the queue or any status is
        // touched.
        if (task == null || !allTasks.contains(task)) {
            return;
        }
        Logger.debug("DownloadTaskManager", "priorityTask  " + task.getTaskTitle() + " status " + task.getDownloadStatus());
        // 如果是在没有网络的情况下
        if (NetworkType.getNetType(downloadService.getContext()) == NetworkType.NetType.NETWORKTYPE_INVALID) {
            downloadService.showErrorTips(new DownLoadTipsMsg(16, "没有网络", true, true));
            return;
        }
        // Snapshots and empties the waiting queue so the priority task can be submitted ahead of
        // the tasks that were already waiting.
        ArrayList<Runnable> oldTaskQueue = new ArrayList<Runnable>();
        oldTaskQueue.addAll(taskQueue);
        taskQueue.clear();
        // If the task is already current it is not submitted again; it only gets status 1 and the
        // events below.
        if (currentExecutingTask == null || !(currentExecutingTask.equals(task))) {
            task.setRunning(true);
            executor.submit(task);
        }
        task.setDownloadStatus(1);
        // Each queued runnable is cast to BaseDownloadTask, so the queue must hold only such
        // tasks. The priority task itself is skipped so it is not submitted twice.
        for (Runnable oldStartTask : oldTaskQueue) {
            BaseDownloadTask oldTask = (BaseDownloadTask) oldStartTask;
            if (oldTask != task) {
                executor.submit(oldTask);
            }
        }

        // 暂停之前正在执行的任务
        if (currentExecutingTask != null && !(currentExecutingTask.equals(task))) {
            // The previous current task must be set to 2 before setCurrentExecutingTask below.
            // While it still had status 1, the replacement would be refused.
            currentExecutingTask.setRunning(false);
            currentExecutingTask.setDownloadStatus(2);
        }
        // Event 1 and event 5 follow with this task, after the current task has been switched.
        setCurrentExecutingTask(task);
        downloadService.dispatchDownloadEvent(1, task);
        downloadService.dispatchDownloadEvent(5, task);
    }

    @Override
    public final void startTask(BaseDownloadTask task) {
        // Only tasks already in the list can start; with no network a tip is shown and the task
        // keeps its status.
        if (task == null || !allTasks.contains(task)) {
            return;
        }
        Logger.debug("DownloadTaskManager", "startTask  " + task.getTaskTitle() + " status " + task.getDownloadStatus());
        // 如果是在没有网络的情况下
        if (NetworkType.getNetType(downloadService.getContext()) == NetworkType.NetType.NETWORKTYPE_INVALID) {
            downloadService.showErrorTips(new DownLoadTipsMsg(16, "没有网络", true, true));
            return;
        }


        // The task is marked running and waiting (0), and event 5 is dispatched before the track
        // record is saved and the task is submitted.
        task.setRunning(true);
        task.setDownloadStatus(0);
        downloadService.dispatchDownloadEvent(5, task);


        DownloadUtils.saveTrackRecord(task.getTrack());
        executor.submit(task);
    }

    @Override
    public final List<BaseDownloadTask> getFinishedTasksByFileType(int fileType) {
        // Returns a new list of finished (status 4) tasks of the given file type; an empty list
        // when none match.
        List<BaseDownloadTask> tasks = new ArrayList<BaseDownloadTask>();
        for (BaseDownloadTask task : allTasks) {
            if (task.getDownloadStatus() == 4) {
                if (task.getDownloadFileType() == fileType) {
                    tasks.add(task);
                }
            }
        }
        return tasks;
    }

    /**
     * 删除下载
     *
     * @param trackInfo
     */
    @Override
    public final synchronized void deleteTask(Track trackInfo) {
        // Stops the task first, then deletes its database row. If no row is deleted, a tip is
        // shown and the task stays in memory with its file.
        BaseDownloadTask task = getTaskByTrack(trackInfo);
        if (task == null) {
            return;
        }
        // 停止下载，先停止下载
        task.setRunning(false);
        // 先从数据库中删除
        if (TrackDbUtils.deleteTrack(trackInfo) <= 0) {
            downloadService.showErrorTips(new DownLoadTipsMsg(16, "删除下载失败！", true, true));
            return;
        }
        // 从程序队列中移除
        taskQueue.remove(task);
        // Memory, queue and file are only cleaned after the database delete succeeded. Then events
        // 5, 6 and 8 are dispatched in that order.
        allTasks.remove(task);
        DownloadUtils.deleteTrackFile(trackInfo);
        downloadService.notifyContentObserver();
        downloadService.dispatchDownloadEvent(5, task);
        downloadService.dispatchDownloadEvent(6, task);
        downloadService.dispatchDownloadEvent(8, task);
    }


    /**
     * 删除正在下载的专辑
     *
     * @param track
     */
    @Override
    public final synchronized void deleteDownloadingTask(Track track) {
        // Same order as deleteTask, but a failed database delete returns without a tip.
        BaseDownloadTask task = getTaskByTrack(track);
        if (task == null) {
            return;
        }
        // 停止下载，先停止下载
        task.setRunning(false);
        if (TrackDbUtils.deleteTrack(track) <= 0) {
            return;
        }

        // 从程序队列中移除
        taskQueue.remove(task);
        allTasks.remove(task);
        DownloadUtils.deleteTrackFile(track);
        downloadService.notifyContentObserver();
        downloadService.dispatchDownloadEvent(5, task);
        downloadService.dispatchDownloadEvent(6, task);
        downloadService.dispatchDownloadEvent(8, task);
        // Runs after removal, so the image check sees allTasks without this task.
        downloadService.checkUnUseImgAtRemoveOneTrack(task.getTrack(), allTasks);
    }

    /**
     * 删除所有正在下载的专辑,这里同步调用会使得等待的时间过长
     */
    @Override
    @SuppressLint("StaticFieldLeak")
    public final synchronized void deleteAllDownloadingTask(final IDbDataCallBack<Integer> callback) {
        // Works on every unfinished task, not just status 1. The database delete removes every row
        // whose status is not 4.
        new MyAsyncTask() {
            @Override
            protected Object doInBackground(Object[] params) {
                // Captured before any removal so the image check at the end still sees which tasks
                // were downloading.
                List<BaseDownloadTask> allDownloadingTasks = getAllDownloadingTask();
                List<BaseDownloadTask> tasks = getUnfinishedTasks();
                // 要先停止下载，因为发现会出现已经有删除数据库的下载任务工作在下载过程中
                if (tasks.size() > 0) {
                    for (BaseDownloadTask task : tasks) {
                        task.setRunning(false);
                    }
                } else {
                    // With no unfinished tasks in memory the callback gets -1, but the database
                    // delete below still runs. Its own result can then trigger another callback.
                    if (callback != null) {
                        callback.onResult(-1);
                    }
                }
                // Running flags are cleared before this delete so no worker keeps downloading a
                // task whose row is gone.
                int count = TrackDbUtils.deleteTracks("downloadstatus <> ?", new String[]{"4"});
                if (count > 0) {
                    // 从程序队列中移除
                    taskQueue.removeAll(tasks);
                    // Queue and list removal, event 8, callback 1, file deletion and the image
                    // check happen only when at least one row was deleted.
                    allTasks.removeAll(tasks);
                    downloadService.dispatchDownloadEvent(8, null);
                    // 需要在界面的回调中发一个通知，刷新界面
                    if (callback != null) {
                        // The callback runs inside doInBackground, so it is not on the thread that
                        // called this method.
                        callback.onResult(1);
                    }
                    for (BaseDownloadTask task : tasks) {
                        DownloadUtils.deleteTrackFile(task.getTrack());
                    }

                    downloadService.checkUnUseImgAtRemoveList(allDownloadingTasks, allTasks);
                } else if (count == -1) {
                    // A count of 0 gives no callback here; only -1 reports failure.
                    if (callback != null) {
                        callback.onResult(-1);
                    }
                }

                return null;
            }
        }.myexec();

    }

    /**
     * 删除下载
     *
     * @param trackInfo
     */
    @Override
    public final synchronized void deleteDownloadedTasks(Track trackInfo) {
        // Removes from memory before the database delete. If no row is deleted the task is gone
        // from the list, but its file stays and no events are sent.
        BaseDownloadTask task = getTaskByTrack(trackInfo);
        if (task == null) {
            return;
        }
        // 先从内存列表中移除
        allTasks.remove(task);
        // File deletion, observer notification, events 5 and 8 and the image check all depend on a
        // row having been deleted.
        if (TrackDbUtils.deleteTrack(trackInfo) > 0) {
            DownloadUtils.deleteTrackFile(trackInfo);
            downloadService.notifyContentObserver();
            downloadService.dispatchDownloadEvent(5, task);
            downloadService.dispatchDownloadEvent(8, task);

            downloadService.checkUnUseImgAtRemoveOneTrack(task.getTrack(), allTasks);
        }

    }

    @Override
    @SuppressLint("StaticFieldLeak")
    public final synchronized void deleteDownloadedTasks(final List<Track> unFinishTasks) {
        // Null or empty input returns without starting any background work.
        if (unFinishTasks == null || unFinishTasks.size() == 0) {
            return;
        }
        new MyAsyncTask() {

            @Override
            protected Object doInBackground(Object... params) {
                // For each track with a known task, removes it from memory and deletes its file
                // and row. Deletion results are not checked, and tracks with no task are skipped.
                List<BaseDownloadTask> list = new ArrayList<>();
                // 遍历要删除的声音
                for (Track task : unFinishTasks) {
                    BaseDownloadTask curTask = getTaskByTrack(task);
                    if (curTask != null) {
                        list.add(curTask);
                        allTasks.remove(curTask);
                        DownloadUtils.deleteTrackFile(task);
                        TrackDbUtils.deleteTrack(task);
                    }
                }
                return list;
            }

            @Override
            protected void onPostExecute(Object o) {
                // Events 5 and 8 and the image check run in onPostExecute, using the list of tasks
                // collected in the background.
                List<BaseDownloadTask> list = (List<BaseDownloadTask>) o;
                downloadService.dispatchDownloadEvent(5, null);
                downloadService.dispatchDownloadEvent(8, null);

                downloadService.checkUnUseImgAtRemoveList(list, allTasks);
            }
        }.myexec();


    }

    /**
     * 删除所有，包括正在下载的专辑
     */
    @SuppressLint("StaticFieldLeak")
    @Override
    public final synchronized void deleteAllTask() {
        // Only unfinished tasks (status -1 to 3) and non-finished rows are deleted. Finished tasks
        // stay in memory and in the database.
        new MyAsyncTask() {
            @Override
            protected Object doInBackground(Object[] params) {
                List<BaseDownloadTask> unFinishTasks = getUnfinishedTasks();
                if (unFinishTasks == null || unFinishTasks.size() == 0) {
                    return null;
                }

                // 停掉已经去下载的专辑
                for (BaseDownloadTask task : unFinishTasks) {
                    task.setRunning(false);
                }

                // 从数据库中删除
                int count = TrackDbUtils.deleteTracks("downloadstatus <> ?", new String[]{"4"});
                // Memory, queue and files are cleared only when the database delete removed rows.
                // With a count of 0 or -1 the tasks stay, though their running flags are already
                // cleared.
                if (count > 0) {
                    // 从程序队列中移除
                    taskQueue.removeAll(unFinishTasks);
                    allTasks.removeAll(unFinishTasks);

                    downloadService.dispatchDownloadEvent(8, null);
                    for (BaseDownloadTask task : unFinishTasks) {
                        DownloadUtils.deleteTrackFile(task.getTrack());
                    }

                    // Called after removal, so the downloading list passed here comes from the
                    // already reduced allTasks.
                    downloadService.checkUnUseImgAtRemoveList(getAllDownloadingTask(), allTasks);
                }
                return null;
            }
        }.myexec();
    }

    /**
     * 删除所有下载完成专辑
     */
    @Override
    @SuppressLint("StaticFieldLeak")
    public final synchronized void deleteAllDownloadedTask() {
        // Deletes every finished task and every status 4 row. If no finished task is in memory,
        // the database is not touched.
        new MyAsyncTask() {
            @Override
            protected Object doInBackground(Object[] params) {
                List<BaseDownloadTask> finishedTasks = getFinishedTasks();
                if (finishedTasks == null || finishedTasks.size() == 0) {
                    return null;
                }
                // After the rows are deleted the tasks leave the list, event 8 is sent and
                // playback is stopped if needed. Only then are the files removed.
                if (TrackDbUtils.deleteTracks("downloadstatus = ?", new String[]{"4"}) > 0) {
                    allTasks.removeAll(finishedTasks);
                    downloadService.dispatchDownloadEvent(8, null);
                    // Album id -1 is ignored when deleteAll is true; the player stops whenever it
                    // is not on an online source.
                    stopPlayerIfNeeded(-1L, true);

                    for (BaseDownloadTask task : finishedTasks) {
                        DownloadUtils.deleteTrackFile(task.getTrack());
                    }

                    downloadService.checkUnUseImgAtRemoveAlbumOrRemoveAll(finishedTasks);
                }

                return null;
            }
        }.myexec();

    }

    /**
     * 删除本地声音后停止播放：全部删除时只要不是在线播放就停止，
     * 否则只在当前播放的声音属于被删除的专辑时停止
     */
    private void stopPlayerIfNeeded(long albumId, boolean deleteAll) {
        // Reads the player's current sound and online flag, and stops playback and resets the
        // playlist only when local files may have been removed.
        XmPlayerManager player = XmPlayerManager.getInstance(downloadService.getContext());
        PlayableModel currSound = player.getCurrSound();
        // Per-album case: the player stops only for a local Track whose album id matches. For
        // example, deleting album 42 while a local track of album 42 plays stops it. If the
        // current sound is not a Track, nothing happens.
        if (currSound instanceof Track && !deleteAll) {
            Track track = (Track) currSound;
            if (track.getAlbum() != null && track.getAlbum().getAlbumId() == albumId && !player.isOnlineSource()) {
                player.stop();
                player.resetPlayList();
            }
            return;
        }
        // The delete-all case ignores what is playing and only checks that the source is not
        // online.
        if (deleteAll && !player.isOnlineSource()) {
            player.stop();
            player.resetPlayList();
        }
    }

    /**
     * 下载过
     * 这个方法去判断下载的文件是否存在
     *
     * @param trackInfo
     * @return
     */
    @Override
    public final boolean isDownloaded(Track trackInfo) {
        // True only if a task exists for this id, its track has a saved path, and that file
        // exists. The task's status is not checked.
        if (trackInfo == null) {
            return false;
        }
        BaseDownloadTask task = getTaskByTrack(trackInfo);
        if (task != null) {
            // Uses the path stored on the task's own track, not on the Track passed in.
            String url = task.getTrack().getDownloadedSaveFilePath();
            if (!TextUtils.isEmpty(url)) {
                File file = new File(url);
                if (file.exists()) {
                    return true;
                }
            }
        }
        return false;
    }


    @Override
    public final boolean isDownloadedAndFileExist(Track trackInfo) {
        // Null input is false. Otherwise a non-empty path must exist, the task status must be 4,
        // and the file must exist.
        if (trackInfo == null) {
            return false;
        }
        String filePath = trackInfo.getDownloadedSaveFilePath();
        if (TextUtils.isEmpty(filePath)) {
            // Falls back to the path of a finished task with the same id whose file exists. It
            // stays null when there is none, and the method then returns false.
            filePath = getDownloadSavePath(trackInfo);
        }

        if (!TextUtils.isEmpty(filePath)) {
            // Even with a valid path, a task that is not finished (or is not in the list, -1)
            // returns false.
            if (getDownloadStatus(trackInfo) != 4) {
                return false;
            }

            try {
                File file = new File(filePath);
                if (file.exists()) {
                    // On success the found path is written back onto the caller's Track, so later
                    // calls can use the first branch.
                    trackInfo.setDownloadedSaveFilePath(filePath);
                    return true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return false;
    }

    @Override
    public final synchronized void resetDownloadSavePath(Track trackInfo) {
        // Null tracks and unknown tasks are ignored.
        if (trackInfo == null) {
            return;
        }
        BaseDownloadTask task = getTaskByTrack(trackInfo);
        if (task == null || task.getTrack() == null) {
            return;
        }
        // Clears the path on the task's own track, which may be a different instance from the one
        // passed in.
        task.getTrack().setDownloadedSaveFilePath("");
    }

    /**
     * 所有任务已下载的大小之和
     */
    @Override
    public final synchronized long getDownloadedFileSize() {
        // Sums downloaded bytes over every task in the list, whatever its status, including
        // finished ones.
        long requestSize = 0;
        for (BaseDownloadTask task : allTasks) {
            if (task != null) {
                requestSize += task.getDownloadedSize();
            }
        }

        return requestSize;
    }

    /**
     * 获取所有正在下载的Task
     *
     * @return
     */
    @Override
    public final synchronized List<BaseDownloadTask> getAllDownloadingTask() {
        List<BaseDownloadTask> dDownloadingTaskList = new ArrayList<>();
        for (BaseDownloadTask dDownloadingTask : allTasks) {
            // Only status 1 counts; waiting (0) tasks are not included.
            if (dDownloadingTask.getDownloadStatus() != 1) {
                continue;
            }
            dDownloadingTaskList.add(dDownloadingTask);
        }
        return dDownloadingTaskList;
    }


    /**
     * 获取所有未完成的Task
     */
    @Override
    public final synchronized List<BaseDownloadTask> getUnfinishedTasks() {
        List<BaseDownloadTask> tasks = new ArrayList<BaseDownloadTask>();

        for (BaseDownloadTask task : allTasks) {
            int status = task.getDownloadStatus();
            // Statuses -1 to 3 count as unfinished; status 4 is finished. A task with any other
            // status appears in neither list.
            if (status == -1
                    || status == 0
                    || status == 1
                    || status == 2
                    || status == 3) {
                tasks.add(task);
            }
        }
        return tasks;
    }

    @Override
    public final synchronized List<BaseDownloadTask> getFinishedTasks() {
        List<BaseDownloadTask> tasks = new ArrayList<BaseDownloadTask>();

        for (BaseDownloadTask task : allTasks) {
            int status = task.getDownloadStatus();
            // Returns a new list each call, so callers may sort or change it without touching
            // allTasks.
            if (status == 4) {
                tasks.add(task);
            }
        }
        return tasks;
    }


    /**
     * 获取下载好的专辑
     *
     * @return
     */
    @Override
    public final List<DownloadedAlbum> getDownLoadedAlbumList() {
        // Groups finished tasks into one entry per album id, in order of the newest download
        // first. Exceptions from the sort are printed and the unsorted order is used.
        List<DownloadedAlbum> downloadedAlbums = new ArrayList<DownloadedAlbum>();
        List<BaseDownloadTask> tasks = getFinishedTasks();

        try {
            // Newest first by download creation time. For example, tasks created at 300, 100 and
            // 200 come out as 300, 200, 100.
            Collections.sort(tasks, new Comparator<BaseDownloadTask>() {
                @Override
                public int compare(BaseDownloadTask track1, BaseDownloadTask track2) {
                    if (track1.getTrack().getDownloadCreated() > track2.getTrack().getDownloadCreated()) {
                        return -1;
                    } else if (track1.getTrack().getDownloadCreated() < track2.getTrack().getDownloadCreated()) {
                        return 1;
                    } else {
                        return 0;
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

        // 建立新的专辑
        for (BaseDownloadTask task : tasks) {
            if (task == null || task.getTrack() == null || task.getTrack().getAlbum() == null) {
                continue;
            }
            // 如果包含这个专辑
            int index = DownloadUtils.indexOfAlbum(downloadedAlbums, task.getTrack().getAlbum().getAlbumId());
            // Tasks without a track or album were skipped above. A -1 index from indexOfAlbum
            // means the album is not grouped yet.
            if (index == -1) {
                // A new entry takes its album object and its finished, selected, status and
                // savePath values from this first (newest) track. Those values are the paid flag,
                // the VIP-free flag, the VIP-free type and the announcer nickname.
                DownloadedAlbum downloadedAlbum = new DownloadedAlbum();
                downloadedAlbum.album = task.getTrack().getAlbum();
                downloadedAlbum.downloadTrackCount = 1;
                downloadedAlbum.finished = task.getTrack().isPaid();
                downloadedAlbum.selected = task.getTrack().isVipFree();
                downloadedAlbum.status = task.getTrack().getVipFreeType();
                if (task.getTrack().getAnnouncer() != null) {
                    downloadedAlbum.savePath = task.getTrack().getAnnouncer().getNickname();
                }
                downloadedAlbums.add(downloadedAlbum);
            } else {
                // Later tracks only add to the count and overwrite the serialize status. For
                // example, an album with tracks created at 300, 200 and 100 gets count 3 and the
                // status of the track created at 100.
                downloadedAlbums.get(index).downloadTrackCount += 1;

                DownloadedAlbum downloadedAlbum = downloadedAlbums.get(index);
                int newSerialStatus = task.getTrack().getAlbum().getSerializeStatus();

                // Writes into the album object taken from the first track, so that track's own
                // album object is changed too.
                if (downloadedAlbum.album != null) {
                    downloadedAlbum.album.setSerializeStatus(newSerialStatus);
                }
            }
        }

        return downloadedAlbums;
    }

    /**
     * 获取下载好的免费声音，按排序位置或下载时间倒序排列
     */
    @Override
    public final synchronized List<Track> getSortedDownloadedFreeTrack() {
        List<Track> downloadedTrack = new ArrayList<Track>();
        for (BaseDownloadTask task : getFinishedTasks()) {
            // Keeps finished tasks with a track and album whose track is not paid.
            if (task != null && task.getTrack() != null && task.getTrack().getAlbum() != null) {
                // 免费下载的逻辑判断
                if (!task.getTrack().isPaid()) {
                    downloadedTrack.add(task.getTrack());
                }
            }
        }
        try {
            Collections.sort(downloadedTrack, new Comparator<Track>() {
                @Override
                public int compare(Track track1, Track track2) {
                    // If both order positions are at least 0 and differ, the lower one comes first
                    // (for example 2 before 5). Otherwise the newest download comes first.
                    if (track1.getOrderPositon() >= 0 && track2.getOrderPositon() >= 0
                            && track1.getOrderPositon() != track2.getOrderPositon()) {
                        return track1.getOrderPositon() - track2.getOrderPositon();
                    }
                    if (track1.getDownloadCreated() == track2.getDownloadCreated()) {
                        return 0;
                    }

                    if (track1.getDownloadCreated() > track2.getDownloadCreated()) {
                        return -1;
                    } else {
                        return 1;
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

        return downloadedTrack;
    }

    /**
     * 获取下载好的声音，按排序位置或下载时间倒序排列
     */
    @Override
    public final synchronized List<Track> getSortedDownloadedTrack() {
        // Sets a process-wide system property that stays set after this method returns.
        System.setProperty("java.util.Arrays.useLegacyMergeSort", "true");
        List<Track> downloadedTrack = new ArrayList<Track>();
        // Only finished tasks of file type 1 are used. Paid tracks are included here, unlike in
        // getSortedDownloadedFreeTrack.
        for (BaseDownloadTask task : getFinishedTasksByFileType(1)) {
            if (task != null && task.getTrack() != null && task.getTrack().getAlbum() != null) {
                downloadedTrack.add(task.getTrack());
            }
        }
        try {
            Collections.sort(downloadedTrack, new Comparator<Track>() {
                @Override
                public int compare(Track track1, Track track2) {
                    if (track1.getOrderPositon() >= 0 && track2.getOrderPositon() >= 0
                            && track1.getOrderPositon() != track2.getOrderPositon()) {
                        return track1.getOrderPositon() - track2.getOrderPositon();
                    }
                    if (track1.getDownloadCreated() == track2.getDownloadCreated()) {
                        return 0;
                    }

                    if (track1.getDownloadCreated() > track2.getDownloadCreated()) {
                        return -1;
                    } else {
                        return 1;
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

        return downloadedTrack;
    }

    /**
     * 获取某一个专辑中下载完的声音列表
     */
    @Override
    public final List<Track> getDownloadedTrackListInAlbum(long albumId) {
        // Returns finished type 1 tracks of the album in list order; an unknown album gives an
        // empty list.
        List<Track> downloadedTrack = new ArrayList<Track>();
        for (BaseDownloadTask task : getFinishedTasksByFileType(1)) {
            if (task != null && task.getTrack() != null && task.getTrack().getAlbum() != null) {
                if (task.getTrack().getAlbum().getAlbumId() == albumId) {
                    downloadedTrack.add(task.getTrack());
                }
            }
        }
        return downloadedTrack;
    }

    @Override
    public final List<Track> getDownloadedTrackListInAlbumSorted(long albumId) {
        // Chooses the order once: if any track has an order position in the album above 0, that
        // position rules; otherwise orderNum ascending is used.
        List<Track> downloadedTrack = getDownloadedTrackListInAlbum(albumId);
        boolean sortedByOrderNum = false;
        for (Track track : downloadedTrack) {
            if (track.getOrderPositionInAlbum() > 0) {
                sortedByOrderNum = true;
                break;
            }
        }
        try {
            if (sortedByOrderNum) {
                Collections.sort(downloadedTrack, new Comparator<Track>() {
                    @Override
                    public int compare(Track track1, Track track2) {

                        // Both positive: ascending by position, for example 3 before 7.
                        if (track1.getOrderPositionInAlbum() > 0 && track2.getOrderPositionInAlbum() > 0) {
                            return track1.getOrderPositionInAlbum() - track2.getOrderPositionInAlbum();
                        }

                        // Exactly one positive: the positive one sorts first. For example,
                        // positions 5 and 0 give -5, so 5 comes before 0.
                        if (track1.getOrderPositionInAlbum() > 0 || track2.getOrderPositionInAlbum() > 0) {
                            return track2.getOrderPositionInAlbum() - track1.getOrderPositionInAlbum();
                        }

                        // Neither positive: the older download comes first.
                        if (track1.getDownloadCreated() > track2.getDownloadCreated()) {
                            return 1;
                        } else {
                            return -1;
                        }
                    }
                });
            } else {
                Collections.sort(downloadedTrack, new Comparator<Track>() {
                    @Override
                    public int compare(Track track1, Track track2) {
                        // Plain ascending orderNum, used when no track has an order position in
                        // the album above 0.
                        return track1.getOrderNum() - track2.getOrderNum();
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return downloadedTrack;
    }

    /**
     * 删除某一个专辑中下载完的声音列表
     */
    @SuppressLint("StaticFieldLeak")
    @Override
    public final synchronized void removeAllTrackListInAlbum(final long albumId) {
        new MyAsyncTask() {

            @Override
            protected Object doInBackground(Object[] params) {
                // Collects finished tasks of this album. Tasks whose track has no announcer are
                // not collected, though the database delete below is by album id only.
                List<BaseDownloadTask> finishedTasks = getFinishedTasks();
                List<BaseDownloadTask> removeAlbumTracks = new LinkedList<BaseDownloadTask>();

                // 准备要删除的内容
                for (BaseDownloadTask baseDownloadTask : finishedTasks) {
                    Track track = baseDownloadTask.getTrack();
                    if (track != null) {
                        Announcer dbAnnouncer = track.getAnnouncer();
                        SubordinatedAlbum dbSubordinatedAlbum = track.getAlbum();
                        if (dbAnnouncer != null && dbSubordinatedAlbum != null) {
                            if (dbSubordinatedAlbum.getAlbumId() == albumId) {
                                removeAlbumTracks.add(baseDownloadTask);
                            }
                        }
                    }
                }

                if (removeAlbumTracks.size() == 0) {
                    return null;
                }

                // With a positive count the tasks leave memory, event 8 is sent, playback of this
                // album is checked, and then files and images are cleaned up.
                int count = TrackDbUtils.deleteAlbumTracks(albumId);
                if (count > 0) {
                    allTasks.removeAll(removeAlbumTracks);
                    downloadService.dispatchDownloadEvent(8, null);

                    stopPlayerIfNeeded(albumId, false);

                    for (int i = 0; i < removeAlbumTracks.size(); i++) {
                        BaseDownloadTask task = removeAlbumTracks.get(i);
                        if (task != null) {
                            DownloadUtils.deleteTrackFile(task.getTrack());
                        }
                    }

                    downloadService.checkUnUseImgAtRemoveAlbumOrRemoveAll(removeAlbumTracks);
                } else {
                    // -1 shows a tip; a count of 0 does nothing and leaves the tasks in memory.
                    if (count == -1) {
                        downloadService.showErrorTips(new DownLoadTipsMsg(16, "删除失败", true, true));
                    }
                }

                return null;
            }
        }.myexec();

    }


    @Override
    public final String getDownloadSavePath(Track track) {
        // Linear scan over finished tasks that checks the disk for each id match; returns null if
        // none has an existing file.
        if (track == null) {
            return null;
        }

        for (BaseDownloadTask baseDownloadTask : getFinishedTasks()) {
            if (baseDownloadTask.getTrack().getDataId() == track.getDataId()
                    && !TextUtils.isEmpty(baseDownloadTask.getTrack().getDownloadedSaveFilePath())
                    && new File(baseDownloadTask.getTrack().getDownloadedSaveFilePath()).exists()) {
                return baseDownloadTask.getTrack().getDownloadedSaveFilePath();
            }
        }
        return null;
    }

    @Override
    public final synchronized boolean hasUnFinishDownload() {
        // Only waiting (0) or downloading (1) tasks count; paused or failed ones do not.
        for (BaseDownloadTask task : allTasks) {
            int status = task.getDownloadStatus();
            if (status == 1
                    || status == 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public final int getDownloadStatus(Track track) {
        // 下载状态：0 等待下载，1 正在下载，2 暂停下载，3 下载失败，4 下载成功；不在任务列表中时返回 -1
        BaseDownloadTask task = getTaskByTrack(track);

        // Reads the status stored on the task's track, not on the task itself.
        return task == null || task.getTrack() == null ? -1 : task.getTrack().getDownloadStatus();
    }

    @Override
    public final void updateFavorState(long trackId, boolean isLike, boolean isNeedDispatchEvent) {
        // Acts on the first finished task with this id and an album, persisting its track as it
        // is; unmatched ids do nothing.
        List<BaseDownloadTask> tasks = getFinishedTasks();
        for (BaseDownloadTask task : tasks) {
            if (task != null && task.getTrack() != null && task.getTrack().getAlbum() != null) {
                if (task.getTrack().getDataId() == trackId) {
                    if (isNeedDispatchEvent) {
                        downloadService.dispatchDownloadEvent(5, task);
                    }
                    TrackDbUtils.updateTrack(task.getTrack());
                    return;
                }
            }
        }
    }

    /**
     * 通过 track 获取对应的 DownloadTask
     *
     * @param track
     * @return
     */
    private BaseDownloadTask getTaskByTrack(Track track) {
        // Null gives null; any other track is matched by data id alone.
        if (track == null) {
            return null;
        }

        BaseDownloadTask task = queryTaskFromCacheById(track.getDataId());
        return task;
    }


    @Override
    public final synchronized BaseDownloadTask queryTaskFromCacheById(long trackId) {
        // Returns the first type 1 task with this id. Type 1 tasks are expected to have a track,
        // since it is read without a null check.
        for (BaseDownloadTask task : allTasks) {
            if (task.getDownloadFileType() == 1) {
                if (task.getTrack().getDataId() == trackId) {
                    return task;
                }
            }
        }
        return null;
    }


    /**
     * 把任务添加到List中
     *
     * @param task
     */
    private void addTaskToList(BaseDownloadTask task) {
        // Duplicates by equals are ignored, so the list keeps at most one of each equal task.
        if (allTasks.contains(task)) {
            return;
        }

        allTasks.add(task);
    }

    @Override
    public final void destroy() {
        // pauseAllTask only schedules its work. Its database update to paused and auto-paused
        // therefore runs apart from the clearing of the list below.
        pauseAllTask(false, true);
        executor.threadPool.shutdown();

        allTasks.clear();
        currentExecutingTask = null;
    }

    @Override
    public final void deleteDownloadTask(BaseDownloadTask task) {
        // Null and unlisted tasks are ignored. The task deletes its own row and file, and memory
        // is only cleaned when that succeeds.
        if (task == null) {
            return;
        }
        if (!allTasks.contains(task)) {
            return;
        }

        task.setRunning(false);
        // On failure the task keeps its place in the list and queue, with its running flag already
        // cleared.
        if (!task.deleteDatabaseRecordAndFile()) {
            return;
        }

        taskQueue.remove(task);
        allTasks.remove(task);

        downloadService.notifyContentObserver();
        downloadService.dispatchDownloadEvent(5, task);
        downloadService.dispatchDownloadEvent(6, task);
        downloadService.dispatchDownloadEvent(8, task);

        downloadService.checkUnUseImgAtRemoveOneTrack(task.getTrack(), allTasks);
    }

    @Override
    public final List getTasks() {
        // Returns the live list itself, not a copy.
        return allTasks;
    }
}
