/*
 * Extends the download task manager, user-state and route-service contracts with what a download
 * service instance must supply. This includes its SQLite database and Context, a flag for whether
 * records were already read from the database, and event dispatch for tasks and data readiness. It
 * also covers cover-image cleanup when tasks are removed, switching data per user id, download
 * quality settings, and video tasks kept beside audio tracks. Callbacks and listeners are attached
 * through paired register and unregister methods, and the unRegisterAll variants clear them in one
 * call.
 */
package com.ximalaya.ting.android.downloadservice.base;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.ximalaya.ting.android.opensdk.datatrasfer.IDataCallBack;
import com.ximalaya.ting.android.opensdk.model.track.Track;
import com.ximalaya.ting.android.routeservice.base.IService;

import java.util.List;

public interface IDownloadService extends IDownloadTaskManager, IUserStateChanged, IService {

    /** 返回数据库对象 */
    SQLiteDatabase getDatabase();

    /** 返回context */
    Context getContext();

    /** 是否已从数据库获取数据 */
    boolean isFetchDataBase();

    void setFetchDataBase(boolean bool);

    /** 初始化数据 */
    void initData();

    /** 从缓存中查找某个Track */
    Track queryTrackFromCacheById(long trackId);

    /** 显示下载提示 */
    void showErrorTips(DownLoadTipsMsg errorTip);

    /**
     * eventType is a plain int whose values are defined outside this interface; the affected task
     * travels with it.
     */
    void dispatchDownloadEvent(int eventType, BaseDownloadTask task);

    /**
     * Carries a single boolean, matching the one argument of OnDataChangedListener.onReady.
     */
    void dispatchDataChangeEvent(boolean isReady);

    /** 检查未使用的图片信息 */
    void checkUnUseImgAtRemoveOneTrack(Track track, List<BaseDownloadTask> unfinishedTasks);

    /** 检查未使用的图片信息 */
    void checkUnUseImgAtRemoveAlbumOrRemoveAll(List<BaseDownloadTask> unfinishedTasks);

    /** 检查未使用的图片信息 */
    void checkUnUseImgAtRemoveList(List<BaseDownloadTask> unfinishedTasks, List<BaseDownloadTask> finishedTasks);

    /** 根据用户id切换下载数据 */
    void changeDownloadDataByUserId(long uid);

    /**
     * Takes no arguments, so it carries no detail about which data changed.
     */
    void notifyContentObserver();

    /** 清除所有的回调 */
    void unRegisterAllCallback();

    /** 注册下载相关的回调 */
    void registerDownloadCallback(IDownloadCallback callback);

    /** 注销下载相关的回调 */
    void unRegisterDownloadCallback(IDownloadCallback callback);

    /** 注册下载状态相关回调 */
    void registerDownloadCallback(IDownloadTaskCallback iDownloadTaskCallback);

    /** 注销下载状态相关回调 */
    void unRegisterDownloadCallback(IDownloadTaskCallback iDownloadTaskCallback);

    /** 注册数据改变回调 */
    void registerDataChangeListener(OnDataChangedListener onDataChangedListener);

    /** 注销数据改变回调 */
    void unRegisterDataChangeListener(OnDataChangedListener onDataChangedListener);

    /**
     * 清除所有数据改变回调
     */
    void unRegisterAllDataChangeListener();

    /**
     * 数据改变相关的回调
     */
    interface OnDataChangedListener {
        /**
         * hasSucceededData separates a ready signal that comes with loaded data from one that does
         * not.
         */
        void onReady(boolean hasSucceededData);
    }

    /**
     * Batch form of addTask; this overload reports through the IDataCallBack, while the one below
     * gives the caller no callback.
     */
    void addTasksByTrackList(List<Track> trackList, IDataCallBack callBack);

    void addTasksByTrackList(List<Track> trackList);

    /** 获取专辑内所有已下载的声音 */
    List<Track> getAllDownloadedTracksInAlbum(long albumId);

    /**
     * 激活声音音质设置
     */
    void activeTrackQualitySetting();

    /**
     * 设置下载音质
     */
    void setTrackQualityLevel(final int level);

    /**
     * 音质设置是否已激活
     */
    boolean isTrackQualitySettingActive();

    /**
     * Counterpart of setTrackQualityLevel; both express the level as a plain int.
     */
    int getTrackQualityLevel();

    /**
     * 添加视频下载任务
     *
     * @param track 声音模型
     * @return 是否成功
     */
    boolean addVideoTask(Track track);

    /**
     * Video state is queried apart from the audio-track checks, so a track's audio and its video
     * task each have their own status.
     */
    boolean isVideoDownloaded(Track track);

    /**
     * 视频是否正在下载
     */
    boolean isVideoDownloading(Track track);

    /**
     * 查询声音对应的视频task
     */
    BaseDownloadTask queryVideoTask(Track track);

    /**
     * 根据trackId获取视频task
     *
     * @param trackId 声音Id
     */
    BaseDownloadTask queryVideoTaskByTrackId(long trackId);

    /** 添加下载的声音 */
    boolean addTask(Track track);

    /**
     * The one-argument addTask leaves the start behaviour unstated; this overload makes it
     * explicit through autoStart.
     */
    boolean addTask(Track track, boolean autoStart);

    String getNoContentTargetPageUrl();
}
