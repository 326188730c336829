/*
 * Keeps one shared SQLite database, "firework.db", opened through FireworkDbHelper. It appends and
 * looks up show records in firework_show_info, replaces and reads the global_control row tagged
 * 'global_tag', and reads per-plan rows from firework_info. If the constructor fails to open the
 * database, the field stays null. Each method then catches the resulting exception and returns -1
 * or null, or does nothing. The three show-info methods are synchronized on the instance, but the
 * control methods are not. Destination URLs are stored URL-encoded, and queryShowInfo encodes its
 * argument the same way so that the comparison matches.
 */
package com.ximalaya.ting.android.firework.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteFullException;
import android.database.sqlite.SQLiteStatement;

import com.ximalaya.ting.android.firework.model.AdShowInfo;
import com.ximalaya.ting.android.firework.model.FireworkFqControl;
import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

import java.net.URLEncoder;

public class FireworkDao {
    private static FireworkDao instance;
    /**
     * Null when opening the database failed in the constructor.
     */
    public SQLiteDatabase database;
    private FireworkDbHelper helper;
    private final int version = 2;

    /**
     * A full disk (SQLiteFullException) is ignored without a trace, while other exceptions are
     * printed. In both cases the instance is still built, with a null database.
     */
    private FireworkDao(Context context) {
        AppMethodBeat.i(6132);
        this.helper = new FireworkDbHelper(context, "firework.db");
        try {
            this.database = this.helper.getWritableDatabase();
            AppMethodBeat.o(6132);
        } catch (SQLiteFullException e) {
            AppMethodBeat.o(6132);
        } catch (Exception e) {
            e.printStackTrace();
            AppMethodBeat.o(6132);
        }
    }

    /**
     * Only the first caller's context builds the instance, and later contexts are ignored. The
     * second null check inside the class lock stops two threads that both saw null from building
     * two instances.
     */
    public static FireworkDao getInstance(Context context) {
        AppMethodBeat.i(6133);
        if (instance == null) {
            synchronized (FireworkDao.class) {
                try {
                    if (instance == null) {
                        instance = new FireworkDao(context);
                    }
                } catch (Throwable th) {
                    AppMethodBeat.o(6133);
                    throw th;
                }
            }
        }
        FireworkDao fireworkDao = instance;
        AppMethodBeat.o(6133);
        return fireworkDao;
    }

    /**
     * Returns the new row id, or -1 on any failure. The "" + prefix stores a null resMd5 or
     * destUrl as the text "null", and the other column is always bound to null.
     */
    public final synchronized long insertShowInfo(AdShowInfo adShowInfo) {
        long rowId;
        AppMethodBeat.i(6134);
        rowId = -1;
        try {
            SQLiteStatement compileStatement = this.database.compileStatement("insert into firework_show_info(firework_id,show_time,res_md5,dest_url,res_type,other) values(?,?,?,?,?,?)");
            compileStatement.bindLong(1, adShowInfo.adId);
            compileStatement.bindLong(2, adShowInfo.showTime);
            compileStatement.bindString(3, "" + adShowInfo.resMd5);
            // For example, "a b/c" is stored as "a+b%2Fc".
            compileStatement.bindString(4, URLEncoder.encode("" + adShowInfo.destUrl, "UTF-8"));
            compileStatement.bindLong(5, adShowInfo.resType);
            compileStatement.bindNull(6);
            rowId = compileStatement.executeInsert();
        } catch (Exception e) {
            e.printStackTrace();
        }
        AppMethodBeat.o(6134);
        return rowId;
    }

    /**
     * Returns null when both keys are null or the cursor is null. When both keys are given, a row
     * matching either one is returned. If no row matches, an AdShowInfo with default field values
     * comes back instead of null. The destUrl read back stays in its encoded form.
     */
    public final synchronized AdShowInfo queryShowInfo(String destUrl, String resMd5) {
        AdShowInfo adShowInfo = null;
        Cursor cursor;
        String sql;
        String[] args;
        AppMethodBeat.i(6135);
        if (destUrl == null && resMd5 == null) {
            AppMethodBeat.o(6135);
            return null;
        }
        try {
            if (destUrl != null) {
                destUrl = URLEncoder.encode(destUrl, "UTF-8");
            }
            if (destUrl == null) {
                sql = "select * from firework_show_info where res_md5 = ? limit 1 ";
                args = new String[]{resMd5};
            } else if (resMd5 == null) {
                sql = "select * from firework_show_info where dest_url = ? limit 1 ";
                args = new String[]{destUrl};
            } else {
                sql = "select * from firework_show_info where dest_url = ? or res_md5 = ? limit 1 ";
                args = new String[]{destUrl, resMd5};
            }
            cursor = this.database.rawQuery(sql, args);
            if (cursor == null) {
                AppMethodBeat.o(6135);
                return null;
            }
            adShowInfo = new AdShowInfo();
            if (cursor.moveToFirst()) {
                adShowInfo.adId = cursor.getInt(cursor.getColumnIndex("firework_id"));
                adShowInfo.showTime = cursor.getLong(cursor.getColumnIndex("show_time"));
                adShowInfo.destUrl = cursor.getString(cursor.getColumnIndex("dest_url"));
                adShowInfo.resMd5 = cursor.getString(cursor.getColumnIndex("res_md5"));
                adShowInfo.resType = cursor.getInt(cursor.getColumnIndex("res_type"));
            }
            cursor.close();
        } catch (Exception e) {
            AppMethodBeat.o(6135);
            return adShowInfo;
        }
        AppMethodBeat.o(6135);
        return adShowInfo;
    }

