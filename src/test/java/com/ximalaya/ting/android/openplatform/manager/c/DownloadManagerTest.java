/*
 * Checks DownloadManager and BaseDownloadTask2 against a local BackendServer. One test starts a
 * task through the service registered for DownloadTaskListener and waits for its completion; the
 * other runs a task on the calling thread against a server that ignores Range. The task helper
 * supplies URL, save directory and file name and records each callback as a string, so the tests
 * compare the exact sequence of events.
 */
package com.ximalaya.ting.android.openplatform.manager.c;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ximalaya.ting.android.routeservice.ServiceManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import backend.BackendServer;
import backend.DownloadEndpoints;

@RunWith(RobolectricTestRunner.class)
public class DownloadManagerTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void aFileDownloadStartedThroughTheServiceCompletesWithTheServedBytes() throws Exception {
        BackendServer server = BackendServer.start();
        DownloadEndpoints.register(server);
        byte[] content = new byte[50_000];
        // Byte i holds i*31 truncated to 8 bits, e.g. i=9 gives 279, stored as 23, so any shifted
        // or lost byte changes the content.
        for (int i = 0; i < content.length; i++) {
            content[i] = (byte) (i * 31);
        }
        // Publishes the content so it is served at FILE + 7301, the URL built below.
        DownloadEndpoints.publish(7301L, 1L, "piece", content);
        final String url = server.baseUrl() + DownloadEndpoints.FILE + 7301;
        final File dir = folder.newFolder("flutter_download");
        final List<String> events = new CopyOnWriteArrayList<>();
        BaseDownloadTask2 task = task(url, dir, events);

        // OpenPlatform registers the manager; the Flutter download plugin starts a task through it
        ServiceManager.Holder.getInstance().register(DownloadTaskListener.class, DownloadManager.class);
        DownloadTaskListener downloads = ServiceManager.Holder.getInstance().getService(DownloadTaskListener.class);
        // In this test, onTaskEnd(task, true) on the service is the call that gets the download
        // going.
        downloads.onTaskEnd(task, true);

        // Polls up to 500 times at 10 ms; events is a CopyOnWriteArrayList because callbacks may
        // be added from another thread while this loop reads it.
        for (int i = 0; i < 500 && !events.contains("complete") && task.getStatus() != 4; i++) {
            Thread.sleep(10);
        }
        // Exactly a start followed by a completion, with no error in between.
        assertEquals("[start, complete]", events.toString());
        assertEquals(100, task.getProgress());
        assertArrayEquals(content, Files.readAllBytes(new File(dir, "piece.bin").toPath()));
        // For a file not yet on disk the first request asks for a range starting at byte 0.
        assertTrue(server.received(DownloadEndpoints.FILE + 7301).get(0).header("Range").startsWith("bytes=0-"));
    }

    /** A server that ignores the Range of a resumed download answers 200 with the whole body, which replaces the saved bytes. */
    @Test
    public void wholeBodyAnswerToAResumedDownloadReplacesTheSavedBytes() throws Exception {
        BackendServer server = BackendServer.start();
        final byte[] body = "whole body".getBytes(StandardCharsets.UTF_8);
        // Answers every request under this prefix with the same body and ignores any Range header.
        server.handle("/download-test/whole/", request -> BackendServer.Response.bytes(body));
        final String url = server.baseUrl() + "/download-test/whole/piece.bin";
        final File dir = folder.newFolder("resumed");
        // Five bytes already saved, so a resumed download would ask from byte 5 onwards.
        Files.write(new File(dir, "piece.bin").toPath(), "saved".getBytes(StandardCharsets.UTF_8));
        BaseDownloadTask2 task = task(url, dir, new CopyOnWriteArrayList<>());

        // run executes the download on the calling thread, so no waiting loop is needed.
        task.run();

        assertEquals(3, task.getStatus());
        // Appending would give the 15 bytes "savedwhole body"; the assertion requires exactly the
        // 10 bytes of the body.
        assertArrayEquals(body, Files.readAllBytes(new File(dir, "piece.bin").toPath()));
    }

    /** A task that saves url as piece.bin in dir and notes its start, completion and errors in events. */
    private static BaseDownloadTask2 task(final String url, final File dir, final List<String> events) {
        // Anonymous task whose callbacks only append to events; it has no other side effects.
        return new BaseDownloadTask2() {
            @Override
            public String getUrl() {
                return url;
            }

            @Override
            public String getSaveDir() {
                return dir.getPath();
            }

            @Override
            public String getFileName() {
                return "piece.bin";
            }

            @Override
            public void onStart() {
                events.add("start");
            }

            @Override
            public void onCompleted() {
                events.add("complete");
            }

            @Override
            public void onError(Exception e, int code) {
                events.add("error " + code + " " + e);
            }
        };
    }
}
