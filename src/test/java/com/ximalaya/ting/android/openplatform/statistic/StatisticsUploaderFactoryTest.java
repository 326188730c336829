/*
 * Checks that after OpenPlatform.initialize a finished play reaches the backend: a start with a
 * track and album, then a stop, must produce one statistics post carrying the album id, the
 * seconds played and a nonce. The login and device endpoints are registered and every host is
 * pointed at the local server before initialize. The post is sent asynchronously, so the test
 * polls the backend's play count, and tearDown releases the uploader manager so it does not carry
 * into the next test.
 */
package com.ximalaya.ting.android.openplatform.statistic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.sina.util.dnscache.DnsCache;
import com.ximalaya.ting.android.configurecenter.ConfigUrls;
import com.ximalaya.ting.android.openplatform.OpenPlatform;
import com.ximalaya.ting.android.openplatform.config.UrlConfig;
import com.ximalaya.ting.android.opensdk.model.album.SubordinatedAlbum;
import com.ximalaya.ting.android.opensdk.model.track.Track;
import com.ximalaya.ting.android.opensdk.player.statistic.PlayStatisticsUploaderManager;
import com.ximalaya.ting.android.opensdk.player.statistic.XmStatisticsManager;
import com.ximalaya.ting.android.xmpushservice.internal.XmPushUrlConstants;
import com.ximalaya.ting.android.xmtrace.TraceConfig;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;

import backend.BackendServer;
import backend.LoginEndpoints;
import backend.OpenplatformDeviceEndpoints;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class StatisticsUploaderFactoryTest {

    @After
    public void tearDown() {
        UrlConfig.hostOverride = null;
        // Releases the uploader that initialize set up, so the next test's initialize creates its
        // own.
        PlayStatisticsUploaderManager.release();
    }

    /** OpenPlatform.initialize sets the uploader up in the app's process, where the player service runs. */
    @Test
    public void aFinishedPlayIsPostedWithItsTrackAndANonce() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        BackendServer server = BackendServer.start();
        LoginEndpoints.register(server);
        OpenplatformDeviceEndpoints.register(server);
        UrlConfig.hostOverride = server.baseUrl();
        DnsCache.hostOverride = server.baseUrl().substring("http://".length());
        ConfigUrls.onlineBaseUrl = server.baseUrl() + "/";
        TraceConfig.releaseHost = server.baseUrl();
        XmPushUrlConstants.serverHost = server.baseUrl();
        OpenPlatform.initialize(app);

        Track track = new Track();
        track.setDataId(88001L);
        SubordinatedAlbum album = new SubordinatedAlbum();
        album.setAlbumId(501L);
        track.setAlbum(album);
        // The stop position is in milliseconds: 30_000 ms arrives as breakSecond "30".
        XmStatisticsManager.getInstance().onPlayStart(track, 120);
        XmStatisticsManager.getInstance().onPlayStop(30_000);

        // Polls up to 500 times, each running the main looper and sleeping 10 ms, until the
        // backend has counted a play for track 88001.
        for (int i = 0; i < 500 && OpenplatformDeviceEndpoints.plays(88001L) == 0; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // Exactly one play: a second post for the same stop would also fail here.
        assertEquals(1, OpenplatformDeviceEndpoints.plays(88001L));
        List<BackendServer.Request> posts = server.received("/nyx/v2/play/statistic/android");
        BackendServer.Request post = posts.get(posts.size() - 1);
        assertEquals("501", post.param("albumId"));
        assertEquals("30", post.param("breakSecond"));
        assertNotNull(post.param("nonce"));
    }
}
