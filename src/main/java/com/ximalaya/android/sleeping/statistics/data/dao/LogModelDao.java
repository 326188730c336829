/*
 * Maps LogModel entities to and from the 17-column LOG_MODEL table for greenDAO. DaoMaster's
 * schema setup drives the static createTable and dropTable, and the library calls the instance
 * methods for each row. Writes go from the entity through bindValues into a statement, with
 * parameter indexes one above column positions. Reads go from the cursor through readEntity at
 * positions shifted by offset, and inserts end in updateKeyAfterInsert, which copies SQLite's new
 * row id back into the entity. The column order in createTable, the Properties positions, the bind
 * indexes and the read indexes must all change together.
 */
package com.ximalaya.android.sleeping.statistics.data.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.ximalaya.android.sleeping.statistics.data.model.LogModel;
import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/** 
 * DAO for table "LOG_MODEL".
*/
public class LogModelDao extends AbstractDao<LogModel, Long> {

    /**
     * Must equal the quoted table name in createTable and dropTable, which write the name out
     * rather than use this constant.
     */
    public static final String TABLENAME = "LOG_MODEL";

    /**
     * Properties of entity LogModel.
     */
    public static class Properties {
        /**
         * The first argument of each f below is the column position. It must equal the column
         * order in createTable and the cursor index read in readEntity (plus its offset), and it is one less than the
         * bind index. For example, PlayIds is 7, so it is bound at index 8 and read from cursor
         * column 7.
         */
        public final static Property Id;
        public final static Property Type;
        public final static Property Category;
        public final static Property DeleteHistory;
        public final static Property ContentId;
        public final static Property TrackProgress;
        public final static Property TrackLength;
        public final static Property PlayIds;
        public final static Property PlayDuration;
        public final static Property StartTime;
        public final static Property EndTime;
        public final static Property RecordTime;
        public final static Property Status;
        public final static Property UserId;
        public final static Property IsFull;
        public final static Property Sended;
        public final static Property Statistics;

        static {
            AppMethodBeat.i(1309);
            // The last argument is the SQL column name used when queries are built from the
            // property, so it must match the name in createTable.
            Id = new Property(0, Long.class, "id", true, "_id");
            Type = new Property(1, int.class, "type", false, "TYPE");
            Category = new Property(2, int.class, "category", false, "CATEGORY");
            DeleteHistory = new Property(3, int.class, "deleteHistory", false, "DELETE_HISTORY");
            ContentId = new Property(4, long.class, "contentId", false, "content_id");
            TrackProgress = new Property(5, int.class, "trackProgress", false, "track_progress");
            TrackLength = new Property(6, int.class, "trackLength", false, "track_length");
            PlayIds = new Property(7, String.class, "playIds", false, "play_ids");
            PlayDuration = new Property(8, int.class, "playDuration", false, "play_duration");
            StartTime = new Property(9, long.class, "startTime", false, "start_time");
            EndTime = new Property(10, long.class, "endTime", false, "end_time");
            RecordTime = new Property(11, long.class, "recordTime", false, "record_time");
            Status = new Property(12, int.class, "status", false, "STATUS");
            UserId = new Property(13, long.class, "userId", false, "user_id");
            IsFull = new Property(14, boolean.class, "isFull", false, "is_full");
            Sended = new Property(15, boolean.class, "sended", false, "SENDED");
            Statistics = new Property(16, boolean.class, "statistics", false, "STATISTICS");
            AppMethodBeat.o(1309);
        }
    }


