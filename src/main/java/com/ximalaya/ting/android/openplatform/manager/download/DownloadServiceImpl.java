/*
 * Implements the download service by handing task storage and execution to a DownloadTaskManager
 * built in initData, and adds account, quality-level and network handling around it. Track-based
 * adds turn each Track into a DownloadTask whose provider factory depends on the track's paid or
 * anti-leech flags, stamp a uid, and pass the task to the manager. restoreTasksFromDb rebuilds
 * tasks from the track database asynchronously, both at start-up and when the user changes. Events
 * go back out through dispatchDownloadEvent, which posts one runnable per registered callback to
 * an ExecutorDelivery bound to the main looper, and through the data-change listeners. init must
 * run before any delegating method, because taskManager and eventDispatcher stay null until
 * initData has run.
 */
package com.ximalaya.ting.android.openplatform.manager.download;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.ximalaya.ting.android.configurecenter.ConfigureCenter;
import com.ximalaya.ting.android.downloadservice.DownloadTask;
import com.ximalaya.ting.android.downloadservice.DownloadTaskManager;
import com.ximalaya.ting.android.downloadservice.DownloadedAlbum;
import com.ximalaya.ting.android.downloadservice.ExecutorDelivery;
import com.ximalaya.ting.android.downloadservice.base.BaseDownloadTask;
import com.ximalaya.ting.android.downloadservice.base.DownLoadTipsMsg;
import com.ximalaya.ting.android.downloadservice.base.IDownloadCallback;
import com.ximalaya.ting.android.downloadservice.base.IDownloadService;
import com.ximalaya.ting.android.downloadservice.base.IDownloadTaskCallback;
import com.ximalaya.ting.android.downloadservice.database.DownloadDatabase;
import com.ximalaya.ting.android.downloadservice.database.TrackDbUtils;
import com.ximalaya.ting.android.openplatform.OpenPlatform;
import com.ximalaya.ting.android.openplatform.manager.account.AccountManager;
import com.ximalaya.ting.android.openplatform.manager.image.ImageManager;
import com.ximalaya.ting.android.openplatform.util.LogUtil;
import com.ximalaya.ting.android.openplatform.util.NetworkPrompt;
import com.ximalaya.ting.android.openplatform.util.NetworkUtil;
import com.ximalaya.ting.android.opensdk.datatrasfer.IDataCallBack;
import com.ximalaya.ting.android.opensdk.model.track.Track;
import com.ximalaya.ting.android.opensdk.util.IDbDataCallBack;
import com.ximalaya.ting.android.opensdk.util.SharedPreferencesUtil;
import com.ximalaya.ting.android.routeservice.ServiceManager;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

public class DownloadServiceImpl implements IDownloadService {
    private Context context;
    /**
     * Guards initData so that repeated calls skip re-creation. destroy sets it back to false, so a
     * later initData builds a fresh manager and reloads the database.
     */
    private AtomicBoolean initialized = new AtomicBoolean(false);
    /**
     * Created in initData and null before that. Its public allTasks list is read directly by
     * several lookups below.
     */
    private DownloadTaskManager taskManager;
    private Handler mainHandler;
    /**
     * Built on the main-looper Handler. Its executor runs the per-listener runnables created in
     * dispatchDownloadEvent.
     */
    private ExecutorDelivery eventDispatcher;

    /**
     * The listener lists are copy-on-write, so a dispatch loop can iterate while another thread
     * registers or removes a listener without a ConcurrentModificationException.
     */
    private CopyOnWriteArrayList<OnDataChangedListener> dataChangedListeners
            = new CopyOnWriteArrayList<>();
    private CopyOnWriteArrayList<IDownloadCallback> downloadCallbacks = new CopyOnWriteArrayList<>();
    private List<IDownloadTaskCallback> taskCallbacks = new CopyOnWriteArrayList<>();


    /**
     * Loaded from preferences in init, with 100 when the key is absent. setTrackQualityLevel keeps
     * this field and the stored value in step.
     */
    private int trackQualityLevel;
    private boolean trackQualitySettingActive;
    /**
     * Set to true while restoreTasksFromDb waits for the asynchronous database result, and back to
     * false in its callback. It is volatile because the callback thread and the readers of
     * isFetchDataBase may differ.
     */
    private volatile boolean fetchDataBase = false;
    /**
     * Zero means no user. Tasks restored by initData carry uid 0, and userChange ignores a switch
     * to 0.
     */
    private long currentUid = 0;

    @Override
    public void init(Context context) {
        // The context must be stored first, because initData passes it to DownloadDatabase.init.
        this.context = context;
        initData();
        trackQualitySettingActive = SharedPreferencesUtil.getInstance(this.context)
                .getBoolean("is_track_quality_setting_active", false);
        trackQualityLevel = SharedPreferencesUtil.getInstance(this.context)
                .getInt("track_quality_level", 100);
    }

