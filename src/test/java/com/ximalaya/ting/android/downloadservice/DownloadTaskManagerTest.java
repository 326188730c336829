/*
 * Checks DownloadTaskManager against a proxy service and a real DownloadDatabase. Adding a task
 * stores its track, and starting it runs the provider made by the task's factory. Pausing and
 * deleting change the task's status, and deleting also removes its file. Only auto-paused tasks
 * are resumed, and an older track table gains the columns needed for newer fields. setUp resets
 * the process-wide database and then builds the manager. Each task's provider records the status
 * it saw and releases a latch, so the test can wait on the worker thread.
 */
package com.ximalaya.ting.android.downloadservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Looper;

import com.ximalaya.ting.android.downloadservice.base.BaseDownloadTask;
import com.ximalaya.ting.android.downloadservice.base.IDownloadProvideFactory;
import com.ximalaya.ting.android.downloadservice.base.IDownloadProvider;
import com.ximalaya.ting.android.downloadservice.base.IDownloadService;
import com.ximalaya.ting.android.downloadservice.database.DownloadDatabase;
import com.ximalaya.ting.android.downloadservice.database.TrackDbUtils;
import com.ximalaya.ting.android.opensdk.model.album.Announcer;
import com.ximalaya.ting.android.opensdk.model.album.SubordinatedAlbum;
import com.ximalaya.ting.android.opensdk.model.track.Track;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class DownloadTaskManagerTest {

    private Context context;
    private DownloadTaskManager manager;
    /** Events the manager sent to its service, as "type:trackId" (0 for none). */
    private final List<String> events = new CopyOnWriteArrayList<>();
    /**
     * Counts one provider run only; each test that waits on it needs just the first run.
     */
    private final CountDownLatch providerRan = new CountDownLatch(1);
    /**
     * Written on the provider's thread, hence volatile; -100 only marks that the provider has not
     * run yet.
     */
    private volatile int statusWhenRun = -100;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        // Done before the manager is built, so the manager works on fresh tables.
        resetDatabase();
        // the download service as the manager sees it (the app's is openplatform's DownloadServiceImpl)
        IDownloadService service = (IDownloadService) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {IDownloadService.class}, (proxy, method, args) -> {
                    switch (method.getName()) {
                        case "getContext":
                            return context;
                        case "dispatchDownloadEvent":
                            // args[0] is the event type and args[1] the task; a null task is
                            // recorded as 0.
                            BaseDownloadTask task = (BaseDownloadTask) args[1];
                            events.add(args[0] + ":" + (task == null ? 0 : task.getTrack().getDataId()));
                            return null;
                        default:
                            // Boolean methods get false, because a proxy that returns null for a
                            // primitive return type throws NullPointerException.
                            return method.getReturnType() == boolean.class ? Boolean.FALSE : null;
                    }
                });
        manager = new DownloadTaskManager(service);
    }

    /** The database helper is process-wide: each test starts on its own files. */
    private void resetDatabase() throws Exception {
        Field helper = DownloadDatabase.class.getDeclaredField("helper");
        helper.setAccessible(true);
        // Closes the open helper so its database is released before new files are used.
        if (helper.get(null) != null) {
            ((SQLiteOpenHelper) helper.get(null)).close();
        }
        // Clearing both statics makes init build a new helper and DAO instead of reusing the old
        // ones.
        helper.set(null, null);
        Field dao = DownloadDatabase.class.getDeclaredField("trackDao");
        dao.setAccessible(true);
        dao.set(null, null);
        DownloadDatabase.init(context);
    }

    private BaseDownloadTask task(long id) {
        Track track = new Track();
        track.setDataId(id);
        track.setTrackTitle("track " + id);
        SubordinatedAlbum album = new SubordinatedAlbum();
        album.setAlbumId(10);
        album.setAlbumTitle("album");
        track.setAlbum(album);
        Announcer announcer = new Announcer();
        announcer.setAnnouncerId(20);
        track.setAnnouncer(announcer);
        // Every task gets a provider that records the task's status when it runs and releases the
        // latch, without downloading anything.
        IDownloadProvideFactory factory = (taskManager, downloadTask) -> new IDownloadProvider() {
            @Override
            public void run() {
                statusWhenRun = downloadTask.getDownloadStatus();
                providerRan.countDown();
            }

            @Override
            public boolean checkDiskSize() {
                // The disk check always passes.
                return true;
            }
        };
        return new DownloadTask(manager, track, factory);
    }

    private static void await(BooleanSupplier condition) throws InterruptedException {
        // Up to 200 polls of 25 ms, about 5 s in all, idling the main looper each time so posted
        // work runs.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        // The test fails if the condition never held.
        assertTrue(condition.getAsBoolean());
    }

    @Test
    public void addedTaskIsStoredRunsOnItsProviderPausesAndIsDeletedWithItsFile() throws Exception {
        BaseDownloadTask task = task(7);
        manager.addTask(task, true);
        // This event is recorded during addTask itself, before any wait.
        assertTrue(events.contains("3:7"));
        // The track is written asynchronously, so the test polls for the row.
        await(() -> TrackDbUtils.findTrackById(7) != null);
        Track stored = TrackDbUtils.findTrackById(7);
        assertEquals("track 7", stored.getTrackTitle());
        assertEquals(10, stored.getAlbum().getAlbumId());
        assertEquals(2, stored.getDownloadStatus());

        manager.startTask(task);
        assertTrue(providerRan.await(5, TimeUnit.SECONDS));
        // The provider saw status 0, and the stored row shows the same value.
        assertEquals(0, statusWhenRun);
        assertEquals(0, TrackDbUtils.findTrackById(7).getDownloadStatus());

        manager.pauseTask(task);
        // pauseTask brings the status back to 2, the value stored on add.
        assertEquals(2, task.getDownloadStatus());

        File file = new File(context.getFilesDir(), "7.mp3");
        assertTrue(file.createNewFile());
        // Deleting the task removes the file at this saved path.
        task.setDownlodedFileSavePath(file.getPath());
        manager.deleteDownloadTask(task);
        assertFalse(file.exists());
        assertFalse(manager.getTasks().contains(task));
        assertTrue(events.contains("6:7") && events.contains("8:7"));
        // the row stays for its video part, with the audio download cleared
        assertEquals(-2, TrackDbUtils.findTrackById(7).getDownloadStatus());
    }

    @Test
    public void resumeAllAfterAnAutomaticPauseRestartsOnlyTheAutoPausedTasks() throws Exception {
        BaseDownloadTask auto = task(1);
        BaseDownloadTask manual = task(2);
        manager.addTask(auto, false);
        manager.addTask(manual, false);
        // auto is given status 1 before the pause-all, and afterwards only auto is flagged as
        // auto-paused.
        auto.setDownloadStatus(1);
        manager.pauseAllTask(true, true);
        // Event 5 is dispatched with no task, hence the recorded 5:0.
        await(() -> auto.getDownloadStatus() == 2 && events.contains("5:0"));
        assertTrue(auto.getTrack().isAutoPaused());
        // manual pause: not auto-paused
        assertFalse(manual.getTrack().isAutoPaused());

        manager.resumeAllTask(true);
        // The provider for the auto-paused task runs, while manual stays at status 2.
        assertTrue(providerRan.await(5, TimeUnit.SECONDS));
        assertEquals(2, manual.getDownloadStatus());
        assertTrue(auto.isRunning());
    }

    @Test
    public void upgradeAddsTheColumnsAnOlderTableLacks() throws Exception {
        File path = context.getDatabasePath("ximalaya.db");
        path.getParentFile().mkdirs();
        // Creates the file the helper will open, with a table that has only these columns.
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(path, null);
        old.execSQL("create table newtrack(id integer primary key autoincrement, tracktitle text, dataid integer,"
                + " downloadstatus integer, albumid integer, announcerid integer)");
        // Marked with the base version, so reopening it through the helper runs the upgrade from
        // that version.
        old.setVersion(DownloadDatabase.baseVersion);
        old.close();
        // Reopens the database through the helper, this time on the old file.
        resetDatabase();

        Track track = task(3).getTrack();
        track.setVipFree(true);
        track.setDownloadUrl("http://127.0.0.1/3.mp3");
        // saveTrack returns a positive value when the row is written.
        assertTrue(TrackDbUtils.saveTrack(track) > 0);
        Track stored = TrackDbUtils.findTrackById(3);
        assertNotNull(stored);
        // The vip-free flag and the download URL round-trip, so their columns exist after the
        // upgrade.
        assertTrue(stored.isVipFree());
        assertEquals("http://127.0.0.1/3.mp3", stored.getDownloadUrl());
    }
}
