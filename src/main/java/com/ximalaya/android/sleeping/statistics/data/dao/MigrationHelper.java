/*
 * Upgrades the schema without losing stored rows. migrate first renames every existing table to a
 * _TEMP copy, then has the caller's listener drop and recreate all tables, and finally copies each
 * shared column back from the copy and drops it. The steps must run in that order: renaming first
 * protects the rows from the listener's drop. Columns that exist only in the old table are
 * discarded.
 */
package com.ximalaya.android.sleeping.statistics.data.dao;

import android.database.Cursor;
import android.util.Log;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.internal.DaoConfig;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Schema upgrade that keeps the rows of the given DAOs' tables: each existing table is renamed to
 * a temporary one, the listener drops and recreates all tables, and the columns present in both
 * the old and the new table are copied back before the temporary table is dropped.
 */
public final class MigrationHelper {

    /**
     * The caller supplies how to drop and create the whole schema. migrate calls onDropAllTables
     * once and then onCreateAllTables once, between the rename step and the copy step.
     */
    public interface TableListener {
        void onCreateAllTables(Database db);

        void onDropAllTables(Database db);
    }

    @SafeVarargs
    public static void migrate(Database db, TableListener listener, Class<? extends AbstractDao<?, ?>>... daoClasses) {
        // Only DAOs whose table already existed are kept. A table that is new in this schema is
        // simply created empty by the listener.
        List<DaoConfig> kept = new ArrayList<>();
        for (Class<? extends AbstractDao<?, ?>> daoClass : daoClasses) {
            DaoConfig config = new DaoConfig(db, daoClass);
            if (tableExists(db, config.tablename)) {
                // A _TEMP table left over from an earlier run is dropped first, because the rename
                // would fail if that name were already taken.
                db.execSQL("DROP TABLE IF EXISTS \"" + config.tablename + "_TEMP\"");
                db.execSQL("ALTER TABLE \"" + config.tablename + "\" RENAME TO \"" + config.tablename + "_TEMP\"");
                kept.add(config);
            }
        }
        listener.onDropAllTables(db);
        listener.onCreateAllTables(db);
        for (DaoConfig config : kept) {
            String temp = config.tablename + "_TEMP";
            List<String> oldColumns = columns(db, temp);
            List<String> common = new ArrayList<>();
            List<String> values = new ArrayList<>();
            boolean anyKept = false;
            // Columns are listed in the new property order, and the select list in values is kept
            // at the same positions, so each value lands in its own column.
            for (Property property : config.properties) {
                String column = property.columnName;
                if (oldColumns.contains(column)) {
                    common.add("\"" + column + "\"");
                    values.add("\"" + column + "\"");
                    anyKept = true;
                } else if (property.type.isPrimitive()) {
                    common.add("\"" + column + "\"");
                    values.add("0");
                }
            }
            // When no column is shared, nothing is copied back and the old rows are lost. The
            // temporary table is still dropped afterwards.
            if (anyKept) {
                String list = android.text.TextUtils.join(",", common);
                String select = android.text.TextUtils.join(",", values);
                db.execSQL("INSERT INTO \"" + config.tablename + "\" (" + list + ") SELECT " + select + " FROM \"" + temp + "\"");
            }
            db.execSQL("DROP TABLE \"" + temp + "\"");
            Log.i("MigrationHelper", "migrate: kept " + config.tablename + " columns " + common);
        }
    }

    private static boolean tableExists(Database db, String table) {
        // The table name is passed as a bound argument, and a count of zero means no such table
        // exists.
        Cursor cursor = db.rawQuery("SELECT COUNT(*) FROM sqlite_master WHERE type = 'table' AND name = ?", new String[]{table});
        try {
            return cursor.moveToFirst() && cursor.getInt(0) > 0;
        } finally {
            cursor.close();
        }
    }

    private static List<String> columns(Database db, String table) {
        // LIMIT 0 returns no rows, so the query costs little and yields only the result's column
        // names.
        Cursor cursor = db.rawQuery("SELECT * FROM \"" + table + "\" LIMIT 0", null);
        try {
            return new ArrayList<>(Arrays.asList(cursor.getColumnNames()));
        } finally {
            cursor.close();
        }
    }
}
