/*
 * Maps AlbumScheduleModel objects to rows of ALBUM_SCHEDULE_MODEL for greenDAO. Properties, the
 * column order in createTable, the bind indexes in bindValues and the cursor offsets in readEntity
 * all follow one column order, and each of them relies on the others. A null id is left unbound so
 * SQLite assigns one, and updateKeyAfterInsert then writes the new row id back into the entity.
 * Booleans are stored as 0 or 1 integers.
 */
package com.ximalaya.android.sleeping.statistics.data.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.ximalaya.android.sleeping.statistics.data.model.AlbumScheduleModel;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "ALBUM_SCHEDULE_MODEL".
 */
public class AlbumScheduleModelDao extends AbstractDao<AlbumScheduleModel, Long> {

    /**
     * The same name is written literally inside the SQL strings of createTable and dropTable, so a
     * rename has to change all three places.
     */
    public static final String TABLENAME = "ALBUM_SCHEDULE_MODEL";

    /**
     * Properties of entity AlbumScheduleModel. The first argument is the column position in
     * createTable order; the bind index is one higher.
     */
    public static class Properties {
        /**
         * Id is the only property with a boxed type, because null must stand for a row that has
         * not been inserted yet. It maps to the "_id" primary-key column.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property AlbumId = new Property(1, long.class, "albumId", false, "album_id");
        public final static Property TrackId = new Property(2, long.class, "trackId", false, "track_id");
        public final static Property TrackLength = new Property(3, int.class, "trackLength", false, "track_length");
        public final static Property TrackProgress = new Property(4, int.class, "trackProgress", false, "track_progress");
        public final static Property IsFull = new Property(5, boolean.class, "isFull", false, "is_full");
        public final static Property IsPlayed = new Property(6, boolean.class, "isPlayed", false, "is_played");
        /**
         * This column is upper-case, unlike the others. MigrationHelper matches columns by these
         * exact names, so Properties and createTable must spell them the same way.
         */
        public final static Property Status = new Property(7, int.class, "status", false, "STATUS");
        public final static Property RecordTime = new Property(8, long.class, "recordTime", false, "record_time");
        public final static Property UpdateTime = new Property(9, long.class, "updateTime", false, "update_time");
        public final static Property UserId = new Property(10, long.class, "userId", false, "user_id");
    }

    public AlbumScheduleModelDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists set, the statement succeeds on a database that already has the table
        // instead of throwing.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // Every data column is NOT NULL, so every insert has to supply a value for each of them;
        // bindValues always binds all ten.
        db.execSQL("CREATE TABLE " + constraint + "\"ALBUM_SCHEDULE_MODEL\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"album_id\" INTEGER NOT NULL ," + // 1: albumId
                "\"track_id\" INTEGER NOT NULL ," + // 2: trackId
                "\"track_length\" INTEGER NOT NULL ," + // 3: trackLength
                "\"track_progress\" INTEGER NOT NULL ," + // 4: trackProgress
                "\"is_full\" INTEGER NOT NULL ," + // 5: isFull
                "\"is_played\" INTEGER NOT NULL ," + // 6: isPlayed
                "\"STATUS\" INTEGER NOT NULL ," + // 7: status
                "\"record_time\" INTEGER NOT NULL ," + // 8: recordTime
                "\"update_time\" INTEGER NOT NULL ," + // 9: updateTime
                "\"user_id\" INTEGER NOT NULL );"); // 10: userId
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"ALBUM_SCHEDULE_MODEL\"");
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, AlbumScheduleModel entity) {
        // Clearing first stops a reused statement from keeping the previous entity's id. A null id
        // is then left unbound, it is inserted as NULL, and AUTOINCREMENT assigns the key.
        stmt.clearBindings();
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getAlbumId());
        stmt.bindLong(3, entity.getTrackId());
        stmt.bindLong(4, entity.getTrackLength());
        stmt.bindLong(5, entity.getTrackProgress());
        // true is stored as 1 and false as 0. readEntity reads any nonzero value back as true.
        stmt.bindLong(6, entity.isFull() ? 1L : 0L);
        stmt.bindLong(7, entity.getIsPlayed() ? 1L : 0L);
        stmt.bindLong(8, entity.getStatus());
        stmt.bindLong(9, entity.getRecordTime());
        stmt.bindLong(10, entity.getUpdateTime());
        stmt.bindLong(11, entity.getUserId());
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, AlbumScheduleModel entity) {
        stmt.clearBindings();
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getAlbumId());
        stmt.bindLong(3, entity.getTrackId());
        stmt.bindLong(4, entity.getTrackLength());
        stmt.bindLong(5, entity.getTrackProgress());
        stmt.bindLong(6, entity.isFull() ? 1L : 0L);
        stmt.bindLong(7, entity.getIsPlayed() ? 1L : 0L);
        stmt.bindLong(8, entity.getStatus());
        stmt.bindLong(9, entity.getRecordTime());
        stmt.bindLong(10, entity.getUpdateTime());
        stmt.bindLong(11, entity.getUserId());
    }

    @Override
    protected final boolean hasKey(AlbumScheduleModel entity) {
        // An entity with a null id counts as new, not yet stored.
        return entity.getId() != null;
    }

    @Override
    public final Long getKey(AlbumScheduleModel entity) {
        // A null entity gives a null key instead of throwing.
        return entity != null ? entity.getId() : null;
    }

    @Override
    protected final Long updateKeyAfterInsert(AlbumScheduleModel entity, long rowId) {
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public final AlbumScheduleModel readEntity(Cursor cursor, int offset) {
        // offset is the cursor index where this entity's columns begin. With offset 0, _id is read
        // at index 0 and user_id at index 10; with offset 5 they are at 5 and 15.
        return new AlbumScheduleModel(
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.getLong(offset + 1), // albumId
                cursor.getLong(offset + 2), // trackId
                cursor.getInt(offset + 3), // trackLength
                cursor.getInt(offset + 4), // trackProgress
                cursor.getShort(offset + 5) != 0, // isFull
                cursor.getShort(offset + 6) != 0, // isPlayed
                cursor.getInt(offset + 7), // status
                cursor.getLong(offset + 8), // recordTime
                cursor.getLong(offset + 9), // updateTime
                cursor.getLong(offset + 10) // userId
        );
    }

    @Override
    public final void readEntity(Cursor cursor, AlbumScheduleModel entity, int offset) {
        // Overwrites every field of an existing entity in place, using the same offsets as the
        // constructor form.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setAlbumId(cursor.getLong(offset + 1));
        entity.setTrackId(cursor.getLong(offset + 2));
        entity.setTrackLength(cursor.getInt(offset + 3));
        entity.setTrackProgress(cursor.getInt(offset + 4));
        entity.setFull(cursor.getShort(offset + 5) != 0);
        entity.setIsPlayed(cursor.getShort(offset + 6) != 0);
        entity.setStatus(cursor.getInt(offset + 7));
        entity.setRecordTime(cursor.getLong(offset + 8));
        entity.setUpdateTime(cursor.getLong(offset + 9));
        entity.setUserId(cursor.getLong(offset + 10));
    }

    @Override
    public final Long readKey(Cursor cursor, int offset) {
        // Only the key column is read, and a NULL there gives a null key.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Returning true allows update calls for this entity type.
        return true;
    }
}
