/*
 * Reads, merges and prunes listening data stored through greenDAO: per-play log rows, album
 * progress rows, daily play statistics and sync points. Most queries scope rows to the current
 * account id, read fresh from AccountManager on each call, and bound time by the device's local
 * day found with Calendar. Upload and merge form a pair: getLogsToUpload picks rows changed since
 * the earliest stored sync point, and mergeRemoteData folds server logs back in by updating
 * matched rows or inserting new ones. Statistics rows are read by day and trimmed to the newest
 * eight by cleanOldStatistics.
 */
package com.ximalaya.android.sleeping.statistics.data.dao;

import android.util.Log;

import com.ximalaya.android.sleeping.statistics.common.LogType;
import com.ximalaya.android.sleeping.statistics.data.model.AlbumScheduleModel;
import com.ximalaya.android.sleeping.statistics.data.model.LogModel;
import com.ximalaya.android.sleeping.statistics.data.model.PlayStatisticsModel;
import com.ximalaya.android.sleeping.statistics.data.model.SyncPointModel;
import com.ximalaya.ting.android.openplatform.manager.account.AccountManager;
import com.ximalaya.ting.android.openplatform.util.CacheFileUtils;
import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import org.greenrobot.greendao.query.QueryBuilder;
import org.greenrobot.greendao.query.WhereCondition;

/**
 * Instances hold only the DAOs taken from one DaoSession; the one static flag is shared by every
 * instance in the process.
 */
public final class StatisticsDaoHelper {

    /**
     * Set once the low-storage cleanup in mergeRemoteData has run, so that delete happens at most
     * once per process, whichever instance runs it.
     */
    private static boolean historyCleaned;
    private LogModelDao logModelDao;
    private AlbumScheduleModelDao albumScheduleDao;
    private PlayStatisticsModelDao playStatisticsDao;
    /**
     * Public, unlike the other DAOs, so callers outside this class can write sync points that
     * querySyncPoint later reads.
     */
    public SyncPointModelDao syncPointModelDao;

    public static long dayMillis = 24 * 60 * 60 * 1000L;//一天的毫秒数
    public static long utc8OffsetMillis = 8 * 60 * 60 * 1000;//东八区偏差的毫秒数

    /**
     * The session must be non-null and already built, since its DAO fields are read directly here.
     */
    public StatisticsDaoHelper(DaoSession daoSession) {
        logModelDao = daoSession.logModelDao;
        albumScheduleDao = daoSession.albumScheduleModelDao;
        playStatisticsDao = daoSession.playStatisticsModelDao;
        syncPointModelDao = daoSession.syncPointModelDao;
    }

    public final LogModel queryTodayLog(long playIds, int type) {
        AppMethodBeat.i(819);
        // Passing -1 makes the contentId > -1 test in queryTodayLogWithContent false, so the
        // second query branch is used.
        LogModel queryTodayLogWithContent = queryTodayLogWithContent(playIds, -1, type);
        AppMethodBeat.o(819);
        return queryTodayLogWithContent;
    }