    @Override
    public synchronized void initData() {
        // The method is synchronized, so this check-then-set lets only the first caller initialize
        // until destroy clears the flag.
        if (initialized.get()) return;
        initialized.set(true);
        DownloadDatabase.init(context);
        mainHandler = new Handler(Looper.getMainLooper());
        taskManager = new DownloadTaskManager(this);
        eventDispatcher = new ExecutorDelivery(mainHandler);
        currentUid = 0;
        // Start-up load for uid 0: addToDbList is true, nothing is auto-started and no data-change
        // event is sent.
        restoreTasksFromDb(currentUid, false, true, false);
    }

    @Override
    public void userLogout(long uid, boolean clearUserIdentifyData) {
        // A uid of 0 is ignored, so logging out with no user leaves tasks and listeners untouched.
        if (uid == 0) {
            return;
        }
        // Pauses only that user's tasks, passing true for both autoPause and paused. No tasks are
        // reloaded for the anonymous state; the listeners are just told the data is ready.
        taskManager.pauseAllTaskWithUid(true, true, uid);
        currentUid = 0;
        for (OnDataChangedListener listener : dataChangedListeners) {
            listener.onReady(true);
        }
    }

    @Override
    public void userChange(long uid, boolean autoStart) {
        final long preUid = currentUid;
        // A repeated uid or 0 is ignored. For example, with currentUid 0 and uid 42, nothing is
        // paused and tasks for 42 are restored; a second call with 42 returns at once.
        if (uid == preUid || uid == 0) {
            return;
        }
        if (preUid != 0) {
            taskManager.pauseAllTaskWithUid(true, true, preUid);
        }
        // 切换了用户，加载数据库里相关的数据
        currentUid = uid;
        // Unlike start-up, this passes the caller's autoStart, addToDbList false, and asks for
        // onReady once loading finishes.
        restoreTasksFromDb(currentUid, autoStart, false, true);
    }

    @Override
    public boolean isFetchDataBase() {
        return fetchDataBase;
    }

    @Override
    public void setFetchDataBase(boolean fetchDataBase) {
        this.fetchDataBase = fetchDataBase;
    }

    @Override
    public SQLiteDatabase getDatabase() {
        return DownloadDatabase.getDatabase();
    }

    @Override
    public Context getContext() {
        return context;
    }

    @Override
    public void addTask(BaseDownloadTask task, boolean autoStart) {
        taskManager.addTask(task, autoStart);
    }

    @Override
    public void addDownloadedTask(BaseDownloadTask task) {
        taskManager.addDownloadedTask(task);
    }


    @Override
    public void addTasks(List<BaseDownloadTask> tasks) {
        taskManager.addTasks(tasks);
    }

    @Override
    public void setCurrentExecutingTask(BaseDownloadTask task) {
        taskManager.setCurrentExecutingTask(task);
    }

    @Override
    public BaseDownloadTask getCurrentExecutingTask() {
        return taskManager.getCurrentExecutingTask();
    }

    @Override
    public IDownloadService getDownloadService() {
        return taskManager.getDownloadService();
    }

    @Override
    public BaseDownloadTask queryTaskFromCacheById(long trackId) {
        return taskManager.queryTaskFromCacheById(trackId);
    }

    @Override
    public Track queryTrackFromCacheById(long trackId) {
        // Looks only in the manager's cache, not the database, and returns null when no task holds
        // that track id.
        BaseDownloadTask task = taskManager.queryTaskFromCacheById(trackId);
        if (task != null) {
            return task.getTrack();
        }
        return null;
    }

    @Override
    public void registerDownloadCallback(IDownloadCallback listener) {
        // A null or already-registered listener is ignored, so each listener receives every event
        // at most once.
        if (listener != null && !downloadCallbacks.contains(listener)) {
            this.downloadCallbacks.add(listener);
        }
    }

    @Override
    public void unRegisterDownloadCallback(IDownloadCallback callback) {
        if (callback != null) {
            this.downloadCallbacks.remove(callback);
        }
    }

    @Override
    public void registerDownloadCallback(IDownloadTaskCallback listener) {
        // Same duplicate and null rules for the task-level callbacks, which receive the
        // BaseDownloadTask rather than just its Track.
        if (listener != null && !taskCallbacks.contains(listener)) {
            this.taskCallbacks.add(listener);
        }
    }

    @Override
    public void unRegisterDownloadCallback(IDownloadTaskCallback callback) {
        if (callback != null) {
            this.taskCallbacks.remove(callback);
        }
    }