    /**
     * Removes every row whose show_time is at or before the given time. Errors are ignored.
     */
    public final synchronized void deleteShowInfoBefore(long showTime) {
        AppMethodBeat.i(6136);
        try {
            this.database.compileStatement("delete from firework_show_info where show_time <= " + showTime).executeUpdateDelete();
        } catch (Exception e) {
            // failures while deleting are ignored
        } finally {
            AppMethodBeat.o(6136);
        }
    }

    /**
     * "replace into" keys on the tag primary key, so saving a second control with the same tag
     * overwrites the earlier row. Returns the row id, or -1 on failure, including when a null tag
     * makes bindString throw.
     */
    public final long saveGlobalControl(FireworkFqControl.GlobalControl globalControl) {
        long rowId;
        AppMethodBeat.i(6137);
        try {
            SQLiteStatement compileStatement = this.database.compileStatement("replace into global_control(tag,intervalMilliseconds,lastPopupTime,limitCount,resourceIntervals,todayInitTime,showCount) values(?,?,?,?,?,?,?)");
            compileStatement.bindString(1, globalControl.getTag());
            compileStatement.bindLong(2, globalControl.getIntervalMilliseconds());
            compileStatement.bindLong(3, globalControl.getLastPopupTime());
            compileStatement.bindLong(4, globalControl.getLimitCount());
            compileStatement.bindLong(5, globalControl.getResourceIntervals());
            compileStatement.bindLong(6, globalControl.getTodayInitTime());
            compileStatement.bindLong(7, globalControl.getShowCount());
            rowId = compileStatement.executeInsert();
        } catch (Exception e) {
            e.printStackTrace();
            rowId = -1;
        }
        AppMethodBeat.o(6137);
        return rowId;
    }

    /**
     * Returns null when no 'global_tag' row exists or the query fails. The cursor is closed in
     * every case.
     */
    public final FireworkFqControl.GlobalControl getGlobalControl() {
        AppMethodBeat.i(6138);
        FireworkFqControl.GlobalControl globalControl = null;
        Cursor cursor = null;
        try {
            cursor = this.database.rawQuery("select * from global_control where tag = 'global_tag'", null);
            if (cursor != null && cursor.moveToNext()) {
                globalControl = new FireworkFqControl.GlobalControl();
                globalControl.setIntervalMilliseconds(cursor.getLong(cursor.getColumnIndex("intervalMilliseconds")));
                globalControl.setLastPopupTime(cursor.getLong(cursor.getColumnIndex("lastPopupTime")));
                globalControl.setLimitCount(cursor.getInt(cursor.getColumnIndex("limitCount")));
                globalControl.setResourceIntervals(cursor.getLong(cursor.getColumnIndex("resourceIntervals")));
                globalControl.setTodayInitTime(cursor.getLong(cursor.getColumnIndex("todayInitTime")));
                globalControl.setShowCount(cursor.getInt(cursor.getColumnIndex("showCount")));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            AppMethodBeat.o(6138);
        }
        return globalControl;
    }

    /**
     * Looks up one row by the composite key. hasShow is stored as an integer, where only 1 reads
     * as true. Returns null when no row exists or the query fails.
     */
    public final FireworkFqControl.FireworkControl getFireworkControl(int planId, int fireworkId) {
        AppMethodBeat.i(6139);
        FireworkFqControl.FireworkControl fireworkControl = null;
        Cursor cursor = null;
        try {
            cursor = this.database.rawQuery("select * from firework_info where planId = " + planId + " and fireworkId = " + fireworkId + " limit 1", null);
            if (cursor != null && cursor.moveToNext()) {
                fireworkControl = new FireworkFqControl.FireworkControl(planId, fireworkId);
                fireworkControl.setHasShow(cursor.getInt(cursor.getColumnIndex("hasShow")) == 1);
                fireworkControl.setLastShowTime(cursor.getLong(cursor.getColumnIndex("lastShowTime")));
                fireworkControl.setDestUrl(cursor.getString(cursor.getColumnIndex("destUrl")));
                fireworkControl.setResMd5(cursor.getString(cursor.getColumnIndex("resMd5")));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            AppMethodBeat.o(6139);
        }
        return fireworkControl;
    }
}