    /**
     * Returns the first of today's rows for the current user and type, or null when there are none
     * or the query throws.
     */
    public final LogModel queryTodayLogWithContent(long playIds, long contentId, int type) {
        AppMethodBeat.i(820);
        try {
            QueryBuilder querybuild = QueryBuilder.internalCreate(this.logModelDao);
            // Any contentId of zero or more takes the stricter branch, which matches both
            // ContentId and PlayIds.
            if (contentId > -1) {
                querybuild.where(LogModelDao.Properties.ContentId.eq(contentId), LogModelDao.Properties.PlayIds.eq(playIds), LogModelDao.Properties.UserId.eq(Long.valueOf(AccountManager.getUid())), LogModelDao.Properties.RecordTime.ge(Long.valueOf(todayStart().getTime())), LogModelDao.Properties.StartTime.ge(Long.valueOf(todayStart().getTime())), LogModelDao.Properties.StartTime.lt(Long.valueOf(todayEnd().getTime())), LogModelDao.Properties.Type.eq(Integer.valueOf(type)));
            } else {
                querybuild.where(LogModelDao.Properties.ContentId.eq(playIds), LogModelDao.Properties.UserId.eq(Long.valueOf(AccountManager.getUid())), LogModelDao.Properties.RecordTime.ge(Long.valueOf(todayStart().getTime())), LogModelDao.Properties.StartTime.ge(Long.valueOf(todayStart().getTime())), LogModelDao.Properties.StartTime.lt(Long.valueOf(todayEnd().getTime())), LogModelDao.Properties.Type.eq(Integer.valueOf(type)));
            }
            // No ordering is set, so when several rows match, which one comes back first is up to
            // the database.
            List<LogModel> dataList = querybuild.build().list();
            if (dataList.size() > 0) {
                Log.w("StatisticsDaoHelper", "queryTodayData: today has multi log date !!!!");
                LogModel logModel = dataList.get(0);
                AppMethodBeat.o(820);
                return logModel;
            } else {
                AppMethodBeat.o(820);
                return null;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            AppMethodBeat.o(820);
            return null;
        }
    }

    /**
     * Unlike the other queries here there is no try/catch, so a database exception reaches the
     * caller instead of turning into null.
     */
    public final AlbumScheduleModel queryAlbumSchedule(long albumId, long trackId) {
        AppMethodBeat.i(821);
        QueryBuilder querybuild = QueryBuilder.internalCreate(this.albumScheduleDao);
        querybuild.where(AlbumScheduleModelDao.Properties.AlbumId.eq(albumId), AlbumScheduleModelDao.Properties.UserId.eq(Long.valueOf(AccountManager.getUid())), AlbumScheduleModelDao.Properties.TrackId.eq(trackId));
        List<AlbumScheduleModel> list = querybuild.build().list();
        // One row or several both return element 0; only an empty result returns null.
        if (list.size() == 1) {
            AlbumScheduleModel albumScheduleModel = list.get(0);
            AppMethodBeat.o(821);
            return albumScheduleModel;
        } else if (list.size() > 1) {
            Log.w("StatisticsDaoHelper", "queryAlbumSchedule: today has multi log date !!!!");
            AlbumScheduleModel albumScheduleModel2 = list.get(0);
            AppMethodBeat.o(821);
            return albumScheduleModel2;
        } else {
            AppMethodBeat.o(821);
            return null;
        }
    }

    /**
     * Returns null on failure but an empty list when the user simply has no rows, so callers must
     * handle both.
     */
    public final List<AlbumScheduleModel> queryAllAlbumSchedules() {
        AppMethodBeat.i(822);
        try {
            QueryBuilder querybuild = QueryBuilder.internalCreate(this.albumScheduleDao);
            querybuild.where(AlbumScheduleModelDao.Properties.UserId.eq(Long.valueOf(AccountManager.getUid())));
            // Ascending UpdateTime puts the least recently updated schedule first.
            querybuild.orderAsc(AlbumScheduleModelDao.Properties.UpdateTime);
            List<AlbumScheduleModel> allAlbumSchedules = querybuild.build().list();
            AppMethodBeat.o(822);
            return allAlbumSchedules;
        } catch (Exception ex) {
            Log.e("StatisticsDaoHelper", "queryAllAlbumSchedule: " + ex.getMessage());
            ex.printStackTrace();
            AppMethodBeat.o(822);
            return null;
        }
    }

    /**
     * Same as queryAllAlbumSchedules but narrowed to one album, with the same null-on-exception
     * contract.
     */
    public final List<AlbumScheduleModel> queryAlbumSchedules(long albumId) {
        AppMethodBeat.i(823);
        try {
            QueryBuilder querybuild = QueryBuilder.internalCreate(this.albumScheduleDao);
            querybuild.where(AlbumScheduleModelDao.Properties.UserId.eq(Long.valueOf(AccountManager.getUid())), AlbumScheduleModelDao.Properties.AlbumId.eq(albumId));
            querybuild.orderAsc(AlbumScheduleModelDao.Properties.UpdateTime);
            List<AlbumScheduleModel> allAlbumSchedules = querybuild.build().list();
            AppMethodBeat.o(823);
            return allAlbumSchedules;
        } catch (Exception ex) {
            Log.e("StatisticsDaoHelper", "queryAlbumSchedule: " + ex.getMessage());
            ex.printStackTrace();
            AppMethodBeat.o(823);
            return null;
        }
    }

    /**
     * This yields local midnight of the current day.
     */
    private static Date todayStart() {
        AppMethodBeat.i(824);
        // Calendar.getInstance uses the default time zone, so "today" follows the device's zone
        // setting, not UTC.
        Calendar todayStart = Calendar.getInstance();
        todayStart.set(Calendar.HOUR_OF_DAY, 0);
        todayStart.set(Calendar.MINUTE, 0);
        todayStart.set(Calendar.SECOND, 0);
        todayStart.set(Calendar.MILLISECOND, 0);
        Date time = todayStart.getTime();
        AppMethodBeat.o(824);
        return time;
    }

    /**
     * Gives 23:59:59.999 local time, the last millisecond of the current day, built the same way
     * as todayStart.
     */
    private static Date todayEnd() {
        AppMethodBeat.i(825);
        Calendar todayEnd = Calendar.getInstance();
        todayEnd.set(Calendar.HOUR_OF_DAY, 23);
        todayEnd.set(Calendar.MINUTE, 59);
        todayEnd.set(Calendar.SECOND, 59);
        todayEnd.set(Calendar.MILLISECOND, 999);
        Date time = todayEnd.getTime();
        AppMethodBeat.o(825);
        return time;
    }

    /**
     * Sums getPlayDuration over the logs recorded on the chosen day for one category and writes
     * the total into the matching field of statisticsModel.
     */
    public final List<LogModel> fillStatisticsFromLogs(PlayStatisticsModel statisticsModel, int moduleType, int daysAgo) {
        AppMethodBeat.i(826);
        // daysAgo 0 means today and 1 means yesterday; see queryLogsByCategoryAndDay for the
        // window.
        List<LogModel> logs = queryLogsByCategoryAndDay(moduleType, daysAgo);
        if (logs != null && !logs.isEmpty()) {
            int keepDuration = 0;
            // Null entries are skipped, so a list of only nulls still writes a total of 0 for the
            // known module types.
            for (LogModel log : logs) {
                if (log != null) {
                    keepDuration += log.getPlayDuration();
                }
            }
            // Only types 1, 2 and 4 touch the model; any other type leaves it unchanged but the
            // logs are still returned.
            if (moduleType == 1) {
                // The logs are ordered by RecordTime ascending, so element 0 is the earliest
                // record of the day and becomes the sleep start.
                LogModel log2 = logs.get(0);
                if (log2 != null) {
                    statisticsModel.setSleepStartTime(log2.getRecordTime());
                }
                statisticsModel.setSleepKeepDuration(keepDuration);
            } else if (moduleType == 2) {
                statisticsModel.setMuseKeepDuration(keepDuration);
            } else if (moduleType == 4) {
                statisticsModel.setFocusKeepDuration(keepDuration);
            }
        }
        AppMethodBeat.o(826);
        return logs;
    }

    /**
     * Builds an AND of conditions, then returns at most 100 rows ordered by StartTime ascending,
     * or null on any exception.
     */
    public final List<LogModel> queryLogsByCategoryAndType(List<Integer> types, List<Integer> categories) {
        AppMethodBeat.i(827);
        try {
            QueryBuilder querybuild = QueryBuilder.internalCreate(this.logModelDao);
            // Keeps rows whose DeleteHistory is not 1; under SQL rules a NULL value also fails a
            // <> test.
            querybuild.where(new WhereCondition.PropertyCondition(LogModelDao.Properties.DeleteHistory, "<>?", 1), new WhereCondition[0]);
            // Logged-out use is stored under user id 0, so guests see only those rows instead of a
            // real account's.
            if (AccountManager.isLoggedIn()) {
                querybuild.where(LogModelDao.Properties.UserId.eq(Long.valueOf(AccountManager.getUid())), new WhereCondition[0]);
            } else {
                querybuild.where(LogModelDao.Properties.UserId.eq(0), new WhereCondition[0]);
            }
            // A null or empty categories list falls back to categories 1 and 2; a null or empty
            // types list adds no type filter at all.
            if (categories == null || categories.isEmpty()) {
                querybuild.where(LogModelDao.Properties.Category.in(1, 2), new WhereCondition[0]);
            } else {
                querybuild.where(LogModelDao.Properties.Category.in(categories), new WhereCondition[0]);
            }
            if (types != null && !types.isEmpty()) {
                querybuild.where(LogModelDao.Properties.Type.in(types), new WhereCondition[0]);
            }
            querybuild.orderAsc(LogModelDao.Properties.StartTime);
            // Offset 0 with limit 100 returns the oldest 100 matches by start time; later rows
            // need a different query.
            querybuild.limit(100).offset(0);
            List<LogModel> b = querybuild.build().list();
            AppMethodBeat.o(827);
            return b;
        } catch (Exception ex) {
            ex.printStackTrace();
            AppMethodBeat.o(827);
            return null;
        }
    }

    /**
     * Selects today's rows for the current user: recorded at or after local midnight and started
     * before the next midnight, oldest record first.
     */
    public final List<LogModel> queryTodayLogs() {
        AppMethodBeat.i(828);
        try {
            QueryBuilder querybuild = QueryBuilder.internalCreate(this.logModelDao);
            // todayStart plus dayMillis is the next midnight when the day has 24 hours.
            querybuild.where(LogModelDao.Properties.RecordTime.ge(Long.valueOf(todayStart().getTime())), LogModelDao.Properties.StartTime.lt(Long.valueOf(todayStart().getTime() + dayMillis)), LogModelDao.Properties.UserId.eq(Long.valueOf(AccountManager.getUid())));
            querybuild.orderAsc(LogModelDao.Properties.RecordTime);
            List<LogModel> b = querybuild.build().list();
            AppMethodBeat.o(828);
            return b;
        } catch (Exception e) {
            e.printStackTrace();
            AppMethodBeat.o(828);
            return null;
        }
    }

    /**
     * The window is [todayStart - day*dayMillis, todayStart - (day-1)*dayMillis). For day 1 with
     * midnight at M this is [M - 86,400,000, M), which is yesterday; for day 0 it is [M, M +
     * 86,400,000).
     */
    private List<LogModel> queryLogsByCategoryAndDay(int categroty, int day) {
        AppMethodBeat.i(829);
        QueryBuilder querybuild = QueryBuilder.internalCreate(this.logModelDao);
        // With no try/catch, a query failure is thrown back through fillStatisticsFromLogs to its
        // caller.
        querybuild.where(LogModelDao.Properties.Category.eq(Integer.valueOf(categroty)), LogModelDao.Properties.RecordTime.ge(Long.valueOf(todayStart().getTime() - (dayMillis * day))), LogModelDao.Properties.RecordTime.lt(Long.valueOf(todayStart().getTime() - (dayMillis * (day - 1)))), LogModelDao.Properties.UserId.eq(Long.valueOf(AccountManager.getUid())));
        querybuild.orderAsc(LogModelDao.Properties.RecordTime);
        List<LogModel> b = querybuild.build().list();
        AppMethodBeat.o(829);
        return b;
    }

    /**
     * Returns today's single statistics row, or null when none exists.
     */
    public final PlayStatisticsModel queryTodayStatistics() {
        AppMethodBeat.i(830);
        try {
            QueryBuilder querybuild = QueryBuilder.internalCreate(this.playStatisticsDao);
            querybuild.where(PlayStatisticsModelDao.Properties.UserId.eq(Long.valueOf(AccountManager.getUid())), PlayStatisticsModelDao.Properties.SaveStartTimeStamp.ge(Long.valueOf(todayStart().getTime())), PlayStatisticsModelDao.Properties.SaveStartTimeStamp.lt(Long.valueOf(todayEnd().getTime())));
            // greenDAO's unique() returns null for no match and throws when more than one row
            // matches; the catch turns that second case into null too.
            PlayStatisticsModel statisticsModel = (PlayStatisticsModel) querybuild.build().unique();
            AppMethodBeat.o(830);
            return statisticsModel;
        } catch (Exception ex) {
            ex.printStackTrace();
            AppMethodBeat.o(830);
            return null;
        }
    }

    /**
     * True only if each of the seven previous days, 1 through 7 days ago, has exactly one
     * statistics row; today is not checked.
     */
    public final boolean hasWeekStatistics() {
        AppMethodBeat.i(831);
        // Stops at the first missing day, so a gap three days ago returns false without querying
        // days 4 to 7.
        for (int i = 1; i < 8; i++) {
            if (queryStatisticsDaysAgo(i) == null) {
                AppMethodBeat.o(831);
                return false;
            }
        }
        AppMethodBeat.o(831);
        return true;
    }

    /**
     * Shifts today's window back by days * dayMillis; for days 2 it covers the local day two days
     * before today.
     */
    private PlayStatisticsModel queryStatisticsDaysAgo(int days) {
        AppMethodBeat.i(832);
        try {
            QueryBuilder querybuild = QueryBuilder.internalCreate(this.playStatisticsDao);
            // The cast to long happens before multiplying, so the product is computed in long
            // arithmetic.
            querybuild.where(PlayStatisticsModelDao.Properties.UserId.eq(Long.valueOf(AccountManager.getUid())), PlayStatisticsModelDao.Properties.SaveStartTimeStamp.ge(Long.valueOf(todayStart().getTime() - (dayMillis * ((long) days)))), PlayStatisticsModelDao.Properties.SaveStartTimeStamp.lt(Long.valueOf(todayEnd().getTime() - (dayMillis * ((long) days)))));
            PlayStatisticsModel statisticsModel = (PlayStatisticsModel) querybuild.build().unique();
            AppMethodBeat.o(832);
            return statisticsModel;
        } catch (Exception ex) {
            ex.printStackTrace();
            AppMethodBeat.o(832);
            return null;
        }
    }

    /**
     * Ascending Id sets the order cleanOldStatistics uses to decide which rows are oldest.
     */
    public final List<PlayStatisticsModel> queryAllStatistics() {
        AppMethodBeat.i(833);
        try {
            QueryBuilder querybuild = QueryBuilder.internalCreate(this.playStatisticsDao);
            querybuild.where(PlayStatisticsModelDao.Properties.UserId.eq(Long.valueOf(AccountManager.getUid())));
            querybuild.orderAsc(PlayStatisticsModelDao.Properties.Id);
            List<PlayStatisticsModel> b = querybuild.build().list();
            AppMethodBeat.o(833);
            return b;
        } catch (Exception ex) {
            ex.printStackTrace();
            AppMethodBeat.o(833);
            return null;
        }
    }

    /**
     * Keeps the last eight rows of queryAllStatistics and deletes the rest, one delete call per
     * row.
     */
    public final void cleanOldStatistics() {
        AppMethodBeat.i(834);
        List<PlayStatisticsModel> dataList = queryAllStatistics();
        // Exactly eight rows makes count - 8 zero, so the loop runs no times. With 10 rows,
        // indices 0 and 1 are deleted and 2 to 9 remain.
        if (dataList != null && dataList.size() >= 8) {
            int count = dataList.size();
            for (int i = 0; i < count - 8; i++) {
                PlayStatisticsModel playStatisticsModel = dataList.get(i);
                if (playStatisticsModel != null) {
                    this.playStatisticsDao.delete(playStatisticsModel);
                    Log.i("StatisticsDaoHelper", "cleanStatisticIfNeed: clear the earlier data,  playStatisticsModelDao.delete, model " + playStatisticsModel);
                }
            }
        }
        AppMethodBeat.o(834);
    }

    /**
     * Deletes statistics rows for every user, not just the current one.
     */
    public final void clearAllStatistics() {
        AppMethodBeat.i(835);
        this.playStatisticsDao.deleteAll();
        Log.i("StatisticsDaoHelper", "clearStatisticsData: playStatisticsModelDao.deleteAll()");
        AppMethodBeat.o(835);
    }

    /**
     * Picks the current user's logs that started in [syncTime, now) or ended in [syncTime, now],
     * capped at 100 rows with no set order.
     */
    public final List<LogModel> getLogsToUpload() {
        AppMethodBeat.i(836);
        SyncPointModel syncPoint = querySyncPoint();
        // With no sync point the lower bound is 0, so every log up to now qualifies, still limited
        // to 100.
        long syncTime = syncPoint == null ? 0 : syncPoint.getSyncTime();
        // currentTime serves both as the query's upper bound and as the start of the timing shown
        // in the end log line.
        long currentTime = System.currentTimeMillis();
        Log.i("StatisticsDaoHelper", "getLogsNeedUpload: begin");
        QueryBuilder querybuild = QueryBuilder.internalCreate(this.logModelDao);
        // whereOr joins the two and() groups, so a log qualifies if either its start or its end
        // falls inside the window.
        querybuild.whereOr(querybuild.and(LogModelDao.Properties.StartTime.ge(Long.valueOf(syncTime)), LogModelDao.Properties.StartTime.lt(Long.valueOf(currentTime))), querybuild.and(LogModelDao.Properties.EndTime.ge(Long.valueOf(syncTime)), LogModelDao.Properties.EndTime.le(Long.valueOf(currentTime))), new WhereCondition[0]);
        querybuild.where(LogModelDao.Properties.UserId.eq(Long.valueOf(AccountManager.getUid())), new WhereCondition[0]);
        List<LogModel> dataList = querybuild.limit(100).build().list();
        Log.i("StatisticsDaoHelper", "getLogsNeedUpload: end, cost time = " + (System.currentTimeMillis() - currentTime));
        AppMethodBeat.o(836);
        return dataList;
    }

    /**
     * Folds server logs into the local table: a matched local row takes the higher progress and
     * later start time, and an unmatched remote log is inserted as a new row.
     */
    public final void mergeRemoteData(List<LogModel> remoteLogs) {
        boolean needUpdate;
        AppMethodBeat.i(837);
        // Sorting by StartTime puts the earliest remote log first and the latest last, which the
        // window bounds below depend on.
        if (remoteLogs != null) Collections.sort(remoteLogs, new Comparator<LogModel>() {
            @Override
            public final int compare(LogModel o1, LogModel o2) {
                long result;
                AppMethodBeat.i(1402);
                // The long difference is mapped to -1, 0 or 1 instead of being cast to int, which
                // could overflow and flip its sign for far-apart times.
                result = o1.getStartTime() - o2.getStartTime();
                if (result > 0) {
                    AppMethodBeat.o(1402);
                    return 1;
                } else if (result < 0) {
                    AppMethodBeat.o(1402);
                    return -1;
                } else {
                    AppMethodBeat.o(1402);
                    return 0;
                }
            }
        });
        List<LogModel> localLogsToMatch;
        // With no remote logs the first 200 local rows by start time are loaded, but the merge
        // block below is skipped.
        if (remoteLogs == null || remoteLogs.isEmpty()) {
            localLogsToMatch = QueryBuilder.internalCreate(this.logModelDao).limit(200).orderAsc(LogModelDao.Properties.StartTime).build().list();
        } else {
            // The lower bound is local midnight of the earliest remote log's day; milliseconds are
            // not reset.
            long min = remoteLogs.get(0).getStartTime();
            Date minDate = new Date(min);
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(minDate);
            calendar.set(Calendar.HOUR_OF_DAY, 0);
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.SECOND, 0);
            long minDateStartTime = calendar.getTime().getTime();
            // The upper bound is 23:59:59 local time on the latest remote log's day, so local rows
            // from every day the remote batch touches are loaded.
            long max = remoteLogs.get(remoteLogs.size() - 1).getStartTime();
            Date maxDate = new Date(max);
            calendar = Calendar.getInstance();
            calendar.setTime(maxDate);
            calendar.set(Calendar.HOUR_OF_DAY, 23);
            calendar.set(Calendar.MINUTE, 59);
            calendar.set(Calendar.SECOND, 59);
            long maxDateEndTime = calendar.getTime().getTime();
            // An inverted or non-positive window, for example from a start time of 0, falls back
            // to the first 200 local rows.
            if (maxDateEndTime < minDateStartTime || maxDateEndTime <= 0 || minDateStartTime <= 0) {
                localLogsToMatch = QueryBuilder.internalCreate(this.logModelDao).limit(200).orderAsc(LogModelDao.Properties.StartTime).build().list();
            } else {
                // This local query has no user filter; findMatchingLog compares user ids instead.
                localLogsToMatch = QueryBuilder.internalCreate(this.logModelDao).where(new WhereCondition.PropertyCondition(LogModelDao.Properties.StartTime, ">=?", Long.valueOf(minDateStartTime)), LogModelDao.Properties.StartTime.le(Long.valueOf(maxDateEndTime))).orderAsc(LogModelDao.Properties.StartTime).build().list();
            }
        }
        if (remoteLogs != null && !remoteLogs.isEmpty()) {
            List<LogModel> needInsertData = new ArrayList<>();
            List<LogModel> needMergeData = new ArrayList<>();
            for (LogModel remoteLog : remoteLogs) {
                // Searches only localLogsToMatch, so a local row outside the loaded window or
                // beyond the 200-row fallback cannot match and the remote log is inserted.
                LogModel localLog = findMatchingLog(localLogsToMatch, remoteLog);
                if (localLog != null) {
                    needUpdate = false;
                    // Progress only moves forward: the remote value is taken only when it is
                    // strictly greater.
                    boolean needProgress = remoteLog.getTrackProgress() > localLog.getTrackProgress();
                    if (needProgress) {
                        localLog.setTrackProgress(remoteLog.getTrackProgress());
                        needUpdate = true;
                    }
                    boolean needTime = remoteLog.getStartTime() > localLog.getStartTime();
                    if (needTime) {
                        localLog.setStartTime(remoteLog.getStartTime());
                        needUpdate = true;
                    }
                    // playIds are copied from the remote log only when progress or start time
                    // changed; an equal or older remote log leaves the local row untouched.
                    if (needUpdate) {
                        localLog.setPlayIds(remoteLog.getPlayIds());
                        needMergeData.add(localLog);
                    }
                } else {
                    boolean remoteData;
                    // Division by dayMillis gives a UTC day number. With start 0 and record
                    // 90,000,000 the numbers are 0 and 1, so the times are aligned.
                    if (remoteLog.getStartTime() / dayMillis != remoteLog.getRecordTime() / dayMillis) {
                        remoteData = true;
                    } else {
                        remoteData = false;
                    }
                    if (remoteData) {
                        // A non-positive start is replaced by the record time, as in the example
                        // above; otherwise the record time is moved to the start time.
                        if (remoteLog.getStartTime() <= 0) {
                            remoteLog.setStartTime(remoteLog.getRecordTime());
                        } else {
                            remoteLog.setRecordTime(remoteLog.getStartTime());
                        }
                    }
                    needInsertData.add(remoteLog);
                }
            }
            if (!needInsertData.isEmpty()) {
                // Inserts and updates each run as one transaction, inserts first.
                this.logModelDao.insertInTx(needInsertData);
                Log.i("StatisticsDaoHelper", "mergeRemoteData: logModelDao.insertInTx(needInsertData)");
            }
            if (!needMergeData.isEmpty()) {
                this.logModelDao.updateInTx(needMergeData);
                Log.i("StatisticsDaoHelper", "mergeRemoteData: logModelDao.updateInTx(needMergeData)");
            }
            // When storage runs low (under 100 MB), drop local logs at or before the newest remote log once
            if (!historyCleaned) {
                long availableSize = CacheFileUtils.getAvailableExternalBytes();
                if (availableSize > 0 && availableSize < 104857600 && remoteLogs != null && !remoteLogs.isEmpty()) {
                    // The flag is set before the query, so even a run that deletes nothing stops
                    // later merges from trying again in this process.
                    historyCleaned = true;
                    // After the sort this is the latest remote start time; the lt condition
                    // removes only rows that started strictly earlier, so a row starting at
                    // exactly dropTime is kept.
                    long dropTime = remoteLogs.get(remoteLogs.size() - 1).getStartTime();
                    // This delete has no user filter, so older logs of every account on the device
                    // are removed.
                    List<LogModel> logsToDelete = QueryBuilder.internalCreate(this.logModelDao).where(LogModelDao.Properties.StartTime.lt(Long.valueOf(dropTime)), new WhereCondition[0]).build().list();
                    if (logsToDelete != null && !logsToDelete.isEmpty()) {
                        this.logModelDao.deleteInTx(logsToDelete);
                    }
                }
            }
        }
        AppMethodBeat.o(837);
    }