    @Override
    public void unRegisterAllCallback() {
        // Clears both callback lists but leaves the data-change listeners registered.
        this.downloadCallbacks.clear();
        this.taskCallbacks.clear();
    }

    @Override
    public void registerDataChangeListener(OnDataChangedListener listener) {
        if (listener != null && !dataChangedListeners.contains(listener)) {
            this.dataChangedListeners.add(listener);
        }
    }

    @Override
    public void unRegisterDataChangeListener(OnDataChangedListener listener) {
        if (listener != null) {
            this.dataChangedListeners.remove(listener);
        }
    }

    @Override
    public void unRegisterAllDataChangeListener() {
        dataChangedListeners.clear();
    }

    @Override
    public synchronized boolean addTask(Track track) {
        // Delegates with inStart false, so the new task goes through startTask rather than
        // priorityTask.
        return addTask(track, false);
    }

    @Override
    public boolean addTask(Track track, boolean inStart) {
        // inStart becomes addTrackTask's priority flag. When it is true, the task is queued with
        // priorityTask instead of startTask.
        return addTrackTask(track, inStart, false);
    }

    private Track findCachedTrack(Track target) {
        // Linear scan of the live task list. It returns the Track of the first task with the same
        // dataId, whatever the task's file type.
        for (BaseDownloadTask task : taskManager.allTasks) {
            if (task.getTrack().getDataId() == target.getDataId()) {
                return task.getTrack();
            }
        }
        return null;
    }

    /**
     * Returns false for a null track or when checkTaskLimit(1) reports the limit; otherwise always
     * true. If a task with the same dataId (for a video, a video task) is already cached, that
     * cached Track is updated and queued in place of the argument. The uid is stamped only for
     * paid tracks, else 0, and the
     * task is added with autoStart true before being prioritized or started.
     */
    private boolean addTrackTask(Track track, boolean priority, boolean video) {
        boolean hasValidTask = track != null;
        if (!hasValidTask) {
            LogUtil.error("下载失败，无效的声音！");
            return false;
        }
        // The limit check runs before any quality stamping or cache lookup, so a rejected add
        // leaves the argument untouched.
        OpenPlatform.getCurrentActivity();
        // 检查是否达到下载数量上限
        if (DownloadServiceImpl.this.checkTaskLimit(1)) {
            return false;
        }
        if (!video) {
            // The level is read through the routed service rather than this instance's field.
            // Video adds skip this step.
            final int trackQualityLevel = getRouteDownloadService().getTrackQualityLevel();
            track.setTrackQualityLevel(trackQualityLevel);
        }
        // Video adds search only tasks of file type 2 through queryVideoTask. Audio adds use
        // findCachedTrack.
        final BaseDownloadTask cachedVideoTask = video ? queryVideoTask(track) : null;
        final Track mapTrack = video
                ? (cachedVideoTask != null ? cachedVideoTask.getTrack() : null)
                : findCachedTrack(track);
        // When a cached Track exists, the new quality settings are copied onto it and it replaces
        // the argument. The task built below then shares the Track object already held by the
        // cached task.
        if (mapTrack != null) {
            if (video) {
                mapTrack.setVideoQualityLevel(track.getVideoQualityLevel());
                mapTrack.setDownloadVideoQualityLevel(track.getDownloadVideoQualityLevel());
                mapTrack.setVideoDownloadSize(track.getVideoDownloadSize());
            } else {
                mapTrack.setTrackQualityLevel(track.getTrackQualityLevel());
            }
            track = mapTrack;
        }
        // Only paid tracks are tied to the logged-in account; all others get uid 0.
        final long uid = track.isPaid()
                ? AccountManager.getUid() : 0;
        final BaseDownloadTask bdt = buildTask(track);
        bdt.setUid(uid);
        // The task is added with autoStart true before priorityTask or startTask is called on it.
        taskManager.addTask(bdt, true);
        if (NetworkUtil.canDownload(NetworkUtil.getDefaultState())) {

            final NetworkPrompt.Info info = new NetworkPrompt.Info();
            info.networkType = NetworkUtil.getDefaultState();
            if (priority) {
                taskManager.priorityTask(bdt);
            } else {
                startTask(bdt);
            }
        } else {
            if (priority) {
                taskManager.priorityTask(bdt);
            } else {
                startTask(bdt);
            }
        }
        return true;
    }

    private static IDownloadService getRouteDownloadService() {
        // Resolves whichever IDownloadService is registered with ServiceManager. That may be this
        // instance or another one, so quality levels read through it follow that service's state.
        return ServiceManager.getInstance().getService(IDownloadService.class);
    }

