/*
 * Extends IDownload with task control. Tasks enter through addTask, addTasks or addDownloadedTask;
 * start, pause, resume, priority and delete then change their state. One task at a time fills the
 * current executing task slot.
 */
package com.ximalaya.ting.android.downloadservice.base;

import com.ximalaya.ting.android.opensdk.model.track.Track;

import java.util.List;

/**
 * Keeps the download tasks: adds them, runs them one by one and changes their state.
 */
public interface IDownloadTaskManager extends IDownload {

    IDownloadService getDownloadService();

    void setCurrentExecutingTask(BaseDownloadTask task);

    BaseDownloadTask getCurrentExecutingTask();

    /**
     * autoStart is passed through with the task when it is added.
     */
    void addTask(BaseDownloadTask task, boolean autoStart);

    void addDownloadedTask(BaseDownloadTask task);

    void addTasks(List<BaseDownloadTask> tasks);

    void startTask(BaseDownloadTask task);

    void pauseTask(BaseDownloadTask task);

    void resumeTask(BaseDownloadTask task);

    void priorityTask(BaseDownloadTask task);

    void deleteDownloadTask(BaseDownloadTask task);

    BaseDownloadTask queryTaskFromCacheById(long trackId);

    /**
     * fileType uses the codes of BaseDownloadTask: 1 audio, 2 video.
     */
    List<BaseDownloadTask> getFinishedTasksByFileType(int fileType);

    List<BaseDownloadTask> getTasks();
}
