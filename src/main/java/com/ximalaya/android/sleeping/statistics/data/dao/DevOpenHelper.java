package com.ximalaya.android.sleeping.statistics.data.dao;

import android.content.Context;

import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

import org.greenrobot.greendao.database.Database;

public final class DevOpenHelper extends DaoMaster.DatabaseOpenHelper {

    public DevOpenHelper(Context context, String name) {
        super(context, name);
    }

    /** Migrates the listed DAO tables, recreating all tables through the listener. */
    @Override
    public final void onUpgrade(Database db, int oldVersion, int newVersion) {
        AppMethodBeat.i(1868);

        // The log, album schedule, play statistics and sync point DAO classes are passed here,
        // matching the tables the listener drops and recreates.
        MigrationHelper.migrate(db, new MigrationHelper.TableListener() {
                    @Override
                    public final void onCreateAllTables(Database db) {
                        AppMethodBeat.i(1230);
                        DaoMaster.onCreate(db);
                        AppMethodBeat.o(1230);
                    }

                    @Override
                    public final void onDropAllTables(Database db) {
                        AppMethodBeat.i(1231);
                        // IF EXISTS keeps a missing table from failing the drop. The create
                        // callback uses plain CREATE TABLE, so it only succeeds after these drops.
                        PlayStatisticsModelDao.dropTable(db, true);
                        AlbumScheduleModelDao.dropTable(db, true);
                        LogModelDao.dropTable(db, true);
                        SyncPointModelDao.dropTable(db, true);
                        AppMethodBeat.o(1231);
                    }
                }, LogModelDao.class, PlayStatisticsModelDao.class
                ,SyncPointModelDao.class, AlbumScheduleModelDao.class);

        AppMethodBeat.o(1868);

    }
}
