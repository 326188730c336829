/*
 * Declares the download operations that callers use on tracks and albums. These cover listing
 * downloaded albums and tracks (per album, sorted, or free only), reading finished, unfinished and
 * running task lists and per-track status, moving a track ahead in the queue, pausing and
 * resuming, and deleting at track, list, album or whole-store scope. It also covers updating
 * favour state and releasing resources through destroy.
 */
package com.ximalaya.ting.android.downloadservice.base;

import com.ximalaya.ting.android.downloadservice.DownloadedAlbum;
import com.ximalaya.ting.android.opensdk.model.track.Track;
import com.ximalaya.ting.android.opensdk.util.IDbDataCallBack;

import java.util.List;

/**
 * Several single-track controls are marked deprecated alongside list-based or all-task variants;
 * implementers must still provide every method, deprecated or not.
 */
public interface IDownload {
    /** 得到下载到本地的专辑列表 */
    List<DownloadedAlbum> getDownLoadedAlbumList();

    /** 获取专辑内已经下载的声音列表，已排序 */
    List<Track> getDownloadedTrackListInAlbumSorted(long albumId);

    /** 获取专辑内已经下载的声音列表 */
    List<Track> getDownloadedTrackListInAlbum(long albumId);

    /** 得到已经排序好的声音列表 */
    List<Track> getSortedDownloadedTrack();

    /** 得到已经排序好的免费声音列表 */
    List<Track> getSortedDownloadedFreeTrack();

    /**
     * Takes the same Track argument as isDownloaded; the two are declared separately, so an
     * implementation may give them different results for the same track.
     */
    boolean isDownloadedAndFileExist(Track track);

    /**
     * Takes the same two boolean flags b and b1 as pauseAllTask, plus the uid whose tasks the call
     * targets.
     */
    void pauseAllTaskWithUid(boolean b, boolean b1, long uid);

    /** 获取未完成的下载任务 */
    List<BaseDownloadTask> getUnfinishedTasks();

    /** 获取已完成的下载任务 */
    List<BaseDownloadTask> getFinishedTasks();

    /** 是否存在未完成的下载任务 */
    boolean hasUnFinishDownload();

    /** 获取下载文件的存储路径 */
    String getDownloadSavePath(Track track);

    /** 重置下载路径 */
    void resetDownloadSavePath(Track track);

    /** 得到全部正在下载的任务 */
    List<BaseDownloadTask> getAllDownloadingTask();

    /** 是否已下载声音 */
    boolean isDownloaded(Track track);

    /** 是否已添加到任务队列内 */
    boolean isAddToDownload(Track track);

    /** 优先下载某个声音 */
    void priorityTask(Track track);

    /** 暂停所有任务 */
    void pauseAllTask(boolean b, boolean b1);

    /** 暂停某个下载任务 */
    @Deprecated
    void pauseTask(Track track);

    /** 开始某个下载任务 */
    @Deprecated
    void startTask(Track track);

    /** 恢复下载某个任务 */
    @Deprecated
    void resumeTask(Track track);

    /** 重启下载某个任务 */
    @Deprecated
    void restartTask(Track track);

    /** 删除下载好的声音 */
    void deleteDownloadedTasks(List<Track> trackList);

    /** 删除下载好的声音 */
    @Deprecated
    void deleteDownloadedTasks(Track track);

    /** 删除某个下载好的或者尚未完成下载的任务 */
    @Deprecated
    void deleteTask(Track track);

    /** 删除所有下载任务 */
    void deleteAllTask();

    /** 删除所有在下载列表里的任务 */
    void deleteAllDownloadingTask(IDbDataCallBack<Integer> iDbDataCallBack);

    /** 删除所有已下载的任务 */
    void deleteAllDownloadedTask();

    /** 删除某个尚未下载完成的任务 */
    void deleteDownloadingTask(Track track);

    /**
     * Takes only an album id, so it works on the album's tracks as a group instead of on a list
     * supplied by the caller.
     */
    void removeAllTrackListInAlbum(long albumId);

    /** 得到已下载文件的大小 */
    long getDownloadedFileSize();

    /** 得到下载状态 */
    int getDownloadStatus(Track track);

    /**
     * 更新喜欢状态
     */
    void updateFavorState(long uid, boolean favor, boolean needNotify);

    /**
     * 恢复所有的下载任务
     */
    void resumeAllTask();

    /**
     * 恢复所有的下载任务
     */
    void resumeAllTask(boolean isInternalCall);

    /**
     * 销毁资源
     */
    void destroy();
}
