/*
 * Stores, reads, updates and deletes downloaded-track rows in the "newtrack" table of the database
 * from DownloadDatabase.getDatabase(). Writes turn a Track into ContentValues with
 * TrackMapper.fillValues, and reads rebuild Tracks with TrackMapper.fromCursor. Most public
 * methods are static synchronized, so they serialize on the class monitor; the async variants only
 * build and start a MyAsyncTask under that lock and report through an IDbDataCallBack. Updates
 * funnel through updateRows, which updateTrackValues and setAuthorized share, and deleteTrack goes
 * through deleteTracks. Database errors are mostly caught and logged and come back as -1, false,
 * null or an empty list.
 */
package com.ximalaya.ting.android.downloadservice.database;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.ximalaya.ting.android.opensdk.model.track.Track;
import com.ximalaya.ting.android.opensdk.util.IDbDataCallBack;
import com.ximalaya.ting.android.opensdk.util.MyAsyncTask;
import com.ximalaya.ting.android.routeservice.ServiceManager;
import com.ximalaya.ting.android.routeservice.service.login.LoginStatusService;
import com.ximalaya.ting.android.xmutil.Logger;
import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

final public class TrackDbUtils {
    /**
     * Set to true by authorizeAsync before it starts an AuthorizedTask and reset to false only in
     * that task's onPostExecute; while it is true, further authorizeAsync calls return without
     * doing anything.
     */
    private static AtomicBoolean authorizing;

    static {
        AppMethodBeat.i(41574);
        authorizing = new AtomicBoolean(false);
        AppMethodBeat.o(41574);
    }


    /**
     * Inserts one track in its own transaction and returns the id the DAO insert reports, or -1
     * when track is null or anything throws. A null database makes beginTransaction throw, which
     * lands in the outer catch and also gives -1.
     */
    public static synchronized long saveTrack(final Track track) {
        AppMethodBeat.i(41561);

        long result = -1;
        if(track == null){
            AppMethodBeat.o(41561);
            return result;
        }

        try {
            SQLiteDatabase db = DownloadDatabase.getDatabase();
            db.beginTransaction();
            long insertedId = -1;
            try {
                ContentValues values = new ContentValues();
                TrackMapper.fillValues(track, values);
                long id = DownloadDatabase.getTrackDao(db).insert(values);
                // Marking success must follow the insert: endTransaction in the finally block
                // commits only a marked transaction, so an exception from fillValues or insert
                // skips this and rolls the row back.
                db.setTransactionSuccessful();
                insertedId = id;
            } catch (Exception e) {
                e.printStackTrace();
                Logger.e("DatabaseUtils", "saveTrack:" + e.toString());
                LoginStatusService loginStatusChangeListener = ServiceManager.Holder.getInstance().getService(LoginStatusService.class);
                if (loginStatusChangeListener != null) {
                    new StringBuilder("saveTrack:").append(e.toString());
                }
            } finally {
                if (db != null) {
                    db.endTransaction();
                }
            }
            // The id is copied out only after endTransaction has run in the finally block; if
            // endTransaction itself throws, the outer catch leaves result at -1 even though
            // insertedId was set.
            result = insertedId;
        } catch (Exception e) {
            e.printStackTrace();
            Logger.e("DatabaseUtils", "saveTrack:" + e.toString());
            LoginStatusService loginStatusChangeListener = ServiceManager.Holder.getInstance().getService(LoginStatusService.class);
            if (loginStatusChangeListener != null) {
                new StringBuilder("saveTrack:").append(e.toString());
            }
        }

        AppMethodBeat.o(41561);
        return result;
    }
    /**
     * Runs the same insert as saveTrack inside a MyAsyncTask and passes true to the callback from
     * onPostExecute when the insert returned an id other than -1, false otherwise, including for a
     * null track. The synchronized modifier covers only creating and starting the task; the
     * background insert does not hold TrackDbUtils's monitor.
     */
    @SuppressLint("StaticFieldLeak")
    public static synchronized void saveTrackAsync(final Track track, final IDbDataCallBack<Boolean> callback) {
        AppMethodBeat.i(41562);
        new MyAsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... params) {
                AppMethodBeat.i(41556);
                Boolean saved = saveInBackground();
                AppMethodBeat.o(41556);
                return saved;
            }

