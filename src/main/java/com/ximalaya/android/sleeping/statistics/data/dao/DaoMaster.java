package com.ximalaya.android.sleeping.statistics.data.dao;

import android.content.Context;
import android.util.Log;

import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

public final class DaoMaster extends org.b.a.b_2 {
    /**
     * Creates underlying database table using DAOs.
     */
    public static void onCreate(org.b.a.a.a_2 db) {
        // Uses plain CREATE TABLE (ifNotExists false), so this only works on a database with none
        // of these tables. Any existing table makes it fail.
        AppMethodBeat.i(981);
        PlayStatisticsModelDao.createTable(db, false);
        AlbumScheduleModelDao.createTable(db, false);
        LogModelDao.createTable(db, false);
        SyncPointModelDao.createTable(db, false);
        AppMethodBeat.o(981);
    }

    /**
     * Registers the DAO classes for the given database.
     *
     * @param db database
     */
    public DaoMaster(org.b.a.a.a_2 db) {
        super(db);
        AppMethodBeat.i(982);
        // Each class registered here is a key that DaoSession looks up. A class left out makes
        // that lookup return null.
        a(PlayStatisticsModelDao.class);
        a(AlbumScheduleModelDao.class);
        a(LogModelDao.class);
        a(SyncPointModelDao.class);
        AppMethodBeat.o(982);
    }

    /** Creates a new session with a session-scoped identity scope. */
    public final DaoSession a() {
        AppMethodBeat.i(983);
        DaoSession daoSession = new DaoSession(a, org.b.a.b.d.Session, c);
        AppMethodBeat.o(983);
        return daoSession;
    }

    public static abstract class DatabaseOpenHelper extends org.b.a.a.b_2 {

        public DatabaseOpenHelper(Context context, String name) {
            super(context, name);
        }

        /** Creates all tables. */
        @Override
        public final void a(org.b.a.a.a_2 db) {
            Log.i("greenDAO", "Creating tables for schema version 5");
            DaoMaster.onCreate(db);
        }

    }
}
