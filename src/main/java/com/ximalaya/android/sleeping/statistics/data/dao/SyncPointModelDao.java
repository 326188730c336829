package com.ximalaya.android.sleeping.statistics.data.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.ximalaya.android.sleeping.statistics.data.model.SyncPointModel;
import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

import org.b.a.f;

/** 
 * DAO for table "SYNC_POINT_MODEL".
*/
public class SyncPointModelDao extends org.b.a.a_2<SyncPointModel, Long> {

    /**
     * Must match the quoted table name in createTable and dropTable.
     */
    public static final String TABLENAME = "SYNC_POINT_MODEL";

    /**
     * Properties of entity SyncPointModel.
     */
    public static class Properties {
        /**
         * The first argument of each f is the column position, and it matches createTable order
         * and the cursor index. The bind index is one higher: Type is 4, bound at 5.
         */
        public final static f Id;
        public final static f SyncTime;
        public final static f PageSize;
        public final static f UserId;
        public final static f Type;

        static {
            AppMethodBeat.i(1554);
            Id = new f(0, Long.class, "id", true, "_id");
            SyncTime = new f(1, long.class, "syncTime", false, "sync_time");
            PageSize = new f(2, long.class, "pageSize", false, "page_size");
            UserId = new f(3, long.class, "userId", false, "user_id");
            Type = new f(4, int.class, "type", false, "type");
            AppMethodBeat.o(1554);
        }
    }


    public SyncPointModelDao(org.b.a.c.a_2 config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(org.b.a.a.a_2 db, boolean ifNotExists) {
        AppMethodBeat.i(1488);
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // All columns except _id are NOT NULL, and type is a separate column from TYPE in
        // LOG_MODEL. Without ifNotExists this fails on an existing table.
        db.a("CREATE TABLE " + constraint + "\"SYNC_POINT_MODEL\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"sync_time\" INTEGER NOT NULL ," + // 1: syncTime
                "\"page_size\" INTEGER NOT NULL ," + // 2: pageSize
                "\"user_id\" INTEGER NOT NULL ," + // 3: userId
                "\"type\" INTEGER NOT NULL );"); // 4: type
        AppMethodBeat.o(1488);
    }

    /** Drops the underlying database table. */
    public static void dropTable(org.b.a.a.a_2 db, boolean ifExists) {
        AppMethodBeat.i(1489);
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"SYNC_POINT_MODEL\"";
        db.a(sql);
        AppMethodBeat.o(1489);
    }

    /** Binds the entity's values to an SQLite statement. */
    @Override
    public final void a(SQLiteStatement stmt, SyncPointModel entity) {
        AppMethodBeat.i(1493);
        // Cleared so that a null id leaves parameter 1 NULL on a reused statement, which lets
        // AUTOINCREMENT assign the row id.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getSyncTime());
        stmt.bindLong(3, entity.getPageSize());
        stmt.bindLong(4, entity.getUserId());
        stmt.bindLong(5, entity.getType());
        AppMethodBeat.o(1493);
    }

    /** Binds the entity's values to a library statement. */
    @Override
    public final void a(org.b.a.a.c stmt, SyncPointModel entity) {
        AppMethodBeat.i(1494);
        // Same indexes and null handling as the SQLiteStatement version.
        stmt.c();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.a(1, id);
        }
        stmt.a(2, entity.getSyncTime());
        stmt.a(3, entity.getPageSize());
        stmt.a(4, entity.getUserId());
        stmt.a(5, entity.getType());
        AppMethodBeat.o(1494);
    }

    /** Whether the entity already has a key. */
    @Override
    public final boolean a(SyncPointModel entity) {
        AppMethodBeat.i(1490);
        // entity must not be null; only b(SyncPointModel) checks for null.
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
    public final Long b(SyncPointModel entity) {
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
    public final Long a(SyncPointModel entity, long rowId) {
        AppMethodBeat.i(1492);
        entity.setId(rowId);
        Long key = rowId;
        AppMethodBeat.o(1492);
        return key;
    }
    
    /** Reads an entity from the cursor's current row. */
    @Override
    public final SyncPointModel b(Cursor cursor) {
        AppMethodBeat.i(1496);
        // Reads columns 0 to 4 by position in createTable order. Only id is checked for NULL.
        SyncPointModel entity = new SyncPointModel(
            cursor.isNull(0) ? null : cursor.getLong(0), // id
            cursor.getLong(1), // syncTime
            cursor.getLong(2), // pageSize
            cursor.getLong(3), // userId
            cursor.getInt(4) // type
        );
        AppMethodBeat.o(1496);
        return entity;
    }
    
    /** Reads the key from the cursor's current row. */
    @Override
    public final Long a(Cursor cursor) {
        AppMethodBeat.i(1495);
        // The key is read from column 0 only.
        Long key = cursor.isNull(0) ? null : cursor.getLong(0);
        AppMethodBeat.o(1495);
        return key;
    }
}
