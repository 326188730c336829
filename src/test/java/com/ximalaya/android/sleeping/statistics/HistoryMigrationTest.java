/*
 * Builds databases at DaoMaster.SCHEMA_VERSION - 1 with a plain SQLiteOpenHelper, fills them
 * through a greenDAO session and closes them. Each file is then reopened with DevOpenHelper so
 * that its upgrade path runs, and the rows are read back through the current DAOs to check that
 * the fields survived. oldDatabase creates the current tables through DaoMaster.onCreate and then
 * lets a test reshape them. Its empty onUpgrade means only DevOpenHelper ever upgrades these
 * files.
 */
package com.ximalaya.android.sleeping.statistics;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.ximalaya.android.sleeping.statistics.data.dao.DaoMaster;
import com.ximalaya.android.sleeping.statistics.data.dao.DaoSession;
import com.ximalaya.android.sleeping.statistics.data.dao.DevOpenHelper;
import com.ximalaya.android.sleeping.statistics.data.model.AlbumScheduleModel;
import com.ximalaya.android.sleeping.statistics.data.model.LogModel;
import com.ximalaya.android.sleeping.statistics.data.model.SyncPointModel;

import org.greenrobot.greendao.database.StandardDatabase;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.function.Consumer;

/** An older history database is upgraded by DevOpenHelper with its log and sync point rows kept. */
@RunWith(RobolectricTestRunner.class)
public class HistoryMigrationTest {

    @Test
    public void upgradeKeepsLogsAndSyncPoints() {
        Context context = RuntimeEnvironment.getApplication();
        // The no-op afterCreate leaves the current tables in place, stored under the lower version
        // number.
        SQLiteOpenHelper old = oldDatabase(context, "old_history.db", db -> { });
        // getWritableDatabase creates the file on first open, running onCreate, and the session
        // writes through that connection.
        DaoSession before = new DaoMaster(new StandardDatabase(old.getWritableDatabase())).newSession();
        // The values checked after the upgrade (content id 42, play duration 120, play ids "42")
        // are set in this constructor call.
        LogModel log = new LogModel(null, 2, 1, 0, 42L, 15, 300, "42", 120, 1000L, 2000L, 1000L, 3, 7L, false, false, false);
        before.insert(log);
        before.insert(new SyncPointModel(null, 555L, 50L, 7L, 1));
        // Closing first lets DevOpenHelper open the file itself and see the lower version.
        old.close();

        // Opening at SCHEMA_VERSION makes DevOpenHelper's upgrade run on the older file before any
        // row is loaded.
        DaoSession after = new DaoMaster(new DevOpenHelper(context, "old_history.db").getWritableDb()).newSession();
        List<LogModel> logs = after.logModelDao.loadAll();
        assertEquals(1, logs.size());
        assertEquals(42L, logs.get(0).getContentId());
        assertEquals(120, logs.get(0).getPlayDuration());
        assertEquals("42", logs.get(0).getPlayIds());
        assertEquals(555L, after.syncPointModelDao.loadAll().get(0).getSyncTime());
        after.getDatabase().close();
    }

    @Test
    public void upgradeKeepsAlbumSchedules() {
        Context context = RuntimeEnvironment.getApplication();
        SQLiteOpenHelper old = oldDatabase(context, "old_schedules.db", db -> { });
        DaoSession before = new DaoMaster(new StandardDatabase(old.getWritableDatabase())).newSession();
        // 280 is the track progress that must still be there after the upgrade.
        before.insert(new AlbumScheduleModel(null, 77L, 501L, 300, 280, true, true, 0, 1000L, 2000L, 7L));
        old.close();

        DaoSession after = new DaoMaster(new DevOpenHelper(context, "old_schedules.db").getWritableDb()).newSession();
        List<AlbumScheduleModel> schedules = after.albumScheduleModelDao.loadAll();
        assertEquals(1, schedules.size());
        assertEquals(280, schedules.get(0).getTrackProgress());
        after.getDatabase().close();
    }

    @Test
    public void upgradeKeepsLogsWhenTheNewSchemaAddsColumns() {
        Context context = RuntimeEnvironment.getApplication();
        SQLiteOpenHelper old = oldDatabase(context, "older_history.db", db -> {
            // a log table from before the later columns were added
            db.execSQL("DROP TABLE \"LOG_MODEL\"");
            db.execSQL("CREATE TABLE \"LOG_MODEL\" (\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ,"
                    + "\"content_id\" INTEGER NOT NULL ,\"play_ids\" TEXT,\"play_duration\" INTEGER NOT NULL );");
            db.execSQL("INSERT INTO \"LOG_MODEL\" (\"content_id\", \"play_ids\", \"play_duration\") VALUES (42, '42', 120)");
        });
        // Opening forces onCreate and the table rewrite to happen. Without it, the file would not
        // exist before DevOpenHelper opens it.
        old.getWritableDatabase();
        old.close();

        // The upgrade must cope with a log table that has only the content_id, play_ids and
        // play_duration columns.
        DaoSession after = new DaoMaster(new DevOpenHelper(context, "older_history.db").getWritableDb()).newSession();
        List<LogModel> logs = after.logModelDao.loadAll();
        assertEquals(1, logs.size());
        assertEquals(42L, logs.get(0).getContentId());
        assertEquals(120, logs.get(0).getPlayDuration());
        after.getDatabase().close();
    }

    /** A database of the previous schema version, created as DaoMaster does, then changed by afterCreate. */
    private static SQLiteOpenHelper oldDatabase(Context context, String name, Consumer<SQLiteDatabase> afterCreate) {
        // One version below the current one, so that DevOpenHelper treats the file as needing an
        // upgrade.
        return new SQLiteOpenHelper(context, name, null, DaoMaster.SCHEMA_VERSION - 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                DaoMaster.onCreate(new StandardDatabase(db));
                afterCreate.accept(db);
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }
}
