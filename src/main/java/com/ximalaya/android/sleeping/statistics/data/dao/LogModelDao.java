package com.ximalaya.android.sleeping.statistics.data.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.ximalaya.android.sleeping.statistics.data.model.LogModel;
import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

import org.b.a.f;

/** 
 * DAO for table "LOG_MODEL".
*/
public class LogModelDao extends org.b.a.a_2<LogModel, Long> {

    /**
     * Must match the quoted table name in createTable and dropTable.
     */
    public static final String TABLENAME = "LOG_MODEL";

    /**
     * Properties of entity LogModel.
     */
    public static class Properties {
        /**
         * The first argument of each f below is the column position. It must equal the column
         * order in createTable and the cursor index read in b(Cursor), and it is one less than the
         * bind index. For example, PlayIds is 7, so it is bound at index 8 and read from cursor
         * column 7.
         */
        public final static f Id;
        public final static f Type;
        public final static f Category;
        public final static f DeleteHistory;
        public final static f ContentId;
        public final static f TrackProgress;
        public final static f TrackLength;
        public final static f PlayIds;
        public final static f PlayDuration;
        public final static f StartTime;
        public final static f EndTime;
        public final static f RecordTime;
        public final static f Status;
        public final static f UserId;
        public final static f IsFull;
        public final static f Sended;
        public final static f Statistics;

        static {
            AppMethodBeat.i(1309);
            // Only the key is marked true, and it maps to "_id" rather than "ID".
            Id = new f(0, Long.class, "id", true, "_id");
            Type = new f(1, int.class, "type", false, "TYPE");
            Category = new f(2, int.class, "category", false, "CATEGORY");
            DeleteHistory = new f(3, int.class, "deleteHistory", false, "DELETE_HISTORY");
            ContentId = new f(4, long.class, "contentId", false, "content_id");
            TrackProgress = new f(5, int.class, "trackProgress", false, "track_progress");
            TrackLength = new f(6, int.class, "trackLength", false, "track_length");
            PlayIds = new f(7, String.class, "playIds", false, "play_ids");
            PlayDuration = new f(8, int.class, "playDuration", false, "play_duration");
            StartTime = new f(9, long.class, "startTime", false, "start_time");
            EndTime = new f(10, long.class, "endTime", false, "end_time");
            RecordTime = new f(11, long.class, "recordTime", false, "record_time");
            Status = new f(12, int.class, "status", false, "STATUS");
            UserId = new f(13, long.class, "userId", false, "user_id");
            // The three boolean properties are stored as INTEGER 1 or 0.
            IsFull = new f(14, boolean.class, "isFull", false, "is_full");
            Sended = new f(15, boolean.class, "sended", false, "SENDED");
            Statistics = new f(16, boolean.class, "statistics", false, "STATISTICS");
            AppMethodBeat.o(1309);
        }
    }