    @Override
    public synchronized void addTasksByTrackList(final List<Track> trackList) {
        // A null list is a no-op and no completion event is sent. This overload does no limit
        // check and stamps no uid.
        if (trackList == null) {
            return;
        }
        for (Track track : trackList) {
            final int trackQualityLevel = getRouteDownloadService().getTrackQualityLevel();
            track.setTrackQualityLevel(trackQualityLevel);
            final BaseDownloadTask bdt = buildTask(track);
            // Tracks with download status 4 are skipped and never added.
            if (track.getDownloadStatus() == 4) {
                continue;
            }
            // An auto-paused track has its flag cleared and its status reset to 0 unless it is 1.
            // It is then added and started at once. Any other track is added with status 2.
            if (track.isAutoPaused()) {
                track.setAutoPaused(false);
                if (track.getDownloadStatus() != 1) {
                    bdt.getTrack().setDownloadStatus(0);
                }
                taskManager.addTask(bdt, true);
                taskManager.startTask(track);
            } else {
                taskManager.addTask(bdt, true);
                track.setDownloadStatus(2);
            }
        }
        //通知添加完成
        dispatchDownloadEvent(5, null);
    }

    @Override
    public synchronized void addTasksByTrackList(
            final List<Track> tracks,
            final IDataCallBack callback) {
        // A null or empty list, or a batch over the limit, returns without calling the callback,
        // so callers must not wait on onSuccess in those cases.
        if (tracks == null || tracks.size() == 0) {
            return;
        }
        final boolean show = checkTaskLimit(tracks.size());
        if (show) {
            return;
        }
        List<BaseDownloadTask> taskList = new LinkedList<>();
        long uid;
        // The uid is decided from the first track only and applied to the whole batch. For
        // example, if the first of three tracks is free, all three get uid 0 and event 7 is
        // dispatched three times.
        if (tracks.get(0) != null && tracks.get(0).isPaid()) {
            uid = AccountManager.getUid();
        } else {
            uid = 0;
        }
        for (Track track : tracks) {
            if (track != null) {
                final int trackQualityLevel = getRouteDownloadService().getTrackQualityLevel();
                track.setTrackQualityLevel(trackQualityLevel);
            }
            // Null entries are skipped, but they still count toward the limit check above.
            if (track != null) {
                final BaseDownloadTask bdt = buildTask(track);
                if (uid == 0) {
                    dispatchDownloadEvent(7, bdt);
                }
                bdt.setUid(uid);
                taskList.add(bdt);
            }
        }
        // The whole batch is added in one call and then every task is resumed. onSuccess(null)
        // follows on both network branches.
        taskManager.addTasks(taskList);
        if (NetworkUtil.canDownload(NetworkUtil.getDefaultState())) {
            taskManager.resumeAllTask();
            if (callback != null) {
                callback.onSuccess(null);
            }
        } else {
            taskManager.resumeAllTask();
            if (callback != null) {
                callback.onSuccess(null);
            }
        }
    }

    private BaseDownloadTask buildTask(Track track) {
        BaseDownloadTask downloadTask;
        // Paid or anti-leech tracks get ChargeDownloadProvideFactory and all others get
        // FreeDownloadProvideFactory. The choice is fixed when the task is built.
        if (track.isPaid() || track.isAntiLeech()) {
            downloadTask = new DownloadTask(taskManager, track, new ChargeDownloadProvideFactory());
        } else {
            downloadTask = new DownloadTask(taskManager, track, new FreeDownloadProvideFactory());
        }
        return downloadTask;
    }

    @Override
    public void startTask(Track track) {
        taskManager.startTask(track);
    }

    @Override
    public void restartTask(Track track) {
        taskManager.restartTask(track);
    }

    @Override
    public synchronized void resumeTask(final Track track) {
        NetworkUtil.getDefaultState();
        // The resume runs inside a NetworkUtil.Callback passed to runCallback, which decides when
        // execute is called.
        NetworkUtil.runCallback(new NetworkUtil.Callback() {
            @Override
            public void execute() {
                taskManager.resumeTask(track);
            }
        });

    }

    @Override
    public synchronized void pauseTask(Track track) {
        taskManager.pauseTask(track);
    }

    @Override
    public synchronized void resumeAllTask() {
        // Same network-callback wrapping as resumeTask, here for every task.
        NetworkUtil.runCallback(new NetworkUtil.Callback() {
            @Override
            public void execute() {
                taskManager.resumeAllTask();
            }
        });
    }

    @Override
    public void resumeAllTask(final boolean isForce) {
        // Same wrapping, with isForce passed through. This overload is not synchronized.
        NetworkUtil.runCallback(new NetworkUtil.Callback() {
            @Override
            public void execute() {
                taskManager.resumeAllTask(isForce);
            }
        });
    }

