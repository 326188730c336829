/*
 * Keeps components in the comps SQLite database behind the memory map inherited from
 * BaseComponentStore. Single lookups check the map, then query one row and cache it. Bulk reads
 * serve the map only after a full table read has set allLoaded; otherwise they read every row and
 * merge the rows into the map. Saves write the component row and a first-seen record in one
 * transaction before caching, and removals drop the map entry only when a row was deleted.
 */
package com.ximalaya.ting.android.hybridview.cache.store;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.ximalaya.ting.android.hybridview.component.Component;
import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

import java.util.ArrayList;
import java.util.List;

/**
 * A database implementation for {@link Component} cache.
 */
public final class DbComponentStore extends BaseComponentStore {

    private String tableName;
    private ComponentDbHelper dbHelper;
    /**
     * Set after a successful full table read and never reset; volatile so other threads see the
     * change.
     */
    private volatile boolean allLoaded;

    public DbComponentStore(Context context) {
        AppMethodBeat.i(32414);
        tableName = "comps";
        // The database file and its component table both take this name, giving comps.db with a
        // table comps.
        dbHelper = new ComponentDbHelper(tableName, context);
        AppMethodBeat.o(32414);
    }

    /**
     * A cached entry wins without touching the database. A missing row yields null, which
     * putComponent ignores, so a miss is queried again on the next call. Any database error is
     * wrapped in ComponentLoadException.
     */
    private Component loadFromDb(String id)
            throws ComponentLoadException {
        AppMethodBeat.i(32415);
        // Tries to get the Component from memory first.
        Component component = (components == null ? null : components.get(id));
        if (component != null) {
            AppMethodBeat.o(32415);
            return component;
        }

        Cursor cursor = null;
        try {
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            cursor = db.rawQuery("SELECT * FROM " + tableName + " WHERE id=?",
                    new String[] { id });
            // With no match, fromCursor sees a row count of zero and returns null.
            cursor.moveToFirst();
            component = ComponentDbHelper.fromCursor(cursor);
            putComponent(component);
        } catch (Exception e) {
            ComponentLoadException loadException = new ComponentLoadException(e);
            AppMethodBeat.o(32415);
            throw loadException;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        AppMethodBeat.o(32415);
        return component;
    }

    /**
     * Reads {@link Component} from cache of memory and db.
     */
    @Override
    public final Component getComponent(String id) {
        AppMethodBeat.i(32416);
        Component result;
        // Any load failure is swallowed here, so null means either absent or unreadable.
        try {
            result = loadFromDb(id);
        } catch (Exception e) {
            AppMethodBeat.o(32416);
            return null;
        }
        AppMethodBeat.o(32416);
        return result;
    }

    private List<Component> loadAllFromDb()
            throws ComponentLoadException {
        AppMethodBeat.i(32417);
        // Tries to get all Components from memory first.
        List<Component> components = null;
        // Memory is returned only after all rows have been loaded from the database once.
        if (allLoaded && this.components != null && !this.components.isEmpty()) {
            components = new ArrayList<>(this.components.size());
            for (Component r : this.components.values()) {
                components.add(r);
            }
        }
        if (components != null && !components.isEmpty()) {
            AppMethodBeat.o(32417);
            return components;
        }

        // Otherwise, loads from db.
        components = new ArrayList<>();
        Cursor cursor = null;
        try {
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            cursor = db.rawQuery("SELECT * FROM " + tableName, null);
            cursor.moveToFirst();
            // The do-while runs once even on an empty table, where fromCursor returns null and
            // nothing is added. For three rows, the loop adds three components, which are then
            // merged into the map by id.
            do {
                Component record = ComponentDbHelper.fromCursor(cursor);
                if (record != null) {
                    components.add(record);
                }
            } while (cursor.moveToNext());
            putAllComponents(components);
            // An empty table still sets the flag, but its empty map fails the check above, so the
            // next call queries the database again.
            allLoaded = true;
        } catch (Exception e) {
            ComponentLoadException loadException = new ComponentLoadException(e);
            AppMethodBeat.o(32417);
            throw loadException;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        AppMethodBeat.o(32417);
        return components;
    }

    @Override
    public final boolean removeComponent(String id) {
        AppMethodBeat.i(32418);
        boolean succeeded = true;
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        // Success means at least one row was deleted; an unknown id returns false and leaves the
        // map untouched.
        int rows = db.delete(tableName, "id=?", new String[] { id });
        if (rows <= 0) {
            succeeded = false;
        }
        if (succeeded && components != null) {
            components.remove(id);
        }
        AppMethodBeat.o(32418);
        return succeeded;
    }

    /**
     * Reads all {@link Component}s from cache of memory and db.
     */
    @Override
    public final List<Component> getAllComponents() {
        AppMethodBeat.i(32419);
        List<Component> result;
        try {
            result = loadAllFromDb();
        } catch (Exception e) {
            AppMethodBeat.o(32419);
            return null;
        }
        AppMethodBeat.o(32419);
        return result;
    }

    /**
     * Saves {@link Component} in both memory and db with the given
     * {@link Component} object.
     */
    @Override
    public final synchronized boolean saveComponent(Component component)
            throws ComponentSaveException {
        // Synchronized so two saves on this store never run their transactions at the same time.
        AppMethodBeat.i(32420);
        if (component == null) {
            AppMethodBeat.o(32420);
            return false;
        }
        // A component without rawJson produces no values and is reported as not saved rather than
        // as a failure.
        ContentValues values = ComponentDbHelper.toContentValues(component);
        if (values == null || values.size() == 0) {
            AppMethodBeat.o(32420);
            return false;
        }
        SQLiteDatabase db = null;
        try {
            db = dbHelper.getWritableDatabase();
            db.beginTransaction();
            long id = db.replaceOrThrow(tableName, null, values);
            // The record is written only on the first save of an id, so its time keeps the moment
            // of that first save.
            if (!dbHelper.hasRecord(db, component)) {
                dbHelper.saveRecord(db, component);
            }
            // A result of -1 from replace marks a failed write, and the method ends with
            // ComponentSaveException before the map or the commit is touched.
            if (id == -1L) {
                ComponentSaveException saveException = new ComponentSaveException();
                AppMethodBeat.o(32420);
                throw saveException;
            }
            // Saves the Component into memory.
            putComponent(component);
            // Marks the transaction for commit. endTransaction below then commits, or rolls back
            // when this line was not reached.
            db.setTransactionSuccessful();
        } catch (Exception e) {
            ComponentSaveException saveException = new ComponentSaveException(e);
            AppMethodBeat.o(32420);
            throw saveException;
        } finally {
            if (db != null) {
                try {
                    db.endTransaction();
                } catch (Throwable e) {
                    ComponentSaveException saveException = new ComponentSaveException(e);
                    AppMethodBeat.o(32420);
                    throw saveException;
                }
            }
        }
        AppMethodBeat.o(32420);
        return true;
    }

    /**
     * Returns false instead of throwing for any save failure.
     */
    @Override
    public final boolean saveComponentQuietly(Component component) {
        AppMethodBeat.i(32421);
        boolean result;
        try {
            result = saveComponent(component);
        } catch (Exception e) {
            AppMethodBeat.o(32421);
            return false;
        }
        AppMethodBeat.o(32421);
        return result;
    }
}
