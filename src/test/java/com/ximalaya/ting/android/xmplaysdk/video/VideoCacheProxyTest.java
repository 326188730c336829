/*
 * Checks the caching proxy that VideoView places between the player and an http source. setUp
 * starts a local backend with the video endpoints, makes the shadow media player report a 5000 ms
 * clip and sets the active network to Wi-Fi. openThroughView gets the data source VideoView hands
 * the player, and readFrom pulls bytes from it until it has enough, reaches end of stream or runs
 * out of time. The tests cover ranged fetches after a seek, reuse of the disk cache across query
 * strings, and the wait for consent on mobile data.
 */
package com.ximalaya.ting.android.xmplaysdk.video;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;

import org.robolectric.RuntimeEnvironment;

import com.ximalaya.ting.android.xmplaysdk.video.player.VideoView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import backend.BackendServer;
import backend.VideoEndpoints;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;
import tv.danmaku.ijk.media.player.misc.IMediaDataSource;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class VideoCacheProxyTest {
    private BackendServer server;
    private Context context;

    @Before
    public void setUp() {
        server = BackendServer.start();
        VideoEndpoints.register(server);
        context = RuntimeEnvironment.getApplication();
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(5000, 0));
        setNetwork(ConnectivityManager.TYPE_WIFI);
    }

    /**
     * Replaces the active network info on the shadow ConnectivityManager, so the proxy sees the
     * chosen connection type as connected.
     */
    private void setNetwork(int type) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                type, 0, true, NetworkInfo.State.CONNECTED));
    }

    /**
     * Seeding Random with the size makes the content repeatable for a given size while varying
     * from byte to byte, so reading from a wrong offset fails the comparison.
     */
    private static byte[] publish(String name, int size) {
        byte[] bytes = new byte[size];
        new Random(size).nextBytes(bytes);
        VideoEndpoints.publish(name, bytes);
        return bytes;
    }

    /** The data source VideoView hands the player for an http uri. */
    private IMediaDataSource openThroughView(String url) throws Exception {
        VideoView view = new VideoView(context);
        IjkMediaPlayer player = new IjkMediaPlayer();
        view.setMediaPlayerDataSource(player, Uri.parse(url));
        return player.getMediaDataSource();
    }

    /**
     * readAt can return 0 while bytes are still being fetched; the loop then sleeps 5 ms and
     * retries at the same position. A negative result stops early, so a short array means the
     * stream ended or the 10 s deadline passed.
     */
    private static byte[] readFrom(IMediaDataSource source, long position, int total) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[64 * 1024];
        long deadline = System.currentTimeMillis() + 10000;
        while (out.size() < total && System.currentTimeMillis() < deadline) {
            int n = source.readAt(position + out.size(), buffer, buffer.length);
            if (n < 0) {
                break;
            }
            out.write(buffer, 0, n);
            if (n == 0) {
                Thread.sleep(5);
            }
        }
        return out.toByteArray();
    }

    @Test
    public void fetchesThroughTheProxyByRangeAndServesARepeatFromTheDiskCache() throws Exception {
        // A 6 MiB file (6291456 bytes) with a seek at 5 MiB (5242880), which leaves a 1 MiB tail
        // to read.
        int size = 6 << 20;
        int seek = 5 << 20;
        byte[] video = publish("clip.mp4", size);
        String url = server.baseUrl() + "/video/clip.mp4?token=1";

        IMediaDataSource source = openThroughView(url);
        // Reading the first 64 KiB starts the download from the beginning of the file.
        assertArrayEquals(Arrays.copyOf(video, 65536), readFrom(source, 0, 65536));
        // a seek past what is fetched restarts the download there with a Range request
        assertArrayEquals(Arrays.copyOfRange(video, seek, size), readFrom(source, seek, size - seek));
        List<BackendServer.Request> requests = server.received("/video/clip.mp4");
        // The last request the backend saw asked for "bytes=5242880-", which shows the seek began
        // a ranged fetch.
        assertEquals("bytes=" + seek + "-", requests.get(requests.size() - 1).header("Range"));
        source.release();

        // Request count so far; the same count after the second read proves no new fetch was made.
        int before = server.received("/video/clip.mp4").size();
        // same address with another query: the cache key drops the query, the bytes come from disk
        IMediaDataSource again = openThroughView(server.baseUrl() + "/video/clip.mp4?token=2");
        assertArrayEquals(Arrays.copyOfRange(video, seek, size), readFrom(again, seek, size - seek));
        again.release();
        assertEquals(before, server.received("/video/clip.mp4").size());
    }

    @Test
    public void onMobileDataTheFetchWaitsForTheUsersConsent() throws Exception {
        // 300 KiB of content, with the network switched to mobile and mobile use disallowed before
        // the source is opened.
        byte[] video = publish("mobile.mp4", 300 * 1024);
        setNetwork(ConnectivityManager.TYPE_MOBILE);
        ProxyManager.Holder.instance.setMobileAllowed(false);
        final CountDownLatch asked = new CountDownLatch(1);
        // The listener counts the latch down when the proxy notifies it; it is removed and mobile
        // use disallowed again in finally, so other tests start from that state.
        ProxyManager.NetworkListener listener = asked::countDown;
        ProxyManager.Holder.instance.addNetworkListener(listener);
        try {
            IMediaDataSource source = openThroughView(server.baseUrl() + "/video/mobile.mp4");
            byte[] buffer = new byte[1024];
            // Without consent readAt returns 0, meaning no data yet rather than end of stream.
            assertEquals(0, source.readAt(0, buffer, buffer.length));
            assertTrue(asked.await(10, TimeUnit.SECONDS));
            // Still 0 after the listener was notified, so the notification alone does not let the
            // fetch proceed.
            assertEquals(0, source.readAt(0, buffer, buffer.length));

            // Allowing mobile use lets the waiting fetch continue, and the whole file arrives from
            // offset 0.
            ProxyManager.Holder.instance.setMobileAllowed(true);
            assertArrayEquals(video, readFrom(source, 0, video.length));
            source.release();
        } finally {
            ProxyManager.Holder.instance.removeNetworkListener(listener);
            ProxyManager.Holder.instance.setMobileAllowed(false);
        }
    }
}