    @Override
    public void pauseAllTask(boolean autoPause, boolean paused) {
        taskManager.pauseAllTask(autoPause, paused);
    }

    @Override
    public void pauseAllTaskWithUid(boolean autoPause, boolean paused, long uid) {
        taskManager.pauseAllTaskWithUid(autoPause, paused, uid);
    }

    @Override
    public void deleteTask(Track track) {
        taskManager.deleteTask(track);
    }

    @Override
    public void deleteDownloadedTasks(Track track) {
        taskManager.deleteDownloadedTasks(track);
    }

    @Override
    public void deleteDownloadedTasks(List<Track> tracks) {
        taskManager.deleteDownloadedTasks(tracks);
    }

    @Override
    public void deleteDownloadingTask(Track track) {
        taskManager.deleteDownloadingTask(track);
    }

    @Override
    public void deleteAllDownloadingTask(IDbDataCallBack<Integer> callBack) {
        taskManager.deleteAllDownloadingTask(callBack);
    }

    @Override
    public void deleteAllTask() {
        taskManager.deleteAllTask();
    }

    @Override
    public void deleteAllDownloadedTask() {
        taskManager.deleteAllDownloadedTask();
    }

    @Override
    public boolean isAddToDownload(Track track) {
        return taskManager.isAddToDownload(track);
    }

    @Override
    public boolean isDownloaded(Track track) {
        return taskManager.isDownloaded(track);
    }


    @Override
    public boolean isDownloadedAndFileExist(Track track) {
        return taskManager.isDownloadedAndFileExist(track);
    }


    @Override
    public List<BaseDownloadTask> getAllDownloadingTask() {
        return taskManager.getAllDownloadingTask();
    }


    @Override
    public List<BaseDownloadTask> getUnfinishedTasks() {
        return taskManager.getUnfinishedTasks();
    }


    @Override
    public List<BaseDownloadTask> getFinishedTasks() {

        return taskManager.getFinishedTasks();
    }


    @Override
    public List<DownloadedAlbum> getDownLoadedAlbumList() {
        return taskManager.getDownLoadedAlbumList();
    }


    @Override
    public List<Track> getSortedDownloadedTrack() {
        return taskManager.getSortedDownloadedTrack();
    }

    @Override
    public List<Track> getDownloadedTrackListInAlbum(long albumId) {
        return taskManager.getDownloadedTrackListInAlbum(albumId);
    }

    @Override
    public List<Track> getDownloadedTrackListInAlbumSorted(long albumId) {
        return taskManager.getDownloadedTrackListInAlbumSorted(albumId);
    }


    @Override
    public List<Track> getSortedDownloadedFreeTrack() {
        return taskManager.getSortedDownloadedFreeTrack();
    }


    @Override
    public void removeAllTrackListInAlbum(long albumId) {
        taskManager.removeAllTrackListInAlbum(albumId);
    }


    @Override
    public boolean hasUnFinishDownload() {
        return taskManager.hasUnFinishDownload();
    }


    @Override
    public String getDownloadSavePath(Track track) {
        return taskManager.getDownloadSavePath(track);
    }


    @Override
    public int getDownloadStatus(Track track) {
        return taskManager.getDownloadStatus(track);
    }


    @Override
    public void updateFavorState(long trackId, boolean favored, boolean favor) {
        taskManager.updateFavorState(trackId, favored, favor);
    }


    @Override
    public void priorityTask(Track track) {
        taskManager.priorityTask(track);
    }


    @Override
    public void resetDownloadSavePath(Track track) {
        taskManager.resetDownloadSavePath(track);
    }


    @Override
    public long getDownloadedFileSize() {
        return taskManager.getDownloadedFileSize();
    }


    @Override
    public void destroy() {
        // The flag is cleared first so a later initData can rebuild. Download callbacks and
        // data-change listeners are cleared, but taskCallbacks stay registered.
        initialized.set(false);
        taskManager.destroy();
        downloadCallbacks.clear();
        dataChangedListeners.clear();
    }

    @Override
    public void changeDownloadDataByUserId(long uid) {

    }

    @Override
    public void dispatchDataChangeEvent(boolean ready) {
        // Listeners are called synchronously on the caller's thread, unlike download events, which
        // go through the executor.
        for (OnDataChangedListener listener : dataChangedListeners) {
            listener.onReady(ready);
        }
    }


    @Override
    public void notifyContentObserver() {

    }

