/*
 * Records playback events into a local database and answers queries on that history. Each
 * operation runs as a message, in order, on the handler's looper thread. Message 6 opens the
 * database and must be handled before the others, because the DAO fields and dataManager stay null
 * until then. Play events (message 3) create or update today's LogModel rows, album progress rows
 * and the daily PlayStatisticsModel row, then may trigger a log sync. Remote logs (message 16) are
 * merged and used to rebuild statistics and album progress, and query tasks arrive as Reportable
 * objects that receive their result through bind.
 */
package com.ximalaya.android.sleeping.statistics;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.ximalaya.android.sleeping.statistics.common.LogType;
import com.ximalaya.android.sleeping.statistics.common.PlayState;
import com.ximalaya.android.sleeping.statistics.adapter.AlbumScheduleGrouper;
import com.ximalaya.android.sleeping.statistics.adapter.Reportable;
import com.ximalaya.android.sleeping.statistics.adapter.SyncLogModelManager;
import com.ximalaya.android.sleeping.statistics.data.dao.AlbumScheduleModelDao;
import com.ximalaya.android.sleeping.statistics.data.dao.DaoMaster;
import com.ximalaya.android.sleeping.statistics.data.dao.DaoSession;
import com.ximalaya.android.sleeping.statistics.data.dao.DevOpenHelper;
import com.ximalaya.android.sleeping.statistics.data.dao.LogModelDao;
import com.ximalaya.android.sleeping.statistics.data.dao.PlayStatisticsModelDao;
import com.ximalaya.android.sleeping.statistics.data.dao.StatisticsDaoHelper;
import com.ximalaya.android.sleeping.statistics.data.dao.SyncPointModelDao;
import com.ximalaya.android.sleeping.statistics.data.model.AlbumScheduleModel;
import com.ximalaya.android.sleeping.statistics.data.model.LogModel;
import com.ximalaya.android.sleeping.statistics.data.model.PlayStatisticsModel;
import com.ximalaya.android.sleeping.statistics.data.model.SyncPointModel;
import com.ximalaya.ting.android.openplatform.OpenPlatform;
import com.ximalaya.ting.android.openplatform.jssdk.actions.app.PlayDurationAction;
import com.ximalaya.ting.android.openplatform.manager.account.AccountManager;
import com.ximalaya.ting.android.opensdk.model.PlayableModel;
import com.ximalaya.ting.android.opensdk.model.track.Track;
import com.ximalaya.ting.android.opensdk.player.simplePlayer.mixplay.MixTrack;
import com.ximalaya.ting.android.opensdk.util.SharedPreferencesUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Dispatches on msg.what: codes 2 and 3 are handled before the switch, and any code not listed
 * there or in the switch is ignored.
 */
public class HistoryEventHandler extends Handler {

    /**
     * The four DAOs are assigned together by message 6, and isDbAvailable treats the database as
     * open only when all of them are non-null.
     */
    private LogModelDao logModelDao;
    private AlbumScheduleModelDao albumScheduleModelDao;
    private PlayStatisticsModelDao playStatisticsModelDao;
    private SyncPointModelDao syncPointModelDao;

    private SharedPreferencesUtil preferences;
    /**
     * Assigned only by message 6, right after the DAOs; the duration provider below reads it
     * whenever it is called.
     */
    StatisticsDaoHelper dataManager;

    {
        preferences = new SharedPreferencesUtil(OpenPlatform.getApplication(), "play_history");
        // Registers a provider that sums playDuration over today's logs, the same sum that
        // replyTotalPlayDuration returns for message 8. It reads dataManager at call time, so
        // message 6 must have been handled first.
        PlayDurationAction.setProvider(new PlayDurationAction.PlayDurationProvider() {
            @Override
            public final int getDuration() {
                int totalDuration = 0;
                List<LogModel> logModels = dataManager.queryTodayLogs();
                // A null or empty list of today's logs gives 0.
                if (logModels != null && !logModels.isEmpty()) {
                    for (LogModel model : logModels) {
                        totalDuration += model.getPlayDuration();
                    }
                }
                return totalDuration;
            }
        });
    }

    public HistoryEventHandler(Looper looper) {
        super(looper);

    }

