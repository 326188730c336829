/*
 * Creates and upgrades the SQLite database of downloaded track records, kept in a single table,
 * newtrack. That table has columns for track, album, announcer, price, download progress, quality
 * level and video download data. SQLiteOpenHelper calls onCreate for a new database file and
 * onUpgrade when the requested version is above the stored one. Both methods pair AppMethodBeat.i
 * with AppMethodBeat.o under the same id on every exit, including the paths that rethrow an
 * exception.
 */
package com.ximalaya.ting.android.downloadservice.database;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.ximalaya.ting.android.routeservice.ServiceManager;
import com.ximalaya.ting.android.routeservice.service.login.LoginStatusService;
import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;
import com.ximalaya.ting.android.xmutil.Logger;

import java.util.Locale;

/**
 * Final and built only through package-private constructors, so instances come from code in the
 * database package.
 */
public final class DownloadDatabaseHelper extends SQLiteOpenHelper {
    /**
     * Passes a null CursorFactory, so queries use SQLite's default cursor; databaseName selects
     * the file and version decides whether onCreate or onUpgrade runs.
     */
    DownloadDatabaseHelper(Context context, String databaseName, int version) {
        super(context, databaseName, null, version);
    }

    @Override
    public final void onCreate(SQLiteDatabase db) {
        AppMethodBeat.i(41557);
        Logger.info("DatabaseUtils", "DBOpenHelper oncreate");
        try {
            db.execSQL("create table  if not exists newtrack(id integer primary key autoincrement ,tracktitle text, tracktags text, trackintro text, starttime text, sequenceid text, radiorate64tsurl text, trackcoverurllarge text, trackcoverurlmiddle text, trackcoverurlsmall text, radiorate64aacurl text, radiorate24tsurl text, radiorate24aacurl text, radioname text, playurl64m4a text, playurl64 text, playurl32 text, downloadurl text, downloadedsavefilepath text, playurl24m4a text, playsize64m4a text, endtime text, playsize24m4a text, playpathhq text, updatedat integer, uid integer default 0, scheduleid integer, createdat integer, discountedprice real default 0, downloadcreated integer default 0, radioid integer, programid integer, price real default 0, downloadsize integer, downloadtime integer, downloadedsize integer, playsource integer, downloadstatus integer, duration integer, playsize64 integer, pricetypeenum integer, playsize32 integer, protocolversion integer default 0, favoritecount integer, free integer default 1, downloadcount integer, playcount integer, orderpositon integer, orderpositioninalbum integer default 0, commentcount integer, ordernum integer, chargefilesize integer default 0, source integer, ispaid integer default 0, blocknum integer default 0, blockindex integer default 0, authorized integer default 0, islike integer, isautopaused integer, lastplayedmills integer, dataid integer,avatarurl text,nickname text, followercount integer, announcerid integer, verified integer, albumtitle text, albumcoverurllarge text, albumcoverurlmiddle text, albumcoverurlsmall text,albumid integer, uptodatetime integer, serializestatus integer, track_quality_level integer default 0, download_quality_level integer default 0, highest_quality_level integer default 0, video_download_url text, video_downloaded_save_path text, video_download_size integer default 0, video_downloaded_size integer default 0, authorized_type integer default 0, video_download_status integer default 0, vip_free_type integer default 0, is_vip_free integer default 0)"
                    .toLowerCase(Locale.US));
        } catch (SQLException e) {
            // Closes the timing bracket before rethrowing; SQLiteOpenHelper runs onCreate inside a
            // transaction, so the exception rolls it back and opening the database fails.
            AppMethodBeat.o(41557);
            throw e;
        }
        AppMethodBeat.o(41557);
    }

    @Override
    public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        AppMethodBeat.i(41558);
        Logger.info("DatabaseUtils", "DBOpenHelper onUpgrade,oldVersion=" + oldVersion + ",newVersion=" + newVersion);
        LoginStatusService loginService = ServiceManager.getInstance()
                .getService(LoginStatusService.class);
        // Databases older than baseVersion may lack the newtrack table, so it is created with the
        // same schema as onCreate; "if not exists" makes the statement do nothing where the table
        // already exists.
        if (oldVersion < DownloadDatabase.baseVersion) {
            try {
                db.execSQL("create table  if not exists newtrack(id integer primary key autoincrement ,tracktitle text, tracktags text, trackintro text, starttime text, sequenceid text, radiorate64tsurl text, trackcoverurllarge text, trackcoverurlmiddle text, trackcoverurlsmall text, radiorate64aacurl text, radiorate24tsurl text, radiorate24aacurl text, radioname text, playurl64m4a text, playurl64 text, playurl32 text, downloadurl text, downloadedsavefilepath text, playurl24m4a text, playsize64m4a text, endtime text, playsize24m4a text, playpathhq text, updatedat integer, uid integer default 0, scheduleid integer, createdat integer, discountedprice real default 0, downloadcreated integer default 0, radioid integer, programid integer, price real default 0, downloadsize integer, downloadtime integer, downloadedsize integer, playsource integer, downloadstatus integer, duration integer, playsize64 integer, pricetypeenum integer, playsize32 integer, protocolversion integer default 0, favoritecount integer, free integer default 1, downloadcount integer, playcount integer, orderpositon integer, orderpositioninalbum integer default 0, commentcount integer, ordernum integer, chargefilesize integer default 0, source integer, ispaid integer default 0, blocknum integer default 0, blockindex integer default 0, authorized integer default 0, islike integer, isautopaused integer, lastplayedmills integer, dataid integer,avatarurl text,nickname text, followercount integer, announcerid integer, verified integer, albumtitle text, albumcoverurllarge text, albumcoverurlmiddle text, albumcoverurlsmall text,albumid integer, uptodatetime integer, serializestatus integer, track_quality_level integer default 0, download_quality_level integer default 0, highest_quality_level integer default 0, video_download_url text, video_downloaded_save_path text, video_download_size integer default 0, video_downloaded_size integer default 0, authorized_type integer default 0, video_download_status integer default 0, vip_free_type integer default 0, is_vip_free integer default 0)"
                        .toLowerCase(Locale.US));
            } catch (SQLException ex) {
                Logger.info(
                    "DatabaseUtils",
                    "DBOpenHelper onUpgrade exception:"
                            + ex.toString());
                if (loginService != null) {
                    StringBuilder sb = new StringBuilder();
                    sb.append("DBOpenHelper onUpgrade exception:");
                    sb.append(ex.toString());
                }
                AppMethodBeat.o(41558);
                throw ex;
            }
        }

        // Not gated on oldVersion, so this runs on every upgrade, after the table-creation step
        // whenever that step ran.
        try {
            Logger.debug("DatabaseUtils", "onUpgrade:updateTableColumn:begin");
            DatabaseUtils.updateTableColumn(db);
        }
        catch (Exception e) {
            // Rethrowing aborts the upgrade transaction, so the stored version stays at oldVersion
            // and the upgrade is tried again on the next open.
            AppMethodBeat.o(41558);
            throw e;
        }
        AppMethodBeat.o(41558);
    }

    /**
     * The byte argument is ignored; this overload only delegates to the three-argument
     * constructor.
     */
    DownloadDatabaseHelper(Context context, String databaseName, int version, @SuppressWarnings("unused") byte unused) {
        this(context, databaseName, version);
    }
}