    @Override
    public void dispatchDownloadEvent(int event, BaseDownloadTask task) {
        // With a null task, IDownloadCallback listeners get a null track and IDownloadTaskCallback
        // listeners get a null task.
        Track track = null;
        if (task != null) {
            track = task.getTrack();
        }
        for (IDownloadCallback listener : downloadCallbacks) {
            ExecutorDelivery ed = eventDispatcher;
            // One runnable per listener, created as an inner instance of the dispatcher and run on
            // its executor, so listeners are not called on the dispatching thread.
            ExecutorDelivery.SwitchToMainThreadRunnable r =
                    ed.new SwitchToMainThreadRunnable(listener, track, event);
            ed.executor.execute(r);
        }
        for (IDownloadTaskCallback callback : taskCallbacks) {
            ExecutorDelivery ed = eventDispatcher;
            ExecutorDelivery.DownloadTaskCallbackRunnable
                    r = ed.new DownloadTaskCallbackRunnable(callback, task, event);
            ed.executor.execute(r);
        }
        // Image cleanup runs synchronously and compares against the live task list. When the task
        // is null, the track is null and the check returns at once.
        if (event == 8) {
            //删除了某条声音，执行检查删除无用图片操作
            checkUnUseImgAtRemoveOneTrack(track, taskManager.allTasks);
        }
    }

    @Override
    public void showErrorTips(DownLoadTipsMsg msg) {
        // Only logs, at error level for error messages and at warn level otherwise. A null message
        // or one that does not ask for tips is dropped.
        if (msg != null && msg.isShowTips()) {
            if (msg.isErrorMsg()) {
                LogUtil.error(msg.getMsg());
            } else {
                LogUtil.warn(msg.getMsg());
            }
        }
    }

    private boolean checkTaskLimit(int taskNum) {
        // VIP accounts are never limited. Other accounts are capped at 10 tasks in total.
        if (AccountManager.isVip()) {
            return false;
        }
        List<BaseDownloadTask> tasks = getTasks();
        if (tasks != null) {
            // Counts every task in getTasks. For example, with 8 tasks, adding 3 gives 11 > 10 and
            // is refused, while adding 2 gives 10 and is allowed.
            if (tasks.size() + taskNum > 10) {
                return true;
            }
            return false;
        } else {
            // A null task list counts as empty, so only batches over 10 are refused.
            if (taskNum > 10) {
                return true;
            } else {
                return false;
            }
        }
    }

    /**
     * 移除删除列表里面没有用了得图片
     */
    @Override
    public void checkUnUseImgAtRemoveList(List<BaseDownloadTask> removedList,
                                                 List<BaseDownloadTask> allList) {
        if (removedList == null || removedList.isEmpty()) {
            return;
        }
        // 遍历所有删除的声音
        for (BaseDownloadTask removedTask : removedList) {
            // Null entries are skipped. Each other track is checked on its own against the same
            // allList.
            if (removedTask == null) {
                continue;
            }
            checkUnUseImgAtRemoveOneTrack(removedTask.getTrack(), allList);
        }
    }

    private void restoreTasksFromDb(
            final long uid,
            final boolean autoStart,
            final boolean addToDbList,
            final boolean dataChangeEvent) {
        // The flag is raised before the asynchronous query starts, so isFetchDataBase reports true
        // until onResult runs.
        fetchDataBase = true;
        TrackDbUtils.findAllTracksAsync(new IDbDataCallBack<List<Track>>() {
            @Override
            public void onResult(List<Track> list) {
                // An empty or null result still dispatches event 5 and, when asked, onReady.
                if (list == null || list.size() == 0) {
                    fetchDataBase = false;
                    dispatchDownloadEvent(5, null);
                    if (dataChangeEvent) {
                        dispatchDataChangeEvent(true);
                    }
                    return;
                }
                for (Track track : list) {
                    // Read once here, because the audio branch may clear the flag before the video
                    // branch reads it.
                    final boolean autoPaused = track.isAutoPaused();

                    // A track can yield up to two tasks: an audio task when downloadStatus is not
                    // -2, and a video task when videoDownloadStatus is not -2.
                    if (track.getDownloadStatus() != -2) {
                        final BaseDownloadTask bdt = buildTask(track);
                        bdt.setUid(uid);
                        // Status 4 goes to addDownloadedTask. Anything else is added with
                        // autoStart false and started here only when needed.
                        if (track.getDownloadStatus() == 4) {
                            taskManager.addDownloadedTask(bdt);
                        } else {

                            // Only when autoStart is requested and the track was auto-paused: the
                            // task is marked running, its status is reset to 0 unless it is 1, and
                            // startTask is called explicitly. Other tasks are parked with status
                            // 2.
                            if (autoStart && autoPaused) {
                                bdt.setRunning(true);
                                if (track.getDownloadStatus() != 1) {
                                    bdt.getTrack().setDownloadStatus(0);
                                }
                                track.setAutoPaused(false);
                                taskManager.addTask(bdt, false);
                                startTask(track);
                            } else {
                                taskManager.addTask(bdt, false);
                                track.setDownloadStatus(2);
                            }
                        }
                    }
                    if (track.getVideoDownloadStatus() != -2) {
                        // The same Track is flagged as video before the second task is built, so
                        // buildTask and the manager see it as a video task.
                        track.setVideo(true);
                        final BaseDownloadTask bdt = buildTask(track);
                        bdt.setUid(uid);
                        if (track.getVideoDownloadStatus() == 4) {
                            taskManager.addDownloadedTask(bdt);
                        } else {

                            if (autoStart && autoPaused) {
                                bdt.setRunning(true);
                                if (track.getVideoDownloadStatus() != 1) {
                                    bdt.getTrack().setVideoDownloadStatus(0);
                                }
                                track.setAutoPaused(false);
                                taskManager.addTask(bdt, false);
                                startTask(track);
                            } else {
                                taskManager.addTask(bdt, false);
                                track.setVideoDownloadStatus(2);
                            }
                        }
                    }
                }
                // Cleared before the events, so listeners reacting to event 5 see fetchDataBase as
                // false.
                fetchDataBase = false;
                //通知添加完成
                dispatchDownloadEvent(5, null);
                if (dataChangeEvent) {
                    for (OnDataChangedListener listener : dataChangedListeners) {
                        listener.onReady(true);
                    }
                }
            }
        }, uid, addToDbList);
    }

