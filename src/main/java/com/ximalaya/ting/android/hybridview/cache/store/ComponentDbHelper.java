/*
 * Owns the SQLite file for component storage at schema version 2. One table holds serialized
 * components, and comps_records logs each id once with its down and isCard values and a timestamp.
 * Rows become components by reparsing the stored JSON, and components become rows from their raw
 * and config JSON. An upgrade from version 1 backfills the records table from existing rows.
 */
package com.ximalaya.ting.android.hybridview.cache.store;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.ximalaya.ting.android.hybridview.parse.ComponentParser;
import com.ximalaya.ting.android.hybridview.component.Component;
import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

import org.json.JSONException;
import org.json.JSONObject;

final class ComponentDbHelper extends SQLiteOpenHelper {

    private String dbName;

    private String compsTable;
    private String recordsTable;

    /**
     * The file is named dbName plus .db and the component table reuses dbName, so a name of comps
     * gives comps.db with a table comps.
     */
    public ComponentDbHelper(String dbName, Context context) {
        super(context, dbName + ".db", null, 2);
        AppMethodBeat.i(32339);
        this.dbName = dbName;
        compsTable = dbName;
        recordsTable = "comps_records";
        AppMethodBeat.o(32339);
    }

    @Override
    public final void onCreate(SQLiteDatabase db) {
        AppMethodBeat.i(32340);
        // fromCursor relies on this column order (id, objectJson, configJson) because it reads by
        // position after SELECT *.
        db.execSQL("CREATE TABLE IF NOT EXISTS " + compsTable + " (id TEXT PRIMARY KEY NOT NULL, objectJson TEXT NOT NULL, configJson TEXT NOT NULL)");
        createRecordsTable(db);
        AppMethodBeat.o(32340);
    }

    /**
     * Returns null for a null component or an empty rawJson, which callers treat as nothing to
     * store.
     */
    public static ContentValues toContentValues(Component comp) {
        AppMethodBeat.i(32341);
        ContentValues values = null;
        if (comp != null && !TextUtils.isEmpty(comp.rawJson)) {
            values = new ContentValues();
            values.put("id", comp.id);
            values.put("objectJson", comp.rawJson);
            // When the field is empty, getConfigJson() is called before the field is read, so the
            // column gets whatever that call leaves there. A null left behind fails the NOT NULL
            // constraint on insert.
            if (TextUtils.isEmpty(comp.configJson)) {
                comp.getConfigJson();
            }
            values.put("configJson", comp.configJson);
        }
        AppMethodBeat.o(32341);
        return values;
    }

    @Override
    public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        AppMethodBeat.i(32342);
        // Only the step from version 1 to 2 is handled; any other version pair leaves the schema
        // as it is.
        if (oldVersion == 1 && newVersion == 2) {
            createRecordsTable(db);
            Cursor cursor = null;
            try {
                cursor = db.rawQuery("SELECT * FROM " + compsTable, null);
                // Each existing component row gets one records entry. A failure is printed and
                // ends the backfill without failing the upgrade.
                while (cursor.moveToNext()) {
                    Component c = fromCursor(cursor);
                    saveRecord(db, c);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        AppMethodBeat.o(32342);
    }

    /**
     * Reads the row the cursor already points at, so callers must position it first. Returns null
     * for an empty result or for JSON that fails to parse.
     */
    public static Component fromCursor(Cursor cursor) {
        AppMethodBeat.i(32343);
        if (cursor == null) {
            AppMethodBeat.o(32343);
            return null;
        }
        Component comp = null;
        int colCount = cursor.getColumnCount();
        int rowCount = cursor.getCount();
        if (colCount > 0 && rowCount > 0) {
            // id field with index value 0
            String objectJson = cursor.getString(1); // objectJson field
            String configJson = cursor.getString(2); // configJson field
            JSONObject object;
            try {
                object = new JSONObject(objectJson);
                comp = ComponentParser.parseComponent(object, configJson);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        AppMethodBeat.o(32343);
        return comp;
    }

    public final void saveRecord(SQLiteDatabase db, Component c) {
        AppMethodBeat.i(32344);
        if (c != null) {
            ContentValues values = new ContentValues();
            values.put("id", c.id);
            values.put("down", c.down);
            values.put("isCard", c.isCard);
            values.put("time", System.currentTimeMillis());
            // Replace semantics overwrite any row with the same id, which resets its time to now.
            db.replaceOrThrow(recordsTable, null, values);
        }
        AppMethodBeat.o(32344);
    }

    public final boolean hasRecord(SQLiteDatabase db, Component c) {
        AppMethodBeat.i(32345);
        boolean result = false;
        Cursor cursor = null;
        if (c != null) {
            try {
                // Counts rows with this id and yields true only when there is at least one; a null
                // component or any query error gives false.
                cursor = db.query(recordsTable, new String[] { "count(id)" }, "id=?", new String[] { c.id }, null, null, null);
                if (cursor.moveToNext()) {
                    int count = cursor.getInt(0);
                    result = count > 0;
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        AppMethodBeat.o(32345);
        return result;
    }

    private void createRecordsTable(SQLiteDatabase db) {
        AppMethodBeat.i(32346);
        db.execSQL("CREATE TABLE IF NOT EXISTS " + recordsTable + " (id TEXT PRIMARY KEY NOT NULL, down INT(3) NOT NULL, isCard INT(3) NOT NULL, time INT(10) NOT NULL)");
        AppMethodBeat.o(32346);
    }
}
