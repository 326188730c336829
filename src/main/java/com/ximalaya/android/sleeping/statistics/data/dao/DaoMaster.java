/*
 * Defines the schema-version-5 database for four entity tables and hands out sessions over it. The
 * constructor registers the four DAO classes, which fills the config map that each new session
 * clones. The static onCreate builds the four tables. DatabaseOpenHelper runs onCreate on a fresh
 * database and does not define onUpgrade itself.
 */
package com.ximalaya.android.sleeping.statistics.data.dao;

import android.content.Context;
import android.util.Log;

import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

import org.greenrobot.greendao.AbstractDaoMaster;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;

public final class DaoMaster extends AbstractDaoMaster {
    /**
     * Passed to both the master and the open helper, so a stored database with a lower version
     * triggers the helper's onUpgrade.
     */
    public static final int SCHEMA_VERSION = 5;

    /**
     * Creates underlying database table using DAOs.
     */
    public static void onCreate(Database db) {
        AppMethodBeat.i(981);
        // ifNotExists is false, so each CREATE TABLE fails if its table already exists; call this
        // only on an empty database or after the tables are dropped.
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
    public DaoMaster(Database db) {
        super(db, SCHEMA_VERSION);
        AppMethodBeat.i(982);
        registerDaoClass(PlayStatisticsModelDao.class);
        registerDaoClass(AlbumScheduleModelDao.class);
        registerDaoClass(LogModelDao.class);
        registerDaoClass(SyncPointModelDao.class);
        AppMethodBeat.o(982);
    }

    /** Creates a new session with a session-scoped identity scope. */
    public final DaoSession newSession() {
        AppMethodBeat.i(983);
        DaoSession daoSession = new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
        AppMethodBeat.o(983);
        return daoSession;
    }

    /**
     * Works like newSession() but takes the caller's identity scope; every session built here
     * shares this master's database and registered configs.
     */
    public final DaoSession newSession(IdentityScopeType type) {
        return new DaoSession(db, type, daoConfigMap);
    }

    public static abstract class DatabaseOpenHelper extends org.greenrobot.greendao.database.DatabaseOpenHelper {

        public DatabaseOpenHelper(Context context, String name) {
            super(context, name, SCHEMA_VERSION);
        }

        /** Creates all tables. */
        @Override
        public final void onCreate(Database db) {
            Log.i("greenDAO", "Creating tables for schema version 5");
            DaoMaster.onCreate(db);
        }

    }
}