    /**
     * 当删除一个声音的时候检查是否有无用的图片
     *
     * @param track   被删除的声音
     * @param allList 没有被删除之前的所有声音列表
     */
    @Override
    public void checkUnUseImgAtRemoveOneTrack(Track track, List<BaseDownloadTask> allList) {
        if (track == null) {
            return;
        }
        // Each flag starts true and is cleared once any task in allList uses the same non-empty
        // URL. An empty URL never clears its flag.
        boolean needDelCoverSmall = true;
        boolean needDelCoverLarge = true;
        boolean needDelAlbumCoverSmall = true;

        // 遍历所有声音
        for (BaseDownloadTask task : allList) {
            if (task == null) {
                continue;
            }
            Track iterTrack = task.getTrack();
            if (iterTrack == null) {
                continue;
            }
            if (needDelCoverSmall) {
                // 标记小封面是否在别的声音在使用
                if (!TextUtils.isEmpty(track.getCoverUrlSmall())) {
                    // For example, if the removed track's small cover equals another listed
                    // track's small cover, that image stays cached, while a large cover that no
                    // other track shares is deleted.
                    if (track.getCoverUrlSmall().equals(iterTrack.getCoverUrlSmall())) {
                        needDelCoverSmall = false;
                    }
                }
            }
            if (needDelCoverLarge) {
                // 标记大封面是否在别的声音在使用
                if (!TextUtils.isEmpty(track.getCoverUrlLarge())) {
                    if (track.getCoverUrlLarge().equals(iterTrack.getCoverUrlLarge())) {
                        needDelCoverLarge = false;
                    }
                }
            }
            if (needDelAlbumCoverSmall) {
                // 标记专辑封面（小）在别的声音在使用
                if (track.getAlbum() != null && !TextUtils.isEmpty(track.getAlbum()
                        .getCoverUrlSmall())) {
                    // The album cover is compared only when both tracks have an album, so a listed
                    // track without an album never protects it.
                    if (iterTrack.getAlbum() != null) {
                        if (track.getAlbum().getCoverUrlSmall()
                                .equals(iterTrack.getAlbum().getCoverUrlSmall())) {
                            needDelAlbumCoverSmall = false;
                        }
                    }
                }
            }
        }
        ImageManager.getInstance(OpenPlatform.getApplication());
        if (needDelCoverSmall) {
            ImageManager.deleteCache(track.getCoverUrlSmall());
        }
        if (needDelCoverLarge) {
            ImageManager.deleteCache(track.getCoverUrlLarge());
        }
        // The album cover is deleted only when the removed track has an album, so getAlbum is not
        // called on null.
        if (needDelAlbumCoverSmall && track.getAlbum() != null) {
            ImageManager.deleteCache(track.getAlbum().getCoverUrlSmall());
        }
    }

    @Override
    public void checkUnUseImgAtRemoveAlbumOrRemoveAll(List<BaseDownloadTask> removedList) {
        if (removedList == null || removedList.isEmpty()) {
            return;
        }
        ImageManager.getInstance(OpenPlatform.getApplication());
        for (BaseDownloadTask task : removedList) {
            if (task == null) {
                continue;
            }
            Track track = task.getTrack();
            if (track == null) {
                continue;
            }
            // 删除该声音的声音封面
            ImageManager.deleteCache(track.getCoverUrlSmall());
            ImageManager.deleteCache(track.getCoverUrlLarge());
            // 删除该声音的专辑封面
            if (track.getAlbum() != null) {
                ImageManager.deleteCache(track.getAlbum().getCoverUrlSmall());
            }
        }
    }

