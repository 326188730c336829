/*
 * Drives one free track through the download service from start to finish. A local backend serves
 * 20000 known bytes as track 42 of album 5. The service is wired into the route ServiceManager by
 * hand, and a callback collects start, progress, complete and error events in a queue. The test
 * pumps the main looper until the download ends. It then checks the status, the saved file's bytes
 * and the database row.
 */
package com.ximalaya.ting.android.downloadservice;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.ximalaya.ting.android.downloadservice.base.IDownloadCallback;
import com.ximalaya.ting.android.downloadservice.base.IDownloadService;
import com.ximalaya.ting.android.downloadservice.database.TrackDbUtils;
import com.ximalaya.ting.android.openplatform.OpenPlatform;
import com.ximalaya.ting.android.openplatform.config.UrlConfig;
import com.ximalaya.ting.android.openplatform.manager.download.DownloadServiceImpl;
import com.ximalaya.ting.android.openplatform.manager.storage.DownloadPathManager;
import com.ximalaya.ting.android.opensdk.model.album.Announcer;
import com.ximalaya.ting.android.opensdk.model.track.Track;
import com.ximalaya.ting.android.routeservice.ServiceManager;
import com.ximalaya.ting.android.routeservice.service.share.ShareService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.concurrent.LinkedBlockingQueue;

import backend.BackendServer;
import backend.DownloadEndpoints;

/** Waits on openplatform (18-20): DownloadServiceImpl, the download providers and CommonRequestM. */
@RunWith(RobolectricTestRunner.class)
public class TrackDownloadTest {

    @Test
    public void addedTrackIsFetchedFromItsUrlStoredAndReportedComplete() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        BackendServer server = BackendServer.start();
        DownloadEndpoints.register(server);
        // Requests built from UrlConfig go to the local server, so they reach the endpoints
        // DownloadEndpoints registered on it.
        UrlConfig.hostOverride = server.baseUrl();
        byte[] content = new byte[20000];
        // Byte i is i*31 cut to 8 bits. For example, i=9 gives 279, which is stored as 23. A
        // shifted or dropped chunk therefore changes the bytes compared at the end.
        for (int i = 0; i < content.length; i++) {
            content[i] = (byte) (i * 31);
        }
        // The album id 5 given here is what the stored track must carry at the end, although the
        // track built below names no album.
        DownloadEndpoints.publish(42, 5, "night rain", content);
        // free space on the download volume
        ShadowStatFs.registerStats("/", 100000, 100000, 100000);

        // what OpenPlatform.initialize sets up for the download service
        Field application = OpenPlatform.class.getDeclaredField("application");
        // The field is private and static, so reflection sets it with a null receiver, in place of
        // what OpenPlatform.initialize would fill.
        application.setAccessible(true);
        application.set(null, app);
        ServiceManager services = ServiceManager.Holder.getInstance();
        services.context = app;
        // Both implementations are registered before getService asks for the download service.
        services.register(ShareService.class, DownloadPathManager.class);
        services.register(IDownloadService.class, DownloadServiceImpl.class);
        IDownloadService downloads = services.getService(IDownloadService.class);
        // A thread-safe queue is used because callbacks may arrive on other threads while the loop
        // below reads it.
        LinkedBlockingQueue<String> events = new LinkedBlockingQueue<>();
        downloads.registerDownloadCallback(new IDownloadCallback() {
            @Override public void onDownloadProgress(Track track) { events.add("progress"); }
            @Override public void onStartNewTask(Track track) { events.add("start"); }
            @Override public void onComplete(Track track) { events.add("complete"); }
            @Override public void onUpdateTrack(Track track) { }
            @Override public void onCancel(Track track) { }
            @Override public void onError(Track track) { events.add("error"); }
            @Override public void onDelete() { }
        });

        // The track carries only a data id, the free flag and an announcer. The URL and album must
        // come from the backend.
        Track track = new Track();
        track.setDataId(42);
        track.setFree(true);
        Announcer announcer = new Announcer();
        announcer.setAnnouncerId(7);
        track.setAnnouncer(announcer);
        assertTrue(downloads.addTask(track));

        // The loop runs up to 400 rounds of 25 ms, about 10 s in all. Each round runs the queued
        // main-looper tasks so posted callbacks fire, then sleeps so worker threads can progress.
        // It stops early on complete or error.
        for (int i = 0; i < 400 && !events.contains("complete") && !events.contains("error"); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        // The queue's text is the failure message, so a failed run shows its events in order, for
        // example [start, progress, error].
        assertTrue(events.toString(), events.contains("start") && events.contains("complete"));
        // The status must read 4 both through the service here and in the database row below.
        assertEquals(4, downloads.getDownloadStatus(track));
        String path = downloads.getDownloadSavePath(track);
        assertNotNull(path);
        // Comparing all 20000 bytes checks that the saved file holds exactly the served content,
        // not just the same length.
        assertArrayEquals(content, Files.readAllBytes(new File(path).toPath()));
        Track stored = TrackDbUtils.findTrackById(42);
        assertEquals(4, stored.getDownloadStatus());
        assertEquals(5, stored.getAlbum().getAlbumId());
    }
}
