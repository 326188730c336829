/*
 * Maps PlayStatisticsModel entities to the 7-column PLAY_STATISTICS_MODEL table for greenDAO.
 * DaoMaster calls createTable and dropTable for schema setup. The library calls the instance
 * methods for each row: bindValues for writes, readEntity and readKey for reads, and
 * updateKeyAfterInsert after an insert. Every column except _id is a NOT NULL integer that is read
 * and bound as a long, so column position p is bound at index p+1 and read at cursor column
 * offset+p.
 */
package com.ximalaya.android.sleeping.statistics.data.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.ximalaya.android.sleeping.statistics.data.model.PlayStatisticsModel;
import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/** 
 * DAO for table "PLAY_STATISTICS_MODEL".
*/
public class PlayStatisticsModelDao extends AbstractDao<PlayStatisticsModel, Long> {

    /**
     * Must equal the table name quoted in createTable and dropTable, which is written out there
     * rather than built from this constant.
     */
    public static final String TABLENAME = "PLAY_STATISTICS_MODEL";

    /**
     * Properties of entity PlayStatisticsModel.
     */
    public static class Properties {
        public final static Property Id;
        public final static Property SleepStartTime;
        public final static Property SleepKeepDuration;
        public final static Property MuseKeepDuration;
        public final static Property UserId;
        public final static Property FocusKeepDuration;
        public final static Property SaveStartTimeStamp;

        static {
            AppMethodBeat.i(1463);
            // Each first argument is the column position and matches the numbered comments in
            // createTable; for example, UserId at 4 is bound at index 5 and read from column
            // offset+4.
            Id = new Property(0, Long.class, "id", true, "_id");
            SleepStartTime = new Property(1, long.class, "sleepStartTime", false, "sleep_start_time");
            SleepKeepDuration = new Property(2, long.class, "sleepKeepDuration", false, "sleep_keep_duration");
            MuseKeepDuration = new Property(3, long.class, "museKeepDuration", false, "muse_keep_duration");
            UserId = new Property(4, long.class, "userId", false, "user_id");
            FocusKeepDuration = new Property(5, long.class, "focusKeepDuration", false, "focus_keep_duration");
            SaveStartTimeStamp = new Property(6, long.class, "saveStartTimeStamp", false, "save_start_time_stamp");
            AppMethodBeat.o(1463);
        }
    }