    /**
     * 获取下载声音质量
     */
    @Override
    public int getTrackQualityLevel() {
        return this.trackQualityLevel;
    }

    /**
     * 设置下载声音质量
     */
    @Override
    public void setTrackQualityLevel(int quality) {
        // Saved under the same key that init reads, so the level survives a restart.
        this.trackQualityLevel = quality;
        SharedPreferencesUtil.getInstance(this.context).saveInt(
                "track_quality_level", trackQualityLevel);
    }

    /**
     * 是否被激活下载声音质量功能
     */
    @Override
    public boolean isTrackQualitySettingActive() {
        return this.trackQualitySettingActive;
    }

    /**
     * 激活下载声音质量功能，只能激活一次
     */
    @Override
    public void activeTrackQualitySetting() {
        // No method here sets the flag back to false. Once activated and saved, it stays true
        // across restarts.
        if (trackQualitySettingActive) {
            return;
        }
        this.trackQualitySettingActive = true;
        SharedPreferencesUtil.getInstance(this.context).saveBoolean(
                "is_track_quality_setting_active", trackQualitySettingActive);
    }

    @Override
    public boolean addVideoTask(Track track) {
        // Goes through the same limit check and uid stamping as audio. Audio quality stamping is
        // skipped, and an existing video task for the same dataId is reused.
        return addTrackTask(track, false, true);
    }

    @Override
    public void deleteDownloadTask(BaseDownloadTask task) {
        this.taskManager.deleteDownloadTask(task);
    }

    @Override
    public void pauseTask(BaseDownloadTask task) {
        this.taskManager.pauseTask(task);
    }

    @Override
    public void resumeTask(BaseDownloadTask task) {
        this.taskManager.resumeTask(task);
    }

    @Override
    public void priorityTask(BaseDownloadTask task) {
        this.taskManager.priorityTask(task);
    }

    @Override
    public void startTask(BaseDownloadTask task) {
        this.taskManager.startTask(task);
    }

    @Override
    public List<BaseDownloadTask> getFinishedTasksByFileType(int fileType) {
        return this.taskManager.getFinishedTasksByFileType(fileType);
    }

    @Override
    public boolean isVideoDownloaded(Track track) {
        if (track == null) {
            return false;
        }
        // 文件类型 2 为视频
        for (BaseDownloadTask task : this.taskManager.getFinishedTasksByFileType(2)) {
            if (task.getTrack().getDataId() == track.getDataId()) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean isVideoDownloading(Track track) {
        if (track == null) {
            return false;
        }
        // Scans the whole task list for a type-2 task with this dataId, without checking its
        // status.
        for (BaseDownloadTask task : this.taskManager.allTasks) {
            if (task.getDownloadFileType() == 2 &&
                    task.getTrack().getDataId() == track.getDataId()) {
                return true;
            }
        }
        return false;
    }

    @Override
    public BaseDownloadTask queryVideoTask(Track track) {
        if (track == null) {
            return null;
        }
        return queryVideoTaskByTrackId(track.getDataId());
    }

    @Override
    public BaseDownloadTask queryVideoTaskByTrackId(long trackId) {
        // Returns the first matching type-2 task in list order, or null when none matches.
        for (BaseDownloadTask task : this.taskManager.allTasks) {
            if (task.getDownloadFileType() == 2 &&
                    task.getTrack().getDataId() == trackId) {
                return task;
            }
        }
        return null;
    }

    @Override
    public List<BaseDownloadTask> getTasks() {
        // Returns the manager's own list, not a copy, so changes made through it affect the
        // manager directly.
        return taskManager.allTasks;
    }

    @Override
    public List<Track> getAllDownloadedTracksInAlbum(long albumId) {
        List<Track> list = new ArrayList<>();
        for (BaseDownloadTask task : getFinishedTasks()) {
            // Keeps finished tasks whose album id matches, in getFinishedTasks order. A Track
            // already in the result, as judged by contains, is skipped.
            if (task != null && task.getTrack() != null && task.getTrack().getAlbum() != null
                    && task.getTrack().getAlbum().getAlbumId() == albumId
                    && !list.contains(task.getTrack())) {
                list.add(task.getTrack());
            }
        }
        return list;
    }

    @Override
    public String getNoContentTargetPageUrl() {

        // Reads a configuration string from the toc group, and returns null when the
        // download_video key is absent.
        return ConfigureCenter.getInstance().getString("toc",
                "download_video", null);
    }

}
