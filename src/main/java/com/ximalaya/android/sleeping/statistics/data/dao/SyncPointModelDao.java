/*
 * Maps SyncPointModel entities to the 5-column SYNC_POINT_MODEL table for greenDAO. createTable
 * and dropTable serve DaoMaster's schema setup and the migration listener. The instance methods
 * are library callbacks that bind an entity into a statement, read one back from a cursor row, and
 * copy the new row id into the entity after an insert. A column at position p is bound at index
 * p+1 and read at offset+p, and createTable, Properties, bindValues and both readEntity methods
 * must keep that order.
 */
package com.ximalaya.android.sleeping.statistics.data.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.ximalaya.android.sleeping.statistics.data.model.SyncPointModel;
import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/** 
 * DAO for table "SYNC_POINT_MODEL".
*/
public class SyncPointModelDao extends AbstractDao<SyncPointModel, Long> {

    /**
     * Matches the quoted name in createTable and dropTable, which write the name out rather than
     * use this constant.
     */
    public static final String TABLENAME = "SYNC_POINT_MODEL";

    /**
     * Properties of entity SyncPointModel.
     */
    public static class Properties {
        public final static Property Id;
        public final static Property SyncTime;
        public final static Property PageSize;
        public final static Property UserId;
        public final static Property Type;

        static {
            AppMethodBeat.i(1554);
            // Positions run from 0 to 4 in createTable order; for example, Type at 4 is bound at
            // index 5 and read from column offset+4.
            Id = new Property(0, Long.class, "id", true, "_id");
            SyncTime = new Property(1, long.class, "syncTime", false, "sync_time");
            PageSize = new Property(2, long.class, "pageSize", false, "page_size");
            UserId = new Property(3, long.class, "userId", false, "user_id");
            Type = new Property(4, int.class, "type", false, "type");
            AppMethodBeat.o(1554);
        }
    }


    public SyncPointModelDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        AppMethodBeat.i(1488);
        // DaoMaster.onCreate passes false here, so the call fails if the table already exists.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Only _id may be NULL; the four other columns are NOT NULL and are always bound from
        // primitive fields.
        db.execSQL("CREATE TABLE " + constraint + "\"SYNC_POINT_MODEL\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"sync_time\" INTEGER NOT NULL ," + // 1: syncTime
                "\"page_size\" INTEGER NOT NULL ," + // 2: pageSize
                "\"user_id\" INTEGER NOT NULL ," + // 3: userId
                "\"type\" INTEGER NOT NULL );"); // 4: type
        AppMethodBeat.o(1488);
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        AppMethodBeat.i(1489);
        // IF EXISTS is added when ifExists is true, so the migration listener's drop does not fail
        // on a missing table.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"SYNC_POINT_MODEL\"";
        db.execSQL(sql);
        AppMethodBeat.o(1489);
    }

    /** Binds the entity's values to an SQLite statement. */
    @Override
    protected final void bindValues(SQLiteStatement stmt, SyncPointModel entity) {
        AppMethodBeat.i(1493);
        // Clears bindings from the previous entity, because a null id is skipped below and must
        // reach SQLite as NULL.
        stmt.clearBindings();
 
        Long id = entity.getId();
        // A null id lets SQLite choose the AUTOINCREMENT _id on insert.
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getSyncTime());
        stmt.bindLong(3, entity.getPageSize());
        stmt.bindLong(4, entity.getUserId());
        // type is an int widened to long for binding; pageSize and syncTime are already longs.
        stmt.bindLong(5, entity.getType());
        AppMethodBeat.o(1493);
    }

    /** Binds the entity's values to a library statement. */
    @Override
    protected final void bindValues(DatabaseStatement stmt, SyncPointModel entity) {
        // Keep this identical to the SQLiteStatement overload, since greenDAO may write through
        // either.
        AppMethodBeat.i(1494);
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getSyncTime());
        stmt.bindLong(3, entity.getPageSize());
        stmt.bindLong(4, entity.getUserId());
        stmt.bindLong(5, entity.getType());
        AppMethodBeat.o(1494);
    }

    /** Whether the entity already has a key. */
    @Override
    protected final boolean hasKey(SyncPointModel entity) {
        AppMethodBeat.i(1490);
        // entity must not be null; only getKey(SyncPointModel) checks for null.
        if (entity.getId() != null) {
            AppMethodBeat.o(1490);
            return true;
        } else {
            AppMethodBeat.o(1490);
            return false;
        }
    }

    /** Returns the entity's key, or null for a null entity. */
    @Override
    public final Long getKey(SyncPointModel entity) {
        AppMethodBeat.i(1491);
        if(entity != null) {
            Long id = entity.getId();
            AppMethodBeat.o(1491);
            return id;
        } else {
            AppMethodBeat.o(1491);
            return null;
        }
    }


    /** Stores the row id as the entity's key after an insert. */
    @Override    
    protected final Long updateKeyAfterInsert(SyncPointModel entity, long rowId) {
        AppMethodBeat.i(1492);
        // _id is INTEGER PRIMARY KEY and so aliases SQLite's row id; for example, a row id of 12
        // becomes id 12.
        entity.setId(rowId);
        Long key = rowId;
        AppMethodBeat.o(1492);
        return key;
    }
    
    /** Reads an entity from the cursor's current row. */
    @Override
    public final SyncPointModel readEntity(Cursor cursor, int offset) {
        AppMethodBeat.i(1496);
        // Argument order follows SyncPointModel's constructor; type is read with getInt from
        // column offset+4.
        SyncPointModel entity = new SyncPointModel(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.getLong(offset + 1), // syncTime
            cursor.getLong(offset + 2), // pageSize
            cursor.getLong(offset + 3), // userId
            cursor.getInt(offset + 4) // type
        );
        AppMethodBeat.o(1496);
        return entity;
    }
    
    /** Reads the key from the cursor's current row. */
    @Override
    public final Long readKey(Cursor cursor, int offset) {
        AppMethodBeat.i(1495);
        // Reads the same position as the id in readEntity; NULL gives null rather than 0.
        Long key = cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
        AppMethodBeat.o(1495);
        return key;
    }

    /** Reads the cursor's current row into an existing entity. */
    @Override
    public final void readEntity(Cursor cursor, SyncPointModel entity, int offset) {
        // Mirrors the constructor-based readEntity field by field, on an entity the caller already
        // holds.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setSyncTime(cursor.getLong(offset + 1));
        entity.setPageSize(cursor.getLong(offset + 2));
        entity.setUserId(cursor.getLong(offset + 3));
        entity.setType(cursor.getInt(offset + 4));
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
}