            private Boolean saveInBackground() {
                AppMethodBeat.i(41554);

                if(track == null){
                    AppMethodBeat.o(41554);
                    return false;
                }

                try {
                    SQLiteDatabase db = DownloadDatabase.getDatabase();
                    db.beginTransaction();
                    long resultId = -1;
                    try {
                        ContentValues values = new ContentValues();
                        TrackMapper.fillValues(track, values);
                        long id = DownloadDatabase.getTrackDao(db).insert(values);
                        db.setTransactionSuccessful();
                        resultId = id;
                    } catch (Exception e) {
                        e.printStackTrace();
                        Logger.e("DatabaseUtils", "saveTrack:" + e.toString());
                        LoginStatusService loginStatusChangeListener = ServiceManager.Holder.getInstance().getService(LoginStatusService.class);
                        if (loginStatusChangeListener != null) {
                            new StringBuilder("saveTrack:").append(e.toString());
                        }
                    } finally {
                        if (db != null) {
                            db.endTransaction();
                        }
                    }
                    // resultId keeps its initial -1 when an exception skipped the assignment, and
                    // a DAO insert that itself returns -1 is treated the same way, so both become
                    // false.
                    if (resultId != -1) {
                        AppMethodBeat.o(41554);
                        return true;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Logger.e("DatabaseUtils", "saveTrack:" + e.toString());
                    LoginStatusService loginStatusChangeListener = ServiceManager.Holder.getInstance().getService(LoginStatusService.class);
                    if (loginStatusChangeListener != null) {
                        new StringBuilder("saveTrack:").append(e.toString());
                    }
                }

                AppMethodBeat.o(41554);
                return false;
            }

            @Override
            protected void onPostExecute(Boolean result) {
                AppMethodBeat.i(41555);

                if (callback != null) {
                    callback.onResult(result);
                }

                AppMethodBeat.o(41555);
            }
        }.myexec();