    /**
     * Finds the local row for a remote log by equal content id, type, category and user id, plus
     * the same UTC day number for local RecordTime and remote StartTime.
     */
    private static LogModel findMatchingLog(List<LogModel> localLogsToMatch, LogModel remoteLog) {
        AppMethodBeat.i(838);
        if (localLogsToMatch != null && remoteLog != null && !localLogsToMatch.isEmpty()) {
            for (LogModel localLog : localLogsToMatch) {
                if (localLog != null && localLog.getContentId() == remoteLog.getContentId() && localLog.getType() == remoteLog.getType() && localLog.getCategory() == remoteLog.getCategory() && localLog.getUserId() == remoteLog.getUserId()) {
                    // With dayMillis 86,400,000, a record time of 90,000,000 and a start time of
                    // 100,000,000 both give day 1 and match.
                    if (localLog.getRecordTime() / dayMillis == remoteLog.getStartTime() / dayMillis) {
                        // For album-type logs the first candidate that passes the checks above
                        // decides the result: it is returned if its playIds equal the remote's,
                        // otherwise null.
                        if (remoteLog.getType() == LogType.TYPE_ALBUM.value) {
                            if (remoteLog.getPlayIds().equals(localLog.getPlayIds())) {
                                AppMethodBeat.o(838);
                                return localLog;
                            }
                            AppMethodBeat.o(838);
                            return null;
                        }
                        AppMethodBeat.o(838);
                        return localLog;
                    }
                }
            }
        }
        AppMethodBeat.o(838);
        return null;
    }

    /**
     * Returns the current user's type 2 sync point with the smallest SyncTime, or null when there
     * is none.
     */
    private SyncPointModel querySyncPoint() {
        AppMethodBeat.i(839);
        QueryBuilder querybuild = QueryBuilder.internalCreate(this.syncPointModelDao);
        querybuild.where(SyncPointModelDao.Properties.UserId.eq(Long.valueOf(AccountManager.getUid())), new WhereCondition[0]);
        querybuild.where(SyncPointModelDao.Properties.Type.eq(Integer.valueOf(2)), new WhereCondition[0]);
        // The ascending order puts the earliest sync time at index 0, which makes
        // getLogsToUpload's window as wide as possible.
        querybuild.orderAsc(SyncPointModelDao.Properties.SyncTime);
        List<SyncPointModel> localPoints = querybuild.build().list();
        if (localPoints == null || localPoints.isEmpty()) {
            AppMethodBeat.o(839);
            return null;
        }
        SyncPointModel syncPointModel = localPoints.get(0);
        AppMethodBeat.o(839);
        return syncPointModel;
    }
}