    /**
     * Expects a config prepared by DaoSession, which clones it and sets its identity scope before
     * this call.
     */
    public LogModelDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        AppMethodBeat.i(1466);
        // With true, CREATE TABLE IF NOT EXISTS turns the call into a no-op on an existing table;
        // DaoMaster.onCreate passes false.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Only _id and play_ids accept NULL; every other column is NOT NULL, and bindValues always
        // fills them from primitive entity fields.
        db.execSQL("CREATE TABLE " + constraint + "\"LOG_MODEL\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"TYPE\" INTEGER NOT NULL ," + // 1: type
                "\"CATEGORY\" INTEGER NOT NULL ," + // 2: category
                "\"DELETE_HISTORY\" INTEGER NOT NULL ," + // 3: deleteHistory
                "\"content_id\" INTEGER NOT NULL ," + // 4: contentId
                "\"track_progress\" INTEGER NOT NULL ," + // 5: trackProgress
                "\"track_length\" INTEGER NOT NULL ," + // 6: trackLength
                "\"play_ids\" TEXT," + // 7: playIds
                "\"play_duration\" INTEGER NOT NULL ," + // 8: playDuration
                "\"start_time\" INTEGER NOT NULL ," + // 9: startTime
                "\"end_time\" INTEGER NOT NULL ," + // 10: endTime
                "\"record_time\" INTEGER NOT NULL ," + // 11: recordTime
                "\"STATUS\" INTEGER NOT NULL ," + // 12: status
                "\"user_id\" INTEGER NOT NULL ," + // 13: userId
                "\"is_full\" INTEGER NOT NULL ," + // 14: isFull
                "\"SENDED\" INTEGER NOT NULL ," + // 15: sended
                "\"STATISTICS\" INTEGER NOT NULL );"); // 16: statistics
        AppMethodBeat.o(1466);
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        AppMethodBeat.i(1467);
        // With ifExists true, dropping a missing table is not an error; the migration listener
        // passes true.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"LOG_MODEL\"";
        db.execSQL(sql);
        AppMethodBeat.o(1467);
    }

    /** Binds the entity's values to an SQLite statement. */
    @Override
    protected final void bindValues(SQLiteStatement stmt, LogModel entity) {
        AppMethodBeat.i(1471);
        // Clearing first matters because the statement is reused: an index skipped below, such as
        // a null id, would otherwise keep the previous entity's value instead of becoming NULL.
        stmt.clearBindings();
 
        Long id = entity.getId();
        // A null id leaves index 1 as NULL, so on insert SQLite assigns the next AUTOINCREMENT
        // value, which updateKeyAfterInsert later copies back.
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getType());
        stmt.bindLong(3, entity.getCategory());
        stmt.bindLong(4, entity.getDeleteHistory());
        stmt.bindLong(5, entity.getContentId());
        stmt.bindLong(6, entity.getTrackProgress());
        stmt.bindLong(7, entity.getTrackLength());
 
        String playIds = entity.getPlayIds();
        if (playIds != null) {
            // A null playIds stays unbound and is stored as NULL, which the TEXT column allows;
            // readEntity turns it back into null.
            stmt.bindString(8, playIds);
        }
        stmt.bindLong(9, entity.getPlayDuration());
        stmt.bindLong(10, entity.getStartTime());
        stmt.bindLong(11, entity.getEndTime());
        stmt.bindLong(12, entity.getRecordTime());
        stmt.bindLong(13, entity.getStatus());
        stmt.bindLong(14, entity.getUserId());
        // Booleans are stored as 1 or 0; for example, isFull true binds 1 at index 15, which is
        // column position 14.
        stmt.bindLong(15, entity.getIsFull() ? 1L: 0L);
        stmt.bindLong(16, entity.getSended() ? 1L: 0L);
        stmt.bindLong(17, entity.getStatistics() ? 1L: 0L);
        AppMethodBeat.o(1471);
    }

    /** Binds the entity's values to a library statement. */
    @Override
    protected final void bindValues(DatabaseStatement stmt, LogModel entity) {
        // greenDAO may call either overload, so a change to one must be made to the other, or
        // stored rows would differ by write path.
        AppMethodBeat.i(1472);
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getType());
        stmt.bindLong(3, entity.getCategory());
        stmt.bindLong(4, entity.getDeleteHistory());
        stmt.bindLong(5, entity.getContentId());
        stmt.bindLong(6, entity.getTrackProgress());
        stmt.bindLong(7, entity.getTrackLength());
 
        String playIds = entity.getPlayIds();
        if (playIds != null) {
            stmt.bindString(8, playIds);
        }
        stmt.bindLong(9, entity.getPlayDuration());
        stmt.bindLong(10, entity.getStartTime());
        stmt.bindLong(11, entity.getEndTime());
        stmt.bindLong(12, entity.getRecordTime());
        stmt.bindLong(13, entity.getStatus());
        stmt.bindLong(14, entity.getUserId());
        stmt.bindLong(15, entity.getIsFull() ? 1L: 0L);
        stmt.bindLong(16, entity.getSended() ? 1L: 0L);
        stmt.bindLong(17, entity.getStatistics() ? 1L: 0L);
        AppMethodBeat.o(1472);
    }

    /** Whether the entity already has a key. */
    @Override
    protected final boolean hasKey(LogModel entity) {
        // entity must not be null: unlike getKey(LogModel), this method has no null check.
        AppMethodBeat.i(1468);
        // An id of 0 still counts as a key; only null means the entity has no key yet.
        if (entity.getId() != null) {
            AppMethodBeat.o(1468);
            return true;
        } else {
            AppMethodBeat.o(1468);
            return false;
        }
    }

    /** Returns the entity's key, or null for a null entity. */
    @Override
    public final Long getKey(LogModel entity) {
        AppMethodBeat.i(1469);
        if(entity != null) {
            Long id = entity.getId();
            AppMethodBeat.o(1469);
            return id;
        } else {
            AppMethodBeat.o(1469);
            return null;
        }
    }


    /** Stores the row id as the entity's key after an insert. */
    @Override    
    protected final Long updateKeyAfterInsert(LogModel entity, long rowId) {
        AppMethodBeat.i(1470);
        // Storing rowId as the key works because _id is INTEGER PRIMARY KEY, which SQLite makes an
        // alias of the row id; for example, an insert that gets row id 42 leaves entity.getId()
        // equal to 42.
        entity.setId(rowId);
        Long key = rowId;
        AppMethodBeat.o(1470);
        return key;
    }
    
    /** Reads an entity from the cursor's current row. */
    @Override
    public final LogModel readEntity(Cursor cursor, int offset) {
        AppMethodBeat.i(1474);
        // Argument order must match LogModel's constructor; with offset 0 the id comes from column
        // 0 and statistics from column 16. A NULL _id or play_ids becomes null, and each boolean
        // is true for any non-zero value, so a stored 2 also reads as true.
        LogModel entity = new LogModel(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.getInt(offset + 1), // type
            cursor.getInt(offset + 2), // category
            cursor.getInt(offset + 3), // deleteHistory
            cursor.getLong(offset + 4), // contentId
            cursor.getInt(offset + 5), // trackProgress
            cursor.getInt(offset + 6), // trackLength
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // playIds
            cursor.getInt(offset + 8), // playDuration
            cursor.getLong(offset + 9), // startTime
            cursor.getLong(offset + 10), // endTime
            cursor.getLong(offset + 11), // recordTime
            cursor.getInt(offset + 12), // status
            cursor.getLong(offset + 13), // userId
            cursor.getShort(offset + 14) != 0, // isFull
            cursor.getShort(offset + 15) != 0, // sended
            cursor.getShort(offset + 16) != 0 // statistics
        );
        AppMethodBeat.o(1474);
        return entity;
    }
    
    /** Reads the key from the cursor's current row. */
    @Override
    public final Long readKey(Cursor cursor, int offset) {
        AppMethodBeat.i(1473);
        // Reads only column offset+0, the same position readEntity uses for the id.
        Long key = cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
        AppMethodBeat.o(1473);
        return key;
    }

    /** Reads the cursor's current row into an existing entity. */
    @Override
    public final void readEntity(Cursor cursor, LogModel entity, int offset) {
        // Uses the same positions as the constructor-based readEntity but sets fields on an entity
        // the caller already holds, so a change to one method must be made to both.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setType(cursor.getInt(offset + 1));
        entity.setCategory(cursor.getInt(offset + 2));
        entity.setDeleteHistory(cursor.getInt(offset + 3));
        entity.setContentId(cursor.getLong(offset + 4));
        entity.setTrackProgress(cursor.getInt(offset + 5));
        entity.setTrackLength(cursor.getInt(offset + 6));
        entity.setPlayIds(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setPlayDuration(cursor.getInt(offset + 8));
        entity.setStartTime(cursor.getLong(offset + 9));
        entity.setEndTime(cursor.getLong(offset + 10));
        entity.setRecordTime(cursor.getLong(offset + 11));
        entity.setStatus(cursor.getInt(offset + 12));
        entity.setUserId(cursor.getLong(offset + 13));
        // isFull is written through setFull, not through a setter named after the property.
        entity.setFull(cursor.getShort(offset + 14) != 0);
        entity.setSended(cursor.getShort(offset + 15) != 0);
        entity.setStatistics(cursor.getShort(offset + 16) != 0);
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
}
