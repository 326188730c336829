/*
 * Exposes the cache database as a content provider with request, param and header URIs, each
 * mapped to the table of the same name. register builds these URIs from the package name and adds
 * them to the matcher. It must run before CacheStore uses the static URIs, which are null until
 * then. Query, insert, delete and update each resolve the table from the URI and pass the
 * remaining arguments to SQLiteDatabase. The database is opened once, in onCreate.
 */
package com.ximalaya.ting.httpclient.internal;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import com.ximalaya.ting.httpclient.internal.cursor.CachedResponse;

public class Provider extends ContentProvider {

    static Uri requestUri;
    static Uri paramUri;
    static Uri headerUri;

    public static void register(Context context) {
        String authority = context.getApplicationContext().getPackageName() + ".com.ximalaya.ting.httpclient";
        requestUri = Uri.parse("content://" + authority + "/request");
        paramUri = Uri.parse("content://" + authority + "/param");
        headerUri = Uri.parse("content://" + authority + "/header");
        // Codes 0, 1 and 2 must match the cases in tableFor.
        uriMatcher.addURI(authority, "request", 0);
        uriMatcher.addURI(authority, "param", 1);
        uriMatcher.addURI(authority, "header", 2);
    }

    /**
     * Any URI not added by register returns null.
     */
    private static String tableFor(Uri uri) {
        int match = uriMatcher.match(uri);
        switch (match) {
            case 0:
                return "request";
            case 1:
                return "param";
            case 2:
                return "header";
            default:
                return null;
        }
    }

    /**
     * The matcher returns -1 for a URI that matches nothing, which falls to the default case of
     * tableFor.
     */
    private static final UriMatcher uriMatcher = new UriMatcher(-1);
    private SQLiteDatabase database;

    @Override
    public boolean onCreate() {
        DatabaseHelper helper = new DatabaseHelper(getContext());
        // Opening the database writable creates the three tables through DatabaseHelper.onCreate
        // on the first run.
        database = helper.getWritableDatabase();
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String table = tableFor(uri);
        return database.query(table, projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        String table = tableFor(uri);
        // The returned URI ends with the new row id, which CacheStore parses back out. A failed
        // SQLite insert yields -1, and that is appended instead.
        return ContentUris.withAppendedId(uri, database.insert(table, null, values));
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        String table = tableFor(uri);
        return database.delete(table, selection, selectionArgs);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        String table = tableFor(uri);
        return database.update(table, values, selection, selectionArgs);
    }

    static final class DatabaseHelper extends SQLiteOpenHelper {

        public DatabaseHelper(Context context) {
            // The version is 1 and onUpgrade is empty, so raising the version would leave existing
            // tables as they are.
            super(context, "http_client_cache", null, 1);
        }

        @Override
        public final void onCreate(SQLiteDatabase db) {
            // The request table's schema comes from CachedResponse. Param and header rows refer to
            // it only through request_id.
            db.execSQL(CachedResponse.CREATE_TABLE);
            db.execSQL("CREATE TABLE param (id INTEGER PRIMARY KEY, request_id INTEGER, name TEXT, value TEXT)");
            db.execSQL("CREATE TABLE header (id INTEGER PRIMARY KEY, request_id INTEGER, name TEXT, value TEXT)");
        }

        @Override
        public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        }
    }
}