    @Override
    public void handleMessage(Message msg) {
        // Message 2 does nothing unless the DAOs are open and the user is logged in. In that case
        // it refreshes today's statistics and then starts a log sync with the pull flag set.
        if (msg.what == 2) {
            if (!isDbAvailable()) {
                Log.w("HistoryEventHandler", "handleQuery: HistoryDb is not Available");
                return;
            }
            if (AccountManager.isLoggedIn()) {
                saveTodayStatistic();
                SyncLogModelManager.getInstance().syncLogsWithPull(true);
            }
            return;
        }

        // Message 3 carries a Bundle with the keys type, state and playableModel; any other obj is
        // ignored. The type selects the single-track, mix or album branch, and state is converted
        // with PlayState.valueOf.
        if (msg.what == 3) {
            if (msg.obj instanceof Bundle) {
                Bundle bundle = (Bundle) msg.obj;
                if (!isDbAvailable()) {
                    Log.w("HistoryEventHandler", "handleQuery: HistoryDb is not Available");
                    return;
                }
                int type = bundle.getInt("type");
                int state = bundle.getInt("state");
                // Single-track logs are looked up by the track's data id and the type: a miss
                // creates the row, a hit updates it.
                if (LogType.isSingle(type)) {
                    PlayableModel playableModel = bundle.getParcelable("playableModel");
                    PlayState playState = PlayState.valueOf(state);
                    if (playableModel instanceof Track) {
                        long contentId = playableModel.getDataId();
                        // Ids of zero or below are skipped, so nothing is written and no statistic
                        // is saved.
                        if (contentId > 0) {
                            LogModel model = dataManager.queryTodayLog(contentId, type);
                            if (model == null) {
                                // A new row gets start, end and record time all set to now, and
                                // getCurPlayPos divided by 1000 as its progress.
                                model = new LogModel();
                                if (playableModel instanceof Track) {
                                    model.setType(type);
                                    model.setCategory(((Track) playableModel).getCategoryId());
                                    model.setContentId(playableModel.getDataId());
                                    model.setTrackProgress(((Track) playableModel).getCurPlayPos() / 1000);
                                    model.setTrackLength(((Track) playableModel).getDuration());
                                    model.setStartTime(System.currentTimeMillis());
                                    model.setEndTime(System.currentTimeMillis());
                                    model.setRecordTime(System.currentTimeMillis());
                                    model.setStatus(playState.value);
                                    model.setUserId(AccountManager.getUserId());
                                    model.setDeleteHistory(((Track) playableModel).getDeleteHistory());
                                }
                                logModelDao.insert(model);
                                Log.i("HistoryEventHandler", "recordSingleTrackIfNeed: mLogModelDao.insert(model), " + model);
                            } else {
                                long currentTimeMillis = System.currentTimeMillis();
                                // playDuration is read before the state branch, so PLAYING and
                                // STOP add to the stored total instead of replacing it.
                                int playDuration = model.getPlayDuration();
                                if (playableModel instanceof Track) {
                                    model.setDeleteHistory(((Track) playableModel).getDeleteHistory());
                                }
                                // START restarts the timing window; startTime is what a later STOP
                                // measures from, so resuming after a STOP begins a new interval.
                                if (playState == PlayState.START) {
                                    model.setStatus(playState.value);
                                    model.setStartTime(currentTimeMillis);
                                    model.setEndTime(currentTimeMillis);
                                    model.setTrackProgress(((Track) playableModel).getCurPlayPos() / 1000);
                                } else if (playState == PlayState.PLAYING) {
                                    model.setStatus(playState.value);
                                    model.setEndTime(currentTimeMillis);
                                    playDuration += 1 * 60;
                                    model.setPlayDuration(playDuration);
                                    model.setTrackProgress(((Track) playableModel).getCurPlayPos() / 1000);
                                } else if (playState == PlayState.STOP) {
                                    // The status check makes STOP count only once; a second STOP
                                    // with no START in between changes nothing here, but the row
                                    // is still written by update.
                                    if (model.getStatus() != PlayState.STOP.value) {
                                        model.setStatus(playState.value);
                                        model.setEndTime(currentTimeMillis);
                                        // PLAYING counts whole minutes; add the seconds left over since the start
                                        int interval = (int) (currentTimeMillis - model.getStartTime()) / 1000 % 60;
                                        // Example: START at t, PLAYING at t+60s and t+120s, then
                                        // STOP at t+150s gives 60+60+30 = 150, since 150000 ms /
                                        // 1000 = 150 and 150 % 60 = 30. The int cast applies to
                                        // the millisecond difference before the division.
                                        playDuration += interval;
                                        model.setPlayDuration(playDuration);
                                        if (playableModel instanceof Track) {
                                            int trackProgress = ((Track) playableModel).getCurPlayPos() / 1000;
                                            model.setTrackProgress(trackProgress);
                                        }
                                    }
                                }
                                // The row is written even when the state matched none of the
                                // branches, which still refreshes deleteHistory.
                                logModelDao.update(model);
                                Log.i("HistoryEventHandler", "recordSingleTrackIfNeed: mLogModelDao.update " + model);
                            }
                            // Today's statistic is recomputed after every accepted single-track
                            // event, whether it inserted or updated.
                            saveTodayStatistic();
                        }
                    }
                } else if (LogType.isMix(type)) {
                    MixTrack mixTrack = bundle.getParcelable("playableModel");
                    PlayState playState = PlayState.valueOf(state);
                    if (mixTrack != null) {
                        long contentId = mixTrack.getAlbumId();
                        if (contentId > 0) {
                            LogModel model = dataManager.queryTodayLog(contentId, type);
                            if (model == null) {
                                model = new LogModel();
                                model.setType(type);
                                model.setCategory(mixTrack.getCategoryId());
                                model.setContentId(mixTrack.getAlbumId());
                                model.setPlayIds(IdListUtil.joinIds(mixTrack.getTrackIds()));
                                model.setStartTime(System.currentTimeMillis());
                                model.setEndTime(System.currentTimeMillis());
                                model.setRecordTime(System.currentTimeMillis());
                                model.setStatus(playState.value);
                                model.setUserId(AccountManager.getUserId());
                                logModelDao.insert(model);
                                Log.i("HistoryEventHandler", "recordMixTrackIfNeed: mLogModelDao.insert(model), " + model);
                            } else {
                                long currentTimeMillis = System.currentTimeMillis();
                                if (mixTrack != null) {
                                    // playIds is replaced on every update, so it follows the mix's
                                    // current track list.
                                    model.setPlayIds(IdListUtil.joinIds(mixTrack.getTrackIds()));
                                }
                                int playDuration = model.getPlayDuration();
                                if (playState == PlayState.START) {
                                    model.setEndTime(currentTimeMillis);
                                    model.setStartTime(currentTimeMillis);
                                    model.setStatus(playState.value);
                                } else if (playState == PlayState.UPDATEINFO) {

                                } else if (playState == PlayState.PLAYING) {
                                    model.setEndTime(currentTimeMillis);
                                    model.setStatus(playState.value);
                                    playDuration += 1 * 60;
                                    model.setPlayDuration(playDuration);
                                } else if (playState == PlayState.STOP) {
                                    // Same once-only STOP rule and modulo-60 remainder as in the
                                    // single-track branch.
                                    if (model.getStatus() != PlayState.STOP.value) {
                                        int interval = (int) (currentTimeMillis - model.getStartTime()) / 1000 % 60;
                                        playDuration += interval;
                                        model.setPlayDuration(playDuration);
                                        model.setStatus(playState.value);
                                        model.setEndTime(currentTimeMillis);
                                    }
                                }
                                logModelDao.update(model);
                                Log.i("HistoryEventHandler", "recordMixTrackIfNeed: mLogModelDao.update " + model);
                            }
                            saveTodayStatistic();
                        }
                    }
                } else if (type == LogType.TYPE_ALBUM.value) {
                    PlayableModel playableModel = bundle.getParcelable("playableModel");
                    PlayState playState = PlayState.valueOf(state);
                    if (playableModel instanceof Track) {
                        if (((Track) playableModel).getAlbum() != null) {
                            long albumId = ((Track) playableModel).getAlbum().getAlbumId();
                            long trackId = playableModel.getDataId();
                            if (albumId > 0) {
                                LogModel model = dataManager.queryTodayLogWithContent(trackId, albumId, type);
                                if (model == null) {
                                    model = new LogModel();
                                    if (playableModel instanceof Track) {
                                        if (((Track) playableModel).getAlbum() != null) {
                                            model.setType(LogType.TYPE_ALBUM.value);
                                            model.setCategory(((Track) playableModel).getCategoryId());
                                            model.setContentId(((Track) playableModel).getAlbum().getAlbumId());
                                            model.setPlayIds(String.valueOf(playableModel.getDataId()));
                                            model.setTrackProgress(((Track) playableModel).getCurPlayPos() / 1000);
                                            model.setTrackLength(((Track) playableModel).getDuration());
                                            model.setStartTime(System.currentTimeMillis());
                                            model.setEndTime(System.currentTimeMillis());
                                            model.setRecordTime(System.currentTimeMillis());
                                            model.setStatus(playState.value);
                                            model.setUserId(AccountManager.getUserId());
                                        }
                                    }
                                    logModelDao.insert(model);
                                    Log.i("HistoryEventHandler", "recordAlbumIfNeed: mLogModelDao.insert(model), " + model);
                                } else {
                                    if (model != null && playableModel instanceof Track) {
                                        long currentTimeMillis = System.currentTimeMillis();
                                        int playDuration = model.getPlayDuration();
                                        // At STOP the log is marked full when progress over
                                        // duration is above 0.9: for example 280 of 300 (0.93)
                                        // marks it, but 270 of 300 does not. With a duration of 0,
                                        // positive progress gives Infinity and counts as full,
                                        // while 0 progress gives NaN and does not.
                                        if (playState == PlayState.STOP) {
                                            if (model.getStatus() != PlayState.STOP.value) {
                                                int interval = (int) (currentTimeMillis - model.getStartTime()) / 1000 % 60;
                                                playDuration += interval;
                                                model.setPlayDuration(playDuration);
                                                int trackProgress = ((Track) playableModel).getCurPlayPos() / 1000;
                                                int duration = ((Track) playableModel).getDuration();
                                                if ((trackProgress * 1.0f / duration) > 0.9f) {
                                                    // This code only ever sets full to true.
                                                    model.setFull(true);
                                                }
                                                model.setTrackProgress(trackProgress);
                                                model.setEndTime(currentTimeMillis);
                                                model.setStatus(playState.value);
                                            }
                                        } else if (playState == PlayState.PLAYING) {
                                            model.setEndTime(currentTimeMillis);
                                            model.setStatus(playState.value);
                                            playDuration += 1 * 60;
                                            model.setPlayDuration(playDuration);
                                            model.setTrackProgress(((Track) playableModel).getCurPlayPos() / 1000);
                                        } else if (playState == PlayState.START) {
                                            model.setStatus(playState.value);
                                            model.setStartTime(currentTimeMillis);
                                            model.setEndTime(currentTimeMillis);
                                            model.setTrackProgress(((Track) playableModel).getCurPlayPos() / 1000);
                                        }
                                    }
                                    logModelDao.update(model);
                                    Log.i("HistoryEventHandler", "recordAlbumIfNeed: mLogModelDao.update(model), " + model);
                                }

                                // Album progress rows are kept only for logged-in users. They are
                                // looked up by album id and track id, apart from the daily log,
                                // and are handled whether the log was inserted or updated.
                                if (AccountManager.isLoggedIn()) {
                                    long albumId2 = ((Track) playableModel).getAlbum().getAlbumId();
                                    long trackId2 = playableModel.getDataId();
                                    AlbumScheduleModel albumSchedule = dataManager.queryAlbumSchedule(albumId2, trackId2);
                                    if (albumSchedule == null) {
                                        // A new schedule row starts with full false and no status
                                        // set; only later events fill in status and isPlayed.
                                        albumSchedule = new AlbumScheduleModel();
                                        if (playableModel instanceof Track) {
                                            if (((Track) playableModel).getAlbum() != null) {
                                                albumSchedule.setAlbumId(((Track) playableModel).getAlbum().getAlbumId());
                                                albumSchedule.setFull(false);
                                                albumSchedule.setTrackId(playableModel.getDataId());
                                                albumSchedule.setTrackLength(((Track) playableModel).getDuration());
                                                albumSchedule.setTrackProgress(((Track) playableModel).getCurPlayPos() / 1000);
                                                albumSchedule.setRecordTime(System.currentTimeMillis());
                                                albumSchedule.setUpdateTime(System.currentTimeMillis());
                                                albumSchedule.setUserId(AccountManager.getUserId());
                                            }
                                        }
                                        albumScheduleModelDao.insert(albumSchedule);
                                        Log.i("HistoryEventHandler", "recordAlbumSchedule: mAlbumScheduleModelDao.insert(model), " + albumSchedule);
                                    } else {
                                        if (playableModel instanceof Track) {
                                            if (((Track) playableModel).getAlbum() != null) {
                                                int trackProgress = ((Track) playableModel).getCurPlayPos() / 1000;
                                                int duration = ((Track) playableModel).getDuration();
                                                // The schedule uses a lower threshold of 0.3: with
                                                // duration 300, progress 91 (0.303) marks it full. A
                                                // row that is already full is not unset here.
                                                if (!albumSchedule.isFull() && (trackProgress * 1.0f / duration) > 0.3f) {
                                                    albumSchedule.setFull(true);
                                                }
                                                albumSchedule.setTrackProgress(trackProgress);
                                                albumSchedule.setStatus(playState.value);
                                                albumSchedule.setUpdateTime(System.currentTimeMillis());
                                                // isPlayed is recomputed on every event and is true
                                                // only when this event is START, so a later PLAYING
                                                // or STOP sets it back to false.
                                                albumSchedule.setIsPlayed(playState == PlayState.START);
                                            }
                                        }
                                        albumScheduleModelDao.update(albumSchedule);
                                        Log.i("HistoryEventHandler", "recordAlbumSchedule: mAlbumScheduleModelDao.update(model), " + albumSchedule);
                                    }
                                }

                                saveTodayStatistic();
                            }
                        }
                    }
                }
                // Any event whose state is not PLAYING triggers a log sync, including events whose
                // type matched no branch.
                if (state != PlayState.PLAYING.value) {
                    SyncLogModelManager.getInstance().syncLogs();
                }
            }
            return;
        }

        switch (msg.what) {
            case 6: {
                try {
                    // Opens play_history.db as writable and wires all four DAOs and the helper
                    // from one session. A Throwable is only printed, which leaves the fields null
                    // so that isDbAvailable rejects later work. Handling message 6 again opens a
                    // new session and replaces them.
                    DevOpenHelper openHelper = new DevOpenHelper(OpenPlatform.getApplication(), "play_history.db");
                    DaoSession daoSession = new DaoMaster(openHelper.getWritableDb()).newSession();
                    logModelDao = daoSession.logModelDao;
                    albumScheduleModelDao = daoSession.albumScheduleModelDao;
                    playStatisticsModelDao = daoSession.playStatisticsModelDao;
                    syncPointModelDao = daoSession.syncPointModelDao;
                    dataManager = new StatisticsDaoHelper(daoSession);
                } catch (Throwable t) {
                    t.printStackTrace();
                }
            }
            break;

            // Message 16 merges the list under the Bundle key models into the local logs, then
            // rebuilds the eight-day statistics and album progress from that same list, in that
            // order. Any Exception, including one raised by a null dataManager, is printed and
            // skips the remaining steps.
            case 16: {
                if (msg.obj instanceof Bundle) {
                    Bundle bundle = (Bundle) msg.obj;
                    try {
                        List<LogModel> logModels = bundle.getParcelableArrayList("models");
                        if (logModels != null && !logModels.isEmpty()) {
                            dataManager.mergeRemoteData(logModels);
                            recordSevenDayStatistic();
                            updateAlbumScheduleData(logModels);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            break;
            case 18: {
                // Message 18 stores the sync point with insertOrReplace, which overwrites a row
                // with the same key; a failure, including one from a null DAO, is only printed.
                if (msg.obj instanceof SyncPointModel) {
                    SyncPointModel syncPointModel = (SyncPointModel) msg.obj;
                    if (syncPointModel != null) {
                        try {
                            syncPointModelDao.insertOrReplace(syncPointModel);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
            break;
            // Message 8 binds today's total playDuration; while dataManager is null the task is
            // never bound.
            case 8:
                if (msg.obj instanceof Reportable && dataManager != null) {
                    replyTotalPlayDuration((Reportable) msg.obj);
                }
                break;
            // Message 9 binds whatever getLogsToUpload returns, under the same dataManager check.
            case 9:
                if (msg.obj instanceof Reportable && dataManager != null) {
                    ((Reportable) msg.obj).bind(dataManager.getLogsToUpload());
                }
                break;

            // Message 7 answers a query whose kind is read from toMap under type. A null or empty
            // map, or one without that key, only logs, and a null type value becomes the empty
            // string, so the default case binds null.
            case 7: {
                if (msg.obj instanceof Reportable) {
                    Reportable task = (Reportable) msg.obj;
                    if (!isDbAvailable()) {
                        Log.w("HistoryEventHandler", "handleQuery: HistoryDb is not Available");
                        return;
                    }
                    if (task != null && task.toMap() != null && !task.toMap().isEmpty() && task.toMap().containsKey("type")) {
                        Map<String, Object> params = task.toMap();
                        switch (params.get("type") == null ? "" : (String) params.get("type")) {
                            case "log": {
                                // pageSize and pageNum must both be present and hold Integer
                                // values, since the casts throw otherwise; if either is missing
                                // the task is never bound. Filter lists that are absent stay
                                // empty.
                                if (params.containsKey("pageSize") && params.containsKey("pageNum")) {
                                    int pageSize = (Integer) params.get("pageSize");
                                    int pageNum = (Integer) params.get("pageNum");
                                    List<Integer> trackTypes = new ArrayList<>();
                                    List<Integer> categoryIds = new ArrayList<>();
                                    if (params.containsKey("trackTypes")) {
                                        trackTypes = (List) params.get("trackTypes");
                                    }
                                    if (params.containsKey("categoryIds")) {
                                        categoryIds = (List) params.get("categoryIds");
                                    }
                                    List<LogModel> allLogs = dataManager.queryLogsByCategoryAndType(trackTypes, categoryIds);
                                    List<LogModel> newLogs = pageLogModels(pageSize, pageNum, allLogs);
                                    task.bind(newLogs);
                                }
                            }
                            break;
                            case "statistics": {
                                // When weekly statistics are missing, saveTodayStatistic first
                                // rebuilds the eight-day rows, but only for a logged-in user.
                                if (!dataManager.hasWeekStatistics()) {
                                    saveTodayStatistic();
                                }
                                List<PlayStatisticsModel> statisticsModels = dataManager.queryAllStatistics();
                                // If no row exists for today, a freshly computed one is put first
                                // in the result without being saved, so the list from
                                // queryAllStatistics must accept add.
                                if (dataManager.queryTodayStatistics() == null) {
                                    statisticsModels.add(0, buildTodayStatistic());
                                }
                                task.bind(statisticsModels);
                            }
                            break;
                            case "album": {
                                // Groups every stored album schedule by album id before binding.
                                task.bind(AlbumScheduleGrouper.groupByAlbumId(dataManager.queryAllAlbumSchedules()));
                            }
                            break;
                            case "albumSoundsOrder": {
                                // albumId must be a Number and is narrowed to int with intValue;
                                // otherwise an empty list is bound, never null.
                                if (params.containsKey("albumId") && params.get("albumId") instanceof Number) {
                                    int albumId = ((Number) params.get("albumId")).intValue();
                                    List<AlbumScheduleModel> data = dataManager.queryAlbumSchedules(albumId);
                                    task.bind(data);
                                } else {
                                    task.bind(new ArrayList(0));
                                }
                            }
                            break;
                            default:
                                task.bind(null);
                                break;
                        }
                    } else {
                        Log.i("HistoryEventHandler", "handleQuery: task == null || task.getParams() == null");
                    }
                }
                break;
            }
        }
    }

    /**
     * Sums playDuration over today's logs. A null or empty list gives 0, and the task is bound
     * even then.
     */
    private void replyTotalPlayDuration(Reportable task) {
        int totalDuration = 0;
        List<LogModel> logModels = dataManager.queryTodayLogs();
        if (logModels != null && !logModels.isEmpty()) {
            for (LogModel model : logModels) {
                totalDuration += model.getPlayDuration();
            }
        }
        task.bind(totalDuration);
    }

    /**
     * Returns a prefix of wholeLogs, not a single page: the cap is pageSize * pageNum, so pageSize
     * 10 and pageNum 2 give up to the first 20 kept entries. A type 1 entry is dropped when an
     * already kept entry has the same content id and day; every other entry, null ones included,
     * is kept. A cap of 0 returns an empty list.
     */
    private static List<LogModel> pageLogModels(int pageSize, int pageNum, List<LogModel> wholeLogs) {
        List<LogModel> newLogs = new ArrayList<>();
        if (wholeLogs != null && !wholeLogs.isEmpty()) {
            for (LogModel model : wholeLogs) {
                if (newLogs.size() >= pageSize * pageNum) {
                    return newLogs;
                }
                if (!(model != null && model.getType() == 1)) {
                    newLogs.add(model);
                } else if (!isSameDayRecord(newLogs, model)) {
                    newLogs.add(model);
                }
            }
        }
        return newLogs;
    }

    /**
     * Days are compared by adding StatisticsDaoHelper.utc8OffsetMillis to recordTime and dividing
     * by dayMillis with long division, so two records match when they fall in the same whole-day
     * bucket. model must be non-null; null entries in newLogs are skipped.
     */
    private static boolean isSameDayRecord(List<LogModel> newLogs, LogModel model) {
        for (LogModel log : newLogs) {
            if (log != null && model.getContentId() == log.getContentId() &&
                    (model.getRecordTime() + StatisticsDaoHelper.utc8OffsetMillis) / StatisticsDaoHelper.dayMillis == (log.getRecordTime() + StatisticsDaoHelper.utc8OffsetMillis) / StatisticsDaoHelper.dayMillis) {
                return true;
            }
        }
        return false;
    }

    /**
     * True once message 6 has assigned all four DAOs; dataManager is not part of the check.
     */
    private boolean isDbAvailable() {
        return logModelDao != null && albumScheduleModelDao != null && playStatisticsModelDao != null && syncPointModelDao != null;
    }

    /**
     * Applies merged remote logs to album progress, for type 1 logs only. playIds must parse as
     * one long, or Long.valueOf throws and the catch in message 16 stops the loop. Progress only
     * moves forward: a row that is not full is raised to a larger remote value and becomes full
     * above 0.3 of its length, e.g. remote 100 of length 300 gives 0.33.
     */
    private void updateAlbumScheduleData(List<LogModel> logModels) {
        if (logModels != null && !logModels.isEmpty()) {
            for (LogModel logModel : logModels) {
                if (logModel != null && logModel.getType() == 1) {
                    long albumId = logModel.getContentId();
                    long trackId = Long.valueOf(logModel.getPlayIds());
                    AlbumScheduleModel albumSchedule = dataManager.queryAlbumSchedule(albumId, trackId);
                    if (albumSchedule != null) {
                        if (albumSchedule != null && logModel != null && !albumSchedule.isFull()) {
                            int localProgress = albumSchedule.getTrackProgress();
                            int remoteProgress = logModel.getTrackProgress();
                            if (localProgress < remoteProgress) {
                                albumSchedule.setTrackProgress(remoteProgress);
                                float ratio = (remoteProgress * 1.0f) / albumSchedule.getTrackLength();
                                if (ratio > 0.3f) {
                                    albumSchedule.setFull(true);
                                }
                                albumSchedule.setUpdateTime(System.currentTimeMillis());
                            }
                        }
                        // The existing row is written back even when nothing changed.
                        albumScheduleModelDao.update(albumSchedule);
                        Log.i("HistoryEventHandler", "updateAlbumScheduleData: mAlbumScheduleModelDao.update(albumSchedule) " + albumSchedule);
                    } else {
                        // A missing row is created from the log, and setFull is not called here,
                        // whatever the remote progress.
                        albumSchedule = new AlbumScheduleModel();
                        if (logModel != null && logModel.getType() == 1) {
                            albumSchedule.setAlbumId(logModel.getContentId());
                            albumSchedule.setTrackId(Long.valueOf(logModel.getPlayIds()));
                            albumSchedule.setTrackLength(logModel.getTrackLength());
                            int remoteProgress = logModel.getTrackProgress();
                            albumSchedule.setTrackProgress(remoteProgress);
                            albumSchedule.setRecordTime(System.currentTimeMillis());
                            albumSchedule.setUpdateTime(System.currentTimeMillis());
                            albumSchedule.setUserId(AccountManager.getUserId());
                        }
                        albumScheduleModelDao.insert(albumSchedule);
                        Log.i("HistoryEventHandler", "updateAlbumScheduleData: mAlbumScheduleModelDao.insert(albumScheduleModel) " + albumSchedule);
                    }
                }
            }
        }
    }

    /**
     * Does nothing for logged-out users. Without weekly statistics the whole eight-day set is
     * rebuilt instead. Otherwise today's row is inserted with a save timestamp of now, or the
     * existing row keeps its identity and timestamp and only its three durations and its sleep
     * start time are overwritten.
     */
    private void saveTodayStatistic() {
        if (!AccountManager.isLoggedIn())
            return;
        if (!dataManager.hasWeekStatistics()) {
            recordSevenDayStatistic();
            return;
        }
        PlayStatisticsModel query = dataManager.queryTodayStatistics();
        PlayStatisticsModel statisticsModel = buildTodayStatistic();
        if (query == null) {
            statisticsModel.setSaveStartTimeStamp(System.currentTimeMillis());
            playStatisticsModelDao.insert(statisticsModel);
        } else {
            query.setMuseKeepDuration(statisticsModel.getMuseKeepDuration());
            query.setFocusKeepDuration(statisticsModel.getFocusKeepDuration());
            query.setSleepKeepDuration(statisticsModel.getSleepKeepDuration());
            query.setSleepStartTime(statisticsModel.getSleepStartTime());
            playStatisticsModelDao.update(query);
        }
        dataManager.cleanOldStatistics();
    }

    /**
     * Computes a statistic for day offset 0 without saving it, by letting fillStatisticsFromLogs
     * fill the model for the type codes 1, 2 and 4 in turn. The returned lists only feed the
     * empty-day log line.
     */
    private PlayStatisticsModel buildTodayStatistic() {
        PlayStatisticsModel mPlayStatisticsModel = new PlayStatisticsModel();
        mPlayStatisticsModel.setUserId(AccountManager.getUserId());
        List<LogModel> muse = dataManager.fillStatisticsFromLogs(mPlayStatisticsModel, 1, 0);
        List<LogModel> focus = dataManager.fillStatisticsFromLogs(mPlayStatisticsModel, 2, 0);
        List<LogModel> sleep = dataManager.fillStatisticsFromLogs(mPlayStatisticsModel, 4, 0);
        if (muse.isEmpty() && focus.isEmpty() && sleep.isEmpty())
            Log.i("HistoryEventHandler", "recordTodayStatistic:  today log is empty");
        Log.i("HistoryEventHandler", "recordTodayStatistic: playStatisticsModel: " + mPlayStatisticsModel);
        return mPlayStatisticsModel;
    }

    /**
     * Rebuilds the offsets 0 to 7, eight rows in all, each stamped with now minus that many
     * dayMillis. Days without logs are kept too, so the list always has eight entries and the old
     * rows are always cleared. Reversing puts offset 7 first, so the rows are inserted oldest
     * first in one transaction.
     */
    private void recordSevenDayStatistic() {
        if (!AccountManager.isLoggedIn())
            return;
        List<PlayStatisticsModel> needInsertDatas = new ArrayList<>();
        for (int i = 0; i < 8; i++) {
            PlayStatisticsModel mPlayStatisticsModel = new PlayStatisticsModel();
            mPlayStatisticsModel.setUserId(AccountManager.getUserId());
            List<LogModel> muse = dataManager.fillStatisticsFromLogs(mPlayStatisticsModel, 1, i);
            List<LogModel> focus = dataManager.fillStatisticsFromLogs(mPlayStatisticsModel, 2, i);
            List<LogModel> sleep = dataManager.fillStatisticsFromLogs(mPlayStatisticsModel, 4, i);
            mPlayStatisticsModel.setSaveStartTimeStamp(System.currentTimeMillis() - StatisticsDaoHelper.dayMillis * i);
            if (muse.isEmpty() && focus.isEmpty() && sleep.isEmpty()) {
                Log.i("HistoryEventHandler", "recordSevenDayStatistic: no data in the front day " + i);
                needInsertDatas.add(mPlayStatisticsModel);
                continue;

            }
            needInsertDatas.add(mPlayStatisticsModel);
            Log.i("HistoryEventHandler", "recordSevenDayStatistic:playStatisticsModel  " + mPlayStatisticsModel);
        }
        if (!needInsertDatas.isEmpty()) {
            dataManager.clearAllStatistics();
            Collections.reverse(needInsertDatas);
            playStatisticsModelDao.insertInTx(needInsertDatas);
            Log.i("HistoryEventHandler", "recordSevenDayStatistic: mPlayStatisticsModelDao.insertInTx(needInsertDatas)");
        }
        dataManager.cleanOldStatistics();
    }
}
