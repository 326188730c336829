/*
 * Drives the Download channel against a real FileDownloader service, an HTTP test server and the
 * SQLite task table that DownloadManager keeps. Setup starts the downloader's service, points
 * DownloadManager at the app's TaskDatabase and empties the task table, then binds a
 * DownloadPlugin on a fresh DartSide. Tests enqueue, resume, remove and cancel tasks by id. They
 * check the replies, the rows left in the table and the events sent on DownloadEvent.
 */
package com.ximalaya.android.sleeping.flutter.channels.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Looper;

import com.liulishuo.filedownloader.FileDownloader;
import com.liulishuo.filedownloader.services.FileDownloadService;
import com.ximalaya.android.sleeping.flutter.DartSide;
import com.ximalaya.android.sleeping.flutter.channels.ChannelRegistrar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import backend.BackendServer;
import backend.MediaEndpoints;

/** The "Download" channel as MainActivity registers it, over DownloadManager's task table. */
@RunWith(RobolectricTestRunner.class)
public class DownloadPluginTest {
    private DartSide dart;
    /**
     * Target folder for downloads, dl under the app's files directory; every args map saves into
     * it.
     */
    private File dir;

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        // What MainApplication does: the downloader set up and the task table handed over.
        FileDownloader.setupOnApplicationOnCreate(app);
        // the device's storage: 4 GiB, half of it free (the downloader checks the free space first)
        org.robolectric.shadows.ShadowStatFs.registerStats("/", 1 << 20, 1 << 19, 1 << 19);
        // filedownloader.properties runs the downloader's service in the app's process: started, it connects
        Intent intent = new Intent(app, FileDownloadService.SharedMainProcessService.class);
        // Creating and starting the service here, with flags 0 and start id 1, lets the downloader
        // connect before any enqueue.
        Robolectric.buildService(FileDownloadService.SharedMainProcessService.class, intent).create().startCommand(0, 1);
        DownloadManager.getInstance().taskDatabase = TaskDatabase.getInstance(app);
        // the table is process-wide: each test starts from an empty queue
        DownloadManager.getInstance().taskDatabase.dbHelper.getWritableDatabase().delete("task", null, null);
        dir = new File(app.getFilesDir(), "dl");
        // A new DartSide per test gives a fresh messenger and an empty events list.
        dart = new DartSide();
        ChannelRegistrar channels = new ChannelRegistrar();
        channels.registrar = dart.view.getPluginRegistry().registrarFor("xm");
        channels.register(new DownloadPlugin(channels.registrar));
    }

    /**
     * Builds the enqueue arguments Dart sends: url, savedDir, fileName and a raw header line.
     */
    private Map<String, Object> args(String url, String fileName) {
        Map<String, Object> a = new HashMap<>();
        a.put("url", url);
        a.put("savedDir", dir.getPath());
        a.put("fileName", fileName);
        a.put("headers", "X-Test: 1");
        return a;
    }

    @Test
    public void enqueueKeepsTheTaskAndARepeatReplacesIt() throws Exception {
        // a server that answers ranges, as a CDN does: the downloader checks the free space for the size first
        String url = BackendServer.start().baseUrl() + MediaEndpoints.TONE + "/sound.mp3";
        // Listens first, so the progress events of this download reach dart.events.
        dart.call("DownloadEvent", "listen", null);
        // enqueue replies with the new task's id as a string, and getTask then returns the stored
        // task as a map.
        String first = (String) dart.call("Download", "enqueue", args(url, "sound.mp3"));
        Map<?, ?> task = (Map<?, ?>) dart.call("Download", "getTask", map("taskId", first));
        assertNotNull(task);
        assertEquals(url, task.get("url"));
        assertEquals(dir.getPath(), task.get("savedDir"));
        // an empty name takes the URL's last segment, and the same file keeps one row
        String second = (String) dart.call("Download", "enqueue", args(url, ""));
        // The repeat enqueue targets the same file, so the table still holds a single row rather
        // than two.
        assertEquals(1, DownloadManager.getInstance().taskDatabase
                .query("select * from task").size());
        assertEquals("sound.mp3", ((Map<?, ?>) dart.call("Download", "getTask", map("taskId", second))).get("fileName"));
        // the download runs to the end: the file is there and Dart hears COMPLETE at 100
        String done = "DownloadEvent:{progress=100, taskId=" + second + ", status=" + DownloadStatus.COMPLETE + "}";
        // Advances the main looper 50 ms at a time for up to 10 s, letting callbacks posted there
        // run until the COMPLETE event shows up.
        for (long end = System.currentTimeMillis() + 10000; !dart.events.contains(done) && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        assertTrue(dart.events.toString(), dart.events.contains(done));
        // Fetches the file again from the server and compares every byte with what was saved as
        // dl/sound.mp3.
        try (java.io.InputStream served = new java.net.URL(url).openStream()) {
            assertArrayEquals(served.readAllBytes(), java.nio.file.Files.readAllBytes(new File(dir, "sound.mp3").toPath()));
        }
        // The COMPLETE status is also stored on the task, not only sent to Dart.
        assertEquals(DownloadStatus.COMPLETE, DownloadManager.getInstance().getTask(second).status);
    }

    @Test
    public void onlyAPausedTaskResumesAndOneTheDownloaderLostIsEnqueuedAgain() {
        TaskDatabase db = DownloadManager.getInstance().taskDatabase;
        String url = BackendServer.start().baseUrl() + "/dl/a.bin";
        // a task left from an earlier run: the downloader holds nothing for id 777
        ContentValues row = new ContentValues();
        row.put("task_id", "777");
        row.put("url", url);
        row.put("status", DownloadStatus.FAILED);
        row.put("progress", 40);
        row.put("file_name", "a.bin");
        row.put("saved_dir", dir.getPath());
        db.dbHelper.getWritableDatabase().insert("task", null, row);
        // A FAILED task is not resumed: the reply is false and the row keeps its status.
        assertEquals(false, dart.call("Download", "resume", map("taskId", "777")));
        assertEquals(DownloadStatus.FAILED, db.queryTask("777").status);
        // Marking the row PAUSED at 40 makes the next resume succeed.
        db.updateProgress("777", DownloadStatus.PAUSED, 40);
        // Resume now replies true. Because the downloader holds no task 777, the URL is enqueued
        // again, and the row is replaced by one with a new id, as the checks below show.
        assertEquals(true, dart.call("Download", "resume", map("taskId", "777")));
        List<TaskRecord> rows = db.query("select * from task");
        assertEquals(1, rows.size());
        assertEquals(url, rows.get(0).url);
        assertNotEquals("777", rows.get(0).taskId);
        // remove replies true when it deletes the row, and false on the second call when none is
        // left.
        assertEquals(true, dart.call("Download", "remove", map("taskId", rows.get(0).taskId)));
        assertTrue(db.query("select * from task").isEmpty());
        assertEquals(false, dart.call("Download", "remove", map("taskId", rows.get(0).taskId)));
    }

    @Test
    public void cancellingAPausedTaskIsHeardAndStored() {
        TaskDatabase db = DownloadManager.getInstance().taskDatabase;
        ContentValues row = new ContentValues();
        row.put("task_id", "778");
        row.put("url", BackendServer.start().baseUrl() + "/dl/b.bin");
        row.put("status", DownloadStatus.PAUSED);
        row.put("progress", 30);
        row.put("file_name", "b.bin");
        row.put("saved_dir", dir.getPath());
        db.dbHelper.getWritableDatabase().insert("task", null, row);
        dart.call("DownloadEvent", "listen", null);
        // cancel replies null, sends an event with progress reset to 0 and status CANCELED, and
        // stores that status on the row.
        assertEquals(null, dart.call("Download", "cancel", map("taskId", "778")));
        assertTrue(dart.events.toString(), dart.events.contains(
                "DownloadEvent:{progress=0, taskId=778, status=" + DownloadStatus.CANCELED + "}"));
        assertEquals(DownloadStatus.CANCELED, db.queryTask("778").status);
    }

    /**
     * A one-entry argument map such as {taskId=777}.
     */
    private static Map<String, Object> map(String k, Object v) {
        Map<String, Object> m = new HashMap<>();
        m.put(k, v);
        return m;
    }
}