        AppMethodBeat.o(41562);
    }

    /**
     * Inserts the whole list in one transaction, so the batch commits together or not at all: if
     * any fillValues or insert throws, saved stays false and endTransaction rolls back the rows
     * already inserted. The ids returned by insert are not checked; success means only that no
     * exception was thrown.
     */
    @SuppressLint("StaticFieldLeak")
    public static synchronized void saveTrackListAsync(final List<Track> tracks, final IDbDataCallBack<Boolean> callback) {
        AppMethodBeat.i(41563);

        new MyAsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... params) {
                AppMethodBeat.i(41579);
                Boolean saved = saveListInBackground();
                AppMethodBeat.o(41579);
                return saved;
            }

            private Boolean saveListInBackground() {
                AppMethodBeat.i(41577);

                // A null or empty list reports false without opening the database or starting a
                // transaction.
                if (tracks == null || tracks.size() == 0) {
                    AppMethodBeat.o(41577);
                    return false;
                }

                ContentValues values = new ContentValues();
                try {
                    SQLiteDatabase db = DownloadDatabase.getDatabase();
                    db.beginTransaction();
                    boolean saved = false;
                    try {
                        for (Track track : tracks) {
                            // The single ContentValues is reused for every track; clearing it
                            // first keeps columns put for the previous track from being written
                            // into the next row when fillValues sets fewer keys.
                            values.clear();
                            TrackMapper.fillValues(track, values);
                            DownloadDatabase.getTrackDao(db).insert(values);
                        }
                        db.setTransactionSuccessful();
                        saved = true;
                    } catch (Exception e) {
                        e.printStackTrace();
                        Logger.e("DatabaseUtils", "saveTrackList:" + e.toString());
                        LoginStatusService loginStatusChangeListener = ServiceManager.Holder.getInstance().getService(LoginStatusService.class);
                        if (loginStatusChangeListener != null) {
                            new StringBuilder("saveTrackList:").append(e.toString());
                        }
                    } finally {
                        if (db != null) {
                            db.endTransaction();
                        }
                    }
                    if (saved) {
                        AppMethodBeat.o(41577);
                        return true;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Logger.e("DatabaseUtils", "saveTrackList:" + e.toString());
                    LoginStatusService loginStatusChangeListener = ServiceManager.Holder.getInstance().getService(LoginStatusService.class);
                    if (loginStatusChangeListener != null) {
                        new StringBuilder("saveTrackList:").append(e.toString());
                    }
                }

                AppMethodBeat.o(41577);
                return false;
            }

            @Override
            protected void onPostExecute(Boolean result) {
                AppMethodBeat.i(41578);

                if (callback != null) {
                    callback.onResult(result);
                }

                AppMethodBeat.o(41578);
            }
        }.myexec();

        AppMethodBeat.o(41563);
    }

    /**
     * Deletes every row whose dataid equals the track's dataId and returns the number of rows
     * removed; -1 for a null track or a failed delete. Example: dataId 12345 becomes selection
     * "dataid = ?" with the argument "12345".
     */
    public static synchronized int deleteTrack(final Track track) {
        AppMethodBeat.i(41564);

        if(track == null){
            AppMethodBeat.o(41564);
            return -1;
        }
        String selection = "dataid = ?";
        String[] selectArgs = new String[]{String.valueOf(track.getDataId())};
        int result = deleteTracks(selection, selectArgs);
        AppMethodBeat.o(41564);
        return result;
    }


    /**
     * Hands where and selectionArgs unchanged to SQLiteDatabase.delete, so per the Android API a
     * null where removes every row in "newtrack" and returns that count. Returns -1 when the
     * database is null or the delete throws, and 0 when nothing matched.
     */
    public static synchronized int deleteTracks(String where, String[] selectionArgs) {
        AppMethodBeat.i(41565);

        int ret = -1;
        try {
            SQLiteDatabase db = DownloadDatabase.getDatabase();
            if (db == null) {
                AppMethodBeat.o(41565);
                return -1;
            }
            ret = db.delete("newtrack", where, selectionArgs);
        } catch (Exception e) {
            e.printStackTrace();
            Logger.e("DatabaseUtils", "deleteAllTrack:" + e.toString());
            LoginStatusService loginStatusChangeListener = ServiceManager.Holder.getInstance().getService(LoginStatusService.class);
            if (loginStatusChangeListener != null) {
                new StringBuilder("deleteAllTrack:").append(e.toString());
            }
        }

        AppMethodBeat.o(41565);
        return ret;
    }


    /**
     * Removes only the album's rows whose downloadstatus is 4; rows of the same album with any
     * other status stay. Returns the deleted row count, or -1 for a null database or an exception.
     */
    public static synchronized int deleteAlbumTracks(long albumId) {
        AppMethodBeat.i(41566);

        int ret = -1;
        try {
            SQLiteDatabase db = DownloadDatabase.getDatabase();
            if (db == null) {
                AppMethodBeat.o(41566);
                return -1;
            }
            String selection = "albumid = ? " + "and downloadstatus = ?";
            String[] selectionArgs = new String[]{String.valueOf(albumId), "4"};
            ret = db.delete("newtrack", selection, selectionArgs);
        } catch (Exception e) {
            e.printStackTrace();
            Logger.e("DatabaseUtils", "deleteAlbum:" + e.toString());
            LoginStatusService loginStatusChangeListener = ServiceManager.Holder.getInstance().getService(LoginStatusService.class);
            if (loginStatusChangeListener != null) {
                new StringBuilder("deleteAlbum:").append(e.toString());
            }
        }

        AppMethodBeat.o(41566);
        return ret;
    }


    /**
     * Loads tracks matching the uid rule on a background task and hands the list to the callback
     * from that task. With filterAuthorized true and uid 42 the query is "uid = ? or uid = ?" with
     * "0" and "42", so rows stored under uid 0 plus the user's rows come back; with uid 0 only
     * uid-0 rows match. With filterAuthorized false and uid 42 only uid-42 rows match.
     */
    @SuppressLint("StaticFieldLeak")
    public static synchronized void findAllTracksAsync(final IDbDataCallBack<List<Track>> callback, final long uid, final boolean filterAuthorized) {
        AppMethodBeat.i(41567);

        new MyAsyncTask<Void, Void, List<Track>>() {
            @Override
            protected List<Track> doInBackground(Void... params) {
                AppMethodBeat.i(41468);
                List<Track> tracks = findInBackground();
                AppMethodBeat.o(41468);
                return tracks;
            }

            private List<Track> findInBackground() {
                AppMethodBeat.i(41467);

                Logger.log("DatabaseUtils" + "findAllTrackStart");
                List<Track> trackList = new LinkedList<Track>();
                Cursor cursor = null;
                try {
                    SQLiteDatabase db = DownloadDatabase.getDatabase();
                    // Without a database the callback still receives the empty list
                    if (db != null) {
                        String selection;
                        String[] arg;
                        if (filterAuthorized) {
                            if (uid == 0) {
                                selection = "uid = ?";
                                arg = new String[] { "" + 0 };
                            }
                            else {
                                selection = "uid = ? or uid = ?";
                                arg = new String[] { "" + 0, "" + uid };
                            }
                        } else {
                            // Without filtering, uid 0 matches no one and the method returns
                            // before querying. The callback then receives the empty list.
                            if (uid == 0) {
                                if (callback != null) {
                                    callback.onResult(trackList);
                                }
                                AppMethodBeat.o(41467);
                                // Returning null here means onPostExecute receives null, which it
                                // ignores because the callback has already been called.
                                return null;
                            }
                            selection = "uid = ?";
                            arg =  new String[] { "" + uid };
                        }
                        // Passing null columns selects every column so fromCursor can read any
                        // field it needs, and ordering by "id" returns rows in ascending id order.
                        cursor = db.query("newtrack", null, selection, arg, null, null, "id");

                        // A null cursor gets the same treatment as a skipped query: the empty list
                        // goes to the callback at once.
                        if (cursor == null) {
                            if (callback != null) {
                                callback.onResult(trackList);
                            }
                            AppMethodBeat.o(41467);
                            return null;
                        }
                        while (cursor.moveToNext()) {
                            Track track = TrackMapper.fromCursor(cursor);
                            // A row with album id 0 or announcer id 0 gets download status 3 in
                            // the returned Track only; the stored row keeps its value because
                            // nothing is written back.
                            if (track.getAlbum().getAlbumId() == 0
                                    || track.getAnnouncer().getAnnouncerId() == 0) {
                                track.setDownloadStatus(3);
                                ServiceManager.Holder.getInstance().getService(LoginStatusService.class);
                            }
                            trackList.add(track);
                        }
                        // completeTracks receives the database and the full list only after the
                        // cursor has been read to the end; an exception in it still leaves
                        // trackList holding the tracks already read.
                        TrackMapper.completeTracks(db, trackList);
                    }
                } catch (Exception e) {
                    LoginStatusService loginStatusChangeListener = ServiceManager.Holder.getInstance().getService(LoginStatusService.class);
                    if (loginStatusChangeListener != null) {
                        new StringBuilder("findAllTrack:").append(e.toString());
                    }
                    Logger.e("DatabaseUtils", "findAllTrack:" + e.toString());
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }

                // This callback runs on the background thread, not in onPostExecute, which is
                // empty. The two early returns of null above invoke it themselves with the empty
                // list. After an exception it receives whatever tracks were read
                // before the failure.
                if (callback != null) {
                    callback.onResult(trackList);
                }

                Logger.log("DatabaseUtils" + "findAllTrackEnd");

                AppMethodBeat.o(41467);
                return trackList;
            }

            @Override
            protected void onPostExecute(List<Track> result) {
            }
        }.myexec();

        AppMethodBeat.o(41567);
    }


    /**
     * Returns the first row whose dataid equals trackId, or null for a negative id, a null
     * database, no match or an exception. An id of 0 is still queried because only negatives are
     * rejected.
     */
    public static synchronized Track findTrackById(long trackId) {
        AppMethodBeat.i(41568);

        if(trackId < 0){
            AppMethodBeat.o(41568);
            return null;
        }

        Cursor cursor = null;
        try {
            SQLiteDatabase db = DownloadDatabase.getDatabase();
            if (db == null) {
                AppMethodBeat.o(41568);
                return null;
            }

            cursor = db.query("newtrack", null, "dataid = ?", new String[]{String.valueOf(trackId)}, null, null, null);
            // On a fresh cursor moveToNext moves to the first row; if several rows share the
            // dataid only that first one is mapped. Returning inside the try still runs the
            // finally block, which closes the cursor after fromCursor has read it.
            if (cursor != null && cursor.moveToNext()) {
                Track result = TrackMapper.fromCursor(cursor);
                AppMethodBeat.o(41568);
                return result;
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger.e("DatabaseUtils", "findTrackById:" + e.toString());
            LoginStatusService loginStatusChangeListener = ServiceManager.Holder.getInstance().getService(LoginStatusService.class);
            if (loginStatusChangeListener != null) {
                new StringBuilder("findTrackById:").append(e.toString());
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        AppMethodBeat.o(41568);
        return null;
    }



    /**
     * Writes every column that fillValues produces for the track over the rows with the same
     * dataId and returns the updated row count. fillValues runs outside any try, so an exception
     * from it reaches the caller instead of becoming -1.
     */
    public static synchronized int updateTrack(Track track) {
        AppMethodBeat.i(41569);

        if (track == null) {
            AppMethodBeat.o(41569);
            return -1;
        }
        ContentValues values = new ContentValues();
        TrackMapper.fillValues(track, values);
        // With no columns to write there is nothing to update, so -1 is returned without calling
        // the database.
        if (values.size() == 0) {
            AppMethodBeat.o(41569);
            return -1;
        }
        int ret = updateTrackValues(track, values);

        AppMethodBeat.o(41569);
        return ret;
    }

    /**
     * Shared update path: returns the number of rows changed, 0 when the where clause matches
     * nothing, and -1 for a null database or an exception. Under the Android API a null where
     * updates every row in "newtrack".
     */
    public static synchronized int updateRows(final ContentValues values, final String where, final String[] selectionArgs) {
        AppMethodBeat.i(41570);

        int result = -1;
        try {
            SQLiteDatabase db = DownloadDatabase.getDatabase();
            if (db != null) {
                result = db.update("newtrack", values, where, selectionArgs);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger.e("DatabaseUtils", "updateTrack:" + e.toString());
            LoginStatusService loginStatusChangeListener = ServiceManager.Holder.getInstance().getService(LoginStatusService.class);
            if (loginStatusChangeListener != null) {
                new StringBuilder("updateTrack:").append(e.toString());
            }
        }

        AppMethodBeat.o(41570);
        return result;
    }

    /**
     * Lets a caller write only some columns to the rows matching the track's dataId; -1 when
     * either argument is null, without touching the database.
     */
    public static synchronized int updateTrackValues(final Track track, final ContentValues values) {
        AppMethodBeat.i(41571);

        int ret = -1;
        if (track != null && values != null) {
            String selection = "dataid = ? ";
            String[] selectionArgs = new String[] { String.valueOf(track.getDataId())};
            ret = updateRows(values, selection, selectionArgs);
        }
        AppMethodBeat.o(41571);
        return ret;
    }

    /**
     * Sets the authorized column on every row of the given uid whose authorized_type is 1.
     * ContentValues stores the boolean, which SQLite keeps as 1 or 0. This method is not
     * synchronized itself, but updateRows is, so the write still serializes with the other
     * database calls.
     */
    public static int setAuthorized(long uid, boolean authorized) {
        AppMethodBeat.i(41572);
        ContentValues values = new ContentValues();
        values.put("authorized", authorized);
        String where = "uid = ? and authorized_type = ?";
        String[] selectionArgs = new String[] { String.valueOf(uid), "1" };
        int result = updateRows(values, where, selectionArgs);
        AppMethodBeat.o(41572);
        return result;
    }

    /**
     * Background task for authorizeAsync: doInBackground returns setAuthorized's row count boxed
     * as an Integer, and onPostExecute ignores that value and only clears the authorizing flag.
     */
    final static class AuthorizedTask extends MyAsyncTask<Object, Object, Object> {
        private long uid;
        private boolean authorized;

        AuthorizedTask(long uid, boolean authorized) {
            this.uid = uid;
            this.authorized = authorized;
        }

        @Override
        protected Object doInBackground(Object... params) {
            AppMethodBeat.i(41549);
            Integer integer = setAuthorized(uid, authorized);
            AppMethodBeat.o(41549);
            return integer;
        }

        @Override
        protected void onPostExecute(Object result) {
            AppMethodBeat.i(41550);
            // The flag is cleared only here, so authorizeAsync accepts its next request only after
            // this task has posted its result.
            authorizing.set(false);
            AppMethodBeat.o(41550);
        }
    }

    /**
     * Requests that arrive while an earlier task has not finished are dropped, not queued. Calling
     * authorizeAsync(7, true) and then at once authorizeAsync(7, false) leaves only the first
     * update applied.
     */
    public static void authorizeAsync(final long uid, final boolean authorized) {
        AppMethodBeat.i(41573);
        if (authorizing.get()) {
            AppMethodBeat.o(41573);
            return;
        }
        // The flag is set before the task starts, so a call arriving while the update runs sees
        // true and returns.
        authorizing.set(true);
        new AuthorizedTask(uid, authorized).myexec();
        AppMethodBeat.o(41573);
    }
}
