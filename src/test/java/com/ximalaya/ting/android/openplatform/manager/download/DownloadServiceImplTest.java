/*
 * Checks that a free track queued through IDownloadService, backed in ServiceManager by
 * DownloadServiceImpl and DownloadPathManager, downloads from a local BackendServer and leaves the
 * served bytes at the track's saved path. OpenPlatform's application field is set by reflection,
 * and UrlConfig.hostOverride is pointed at the server and cleared in tearDown. Storage stats are
 * registered so the free-space check passes. A callback recording completion, cancel and error is
 * registered before addTask.
 */
package com.ximalaya.ting.android.openplatform.manager.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.ximalaya.ting.android.downloadservice.base.IDownloadCallback;
import com.ximalaya.ting.android.downloadservice.base.IDownloadService;
import com.ximalaya.ting.android.openplatform.OpenPlatform;
import com.ximalaya.ting.android.openplatform.config.UrlConfig;
import com.ximalaya.ting.android.opensdk.model.album.Announcer;
import com.ximalaya.ting.android.opensdk.model.track.Track;
import com.ximalaya.ting.android.openplatform.manager.storage.DownloadPathManager;
import com.ximalaya.ting.android.routeservice.ServiceManager;
import com.ximalaya.ting.android.routeservice.service.share.ShareService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import backend.BackendServer;
import backend.DownloadEndpoints;

@RunWith(RobolectricTestRunner.class)
public class DownloadServiceImplTest {

    @After
    public void tearDown() {
        UrlConfig.hostOverride = null;
    }

    @Test
    public void aFreeTrackDownloadCompletesWithTheServedBytes() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Field field = OpenPlatform.class.getDeclaredField("application");
        field.setAccessible(true);
        field.set(null, app);
        BackendServer server = BackendServer.start();
        DownloadEndpoints.register(server);
        // hostOverride sends the service's own URL building to the local server; tearDown resets
        // it so later tests see their default host.
        UrlConfig.hostOverride = server.baseUrl();
        // Each byte is i * 7 cut to a byte; for example, index 40 gives 280, stored as 24.
        byte[] content = new byte[40_000];
        for (int i = 0; i < content.length; i++) {
            content[i] = (byte) (i * 7);
        }
        // The published id 9401 is the same id the track below carries, and the track's URL points
        // at the server's file path for it.
        DownloadEndpoints.publish(9401L, 12L, "rain", content);
        // the device storage has room (the download checks the free space first)
        ShadowStatFs.registerStats("/", 1_000_000, 500_000, 500_000);

        // registered at OpenPlatform.initialize
        ServiceManager.Holder.getInstance().register(IDownloadService.class, DownloadServiceImpl.class);
        ServiceManager.Holder.getInstance().register(ShareService.class, DownloadPathManager.class);
        ServiceManager.Holder.getInstance().context = app;
        IDownloadService service = ServiceManager.Holder.getInstance().getService(IDownloadService.class);
        final List<String> events = new CopyOnWriteArrayList<>();
        // Only onComplete, onCancel and onError record anything, so the first recorded event
        // decides the outcome.
        service.registerDownloadCallback(new IDownloadCallback() {
            public void onDownloadProgress(Track track) {
            }

            public void onStartNewTask(Track track) {
            }

            public void onComplete(Track track) {
                events.add("complete " + track.getDataId());
            }

            public void onUpdateTrack(Track track) {
            }

            public void onCancel(Track track) {
                events.add("cancel");
            }

            public void onError(Track track) {
                events.add("error");
            }

            public void onDelete() {
            }
        });
        Track track = new Track();
        track.setDataId(9401L);
        track.setKind("track");
        track.setTrackTitle("rain");
        Announcer announcer = new Announcer();
        announcer.setAnnouncerId(77L);
        track.setAnnouncer(announcer);
        track.setDownloadUrl(server.baseUrl() + DownloadEndpoints.FILE + 9401);
        service.addTask(track);

        // Waits up to 600 rounds of 10 ms, idling the main looper, for the first event; exactly
        // one completion for 9401 is expected.
        for (int i = 0; i < 600 && events.isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals("[complete 9401]", events.toString());
        // queryTrackFromCacheById returns the stored track, whose downloaded save path must hold
        // exactly the served bytes.
        Track done = service.queryTrackFromCacheById(9401L);
        assertArrayEquals(content, Files.readAllBytes(new File(done.getDownloadedSaveFilePath()).toPath()));
    }
}
