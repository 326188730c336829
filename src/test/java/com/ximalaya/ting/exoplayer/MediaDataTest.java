/*
 * Robolectric tests of the player's data sources built through RouterDataSourceFactory, checked
 * against a local server that serves a generated tone wav and records each request. Most tests use
 * router(), which builds the factory from a CacheConfig with XmExoPlayerInterceptor as listener.
 * Each test opens a DataSpec, reads to end of input with readAll, and compares the bytes with a
 * plain fetch of the same url. Tests cover ranged opens, a registered HttpService, partial disk
 * caching across replays, a 404 that reaches listeners, and a local .x2m file read from an offset.
 */
package com.ximalaya.ting.exoplayer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;
import android.net.Uri;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.ximalaya.ting.android.opensdk.httputil.Config;
import com.ximalaya.ting.android.opensdk.player.service.XmExoPlayerInterceptor;
import com.ximalaya.ting.android.routeservice.ServiceManager;
import com.ximalaya.ting.android.routeservice.service.http.HttpService;
import com.ximalaya.ting.media.data.CacheConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import okhttp3.OkHttpClient;

import backend.BackendServer;
import backend.MediaEndpoints;

/** The player's data sources as XmExoMediaPlayer builds them: router, media fetcher, local files. */
@RunWith(RobolectricTestRunner.class)
public class MediaDataTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * A fresh factory and source on each call, with the default CacheConfig apart from the
     * listener.
     */
    private DataSource router() {
        CacheConfig.Builder builder = new CacheConfig.Builder(context);
        builder.listener = new XmExoPlayerInterceptor();
        return new RouterDataSourceFactory(builder.build()).createDataSource();
    }

    /**
     * Loops until RESULT_END_OF_INPUT, because a single read can return fewer bytes than the
     * 3000-byte buffer holds.
     */
    private static byte[] readAll(DataSource source) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[3000];
        int n;
        while ((n = source.read(buffer, 0, buffer.length)) != C.RESULT_END_OF_INPUT) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    /**
     * Reference copy fetched over a plain URL stream outside the data sources, so the expected
     * bytes do not depend on the code under test.
     */
    private static byte[] fetch(String url) throws IOException {
        try (InputStream in = new URL(url).openStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        }
    }

    /** An http url is fetched from the asked position (Range) and read to its end; a reopen seeks. */
    @Test
    public void fetchesServedMediaFromAPosition() throws IOException {
        BackendServer server = BackendServer.start();
        MediaEndpoints.register(server);
        // ms and hz shape the generated wav; the test takes its length from the fetch instead of
        // computing it.
        String url = server.baseUrl() + MediaEndpoints.TONE + "?ms=2000&hz=300";
        byte[] wav = fetch(url);

        DataSource source = router();
        // With length unset, open returns the bytes left from position 100, that is wav.length
        // minus 100.
        assertEquals(wav.length - 100, source.open(new DataSpec(Uri.parse(url), 100, C.LENGTH_UNSET)));
        assertArrayEquals(Arrays.copyOfRange(wav, 100, wav.length), readAll(source));
        source.close();
        List<BackendServer.Request> requests = server.received(MediaEndpoints.TONE);
        // The last request to the tone path shows the source asked the server for "bytes=100-"
        // instead of skipping bytes locally.
        assertEquals("bytes=100-", requests.get(requests.size() - 1).header("Range"));

        // The same source is reused after close at a later offset, and must report wav.length
        // minus 30000 and return exactly that tail.
        assertEquals(wav.length - 30000, source.open(new DataSpec(Uri.parse(url), 30000, C.LENGTH_UNSET)));
        assertArrayEquals(Arrays.copyOfRange(wav, 30000, wav.length), readAll(source));
        source.close();
    }

    /** A free-flow service without proxy, its log switch on while {@code on}. */
    public static class FreeFlow implements HttpService {
        /**
         * Static, because the service manager creates its own instance from the class, and that
         * instance reads the flag set here.
         */
        static volatile boolean on;
        @Override public void init(Context context) { }
        @Override public Config getConfig() { return null; }
        @Override public OkHttpClient.Builder getBuilder() { return null; }
        @Override public HttpURLConnection openConnection() { return null; }
        @Override public OkHttpClient getClient() { return null; }
        @Override public boolean isCacheEnabled() { return false; }
        @Override public boolean isLogEnabled() { return on; }
        @Override public String getUserAgent() { return null; }
        @Override public boolean isDebug() { return false; }
        @Override public boolean isUsingFreeFlow() { return false; }
    }

    /** With a free-flow service present the fetch still asks for the position it resumes from. */
    @Test
    public void freeFlowFetchResumesFromAPosition() throws IOException {
        BackendServer server = BackendServer.start();
        MediaEndpoints.register(server);
        String url = server.baseUrl() + MediaEndpoints.TONE + "?ms=2000&hz=300";
        byte[] wav = fetch(url);
        // Registered by class, so the service manager constructs the service itself.
        ServiceManager.Holder.getInstance().register(HttpService.class, FreeFlow.class);
        FreeFlow.on = true;
        try {
            DataSource source = router();
            assertEquals(wav.length - 100, source.open(new DataSpec(Uri.parse(url), 100, C.LENGTH_UNSET)));
            source.close();
        } finally {
            // Switched off in finally, so the flag is reset even if the open fails.
            FreeFlow.on = false;
        }
        List<BackendServer.Request> requests = server.received(MediaEndpoints.TONE);
        assertEquals("bytes=100-", requests.get(requests.size() - 1).header("Range"));
    }

    /**
     * A progressive load (the flags ExoPlayer 2.19.1 gives it) goes through the disk cache: a
     * replay reads the cached part and fetches only from the first byte not cached, and a whole
     * cached file is not fetched again.
     */
    @Test
    public void replaysFetchOnlyWhatTheDiskCacheLacks() throws IOException {
        BackendServer server = BackendServer.start();
        MediaEndpoints.register(server);
        String url = server.baseUrl() + MediaEndpoints.TONE + "?ms=4000&hz=200";
        byte[] wav = fetch(url);
        CacheConfig.Builder builder = new CacheConfig.Builder(context);
        builder.listener = new XmExoPlayerInterceptor();
        // the fetch waits for the reader once 8 KiB are buffered, so a close leaves part of it cached
        builder.maxCacheSize = 8 * 1024;
        DataSource source = new RouterDataSourceFactory(builder.build()).createDataSource();
        // FLAG_DONT_CACHE_IF_LENGTH_UNKNOWN skips caching when no length is known. The tone
        // response has a length, as the open below shows, so caching proceeds; fragmentation lets
        // the cache store it in pieces.
        DataSpec spec = new DataSpec.Builder().setUri(url)
                .setFlags(DataSpec.FLAG_DONT_CACHE_IF_LENGTH_UNKNOWN | DataSpec.FLAG_ALLOW_CACHE_FRAGMENTATION).build();
        source.open(spec);
        // Only 100 bytes are read before close, so the cache keeps just what the fetch had
        // buffered by then.
        source.read(new byte[100], 0, 100);
        source.close();

        // Counted before the replay, so the next assertion can check that the replay made exactly
        // one new request.
        int fetches = server.received(MediaEndpoints.TONE).size();
        assertEquals(wav.length, source.open(spec));
        assertArrayEquals(wav, readAll(source));
        source.close();
        List<BackendServer.Request> requests = server.received(MediaEndpoints.TONE);
        assertEquals(fetches + 1, requests.size());
        // Strips every non-digit from the Range header, so "bytes=8192-" gives 8192. The value
        // must be past 0 (some data came from cache) and before the end (something was still
        // fetched).
        long from = Long.parseLong(requests.get(fetches).header("Range").replaceAll("\\D", ""));
        assertTrue("from " + from, from > 0 && from < wav.length);

        // The third open must be served wholly from cache, so the request count stays at fetches
        // plus one.
        source.open(spec);
        assertArrayEquals(wav, readAll(source));
        source.close();
        assertEquals(fetches + 1, server.received(MediaEndpoints.TONE).size());
    }

    /** A failing fetch reaches the read as an IOException and the data source's listeners. */
    @Test
    public void fetchErrorReachesListeners() throws IOException {
        BackendServer server = BackendServer.start();
        // No endpoints are registered on this server, and the test expects the failure message to
        // carry 404.
        String url = server.baseUrl() + "/media/none.wav";
        // The cast gives access to addListener, which plain DataSource lacks.
        ListenableDataSource source = (ListenableDataSource) router();
        final List<Exception> errors = new ArrayList<>();
        source.addListener(new ListenableDataSource.Listener() {
            @Override public void onError(Exception e) { errors.add(e); }
            @Override public void onBufferingUpdate(int percent) { }
        });
        // open is outside the try, so it must not throw; the failure is expected on the first
        // read.
        source.open(new DataSpec(Uri.parse(url)));
        try {
            source.read(new byte[100], 0, 100);
            fail("read of a missing file");
        } catch (IOException expected) {
            // Exactly one error reaches the listener for the failed read.
            assertEquals(1, errors.size());
            assertTrue(errors.get(0).getMessage(), errors.get(0).getMessage().contains("404"));
        }
        source.close();
    }

    /** A local .x2m file is read through its header (decrypt stand-in) and on past it. */
    @Test
    public void readsLocalX2mFile() throws IOException {
        byte[] data = new byte[5000];
        for (int i = 0; i < data.length; i++) {
            // i * 7 cast to byte gives a varying pattern, so an offset or skipped byte shows up in
            // the array compare.
            data[i] = (byte) (i * 7);
        }
        File file = new File(context.getCacheDir(), "sound.x2m");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(data);
        }
        DataSource source = router();
        // 5000 bytes minus the 500-byte offset leaves 4500, so the returned length counts file
        // bytes from the requested position.
        assertEquals(4500, source.open(new DataSpec(Uri.fromFile(file), 500, C.LENGTH_UNSET)));
        assertArrayEquals(Arrays.copyOfRange(data, 500, 5000), readAll(source));
        source.close();
    }
}
