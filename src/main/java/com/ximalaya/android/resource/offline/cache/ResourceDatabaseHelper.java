/*
 * Opens the SQLite database at the path given by ResourceEnv at schema version 2 and turns its
 * rows into model objects. It holds two tables: h5_local_resource_new for cached files, keyed by
 * url and path, and h5_bundle_info for bundle records, keyed by bundleId. readResource and
 * readBundle convert the cursor's current row and never move the cursor, so callers must position
 * it first; readResource also needs the bundle to be known to BundleManager. Upgrading to version
 * 2 starts a background delete of the cached files and rebuilds both tables empty.
 */
package com.ximalaya.android.resource.offline.cache;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.ximalaya.android.resource.offline.config.ResourceEnv;
import com.ximalaya.android.resource.offline.core.BundleManager;
import com.ximalaya.android.resource.offline.model.ResourceBundleInfo;
import com.ximalaya.android.resource.offline.model.ResourceFileInfo;
import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

public final class ResourceDatabaseHelper extends SQLiteOpenHelper {
    public ResourceDatabaseHelper(Context context) {
        super(context, ResourceEnv.getWebResourceDbPath(), null, 2);
        AppMethodBeat.i(1998);
        AppMethodBeat.o(1998);
    }

    /**
     * Returns null for a null cursor, a cursor with no columns or no rows, or a row whose bundleId
     * BundleManager cannot resolve. Rows of unknown bundles are therefore skipped rather than
     * built with a null bundle.
     */
    public static ResourceFileInfo readResource(Cursor cursor) {
        AppMethodBeat.i(2001);
        if (cursor == null) {
            AppMethodBeat.o(2001);
            return null;
        }
        int columnCount = cursor.getColumnCount();
        int count = cursor.getCount();
        if (columnCount <= 0 || count <= 0) {
            AppMethodBeat.o(2001);
            return null;
        }
        String md5 = cursor.getString(cursor.getColumnIndex("md5"));
        String path = cursor.getString(cursor.getColumnIndex("path"));
        String mimeType = cursor.getString(cursor.getColumnIndex("mimeType"));
        String url = cursor.getString(cursor.getColumnIndex("url"));
        String bundleId = cursor.getString(cursor.getColumnIndex("bundleId"));
        long lastAccessTime = cursor.getLong(cursor.getColumnIndex("lastAccessTime"));
        int deleteFlag = cursor.getInt(cursor.getColumnIndex("deleteFlag"));
        long updateTime = cursor.getLong(cursor.getColumnIndex("updateTime"));
        ResourceBundleInfo bundle = BundleManager.InstanceHolder.getInstance().getBundle(bundleId);
        if (bundle == null) {
            AppMethodBeat.o(2001);
            return null;
        }
        ResourceFileInfo resourceFileInfo = new ResourceFileInfo(path,
                md5, mimeType, url, bundle);
        resourceFileInfo.lastAccessTime = lastAccessTime;
        // The deleteFlag column is carried as priority, and updateTime as timestamp.
        resourceFileInfo.priority = deleteFlag;
        resourceFileInfo.timestamp = updateTime;
        AppMethodBeat.o(2001);
        return resourceFileInfo;
    }

    /**
     * Builds the bundle from the current row under the same null rules as readResource, but with
     * no BundleManager lookup; the downStatus column is carried as useCount.
     */
    public static ResourceBundleInfo readBundle(Cursor cursor) {
        AppMethodBeat.i(2002);
        if (cursor == null) {
            AppMethodBeat.o(2002);
            return null;
        }
        int columnCount = cursor.getColumnCount();
        int count = cursor.getCount();
        if (columnCount <= 0 || count <= 0) {
            AppMethodBeat.o(2002);
            return null;
        }
        String md5 = cursor.getString(cursor.getColumnIndex("md5"));
        String url = cursor.getString(cursor.getColumnIndex("url"));
        String version = cursor.getString(cursor.getColumnIndex("version"));
        int statusCode = cursor.getInt(cursor.getColumnIndex("statusCode"));
        long id = cursor.getLong(cursor.getColumnIndex("id"));
        String bundleId = cursor.getString(cursor.getColumnIndex("bundleId"));
        String bundleName = cursor.getString(cursor.getColumnIndex("bundleName"));
        int downStatus = cursor.getInt(cursor.getColumnIndex("downStatus"));
        ResourceBundleInfo resourceBundleInfo = new ResourceBundleInfo(id,
                bundleId, bundleName, version, url, md5, statusCode, cursor.getInt(cursor.getColumnIndex("weight")));
        resourceBundleInfo.useCount = downStatus;
        AppMethodBeat.o(2002);
        return resourceBundleInfo;
    }

    @Override
    public final void onCreate(SQLiteDatabase db) {
        AppMethodBeat.i(1999);
        // Both statements use IF NOT EXISTS, so running them against tables that already exist
        // leaves their data in place.
        db.execSQL("CREATE TABLE IF NOT EXISTS h5_local_resource_new (url TEXT NOT NULL, md5 TEXT, path TEXT NOT NULL, bundleId TEXT, mimeType TEXT, lastAccessTime INTEGER,deleteFlag INTEGER,updateTime INTEGER,PRIMARY KEY (url,path))");
        db.execSQL("CREATE TABLE IF NOT EXISTS h5_bundle_info (bundleId TEXT NOT NULL PRIMARY KEY, url TEXT, statusCode INTEGER, version TEXT, id INTEGER, md5 TEXT, bundleName TEXT, downStatus INTEGER, weight INTEGER)");
        AppMethodBeat.o(1999);
    }

    @Override
    public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        AppMethodBeat.i(2000);
        // Walks newVersion down to oldVersion plus one, visiting each target step once. For
        // example, going from 1 to 2 runs the body once with newVersion 2, and any step other than
        // 2 does nothing.
        while (newVersion > oldVersion) {
            if (newVersion == 2) {
                // Version 2 clears the cached files on disk and recreates both tables
                new Thread(new CacheCleaner(this)).start();
                // The cleaner runs on its own thread, so the file deletion proceeds alongside
                // these drops rather than strictly before or after them; the rows that point at
                // those files are discarded here either way.
                db.execSQL("DROP TABLE IF EXISTS h5_local_resource_new");
                db.execSQL("CREATE TABLE IF NOT EXISTS h5_local_resource_new (url TEXT NOT NULL, md5 TEXT, path TEXT NOT NULL, bundleId TEXT, mimeType TEXT, lastAccessTime INTEGER,deleteFlag INTEGER,updateTime INTEGER,PRIMARY KEY (url,path))");
                db.execSQL("DROP TABLE IF EXISTS h5_bundle_info");
                db.execSQL("CREATE TABLE IF NOT EXISTS h5_bundle_info (bundleId TEXT NOT NULL PRIMARY KEY, url TEXT, statusCode INTEGER, version TEXT, id INTEGER, md5 TEXT, bundleName TEXT, downStatus INTEGER, weight INTEGER)");
            }
            newVersion--;
        }
        AppMethodBeat.o(2000);
    }
}