    /**
     * Expects a config prepared by DaoSession, cloned and given an identity scope.
     */
    public PlayStatisticsModelDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        AppMethodBeat.i(1197);
        // Empty unless ifNotExists is true; DaoMaster.onCreate passes false, so the create fails
        // if the table is already there.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Every column except _id is NOT NULL; bindValues always binds them, since the entity
        // fields are primitive longs.
        db.execSQL("CREATE TABLE " + constraint + "\"PLAY_STATISTICS_MODEL\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"sleep_start_time\" INTEGER NOT NULL ," + // 1: sleepStartTime
                "\"sleep_keep_duration\" INTEGER NOT NULL ," + // 2: sleepKeepDuration
                "\"muse_keep_duration\" INTEGER NOT NULL ," + // 3: museKeepDuration
                "\"user_id\" INTEGER NOT NULL ," + // 4: userId
                "\"focus_keep_duration\" INTEGER NOT NULL ," + // 5: focusKeepDuration
                "\"save_start_time_stamp\" INTEGER NOT NULL );"); // 6: saveStartTimeStamp
        AppMethodBeat.o(1197);
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        AppMethodBeat.i(1198);
        // With ifExists true, the drop succeeds even when the table is missing, which the
        // migration listener relies on.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"PLAY_STATISTICS_MODEL\"";
        db.execSQL(sql);
        AppMethodBeat.o(1198);
    }

    /** Binds the entity's values to an SQLite statement. */
    @Override
    protected final void bindValues(SQLiteStatement stmt, PlayStatisticsModel entity) {
        AppMethodBeat.i(1202);
        // Clears values left from the previous entity, so a skipped id index is NULL rather than
        // stale.
        stmt.clearBindings();
 
        Long id = entity.getId();
        // A null id stays NULL, so an insert gets a fresh AUTOINCREMENT _id that
        // updateKeyAfterInsert writes back.
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getSleepStartTime());
        stmt.bindLong(3, entity.getSleepKeepDuration());
        stmt.bindLong(4, entity.getMuseKeepDuration());
        stmt.bindLong(5, entity.getUserId());
        stmt.bindLong(6, entity.getFocusKeepDuration());
        stmt.bindLong(7, entity.getSaveStartTimeStamp());
        AppMethodBeat.o(1202);
    }

    /** Binds the entity's values to a library statement. */
    @Override
    protected final void bindValues(DatabaseStatement stmt, PlayStatisticsModel entity) {
        // Binds the same values as the SQLiteStatement overload; greenDAO may use either, so edit
        // both together.
        AppMethodBeat.i(1203);
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getSleepStartTime());
        stmt.bindLong(3, entity.getSleepKeepDuration());
        stmt.bindLong(4, entity.getMuseKeepDuration());
        stmt.bindLong(5, entity.getUserId());
        stmt.bindLong(6, entity.getFocusKeepDuration());
        stmt.bindLong(7, entity.getSaveStartTimeStamp());
        AppMethodBeat.o(1203);
    }

    /** Whether the entity already has a key. */
    @Override
    protected final boolean hasKey(PlayStatisticsModel entity) {
        AppMethodBeat.i(1199);
        // entity must not be null here, unlike getKey(PlayStatisticsModel).
        if (entity.getId() != null) {
            AppMethodBeat.o(1199);
            return true;
        } else {
            AppMethodBeat.o(1199);
            return false;
        }
    }

    /** Returns the entity's key, or null for a null entity. */
    @Override
    public final Long getKey(PlayStatisticsModel entity) {
        AppMethodBeat.i(1200);
        if(entity != null) {
            Long id = entity.getId();
            AppMethodBeat.o(1200);
            return id;
        } else {
            AppMethodBeat.o(1200);
            return null;
        }
    }


    /** Stores the row id as the entity's key after an insert. */
    @Override    
    protected final Long updateKeyAfterInsert(PlayStatisticsModel entity, long rowId) {
        AppMethodBeat.i(1201);
        // Valid as the key because _id is INTEGER PRIMARY KEY, an alias for SQLite's row id; for
        // example, a row id of 7 sets the id to 7.
        entity.setId(rowId);
        Long key = rowId;
        AppMethodBeat.o(1201);
        return key;
    }
    
    /** Reads an entity from the cursor's current row. */
    @Override
    public final PlayStatisticsModel readEntity(Cursor cursor, int offset) {
        AppMethodBeat.i(1205);
        // Arguments follow PlayStatisticsModel's constructor order; with offset 0, sleepStartTime
        // comes from column 1 and saveStartTimeStamp from column 6.
        PlayStatisticsModel entity = new PlayStatisticsModel(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.getLong(offset + 1), // sleepStartTime
            cursor.getLong(offset + 2), // sleepKeepDuration
            cursor.getLong(offset + 3), // museKeepDuration
            cursor.getLong(offset + 4), // userId
            cursor.getLong(offset + 5), // focusKeepDuration
            cursor.getLong(offset + 6) // saveStartTimeStamp
        );
        AppMethodBeat.o(1205);
        return entity;
    }
    
    /** Reads the key from the cursor's current row. */
    @Override
    public final Long readKey(Cursor cursor, int offset) {
        AppMethodBeat.i(1204);
        // Reads the same position as readEntity's id and turns NULL into null rather than 0.
        Long key = cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
        AppMethodBeat.o(1204);
        return key;
    }

    /** Reads the cursor's current row into an existing entity. */
    @Override
    public final void readEntity(Cursor cursor, PlayStatisticsModel entity, int offset) {
        // Must use the same positions as the constructor-based readEntity above; this variant
        // fills an entity the caller already holds.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setSleepStartTime(cursor.getLong(offset + 1));
        entity.setSleepKeepDuration(cursor.getLong(offset + 2));
        entity.setMuseKeepDuration(cursor.getLong(offset + 3));
        entity.setUserId(cursor.getLong(offset + 4));
        entity.setFocusKeepDuration(cursor.getLong(offset + 5));
        entity.setSaveStartTimeStamp(cursor.getLong(offset + 6));
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
}