    public LogModelDao(org.b.a.c.a_2 config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(org.b.a.a.a_2 db, boolean ifNotExists) {
        AppMethodBeat.i(1466);
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Every column except _id and play_ids is NOT NULL, which is why the entity exposes those
        // fields as primitives. Without ifNotExists this statement fails if the table already
        // exists.
        db.a("CREATE TABLE " + constraint + "\"LOG_MODEL\" (" +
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
    public static void dropTable(org.b.a.a.a_2 db, boolean ifExists) {
        AppMethodBeat.i(1467);
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"LOG_MODEL\"";
        db.a(sql);
        AppMethodBeat.o(1467);
    }

    /** Binds the entity's values to an SQLite statement. */
    @Override
    public final void a(SQLiteStatement stmt, LogModel entity) {
        AppMethodBeat.i(1471);
        // Bindings are cleared first so that a skipped bind (null id or null playIds) leaves that
        // parameter NULL. Otherwise a reused statement would keep the previous entity's value.
        stmt.clearBindings();
 
        Long id = entity.getId();
        // A null id leaves parameter 1 NULL, so the AUTOINCREMENT column assigns the next row id.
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
        // true is stored as 1 and false as 0. Reading treats any nonzero value as true.
        stmt.bindLong(15, entity.getIsFull() ? 1L: 0L);
        stmt.bindLong(16, entity.getSended() ? 1L: 0L);
        stmt.bindLong(17, entity.getStatistics() ? 1L: 0L);
        AppMethodBeat.o(1471);
    }

    /** Binds the entity's values to a library statement. */
    @Override
    public final void a(org.b.a.a.c stmt, LogModel entity) {
        AppMethodBeat.i(1472);
        // Uses the same bind indexes and null handling as the SQLiteStatement version, and the two
        // must stay in step.
        stmt.c();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.a(1, id);
        }
        stmt.a(2, entity.getType());
        stmt.a(3, entity.getCategory());
        stmt.a(4, entity.getDeleteHistory());
        stmt.a(5, entity.getContentId());
        stmt.a(6, entity.getTrackProgress());
        stmt.a(7, entity.getTrackLength());
 
        String playIds = entity.getPlayIds();
        if (playIds != null) {
            stmt.a(8, playIds);
        }
        stmt.a(9, entity.getPlayDuration());
        stmt.a(10, entity.getStartTime());
        stmt.a(11, entity.getEndTime());
        stmt.a(12, entity.getRecordTime());
        stmt.a(13, entity.getStatus());
        stmt.a(14, entity.getUserId());
        stmt.a(15, entity.getIsFull() ? 1L: 0L);
        stmt.a(16, entity.getSended() ? 1L: 0L);
        stmt.a(17, entity.getStatistics() ? 1L: 0L);
        AppMethodBeat.o(1472);
    }

    /** Whether the entity already has a key. */
    @Override
    public final boolean a(LogModel entity) {
        // entity must not be null: unlike b(LogModel), this method has no null check.
        AppMethodBeat.i(1468);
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
    public final Long b(LogModel entity) {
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
    public final Long a(LogModel entity, long rowId) {
        AppMethodBeat.i(1470);
        // The entity is changed in place, and the returned key is rowId boxed.
        entity.setId(rowId);
        Long key = rowId;
        AppMethodBeat.o(1470);
        return key;
    }
    
    /** Reads an entity from the cursor's current row. */
    @Override
    public final LogModel b(Cursor cursor) {
        AppMethodBeat.i(1474);
        // Arguments follow the constructor's order and read columns 0 to 16 by position, so the
        // cursor must hold every column in createTable order. id and playIds are checked with
        // isNull first so that NULL comes back as null.
        LogModel entity = new LogModel(
            cursor.isNull(0) ? null : cursor.getLong(0), // id
            cursor.getInt(1), // type
            cursor.getInt(2), // category
            cursor.getInt(3), // deleteHistory
            cursor.getLong(4), // contentId
            cursor.getInt(5), // trackProgress
            cursor.getInt(6), // trackLength
            cursor.isNull(7) ? null : cursor.getString(7), // playIds
            cursor.getInt(8), // playDuration
            cursor.getLong(9), // startTime
            cursor.getLong(10), // endTime
            cursor.getLong(11), // recordTime
            cursor.getInt(12), // status
            cursor.getLong(13), // userId
            cursor.getShort(14) != 0, // isFull
            cursor.getShort(15) != 0, // sended
            cursor.getShort(16) != 0 // statistics
        );
        AppMethodBeat.o(1474);
        return entity;
    }
    
    /** Reads the key from the cursor's current row. */
    @Override
    public final Long a(Cursor cursor) {
        AppMethodBeat.i(1473);
        // Assumes the key is in cursor column 0, as laid out by createTable.
        Long key = cursor.isNull(0) ? null : cursor.getLong(0);
        AppMethodBeat.o(1473);
        return key;
    }
}
