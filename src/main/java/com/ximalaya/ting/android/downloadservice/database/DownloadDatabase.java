/*
 * Keeps one process-wide database helper and one track-table accessor in static fields, both
 * created on first need and then reused. The helper is built either by init with a caller's
 * context or, if init was never called, on the first getDatabase call using the context of the
 * download service registered with ServiceManager. getTrackDao wraps whichever database it is
 * first handed.
 */
package com.ximalaya.ting.android.downloadservice.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.ximalaya.ting.android.downloadservice.base.IDownloadService;
import com.ximalaya.ting.android.routeservice.ServiceManager;
import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

public final class DownloadDatabase {
    public static int baseVersion = 22;
    /**
     * Schema version passed to every helper this class creates.
     */
    public static int version = 29;
    private static DownloadDatabaseHelper helper;
    private static String databaseName = "ximalaya.db";
    private static RequestBuilder trackDao;

    // Lazily creates the accessor for the "newtrack" table on the first non-null database.
    public synchronized static RequestBuilder getTrackDao(SQLiteDatabase db) {
        AppMethodBeat.i(41481);
        // Once the accessor exists, later db arguments are ignored; a null db before that returns
        // null.
        if (db != null && trackDao == null) {
            trackDao = new RequestBuilder(db, "newtrack");
        }
        RequestBuilder requestBuilder = trackDao;
        AppMethodBeat.o(41481);
        return requestBuilder;
    }

    private synchronized static SQLiteDatabase openWritableDatabase() {
        SQLiteDatabase writableDatabase;
        AppMethodBeat.i(41482);

        // Null only when init has not run; the context then comes from the registered download
        // service.
        if (helper == null) {
            helper = new DownloadDatabaseHelper(
                    ServiceManager.Holder.getInstance().getService(IDownloadService.class).getContext(),
                    databaseName, version);
        }
        writableDatabase = helper.getWritableDatabase();
        AppMethodBeat.o(41482);
        return writableDatabase;
    }

    public static SQLiteDatabase getDatabase() {
        AppMethodBeat.i(41483);
        SQLiteDatabase openWritableDatabase = openWritableDatabase();
        AppMethodBeat.o(41483);
        return openWritableDatabase;
    }

    public static void init(Context context) {
        AppMethodBeat.i(41484);
        // Does nothing once a helper exists, so the first context wins, whether it came from here
        // or from openWritableDatabase.
        if (helper == null) {
            helper = new DownloadDatabaseHelper(context, databaseName, version);
        }
        AppMethodBeat.o(41484);
    }
}
